package app.recharge.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Forwards every adapter change callback to the list's recycler view through onDataChanged.
 */
public final class WrongRechargeAdapterObserver extends RecyclerView.g_2 {
    public final DTHWrongRechargeList list;

    public WrongRechargeAdapterObserver(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public void a() {
        list.recyclerView.onDataChanged();
    }

    @Override
    public void b() {
        list.recyclerView.onDataChanged();
    }

    @Override
    public void c(int positionStart) {
        // Calling b() first means this callback runs onDataChanged twice.
        b();
        list.recyclerView.onDataChanged();
    }

    @Override
    public void d(int positionStart, int itemCount) {
        list.recyclerView.onDataChanged();
    }

    @Override
    public void e(int positionStart, int itemCount) {
        list.recyclerView.onDataChanged();
    }
}
