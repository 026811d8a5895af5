/*
 * Handles a tap in the package picker of MemberRegistrationNew. The chosen package's id and name
 * are written into the form's id field and select input, and then the picker dialog closes.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

public final
class MemberRegistrationNewItemClickListener implements AdapterView.OnItemClickListener{

	public final MemberRegistrationNew registration;
	public final ListView listView;
	public final AlertDialog dialog;
    /**
     * listView must be the list the taps come from, because the item is looked up there by
     * position rather than through parent. dialog is the window that gets dismissed after a pick.
     */
    public MemberRegistrationNewItemClickListener(MemberRegistrationNew target, ListView packageList, AlertDialog packageDialog){
		registration=target;
		listView=packageList;
		dialog=packageDialog;
	}
	
	@Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The cast expects the list's adapter to hold MemberRegistrationNew.PackageItem objects.
        MemberRegistrationNew.PackageItem package_item = (MemberRegistrationNew.PackageItem) listView.getItemAtPosition(position);
        registration.packageIdText.setText(package_item.packageId);
        registration.packageSelectInput.setText(package_item.packageName);
        dialog.dismiss();
    }
}
