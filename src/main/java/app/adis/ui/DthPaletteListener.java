package app.adis.ui;

import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.shreerecharge.R;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

public final class DthPaletteListener implements Palette.PaletteAsyncListener {
    public final AdisDTHActivity activity;
    public DthPaletteListener(AdisDTHActivity adisDTHActivity) {
        activity = adisDTHActivity;
    }
    @Override
    public final void onGenerated(Palette palette) {
        // color_1 is the fallback when the palette yields no color. The same color then tints the
        // button and both separators.
        int swatch = palette.getDominantColor(ContextCompat.getColor(activity, R.color.color_1));
        activity.proceedButton.setBackgroundColor(swatch);
        activity.separatorOne.setBackgroundColor(swatch);
        activity.separatorTwo.setBackgroundColor(swatch);
    }
}
