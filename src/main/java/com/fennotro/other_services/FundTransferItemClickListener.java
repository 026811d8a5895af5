/*
 * Opens FundTransferRequest for the member tapped in the fund transfer list. The member's
 * identity, balance and commission fields go into Intent extras, along with the screen's credit,
 * debit and wallet flags.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final
class FundTransferItemClickListener
 implements AdapterView.OnItemClickListener{
	public final FundTransfer transfer;
	public FundTransferItemClickListener(FundTransfer target){ transfer=target; }
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long l){ 
		// The member is read from transfer.listView's adapter, not from parent, so position only
		// matches when the tapped list is that same list view.
		FundTransfer.Member member = (FundTransfer.Member) transfer.listView.getAdapter().getItem(position);
        	Intent i = new Intent(transfer, FundTransferRequest.class);
        	i.putExtra("ID", member.getID());
        	i.putExtra("FirstName", member.getFirstName());
        	i.putExtra("LastName", member.getLastName());
        	i.putExtra("Balance", member.getBalance());
        	i.putExtra("DisplayID", member.getDisplayID());
        	i.putExtra("is_credit", transfer.isCredit);
        	i.putExtra("is_debit", transfer.isDebit);
			i.putExtra("is_dmt_wallet", transfer.isDmtWallet);
        	i.putExtra("BusinessName", member.getBusinessName());
        	i.putExtra("commission_type", member.commission_type);
        	i.putExtra("commission",member.commission);
			i.putExtra("is_percent", member.is_percent);
        	// Because this is started with startActivityForResult, transfer's onActivityResult
        	// receives request code 555 when FundTransferRequest returns, which identifies this
        	// launch there.
        	transfer.startActivityForResult(i, 555);	
	}
}
