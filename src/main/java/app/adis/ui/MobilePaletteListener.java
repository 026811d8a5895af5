package app.adis.ui;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.shreerecharge.R;

public final class MobilePaletteListener implements f1.b_2.d_2 {
    public final AdisMobileActivity activity;
    public MobilePaletteListener(AdisMobileActivity adisMobileActivity) {
        this.activity = adisMobileActivity;
    }

    @Override
    public final void a(f1.b_2 palette) {
        // color_1 is used when the palette yields no color. The result tints the proceed button
        // and the three views alike.
        int defaultColor = a0.a_2.d_2.a(activity, R.color.color_1);
        int swatch = palette.a(defaultColor);
        activity.btnProceed.setBackgroundColor(swatch);
        activity.view1.setBackgroundColor(swatch);
        activity.view2.setBackgroundColor(swatch);
        activity.view3.setBackgroundColor(swatch);
    }
}
