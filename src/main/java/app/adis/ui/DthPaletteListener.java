package app.adis.ui;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.shreerecharge.R;

public final class DthPaletteListener implements f1.b_2.d_2 {
    public final AdisDTHActivity activity;
    public DthPaletteListener(AdisDTHActivity adisDTHActivity) {
        activity = adisDTHActivity;
    }
    @Override
    public final void a(f1.b_2 palette) {
        // color_1 is the fallback when the palette yields no color. The same color then tints the
        // button and both separators.
        int swatch = palette.a(a0.a_2.d_2.a(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(swatch);
        activity.separatorOne.setBackgroundColor(swatch);
        activity.separatorTwo.setBackgroundColor(swatch);
    }
}
