package listeners;

import android.view.View;
import android.widget.AdapterView;

import app.core.SelectableItem;

import com.fennotro.wallet.FundRequest;

/**
 * On the fund request screen, keeps the id of the bank picked as "from bank" next to the field,
 * where the request reads it from.
 */
public final class FromBankSelectListener implements AdapterView.OnItemClickListener {
    public final FundRequest activity;

    public FromBankSelectListener(FundRequest activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SelectableItem item = (SelectableItem) adapterView.getItemAtPosition(position);
        activity.fromBankIdText.setText(item.key);
    }
}
