package app.adis.ui;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.shreerecharge.R;

public final class MobileThemeListener implements f1.b_2.d_2 {
    public final AdisMobileActivity activity;
    public MobileThemeListener(AdisMobileActivity adisMobileActivity) {
        this.activity = adisMobileActivity;
    }

    @Override
    public final void a(f1.b_2 palette) {
        // Falls back to color_1 when the palette has no color. The same tint is applied to the
        // proceed button and the three views.
        int swatch = palette.a(a0.a_2.d_2.a(activity, R.color.color_1));
        activity.btnProceed.setBackgroundColor(swatch);
        activity.view1.setBackgroundColor(swatch);
        activity.view2.setBackgroundColor(swatch);
        activity.view3.setBackgroundColor(swatch);
    }
}
