/*
 * Applies a colour picked from an image palette to the mobile screen. Once generation finishes,
 * the dominant colour becomes the background of the proceed button and the three views view1 to
 * view3.
 */
package app.adis.ui;

import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.shreerecharge.R;
import android.view.View;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

public final class MobileThemeListener implements Palette.PaletteAsyncListener {
    public final AdisMobileActivity activity;
    public MobileThemeListener(AdisMobileActivity adisMobileActivity) {
        this.activity = adisMobileActivity;
    }

    @Override
    public final void onGenerated(Palette palette) {
        // getDominantColor returns color_1 when the palette has no dominant swatch, so the views
        // always receive some colour.
        int swatch = palette.getDominantColor(ContextCompat.getColor(activity, R.color.color_1));
        activity.btnProceed.setBackgroundColor(swatch);
        activity.view1.setBackgroundColor(swatch);
        activity.view2.setBackgroundColor(swatch);
        activity.view3.setBackgroundColor(swatch);
    }
}
