/*
 * When an item of its popup menu is picked, shows the chosen variant of a product on a
 * ProductAdapter.ProductViewHolder. It fills in the variant id and label, the price with any
 * discount, and either the add button or the count row. The item's order is used as the index into
 * details.
 */
package app.shop.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;


import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.util.DeviceUtils;
import app.util.InputUtils;
import com.github.florent37.shapeofview.shapes.RoundRectView;

public final class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList details;
    public final ProductAdapter.ProductViewHolder holder;

    public PopupItemClickListener(ArrayList details, ProductAdapter.ProductViewHolder holder) {
        this.details = details;
        this.holder = holder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item's order must equal its variant's index in details; an order past the end
        // throws IndexOutOfBoundsException.
        ProductDetails productDetails = (ProductDetails) details.get(item.getOrder());
        holder.productDetailsIdText.setText(productDetails.getProduct_details_id());
        holder.variantText.setText(productDetails.getSize() + " " + DeviceUtils.capitalize(productDetails.getUnit_name()));

        BigDecimal amount;
        try {
            // A null or non-numeric price becomes zero rather than failing.
            amount = new BigDecimal(productDetails.getUnit_price());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        BigDecimal currentAmount;
        BigDecimal discount;
        try {
            discount = new BigDecimal(productDetails.getDiscount());
        } catch (Exception e) {
            discount = BigDecimal.ZERO;
        }

        // Only a discount above zero counts; zero, negative or unparsable values take the else
        // branch.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            holder.discountView.setVisibility(View.VISIBLE);
            holder.previousAmountLayout.setVisibility(View.VISIBLE);
            holder.previousAmountText.setText(amount.stripTrailingZeros().toPlainString());
            holder.discountText.setText(InputUtils.newBuilder("-").append(discount.stripTrailingZeros().toPlainString()).append("%").toString());
            // Dividing by 100 always ends, so divide needs no rounding mode. For example, a price
            // of 199 at 15 gives 199 - 29.85 = 169.15, which rounds half up to 169.
            currentAmount = amount.subtract((discount.multiply(amount)).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
        } else {
            holder.discountView.setVisibility(View.INVISIBLE);
            holder.previousAmountLayout.setVisibility(View.INVISIBLE);
            // The hidden fields are reset so that a previously picked variant leaves no values
            // behind.
            holder.previousAmountText.setText("0");
            holder.discountText.setText("-0%");
            currentAmount = amount.stripTrailingZeros();
        }
        holder.amountText.setText(currentAmount.toPlainString());

        Integer quantity;
        try {
            // A missing or unparsable cart quantity counts as zero, so the add button shows
            // instead of the count.
            quantity = Integer.parseInt(productDetails.getCart_quantity());
        } catch (Exception e) {
            quantity = 0;
        }
        if (quantity > 0) {
            holder.addToCartButton.setVisibility(View.INVISIBLE);
            holder.countLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(quantity.toString());
        } else {
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.countLayout.setVisibility(View.INVISIBLE);
            holder.countText.setText("1");
        }
        return true;
    }

}
