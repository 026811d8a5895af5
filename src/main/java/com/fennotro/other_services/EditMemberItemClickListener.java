/*
 * Handles a tap in the package picker dialog: it reads the tapped row's EditMember.PackageItem,
 * copies its id and name into the two fields on the EditMember screen, then closes the dialog so
 * one tap completes the choice.
 */
package com.fennotro.other_services;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.textfield.TextInputEditText;

public final class EditMemberItemClickListener implements AdapterView.OnItemClickListener {

    public final EditMember editMember;
    public final ListView listView;
    public final AlertDialog dialog;

    public EditMemberItemClickListener(EditMember editMember, ListView listView, AlertDialog dialog) {
        this.editMember = editMember;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the list's adapter holds PackageItem objects, looked up by the tapped
        // position.
        EditMember.PackageItem item = (EditMember.PackageItem) listView.getItemAtPosition(position);
        editMember.packageIdView.setText(item.packageId);
        editMember.selectPackage.setText(item.packageName);
        dialog.dismiss();
    }
}
