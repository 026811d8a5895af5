/*
 * Turns each incoming Firebase Cloud Messaging message into one or more of three outcomes: a
 * system notification, an in-app popup sent as a local broadcast, and an entry in a JSON history
 * kept in SharedPreferences. onMessageReceived handles notification-only messages itself and
 * passes data messages and messages with an image to processMessage. processMessage builds the
 * text in the static CurrentMessage fields, then either shows the message at once or loads the
 * image on the main thread and finishes in showNotification. getChannelId and isErrorStatus decide
 * the channel and the routing by exact title match.
 */
package com.fennotro.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennotro.MainActivity;
import com.fennotro.shreerecharge.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Per-message image targets, held strongly on the main thread until their load ends, because
     * Picasso holds only a weak reference to its target.
     */
    private final Set<Target> pendingTargets = new HashSet<>();

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDeletedMessages() {
    }

    /**
     * The condition reads as data present OR (notification present AND it has an image URL),
     * because && binds tighter than ||. Only a message with neither data nor an image reaches the
     * else branch below.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data messages and notifications carrying an image are handled by processMessage
        if (remoteMessage.getData().size() > 0 || remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null) {
            processMessage(remoteMessage);
        } else if (remoteMessage.getNotification() != null) {
            // A null notification title makes equals or isErrorStatus throw inside this try. The
            // catch below then absorbs it, so that message is neither shown nor saved.
            try {
                String msg = "";
                String payee_name = "";
                String upi_id = "";
                String amount = "";

                Map<String, String> data = remoteMessage.getData();
                // Recharge messages become three lines, each a localized label, a colon and the
                // value, with the rupee string placed before the amount. Payment messages keep the
                // notification body and also keep the payee fields for the popup.
                if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                    String opr = getResources().getString(R.string.operator) + ": " + data.getOrDefault("operator", null);
                    String mob = getResources().getString(R.string.number) + ": " + data.getOrDefault("number", null);
                    String amt = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.getOrDefault("amount", null);
                    msg = opr + "\n" + mob + "\n" + amt;
                } else if(data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")){
                    payee_name = data.getOrDefault("PayeeName", null);
                    upi_id = data.getOrDefault("UPIID", null);
                    amount = data.getOrDefault("Amount", null);
                    msg = remoteMessage.getNotification().getBody();
                } else {
                    msg = remoteMessage.getNotification().getBody();
                }

                // Routing example: in the background every title gives a system notification. In
                // the foreground, a title listed in isErrorStatus such as "LOW BALANCE" gives only
                // the recharge popup. "PAYMENT ADDED" in the foreground gives the payment popup.
                // Any other foreground title still gives a system notification.
                if (!AppUtils.isAppInForeground(this) || !isErrorStatus(remoteMessage.getNotification().getTitle())) {
                    if(AppUtils.isAppInForeground(this) && remoteMessage.getNotification().getTitle().equals("PAYMENT ADDED")){
                        sendPaymentPopup(remoteMessage.getNotification().getTitle(), msg, payee_name, upi_id, amount);
                    } else {
                        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                        bigText.bigText(AppUtils.formatMessage(msg));

                        String title = remoteMessage.getNotification().getTitle();

                        Intent intent = new Intent(this, MainActivity.class);
                        // CLEAR_TOP brings an existing MainActivity forward and closes the
                        // activities above it, and the IsNotification extra lets MainActivity tell
                        // that it was opened from a notification.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("IsNotification", true);
                        // Request code 0 and the same intent on every call, so all notifications
                        // share one PendingIntent. FLAG_IMMUTABLE keeps anything else from
                        // changing it.
                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        String channelName = getChannelId(title);

                        Uri defaultSoundUri = AppUtils.getNotificationSound(this, title);
                        Resources res = getResources();
                        // The cast needs R.drawable.logo to be a bitmap drawable. Any other
                        // drawable type throws ClassCastException, which the outer catch absorbs.
                        Bitmap largeIcon = ((BitmapDrawable) res.getDrawable(R.drawable.logo)).getBitmap();

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelName).setSmallIcon(R.drawable.iconfinal).setContentTitle(title).setContentText(AppUtils.formatMessage(msg)).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent).setStyle(bigText).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX).setColor(getResources().getColor(R.color.colorPrimary)).setDefaults(NotificationCompat.DEFAULT_ALL).setCategory(NotificationCompat.CATEGORY_MESSAGE);

                        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                        // Channels exist only from API 26. Below that the channel id passed to the
                        // builder is ignored, and priority and sound come from the builder.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            // Android keeps a channel's sound, vibration and lights from the first
                            // time its id is created. Recreating it here each time does not change
                            // those settings afterwards.
                            NotificationChannel mChannel = new NotificationChannel(channelName, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                            mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                            mChannel.enableLights(true);
                            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                            mChannel.enableVibration(true);
                            mChannel.setShowBadge(true);
                            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            mChannel.setSound(defaultSoundUri, audioAttributes);
                            mChannel.setLightColor(Color.RED);
                            manager.createNotificationChannel(mChannel);
                        }
                        // Using the current time in milliseconds, cast to int (low 32 bits,
                        // possibly negative), gives each notification its own id. Later messages
                        // therefore add to the list instead of replacing earlier ones.
                        manager.notify((int) System.currentTimeMillis(), builder.build());
                    }
                } else {
                    // Foreground with a listed status title: only an in-app popup is broadcast,
                    // with id 0, and no system notification is posted.
                    sendRechargePopup(remoteMessage.getNotification().getTitle(), msg, 0);
                }
                // Every branch above that finished without throwing reaches this call, so
                // popup-only messages are saved too, with an empty image URL.
                saveNotification(remoteMessage.getNotification().getTitle(), msg, remoteMessage.getSentTime(), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles data messages and notifications with an image. Values are copied into CurrentMessage first;
     * the image path finishes later in showNotification, which reads them from there after this
     * message's values are put back into CurrentMessage when its image load ends.
     */
    public final synchronized void processMessage(final RemoteMessage remoteMessage) {
        // Holds the data fields; they take priority over the notification fields wherever both
        // exist.
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            // The payment fields are cleared first so that a non-payment message does not carry
            // the previous message's payee values into sendPaymentPopup.
            CurrentMessage.payeeName = "";
            CurrentMessage.upiId = "";
            CurrentMessage.amount = "";
            // Title order: a non-empty data "title", then the notification title, then "".
            // Example: data title "" with notification title "RECHARGE PENDING" gives "RECHARGE
            // PENDING".
            if (data.getOrDefault("title", null) != null && !data.getOrDefault("title", null).equals("")) {
                CurrentMessage.title = data.getOrDefault("title", null);
            } else {
                CurrentMessage.title = remoteMessage.getNotification() != null && remoteMessage.getNotification().getTitle() != null ? remoteMessage.getNotification().getTitle() : "";
            }

            // Body by message kind: the three recharge fields are formatted as in
            // onMessageReceived. A payment message uses only the data "body" or "". Any other
            // message uses the data "body", then the notification body, then "".
            if (data.containsKey("operator") && data.containsKey("number") && data.containsKey("amount")) {
                String opr = getResources().getString(R.string.operator) + ": " + data.getOrDefault("operator", null);
                String mob = getResources().getString(R.string.number) + ": " + data.getOrDefault("number", null);
                String amt = getResources().getString(R.string.amount) + ": " + getResources().getString(R.string.rupee) + " " + data.getOrDefault("amount", null);
                CurrentMessage.body = opr + "\n" + mob + "\n" + amt;
            } else if(data.containsKey("PayeeName") && data.containsKey("UPIID") && data.containsKey("Amount")){
                CurrentMessage.payeeName = data.getOrDefault("PayeeName", null);
                CurrentMessage.upiId = data.getOrDefault("UPIID", null);
                CurrentMessage.amount = data.getOrDefault("Amount", null);

                if (data.getOrDefault("body", null) != null && !data.getOrDefault("body", null).equals("")) {
                    CurrentMessage.body = data.getOrDefault("body", null);
                } else {
                    CurrentMessage.body = "";
                }
            } else {
                if (data.getOrDefault("body", null) != null && !data.getOrDefault("body", null).equals("")) {
                    CurrentMessage.body = data.getOrDefault("body", null);
                } else {
                    CurrentMessage.body = remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null ? remoteMessage.getNotification().getBody() : "";
                }
            }

            // A data "img" key, even an empty one, wins over the notification image URL. An empty
            // value then falls through to the text-only branch below.
            if (data.getOrDefault("img", null) != null) {
                CurrentMessage.image = data.getOrDefault("img", null);
            } else {
                CurrentMessage.image = remoteMessage.getNotification() != null && remoteMessage.getNotification().getImageUrl() != null ? remoteMessage.getNotification().getImageUrl().toString() : "";
            }
            CurrentMessage.sentTime = remoteMessage.getSentTime();

            // A URL made only of whitespace counts as no image, so the message is shown at once
            // without Picasso.
            if (CurrentMessage.image.trim().length() == 0 || CurrentMessage.image.isEmpty()) {
                // Local copies keep the values in use here the same even if CurrentMessage is
                // overwritten later.
                String title = CurrentMessage.title;
                String body = CurrentMessage.body;
                Long timestamp = CurrentMessage.sentTime;

                try {
                    // Same routing as in onMessageReceived: the payment popup, a BigTextStyle
                    // notification, or the recharge popup for a listed title while in the
                    // foreground.
                    if (!AppUtils.isAppInForeground(this) || !isErrorStatus(title)) {
                        if(AppUtils.isAppInForeground(this) && title.equals("PAYMENT ADDED")){
                            sendPaymentPopup(title, body, CurrentMessage.payeeName, CurrentMessage.upiId, CurrentMessage.amount);
                        } else {
                            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                            bigText.bigText(AppUtils.formatMessage(body));

                            Intent intent = new Intent(this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("IsNotification", true);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                            String channelName = getChannelId(title);

                            Uri defaultSoundUri = AppUtils.getNotificationSound(this, title);
                            Resources res = getResources();
                            Bitmap largeIcon = ((BitmapDrawable) res.getDrawable(R.drawable.logo)).getBitmap();

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelName).setSmallIcon(R.drawable.iconfinal).setContentTitle(title).setContentText(AppUtils.formatMessage(body)).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent).setStyle(bigText).setLargeIcon(largeIcon).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX).setColor(getResources().getColor(R.color.colorPrimary)).setDefaults(NotificationCompat.DEFAULT_ALL).setCategory(NotificationCompat.CATEGORY_MESSAGE);

                            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel mChannel = new NotificationChannel(channelName, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                                AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                                mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                                mChannel.enableLights(true);
                                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                                mChannel.enableVibration(true);
                                mChannel.setShowBadge(true);
                                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                mChannel.setSound(defaultSoundUri, audioAttributes);
                                mChannel.setLightColor(Color.RED);
                                manager.createNotificationChannel(mChannel);
                            }
                            manager.notify((int) System.currentTimeMillis(), builder.build());
                        }
                    } else {
                        sendRechargePopup(title, body, 0);
                    }
                    // Saved with an empty image URL, since this branch has no image.
                    saveNotification(title, body, timestamp, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Picasso requires into() to be called on the main thread, and FCM delivers
                    // messages off it, so the load is posted to the main looper. This message's
                    // values are captured now and restored into CurrentMessage when its image load ends.
                    final String title = CurrentMessage.title, body = CurrentMessage.body, img = CurrentMessage.image, payee = CurrentMessage.payeeName, upi = CurrentMessage.upiId, amt = CurrentMessage.amount;
                    final Long timestamp = CurrentMessage.sentTime;
                    // The handler is built on the main looper, so run() executes on the main
                    // thread whichever thread delivered the message.
                    final Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A new Target for each message. Picasso calls exactly one of
                            // onBitmapLoaded or onBitmapFailed, so show runs once per load, with
                            // null when the load fails.
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    show(bitmap);
                                }
                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    show(null);
                                }
                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {}

                                private void show(Bitmap bitmap) {
                                    // Removal ends the strong reference once the load is finished,
                                    // so the set only holds targets whose loads are still running.
                                    pendingTargets.remove(this);
                                    // The lock is the same monitor processMessage holds. Another
                                    // message therefore cannot write CurrentMessage between the
                                    // restore on the next line and showNotification reading it.
                                    synchronized (MyFirebaseMessagingService.this) {
                                        CurrentMessage.title = title; CurrentMessage.body = body; CurrentMessage.image = img; CurrentMessage.payeeName = payee; CurrentMessage.upiId = upi; CurrentMessage.amount = amt; CurrentMessage.sentTime = timestamp;
                                        showNotification(bitmap);
                                    }
                                }
                            };
                            pendingTargets.add(target);
                            // Runs on the main thread because of the post. Loading is
                            // asynchronous, and the callbacks arrive later on the main thread.
                            Picasso.get().load(img).into(target);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once the image load has ended (a null bitmap if it failed). Title, body and payment
     * values are read from CurrentMessage as they stand at that moment. The bitmap serves as both the big
     * picture and the large icon; the logo replaces the large icon in the expanded view.
     */
    public final void showNotification(Bitmap imageBitmap) {
        try {
            // Routing follows the text path, using CurrentMessage.title as it stands when this
            // runs.
            if (!AppUtils.isAppInForeground(this) || !isErrorStatus(CurrentMessage.title)) {
                if(AppUtils.isAppInForeground(this) && CurrentMessage.title.equals("PAYMENT ADDED")){
                    sendPaymentPopup(CurrentMessage.title, CurrentMessage.body, CurrentMessage.payeeName, CurrentMessage.upiId, CurrentMessage.amount);
                } else {
                    Resources res = getResources();
                    // Despite the variable name, this is the logo bitmap. It is used only as the
                    // large icon of the expanded big-picture view.
                    Bitmap smallIcon = ((BitmapDrawable) res.getDrawable(R.drawable.logo)).getBitmap();

                    String title = CurrentMessage.title;
                    String body = CurrentMessage.body;

                    // When the image load failed, imageBitmap is null, so the expanded view has no
                    // picture and the collapsed view has no large icon.
                    NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle().bigPicture(imageBitmap).bigLargeIcon(smallIcon);

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("IsNotification", true);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                    Uri defaultSoundUri = AppUtils.getNotificationSound(this, title);
                    String channelName = getChannelId(title);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelName).setSmallIcon(R.drawable.iconfinal).setContentTitle(title).setContentText(AppUtils.formatMessage(body)).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent).setStyle(bigPicture).setLargeIcon(imageBitmap).setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_MAX).setColor(getResources().getColor(R.color.colorPrimary)).setDefaults(NotificationCompat.DEFAULT_ALL).setCategory(NotificationCompat.CATEGORY_MESSAGE);

                    NotificationManagerCompat manager = NotificationManagerCompat.from(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel mChannel = new NotificationChannel(channelName, getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                        mChannel.setDescription(getResources().getString(R.string.app_name) + " Notifications");
                        mChannel.enableLights(true);
                        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                        mChannel.enableVibration(true);
                        mChannel.setShowBadge(true);
                        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                        mChannel.setSound(defaultSoundUri, audioAttributes);
                        mChannel.setLightColor(Color.RED);
                        manager.createNotificationChannel(mChannel);
                    }
                    // The id comes from the current time, as in the other paths, so each image
                    // notification is added rather than replacing an earlier one.
                    manager.notify((int) System.currentTimeMillis(), builder.build());
                }
            } else {
                // Foreground with a listed status title: only the popup is sent, with id 0, even
                // though an image was loaded.
                sendRechargePopup(CurrentMessage.title, CurrentMessage.body, 0);
            }
            // Unlike the text paths, this saves the image URL with the entry.
            saveNotification(CurrentMessage.title, CurrentMessage.body, CurrentMessage.sentTime, CurrentMessage.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry to the JSON array stored under "notif" in the "notif_pref" preferences,
     * keeps at most 10 entries, and sends the recharge popup for a "CASHBACK" title.
     */
    public final void saveNotification(String title, String body, long timestamp, String imageURL) {
        title.equals("PAYMENT ADDED");

        try {
            SharedPreferences sharedPreferences = getSharedPreferences("notif_pref", Context.MODE_PRIVATE);
            int id = 1;
            JSONArray newJSONArray;
            JSONObject newJSONObject;

            if (sharedPreferences.contains("notif")) {
                String prefMessages = sharedPreferences.getString("notif", "");
                JSONArray array = new JSONArray(prefMessages);

                // Drops the oldest entry before appending, so the array never grows past 10.
                // Example: 10 stored entries with ids 5 to 14 lose id 5, gain id 15, and still
                // number 10.
                if (array.length() >= 10) {
                    array.remove(0);
                }

                // The new id is one more than the last stored id, so ids keep rising even after
                // trimming, starting at 1 when nothing is stored. An empty stored array makes
                // getJSONObject(-1) throw, the catch absorbs it, and nothing is saved.
                int presentId = array.getJSONObject(array.length() - 1).getInt("id");
                id = presentId + 1;
                newJSONArray = array;
                newJSONObject = new JSONObject();
            } else {
                newJSONArray = new JSONArray();
                newJSONObject = new JSONObject();
            }

            newJSONObject.put("id", id);
            newJSONObject.put("notif_title", title);
            newJSONObject.put("notif_body", body);
            // The date uses day/month/year and a 12-hour clock with an AM/PM marker, in the
            // device's default locale and time zone.
            newJSONObject.put("notif_date", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(new Date(timestamp)));
            newJSONObject.put("is_read", false);
            newJSONObject.put("image_url", imageURL);
            newJSONObject.put("is_cashback_shown", false);
            newJSONArray.put(newJSONObject);

            String jsonString = newJSONArray.toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notif", jsonString);
            // commit writes synchronously, so the entry is stored before the CASHBACK popup below
            // refers to it by id.
            editor.commit();

            // Only CASHBACK popups carry the real history id; every other popup is sent with id 0.
            // This runs whatever the foreground state, so a cashback message can give both a
            // notification and a popup.
            if (title.equals("CASHBACK")) {
                sendRechargePopup(title, body, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the title to one of three channel ids, the app name followed by " 1", " 2" or " 3".
     * Example: "RECHARGE PENDING" gives "<app name> 2", and any title not listed shares " 1" with
     * "RECHARGE SUCCESS".
     */
    public final String getChannelId(String title) {
        String channel;

        if (title.equals("RECHARGE SUCCESS")) {
            channel = getResources().getString(R.string.app_name) + " 1";
        } else if (title.equals("RECHARGE PENDING")) {
            channel = getResources().getString(R.string.app_name) + " 2";
        } else if (title.equals("RECHARGE FAILED")) {
            channel = getResources().getString(R.string.app_name) + " 3";
        } else {
            channel = getResources().getString(R.string.app_name) + " 1";
        }
        return channel;
    }

    /**
     * Exact, case-sensitive match against a fixed list of titles, "RECHARGE SUCCESS" among them. A
     * true result, while the app is in the foreground, sends the message as a popup instead of a
     * system notification.
     */
    public final Boolean isErrorStatus(String title) {
        return title.equals("RECHARGE SUCCESS") || title.equals("RECHARGE FAILED") || title.equals("SOMETHING WENT WRONG") || title.equals("SERVICE NOT AVAILABLE") || title.equals("SYSTEM DOWN") || title.equals("SERVICE DOWN") || title.equals("OPERATOR DEACTIVE") || title.equals("CIRCLE DEACTIVE") || title.equals("TRY LATER") || title.equals("INVALID AMOUNT") || title.equals("LOW BALANCE") || title.equals("CONTACT ADMIN");
    }

    /**
     * Broadcasts the "RechargePopup" action through LocalBroadcastManager, so only receivers
     * registered within this app process receive it.
     */
    public final void sendRechargePopup(String title, String message, int id) {
        Intent in = new Intent("RechargePopup");
        in.putExtra("title", title);
        in.putExtra("message", message);
        in.putExtra("id", id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Uses the same "RechargePopup" action as sendRechargePopup, with id 0. A receiver can tell a
     * payment popup by the extra payee fields.
     */
    public final void sendPaymentPopup(String title, String message, String payee_name, String upi_id, String amount){
        Intent in = new Intent("RechargePopup");
        in.putExtra("title", title);
        in.putExtra("message", message);
        in.putExtra("id", 0);

        // All three payment values must be non-empty, or none of them is attached. A message
        // without them arrives as a plain popup.
        if(!payee_name.equals("") && !upi_id.equals("") && !amount.equals("")){
            in.putExtra("payee_name", payee_name);
            in.putExtra("upi_id", upi_id);
            in.putExtra("amount", amount);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * The message being shown, kept between processMessage and showNotification (which runs only
     * when the image has loaded): g the title, f the body, p the image URL, r the sent time, and
     * s, t, u the payee name, UPI id and amount of a payment message.
     */
    public static final class CurrentMessage {
        /**
         * Static fields, so there is one copy per process shared by every message. Writers in this
         * service hold the service's monitor while setting them.
         */
        public static String title = "", body = "", image = "", payeeName = "", upiId = "", amount = "";
        public static Long sentTime = 0L;
    }
}
