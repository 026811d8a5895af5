/*
 * When a size is picked from the popup menu, shows that size with its unit and then updates the
 * price. With a positive discount, the original price goes in the discount view and the
 * discounted, rounded price in the price view. Otherwise the discount row is hidden and the plain
 * unit price is shown.
 */
package app.ui.listeners;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import app.util.DeviceUtils;

public final class ProductSizeMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final ArrayList sizes;
    public final TextView sizeView;
    public final LinearLayout discountLayout;
    public final TextView discountView;
    public final TextView priceView;

    public ProductSizeMenuItemClickListener(ArrayList sizes, TextView sizeView, LinearLayout discountLayout, TextView discountView, TextView priceView) {
        this.sizes = sizes;
        this.sizeView = sizeView;
        this.discountLayout = discountLayout;
        this.discountView = discountView;
        this.priceView = priceView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The menu item's order is used as the index into sizes. Items must therefore be added
        // with orders 0, 1, 2 and so on, matching the list.
        ProductDetails size = (ProductDetails) sizes.get(item.getOrder());
        sizeView.setText(size.getSize() + " " + DeviceUtils.capitalize(size.getUnit_name()));
        BigDecimal unitPrice = BigDecimal.ZERO;
        try {
            // A price or discount that is null or not a number is treated as zero rather than
            // failing the click.
            unitPrice = new BigDecimal(size.getUnit_price());
        } catch (Exception ignored) {
            unitPrice = BigDecimal.ZERO;
        }
        BigDecimal discount = BigDecimal.ZERO;
        try {
            discount = new BigDecimal(size.getDiscount());
        } catch (Exception ignored) {
            discount = BigDecimal.ZERO;
        }
        BigDecimal finalPrice;
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            discountLayout.setVisibility(View.VISIBLE);
            discountView.setText(unitPrice.stripTrailingZeros().toPlainString());
            // For example, price 99 and discount 15 give 15 times 99 = 1485. Over 100 that is
            // 14.85, and 99 less 14.85 is 84.15, rounded half up to 84. Dividing by 100 always
            // terminates, so no rounding mode is needed there.
            finalPrice = unitPrice.subtract(discount.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
        } else {
            // INVISIBLE, so the space is kept.
            discountLayout.setVisibility(View.INVISIBLE);
            discountView.setText("0");
            // For example, "120.00" shows as "120". A zero or negative discount also lands in this
            // branch.
            finalPrice = unitPrice.stripTrailingZeros();
        }
        priceView.setText(finalPrice.toPlainString());
        // Returning true marks the menu click as handled.
        return true;
    }
}
