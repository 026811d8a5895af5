/*
 * Handles the server's reply to the edit-member upload. After closing the progress dialog, it
 * decrypts the body and branches on the result. Fixed response codes lead to toasts, the PIN
 * screen or logout, and any other text is parsed as JSON with a status and an error array. Errors
 * are listed in a ConfirmDialog with OkActionCallback and CloseActionCallback buttons, and success
 * closes EditMember. An undecryptable body is logged to Crashlytics and reported in a dialog with
 * ErrorOkCallback and ErrorCancelCallback.
 */
package com.fennotro.other_services;

import android.content.Intent;

import app.core.ResponseCode;
import app.core.ResultCodes;
import app.request.RequestConfig;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import com.android.volley.NetworkResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;


public final
class MemberUpdateResponseListener implements Response.Listener<NetworkResponse>{
	public final EditMember.ProgressDialogHolder owner;
	public MemberUpdateResponseListener(EditMember.ProgressDialogHolder target){ owner=target; }
	@Override
	public final void onResponse(NetworkResponse response){
		EditMember.ProgressDialogHolder.dismissDialog(owner);
		// The bytes become a String using the platform default charset before decryption.
		String body=new String(response.data);
		String reply=AppUtils.decrypt(body);
		// A null result from decrypt is treated as a decryption failure and handled in the final
		// else branch.
		if(reply!=null){ 
			// INVALID_REQUEST and BAD_REQUEST share the invalid-request toast in the matching
			// else. Every other reply is checked against the remaining codes in turn.
			if(!reply.equals(ResponseCode.INVALID_REQUEST.toString())&&!reply.equals(ResponseCode.BAD_REQUEST.toString())){
				if(reply.equals(ResponseCode.SERVER_ERROR.toString())){
					Integer res=ResultCodes.ERROR;
					AppUtils.showToast(owner.editMember, owner.editMember.getResources().getString(R.string.something_went_wrong));
				}else if(reply.equals(ResponseCode.PIN_REQUIRED.toString())) {
					Intent i = new Intent(owner.editMember, EnterPIN.class);
					owner.editMember.startActivity(i);
				} else if (reply.equals(ResponseCode.INVALID_PASSWORD.toString())){
					Integer res=ResultCodes.ERROR;
					AppUtils.showToast(owner.editMember, owner.editMember.getResources().getString(R.string.invalid_password));
					// The invalid-password toast is queued first, and then the user is logged out.
					AppUtils.logout(owner.editMember);
				} else if (reply.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())){
							Integer res=ResultCodes.ERROR;
							AppUtils.showToast(owner.editMember, owner.editMember.getResources().getString(R.string.your_account_has_been_deactivated));
							AppUtils.logout(owner.editMember);
						} else if(reply.equals(ResponseCode.SESSION_EXPIRED.toString())){ 
							// An expired session logs out without showing a toast.
							AppUtils.logout(owner.editMember); 
				} else {
							try{
									JSONObject json=new JSONObject(reply);
									// Both status and error must be present, because getString and
									// getJSONArray throw when a key is missing. That lands in the
									// catch below and shows the no-response toast.
									String status = json.getString("status");
									JSONArray error = json.getJSONArray("error");
									// A non-empty error array takes precedence over status, so the
									// dialog appears whatever status says.
									if (error.length() > 0) { 
										StringBuilder msg = new StringBuilder();
										for (int i = 0; i < error.length(); i++){
											// Entries are joined with newlines, and each appears
											// as its raw JSON text, so two entries give two lines
											// of the form {...}.
											if (i > 0) msg.append("\n");
											JSONObject obj = error.getJSONObject(i);
											msg.append(obj.toString());
										}
										String title=owner.editMember.
										getResources().getString(R.string.error);
										String txt=msg.toString();
										String accept=owner.editMember.getResources().
										getString(R.string.ok);
										OkActionCallback actOk=new 
										OkActionCallback();
										RequestConfig confOk=new 
										RequestConfig(accept, R.drawable.ic_baseline_check_30,
										actOk);
										String reject=owner.editMember.getResources().
										getString(R.string.cancel);
										CloseActionCallback actCancel=new 
										CloseActionCallback();
										RequestConfig confCancel=new 
										RequestConfig(reject, R.drawable.ic_baseline_close_24,									actCancel);
										ConfirmDialog showDialog=new 
										ConfirmDialog(owner.editMember, title, txt, 
										false,confOk,confCancel);
										showDialog.show();					
									} else {
										// When there are no errors, only SUCCESS and FAILED are
										// handled; any other status shows nothing.
										if (status.equals(ResponseCode.SUCCESS.toString())){
										
											Integer res=ResultCodes.SUCCESS;
											String txt=owner.editMember.getResources().getString(R.string.member_updated_successfully);
											AppUtils.showToast(owner.editMember, txt);
											// Finishing EditMember closes the edit screen once the
											// update is confirmed.
											owner.editMember.finish();
										}
											
										else if (status.equals(ResponseCode.FAILED.toString())){
											
											Integer res=ResultCodes.ERROR;
											String txt=owner.editMember.getResources().getString(R.string.failed_to_update_member);
											AppUtils.showToast(owner.editMember, txt);
										}
									}
							} catch(Exception e){
								// Any exception in this block ends in the no-response toast, not
								// only a JSON parsing error.
								e.printStackTrace();
								Integer res=ResultCodes.ERROR;
								AppUtils.showToast(owner.editMember,owner.editMember.getResources().getString(R.string.no_response));
							 }
						}
			}
			else {
				Integer res=ResultCodes.ERROR;
				AppUtils.showToast(owner.editMember, owner.editMember.getResources().getString(R.string.invalid_request));
			}
		}
		else{
			// The URL and the raw, undecrypted body are logged before the exception is recorded,
			// so the crash report carries both.
			FirebaseCrashlytics.getInstance().log(ApiUrls.EDIT_MEMBER);
			FirebaseCrashlytics.getInstance().log(body);
			Exception e=new RuntimeException("Decryption Error");
			FirebaseCrashlytics.getInstance().recordException(e);
			String title=owner.editMember.getResources().getString(R.string.error);
			String txt=owner.editMember.getResources().
			getString(R.string.error_msg);
			String accept=owner.editMember.getResources().
			getString(R.string.ok);
			ErrorOkCallback actOk=new ErrorOkCallback();
			RequestConfig confOk=new 
			RequestConfig(accept, R.drawable.ic_baseline_check_30,
			actOk);
			String reject=owner.editMember.getResources().
			getString(R.string.cancel);
			ErrorCancelCallback actCancel=new ErrorCancelCallback();
			RequestConfig confCancel=new 
			RequestConfig(reject, R.drawable.ic_baseline_close_24,actCancel);
			ConfirmDialog showDialog=new 
			ConfirmDialog(owner.editMember,title,txt,
			false,confOk,confCancel);
			showDialog.show();					
		}	 
	}			
}
