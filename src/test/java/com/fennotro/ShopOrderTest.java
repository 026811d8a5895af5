package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.fennotro.ecommerce.AddNewAddress;
import com.fennotro.ecommerce.BillingInformation;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.DeliveryAddressList;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.fennotro.ecommerce.PaymentActivity;
import com.fennotro.ecommerce.ProductDetailsActivity;
import com.fennotro.ecommerce.ReviewActivity;
import com.fennotro.ecommerce.WishlistActivity;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;
import com.razorpay.CheckoutActivity;
import com.razorpay.Checkout;

import backend.Backend;

/** Product details and reviews, the wishlist, the cart and checkout, and orders. */
@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest extends BackendTestBase {

    static String s(int res) {
        return HomeTabsTest.s(res);
    }

    /** The product's details, opened from its tile in the shop home's grid. */
    static ProductDetailsActivity openProduct(android.view.ViewGroup grid, String name) {
        ShopTest.clickTile(grid, name);
        ProductDetailsActivity details = AllServicesTest.open(ProductDetailsActivity.class, nextStarted());
        waitFor(() -> name.contentEquals(details.productNameText.getText()));
        return details;
    }

    /** Picks an item of the shop's drawer and opens the screen it starts. */
    static <T extends Activity> T fromDrawer(int item, Class<T> type) {
        EcommerceActivity.navigationView.getMenu().performIdentifierAction(item, 0);
        return AllServicesTest.open(type, nextStarted());
    }

    /** The rows of a list (a RecyclerView) once it has laid them out. */
    static View row(android.view.ViewGroup list, int index) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > index;
        });
        return list.getChildAt(index);
    }

    Backend.Retailer ramesh() {
        return backend.retailer("9876543210");
    }

    @Test
    public void productDetailsShowPriceDescriptionAndReviews() {
        EcommerceFragmentNew shop = ShopTest.openShop();
        ProductDetailsActivity details = openProduct(shop.topProductsGrid, "Basmati Rice");
        // 120 less 10% for the first variant; the specifications come in the description.
        assertEquals("108", details.amountText.getText().toString());
        assertEquals("-10%", details.discountText.getText().toString());
        assertTrue(details.descriptionText.getText().toString().contains("Aged: 12 months"));
        assertEquals("4.5 " + s(R.string.ratings), details.ratingText.getText().toString());
        // The 5 kg variant: its own price and no discount; the 1 kg chip gives way.
        com.google.android.material.chip.Chip oneKg = (com.google.android.material.chip.Chip) details.variantGroup.getChildAt(0);
        details.variantGroup.getChildAt(1).performClick();
        assertEquals("560", details.amountText.getText().toString());
        assertEquals(View.GONE, details.discountView.getVisibility());
        assertFalse(oneKg.isChecked());
        waitFor(() -> details.reviewContainer.getChildCount() == 2);
        assertTrue(HomeTabsTest.texts(details.reviewContainer).contains("Best rice at this price."));

        details.viewAllButton.performClick();
        ReviewActivity reviews = AllServicesTest.open(ReviewActivity.class, nextStarted());
        waitFor(() -> reviews.reviewData.size() == 2);
        assertEquals(2, reviews.totalCount);
    }

    @Test
    public void wishlistAddsListsMovesToCartAndRemoves() {
        EcommerceFragmentNew shop = ShopTest.openShop();
        ProductDetailsActivity details = openProduct(shop.featuredProductsGrid, "Brown Rice");
        details.addWishlistIcon.performClick();
        waitFor(() -> details.removeWishlistIcon.getVisibility() == View.VISIBLE);
        assertEquals(s(R.string.added_to_wishlist_successfully), ShadowToast.getTextOfLatestToast());

        WishlistActivity wishlist = fromDrawer(R.id.nav_wishlist, WishlistActivity.class);
        waitFor(() -> wishlist.products != null && wishlist.products.size() == 1);
        assertEquals(List.of("Brown Rice"), ShopTest.names(wishlist.products));

        // Moving it to the cart puts one in the cart, then it leaves the wishlist.
        View row = row(wishlist.productsView, 0);
        row.findViewById(R.id.ivAddToCart).performClick();
        waitFor(() -> s(R.string.added_to_cart_successfully).equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.ivRemoveWishlist).performClick();
        waitFor(() -> s(R.string.removed_from_wishlist_successfully).equals(ShadowToast.getTextOfLatestToast()));

        WishlistActivity again = fromDrawer(R.id.nav_wishlist, WishlistActivity.class);
        CartActivity cart = fromDrawer(R.id.nav_cart, CartActivity.class);
        waitFor(() -> cart.cartItems.size() == 1);
        assertEquals("Brown Rice", cart.cartItems.get(0).getProduct_name());
        waitFor(() -> again.products != null && again.productsView.getVisibility() == View.VISIBLE);
        assertEquals(0, again.products.size());
    }

    /** Puts two chargers (of the two in stock) in the cart from their details; a third is refused. */
    static void twoChargersInCart(EcommerceFragmentNew shop) {
        ProductDetailsActivity details = openProduct(shop.featuredProductsGrid, "Fast Charger 20W");
        details.addToCartButton.performClick();
        waitFor(() -> "1".contentEquals(details.cartCountText.getText()) && details.product.getDetails_list().get(0).getCart_quantity().equals("1"));
        details.addButton.performClick();
        waitFor(() -> "2".contentEquals(details.cartCountText.getText()));
        details.addButton.performClick();
        waitFor(() -> s(R.string.failed_to_add_to_cart).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", details.cartCountText.getText().toString());
    }

    /** From the shop's cart icon to the billing screen, with another address added and chosen on the way. */
    static BillingInformation checkout(EcommerceFragmentNew shop) {
        shadowOf(shop.requireActivity()).clickMenuItem(R.id.miCart);
        CartActivity cart = AllServicesTest.open(CartActivity.class, nextStarted());
        waitFor(() -> cart.cartItems.size() == 1);
        // 799 less 25%, rounded: 599 each.
        assertEquals("1198", cart.totalText.getText().toString());

        cart.checkoutView.performClick();
        BillingInformation billing = AllServicesTest.open(BillingInformation.class, shadowOf(cart).getNextStartedActivity());
        waitFor(() -> "Ramesh Kumar".contentEquals(billing.nameText.getText()) && "1198".contentEquals(billing.totalText.getText()));

        // Another delivery address: added, then chosen from the list.
        billing.editView.performClick();
        Intent toList = shadowOf(billing).getNextStartedActivity();
        DeliveryAddressList list = AllServicesTest.open(DeliveryAddressList.class, toList);
        list.addNewButton.performClick();
        AddNewAddress add = AllServicesTest.open(AddNewAddress.class, shadowOf(list).getNextStartedActivity());
        add.nameInput.setText("Suresh Kumar");
        add.mobileInput.setText("9822001122");
        add.addressInput.setText("4 Market Yard");
        add.pincodeInput.setText("411037");
        add.talukaInput.setText("Pune City");
        add.districtInput.setText("Pune");
        add.stateInput.setText("Maharashtra");
        add.saveView.performClick();
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 1234);
        waitFor(() -> list.addressListView.getAdapter() != null && list.addressListView.getAdapter().getCount() == 2);
        View chosen = list.addressListView.getAdapter().getView(1, null, list.addressListView);
        assertTrue(HomeTabsTest.texts(chosen).contains("Suresh Kumar"));
        chosen.performClick();
        MobileRechargeTest.returnResult(billing, list, 1234);
        assertEquals("Suresh Kumar", billing.nameText.getText().toString());
        return billing;
    }

    /** The billing screen's pay button opens the payment screen, which shows the wallet's balance. */
    static PaymentActivity pay(BillingInformation billing, String balance) {
        billing.payView.performClick();
        PaymentActivity payment = AllServicesTest.open(PaymentActivity.class, shadowOf(billing).getNextStartedActivity());
        waitFor(() -> payment.walletButton.getText().toString().endsWith(s(R.string.rupee) + balance + ")"));
        return payment;
    }

    /** Two chargers bought and paid from the wallet; the payment screen closes. */
    static PaymentActivity paidFromWallet(EcommerceFragmentNew shop) {
        twoChargersInCart(shop);
        PaymentActivity payment = pay(checkout(shop), "5000.00");
        payment.walletButton.performClick();
        payment.orderNowView.performClick();
        waitFor(payment::isFinishing);
        return payment;
    }

    @Test
    public void cartCheckoutPaysFromTheWalletAndLowersTheStock() {
        EcommerceFragmentNew shop = ShopTest.openShop();
        PaymentActivity payment = paidFromWallet(shop);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // Debited by the order's total (free delivery from 500), recorded, and the charger sold out.
        assertEquals(3802.0, ramesh().balance, 0.001);
        assertEquals("1198.00", backend.transactions.get(backend.transactions.size() - 1).optString("amount"));
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("place_order:") && l.contains("\"name\":\"Suresh Kumar\"")));
        CartActivity cart = fromDrawer(R.id.nav_cart, CartActivity.class);
        waitFor(() -> cart.emptyView.getVisibility() == View.VISIBLE);
        ProductDetailsActivity charger = openProduct(shop.featuredProductsGrid, "Fast Charger 20W");
        charger.addToCartButton.performClick();
        waitFor(() -> s(R.string.failed_to_add_to_cart).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void walletTooLowRefusesTheOrderCashOnDeliveryTakesIt() {
        EcommerceFragmentNew shop = ShopTest.openShop();
        twoChargersInCart(shop);
        BillingInformation billing = checkout(shop);
        PaymentActivity payment = pay(billing, "5000.00");
        // The balance drops after the screen read it: the server refuses and debits nothing.
        ramesh().balance = 1000;
        payment.walletButton.performClick();
        payment.orderNowView.performClick();
        waitFor(() -> s(R.string.insufficient_balance_in_wallet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(payment.isFinishing());
        assertEquals(1000.0, ramesh().balance, 0.001);

        // Opened again, the screen shows the low balance and asks nothing of the server.
        long orders = backend.log.stream().filter(l -> l.startsWith("place_order:")).count();
        PaymentActivity again = pay(billing, "1000.00");
        again.walletButton.performClick();
        again.orderNowView.performClick();
        assertEquals(s(R.string.your_wallet_balance_is_low), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());

        // Cash on delivery instead: the wallet choice gives way and the order is placed, nothing
        // debited; the server heard of this order only.
        again.codButton.performClick();
        assertFalse(again.walletButton.isChecked());
        again.orderNowView.performClick();
        waitFor(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(1000.0, ramesh().balance, 0.001);
        assertEquals(orders + 1, backend.log.stream().filter(l -> l.startsWith("place_order:")).count());
    }

    /**
     * Order now with online payment chosen: Razorpay's checkout opens for the server's payment
     * order; answers its order id (what the checkout was given).
     */
    static String razorpayCheckout(PaymentActivity payment) throws Exception {
        payment.orderNowView.performClick();
        Intent checkout = ProfileTest.nextForResult(payment, i -> i.getComponent() != null && CheckoutActivity.class.getName().equals(i.getComponent().getClassName())).intent;
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        // The order's total, in paise.
        assertEquals("119800", options.getString("amount"));
        return options.getString("order_id");
    }

    @Test
    public void onlinePaymentPlacesTheOrderOnceTheBankHasPaidIt() throws Exception {
        EcommerceFragmentNew shop = ShopTest.openShop();
        twoChargersInCart(shop);
        PaymentActivity payment = pay(checkout(shop), "5000.00");
        payment.onlineButton.performClick();
        // The checkout's answers come as the SDK hands them to the screen (its own result path
        // runs its analytics, which can't run in this JVM), as in AddMoneyTest.
        razorpayCheckout(payment);
        payment.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled", null);
        assertEquals(s(R.string.error) + ": " + s(R.string.payment_cancelled), ShadowToast.getTextOfLatestToast());

        // The checkout says paid, but the bank has not: the order is refused.
        String orderId = razorpayCheckout(payment);
        payment.onPaymentSuccess("pay_1", AddMoneyTest.razorpayPaid(orderId, "pay_1", "st4nd1n_s3cret"));
        waitFor(() -> s(R.string.payment_verification_failed).equals(ShadowToast.getTextOfLatestToast()));

        // The bank pays the next one: the order is placed, the wallet untouched.
        orderId = razorpayCheckout(payment);
        backend.handlers.get("payment_webhook").handle(new JSONObject().put("order_id", orderId).put("status", "paid"));
        payment.onPaymentSuccess("pay_2", AddMoneyTest.razorpayPaid(orderId, "pay_2", "st4nd1n_s3cret"));
        waitFor(payment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals(5000.0, ramesh().balance, 0.001);
        OrdersActivity orders = fromDrawer(R.id.nav_orders, OrdersActivity.class);
        waitFor(() -> orders.orderList.size() == 1);
    }

    @Test
    public void deliveredOrderIsTrackedReturnedAndReviewed() {
        EcommerceFragmentNew shop = ShopTest.openShop();
        OrdersActivity orders = fromDrawer(R.id.nav_orders, OrdersActivity.class);
        waitFor(() -> orders.ordersList.getVisibility() == View.VISIBLE);
        assertEquals(0, orders.orderList.size());
        orders.chipDelivered.performClick();
        waitFor(() -> orders.orderList.size() == 1);
        row(orders.ordersList, 0).performClick();
        OrdersDetailsActivity details = AllServicesTest.open(OrdersDetailsActivity.class, nextStarted());
        waitFor(() -> "ORD4001".contentEquals(details.orderNumberText.getText()));
        assertEquals(s(R.string.delivered), details.statusText.getText().toString());
        assertEquals(View.GONE, details.cancelView.getVisibility());

        details.trackView.performClick();
        Dialog tracking = ShadowDialog.getLatestDialog();
        // The shipped and delivered steps carry their dates from the order's history.
        assertFalse(((android.widget.TextView) tracking.findViewById(R.id.textView44)).getText().toString().isEmpty());
        assertFalse(((android.widget.TextView) tracking.findViewById(R.id.textView55)).getText().toString().isEmpty());
        tracking.dismiss();

        // A return asks for a reason; a second return of the same product is refused.
        View product = details.productsLayout.getChildAt(0);
        for (String expected : new String[]{s(R.string.submitted), s(R.string.product_is_already_returned)}) {
            product.findViewById(R.id.returnView).performClick();
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The sheet shows the product's variant, quantity and amount each in its own place.
            for (int shown : new int[]{R.id.tvProductVariant, R.id.tvQuantity, R.id.tvAmount}) {
                assertEquals(((TextView) product.findViewById(shown)).getText().toString(), ((TextView) sheet.findViewById(shown)).getText().toString());
            }
            ((EditText) sheet.findViewById(R.id.txtReason)).setText("Packet torn");
            sheet.findViewById(R.id.submit).performClick();
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }

        // The delivered product can be reviewed from its details.
        product.performClick();
        ProductDetailsActivity brownRice = AllServicesTest.open(ProductDetailsActivity.class, nextStarted());
        waitFor(() -> "0".contentEquals(brownRice.ratingIdText.getText()));
        brownRice.editReviewButton.performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) sheet.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) sheet.findViewById(R.id.txtReview)).setText("Healthy and fresh.");
        sheet.findViewById(R.id.saveView).performClick();
        waitFor(() -> s(R.string.submitted).equals(ShadowToast.getTextOfLatestToast()));
        ProductDetailsActivity reopened = openProduct(shop.featuredProductsGrid, "Brown Rice");
        waitFor(() -> "Healthy and fresh.".contentEquals(reopened.yourReviewText.getText()));
        waitFor(() -> reopened.reviewContainer.getChildCount() == 1);
    }

    @Test
    public void openOrderIsCancelledWithStockBackAndMoneyLessTheCharge() {
        EcommerceFragmentNew shop = ShopTest.openShop();
        PaymentActivity payment = paidFromWallet(shop);

        OrdersActivity orders = fromDrawer(R.id.nav_orders, OrdersActivity.class);
        waitFor(() -> orders.orderList.size() == 1);
        row(orders.ordersList, 0).performClick();
        OrdersDetailsActivity details = AllServicesTest.open(OrdersDetailsActivity.class, nextStarted());
        waitFor(() -> s(R.string.ordered).contentEquals(details.statusText.getText()));
        // The cancel button shows the seed's cancellation charge, which the refund keeps.
        waitFor(() -> "20%".contentEquals(details.chargesText.getText()));
        details.cancelView.performClick();
        waitFor(() -> s(R.string.cancelled).contentEquals(details.statusText.getText()));
        assertEquals(View.GONE, details.cancelView.getVisibility());
        // 1198 paid, 958.40 back: 20% of it kept.
        assertEquals(4760.40, ramesh().balance, 0.001);
        // Back in stock: the charger goes into the cart again.
        ProductDetailsActivity charger = openProduct(shop.featuredProductsGrid, "Fast Charger 20W");
        charger.addToCartButton.performClick();
        waitFor(() -> s(R.string.added_to_cart_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }
}
