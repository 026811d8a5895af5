/*
 * Shows the stored notifications newest first and marks all of them as read on opening. onCreate
 * parses the JSON array stored under "notif" in notif_pref, builds NotificationItems in reverse
 * order for the adapter, then writes the array back with every is_read set to true.
 * markCashbackShown edits the same stored array for a single id.
 */
package com.fennotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.core.NotificationAdapter;
import app.core.NotificationItem;

import com.fennotro.shreerecharge.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    public ListView notificationsListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationsListView = findViewById(R.id.lvNotifications);
        RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        notificationsListView.setEmptyView(emptyView);

        ArrayList<NotificationItem> notificationArrayList = new ArrayList<>();

        SharedPreferences sp = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        if (sp.contains("notif")) {
            String notif = sp.getString("notif", "");

            try {
                JSONArray jArray = new JSONArray(notif);
                // Walks from the last entry back, so the latest appended entry comes first; with
                // three entries the order is index 2, then 1, then 0.
                for (int i = jArray.length() - 1; i >= 0; i--) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    // getString and getBoolean throw when a key is missing. That ends the whole
                    // block: no adapter is set, the empty view shows, and the read flags are not
                    // written.
                    String title = jObject.getString("notif_title");
                    String body = jObject.getString("notif_body");
                    String timestamp = jObject.getString("notif_date");
                    Boolean isRead = jObject.getBoolean("is_read");
                    String imageUrl = jObject.getString("image_url");
                    Boolean isCashbackShown = jObject.getBoolean("is_cashback_shown");

                    // The text is parsed from a 12-hour pattern with seconds and AM/PM and shown
                    // with a short month name and no seconds, using the default locale.
                    DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");

                    Date date = null;
                    String formattedDate = "";
                    try {
                        // On ParseException, formattedDate stays empty and the item is still
                        // listed without a date.
                        date = originalFormat.parse(timestamp);
                        formattedDate = targetFormat.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    NotificationItem notificationItem = new NotificationItem(formattedDate, title, body, imageUrl);
                    notificationArrayList.add(notificationItem);
                }

                NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationsActivity.this, notificationArrayList);
                notificationsListView.setAdapter(notificationAdapter);

                // Entries are written back in their original order, so the stored order does not
                // change; only is_read is set.
                JSONArray updatedjArray = new JSONArray();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    jObject.put("is_read", true);
                    updatedjArray.put(jObject);
                }

                notif = updatedjArray.toString();
                SharedPreferences.Editor notif_editor = sp.edit();
                notif_editor.putString("notif", notif);
                // commit writes synchronously before onCreate returns.
                notif_editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Stores the notification with this id as one whose cashback dialog has been shown
     * ("is_cashback_shown" in the "notif" list of the "notif_pref" preferences).
     */
    public static void markCashbackShown(Context context, int notificationId) {
        SharedPreferences sp = context.getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]", so no entry matches and an empty array is written back.
            JSONArray jArray = new JSONArray(sp.getString("notif", "[]"));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObject = jArray.getJSONObject(i);
                // Entries without an "id" read as -1. Every entry with a matching id is updated,
                // duplicates included.
                if (jObject.optInt("id", -1) == notificationId) {
                    jObject.put("is_cashback_shown", true);
                }
            }
            // The array is written back even when no entry matched.
            sp.edit().putString("notif", jArray.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
