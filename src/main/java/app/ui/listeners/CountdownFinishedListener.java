package app.ui.listeners;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;
import android.view.View;
import android.widget.LinearLayout;

public final class CountdownFinishedListener implements CountdownView.OnCountdownEndListener {

    public final EcommerceFragmentNew fragment;

    public CountdownFinishedListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEnd(CountdownView countdownView) {
        // GONE, so the flash sale layout stops taking space, not just hidden.
        fragment.flashSaleLayout.setVisibility(View.GONE);
    }
}
