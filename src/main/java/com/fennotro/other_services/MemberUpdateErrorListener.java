/*
 * Handles a failed edit-member upload. The progress dialog held by owner is closed first, and then
 * the Volley error is shown on the EditMember screen, tagged with the edit-member API URL.
 */
package com.fennotro.other_services;

import app.core.VolleyErrors;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.ApiUrls;

public final
class MemberUpdateErrorListener implements Response.ErrorListener{
	public final EditMember.ProgressDialogHolder owner;
	public MemberUpdateErrorListener(EditMember.ProgressDialogHolder target){ owner=target; }
	@Override
    public final void onErrorResponse(VolleyError e){ 
		EditMember.ProgressDialogHolder.dismissDialog(owner);
		VolleyErrors.showVolleyError(owner.editMember, e, ApiUrls.EDIT_MEMBER); }
}
