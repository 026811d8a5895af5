/*
 * Handles a tap in the package picker of MemberRegistration. The chosen package's id and name are
 * written into packageIdView and selectPackageInput, and then the picker dialog closes.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputEditText;

public final
class MemberRegistrationSuggestionClickListener implements AdapterView.OnItemClickListener{
	public final MemberRegistration registration;
	public final ListView listView;
	public final AlertDialog dialog;
	/**
	 * listView must be the list that was tapped, because the item is fetched from it by position
	 * rather than through the AdapterView argument. dialog is the window dismissed after a choice.
	 */
	public MemberRegistrationSuggestionClickListener(MemberRegistration target, ListView packageList, AlertDialog packageDialog){
						registration=target;
						listView=packageList;
						dialog=packageDialog;				   
	}
	
	@Override
        public final void onItemClick(AdapterView<?> a, View v, int i, long l){
            // The cast expects the list to hold MemberRegistration.PackageItem objects.
            MemberRegistration.PackageItem package_item = (MemberRegistration.PackageItem) listView.getItemAtPosition(i);
            registration.packageIdView.setText(package_item.packageId);
            registration.selectPackageInput.setText(package_item.packageName);
            dialog.dismiss();
    }
}
