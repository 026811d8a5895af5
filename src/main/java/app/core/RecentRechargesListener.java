package app.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implemented by the recharge and bill screens that list the user's latest payments of their
 * service. Each entry holds the keys recharge_id, operator_id, operator_image, number, amount,
 * date and status.
 */
public interface RecentRechargesListener {
    void showRecentRecharges(ArrayList<HashMap<String, String>> list);
}
