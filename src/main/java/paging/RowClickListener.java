package paging;

import android.view.View;

import app.core.AppUtils;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Listens for taps on the rows of the UTI coupon history (ListAdapter.setRowClickListener): a
 * tapped purchase shows its remark.
 */
public class RowClickListener implements View.OnClickListener {

    public final UTIServices screen;

    public RowClickListener(UTIServices screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View row) {
        AppUtils.showToast(screen, screen.transactions.get(screen.recyclerView.getChildAdapterPosition(row)).remark);
    }
}
