/*
 * Shows the stored notifications and marks every stored notification as read each time the view is
 * created. onCreateView reads a JSON array from the notif_pref preferences and turns each entry
 * into a NotificationItem with a reformatted date. It hands that list to NotificationAdapter, then
 * writes the same array back with is_read set true. It then asks the hosting HomeActivity to
 * update its badge, and onActivityCreated locks the drawer, so the host must be a HomeActivity or
 * the casts throw.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.NotificationAdapter;
import app.core.NotificationItem;

import com.fennotro.HomeActivity;
import com.fennotro.shreerecharge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

    public ListView notificationsList;

    public NotificationsFragment() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        notificationsList = root.findViewById(R.id.lvNotifications);
        RelativeLayout emptyRelativeLayout = root.findViewById(R.id.empty_view);
        // AdapterView shows the empty view while no adapter is set or the adapter is empty, so the
        // empty layout appears when nothing is stored or the JSON fails to parse.
        notificationsList.setEmptyView(emptyRelativeLayout);

        ArrayList<NotificationItem> notifications = new ArrayList<>();

        SharedPreferences preferences = requireContext().getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        // Without this key the list, the adapter and the rewrite are all skipped, but the badge
        // update below still runs.
        if (preferences.contains("notif")) {
            String notificationData = preferences.getString("notif", "");
            try {
                // A JSONException from a malformed string, or from any entry missing one of the
                // six keys read below, jumps to the catch, so no adapter is set and nothing is
                // marked read.
                JSONArray jsonArray = new JSONArray(notificationData);
                // Newest notifications first
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    // Walking from the last index, an array of 3 entries is visited as 2, 1, 0, so
                    // the last stored entry lands at list position 0.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String notificationTitle = jsonObject.getString("notif_title");
                    String notificationBody = jsonObject.getString("notif_body");
                    String notificationDateTime = jsonObject.getString("notif_date");
                    boolean isRead = jsonObject.getBoolean("is_read");
                    String imageURL = jsonObject.getString("image_url");
                    boolean isCashbackShown = jsonObject.getBoolean("is_cashback_shown");

                    // Stays empty when the stored text does not match the input pattern, so that
                    // item is still listed, only without a date.
                    String date = "";
                    try {
                        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                        Date dt = f.parse(notificationDateTime);
                        // Output drops the seconds and spells the month as a short name; both
                        // patterns use a 12-hour clock with an AM/PM marker.
                        SimpleDateFormat f1 = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
                        date = f1.format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    NotificationItem item = new NotificationItem(date, notificationTitle, notificationBody, imageURL);
                    notifications.add(item);
                }

                NotificationAdapter adapter = new NotificationAdapter(requireContext(), notifications);
                notificationsList.setAdapter(adapter);

                // Mark all notifications as read
                JSONArray updatedNotifications = new JSONArray();
                // Runs in stored order, so the saved array keeps its original order; put
                // overwrites each object's is_read value.
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject notification = jsonArray.getJSONObject(i);
                    notification.put("is_read", true);
                    updatedNotifications.put(notification);
                }
                String json = updatedNotifications.toString();
                SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
                sharedPreferencesEditor.putString("notif", json);
                // commit writes synchronously, so the new flags are stored before
                // updateNotificationBadge runs.
                sharedPreferencesEditor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ((HomeActivity) requireActivity()).updateNotificationBadge();

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((HomeActivity) getActivity()).lockDrawer();
    }
}
