package app.shop.ui;

import android.app.Activity;
import android.content.Context;

import com.fennotro.ecommerce.OrdersActivity;

import org.json.JSONObject;

import app.core.ApiResponseListener;
import shop.OrdersCallback;

/**
 * Receives how many orders have the chosen status, stores it as the orders screen's totalCount and
 * then has the screen load the first page. The reply is {"count": n} or a bare number; anything
 * else counts as 0. The screen sends the request itself with this object as the callback.
 */
public final class OrderCountRequest implements ApiResponseListener {

    public Context context;
    public Activity activity;
    public OrdersCallback listener;
    public Boolean showProgress;
    public Integer status;

    public OrderCountRequest(Context context, Activity activity, OrdersCallback listener, Boolean showProgress, Integer status) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.status = status;
    }

    @Override
    public void onResult(String result, boolean error) {
        if (error) {
            return;
        }
        int count;
        try {
            count = Integer.parseInt(new JSONObject(result).getString("count"));
        } catch (Exception e) {
            try {
                count = Integer.parseInt(result.trim());
            } catch (Exception e2) {
                count = 0;
            }
        }
        OrdersActivity ordersActivity = (OrdersActivity) listener;
        ordersActivity.totalCount = count;
        ordersActivity.loadOrders();
    }
}
