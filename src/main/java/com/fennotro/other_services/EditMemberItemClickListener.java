package com.fennotro.other_services;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class EditMemberItemClickListener implements AdapterView.OnItemClickListener {

    public final EditMember editMember;
    public final ListView listView;
    public final androidx.appcompat.app.b_2 dialog;

    public EditMemberItemClickListener(EditMember editMember, ListView listView, androidx.appcompat.app.b_2 dialog) {
        this.editMember = editMember;
        this.listView = listView;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditMember.PackageItem item = (EditMember.PackageItem) listView.getItemAtPosition(position);
        editMember.packageIdView.setText(item.packageId);
        editMember.selectPackage.setText(item.packageName);
        dialog.dismiss();
    }
}
