/*
 * Shows the variant picked in a product card's popup menu. ProductListAdapter builds the menu with
 * each item's order equal to the variant's index and passes this card's views in. It then calls
 * this handler once to preselect the first variant. Each call writes the variant id and label, the
 * price after any discount, and either the add button or the count row.
 */
package app.shop.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.ProductDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import app.util.DeviceUtils;
import app.util.InputUtils;

public final class VariantMenuListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * A raw list of ProductDetails. Each entry is cast on use, so any other element type throws
     * ClassCastException.
     */
    public final ArrayList detailsList;
    /**
     * Read by the card's cart buttons to know which variant to send.
     */
    public final TextView productDetailsIdText;
    public final TextView variantText;
    public final RoundRectView discountView;
    public final LinearLayout previousAmountLayout;
    public final TextView previousAmountText;
    public final TextView discountText;
    public final TextView amountText;
    public final ImageView addToCartButton;
    public final LinearLayout countLayout;
    public final TextView countText;

    public VariantMenuListener(ArrayList detailsList, TextView productDetailsIdText, TextView variantText, RoundRectView discountView, LinearLayout previousAmountLayout, TextView previousAmountText, TextView discountText, TextView amountText, ImageView addToCartButton, LinearLayout countLayout, TextView countText) {
        this.detailsList = detailsList;
        this.productDetailsIdText = productDetailsIdText;
        this.variantText = variantText;
        this.discountView = discountView;
        this.previousAmountLayout = previousAmountLayout;
        this.previousAmountText = previousAmountText;
        this.discountText = discountText;
        this.amountText = amountText;
        this.addToCartButton = addToCartButton;
        this.countLayout = countLayout;
        this.countText = countText;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ProductDetails productDetails = (ProductDetails) detailsList.get(item.getOrder());
        productDetailsIdText.setText(productDetails.getProduct_details_id());
        variantText.setText(productDetails.getSize() + " " + DeviceUtils.capitalize(productDetails.getUnit_name()));

        BigDecimal amount;
        try {
            // A null or non-numeric price counts as zero.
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

        // compareTo returns 1 only for a discount above zero; zero, negative or unparsable
        // discounts show the plain price.
        if (discount.compareTo(BigDecimal.ZERO) == 1) {
            discountView.setVisibility(View.VISIBLE);
            previousAmountLayout.setVisibility(View.VISIBLE);
            previousAmountText.setText(amount.stripTrailingZeros().toPlainString());
            discountText.setText(InputUtils.newBuilder("-").append(discount.stripTrailingZeros().toPlainString()).append("%").toString());
            // Division by 100 always terminates, so no rounding mode is needed. For example, 120
            // at 12.5 gives 120 - 15 = 105, and 199 at 15 gives 169.15, shown as 169.
            currentAmount = amount.subtract((discount.multiply(amount)).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
        } else {
            discountView.setVisibility(View.INVISIBLE);
            previousAmountLayout.setVisibility(View.INVISIBLE);
            // Reset so that an earlier discounted variant leaves no stale text in the hidden
            // views.
            previousAmountText.setText("0");
            discountText.setText("-0%");
            // stripTrailingZeros turns 250.00 into 250, and the toPlainString call below keeps
            // 2.5E+2 from appearing.
            currentAmount = amount.stripTrailingZeros();
        }
        amountText.setText(currentAmount.toPlainString());

        Integer quantity;
        try {
            quantity = Integer.parseInt(productDetails.getCart_quantity());
        } catch (Exception e) {
            quantity = 0;
        }
        if (quantity > 0) {
            addToCartButton.setVisibility(View.INVISIBLE);
            countLayout.setVisibility(View.VISIBLE);
            countText.setText(quantity.toString());
        } else {
            addToCartButton.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.INVISIBLE);
            // With nothing in the cart the count is set to 1, the same quantity the add button
            // first sends.
            countText.setText("1");
        }
        // Returning true marks the click as handled.
        return true;
    }
}
