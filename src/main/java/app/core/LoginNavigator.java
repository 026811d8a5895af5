/*
 * Runs after login: it fetches the Firebase messaging token, stores it in AppUtils.firebaseToken,
 * and uploads it to FIREBASE_TOKEN_URL with this object as the listener, so the reply arrives in
 * onResult. onResult then picks the next screen: HomeActivity when opened from a notification,
 * otherwise EnterPIN or HomeActivity depending on the saved PIN flag. requestFirebaseToken must
 * run before any reply reaches onResult, because it sets the context and activity that onResult
 * uses. A token that differs from the stored one clears the session and leads to no navigation.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;

import java.util.HashMap;

public final class LoginNavigator implements ApiResponseListener {

    public Context context;
    public Activity activity;

    /**
     * skipPinCheck starts true, and only the two-argument constructor sets it to false; with the
     * no-argument constructor, onResult goes straight to HomeActivity.
     */
    public Boolean skipPinCheck = true, notificationFlag = false;
    public String storedToken = "";

    /**
     * Both arguments are dereferenced later: a null storedToken throws NullPointerException at
     * storedToken.equals, and a null notificationFlag throws when it is unboxed in onResult.
     */
    public LoginNavigator(Boolean notificationFlag, String storedToken) {
        this.skipPinCheck = false;
        this.notificationFlag = notificationFlag;
        this.storedToken = storedToken;
    }

    /**
     * The token arrives asynchronously, so the context and activity saved here are what the later
     * onResult call uses.
     */
    public void requestFirebaseToken(final Context context, final Activity activity) {
        this.context = context;
        this.activity = activity;
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // Without a token nothing is uploaded, and navigation goes through the same
                    // PIN check as onResult.
                    if (!task.isSuccessful()) {
                        onResult("", false);
                    } else {
                        String token = task.getResult();
                        AppUtils.firebaseToken = token;

                        // An empty string or the literal text "null" both count as having no saved
                        // token, so the new token is uploaded.
                        if (storedToken.equals("") || storedToken.equals("null")){
                            HashMap<String, String> params = new HashMap<>();
                            params.put("firebase_token", AppUtils.encode(token));
                            // LoginNavigator.this is passed as the listener, so the server's reply
                            // comes back to onResult.
                            ApiCall apiCall = new ApiCall(context, activity, ApiUrls.FIREBASE_TOKEN_URL, params, LoginNavigator.this, false);
                            apiCall.send();
                        } else {
                            if (!storedToken.equals(token)) { // firebase token changed
                                // A changed token ends the session (clearSession) and nothing is
                                // uploaded, so onResult is not reached from here.
                                AppUtils.clearSession(context);
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("firebase_token", AppUtils.encode(token));
                                ApiCall apiCall = new ApiCall(context, activity, ApiUrls.FIREBASE_TOKEN_URL, params, LoginNavigator.this, false);
                                apiCall.send();
                            }
                        }
                    }
                }
            }).addOnFailureListener(new LoginFailureListener());
        } catch (Exception exception) {
            // An exception thrown while registering the listeners is only printed, and no
            // navigation happens.
            exception.printStackTrace();
        }
    }

    public LoginNavigator() {

    }

    @Override
    public void onResult(String result, boolean error) {
        // An error reply does nothing, so the user stays on the current screen.
        if (!error) {
            Intent intent;
            // A notification launch skips the PIN check and passes the flag on to HomeActivity.
            if (notificationFlag) {
                intent = new Intent(context, HomeActivity.class);
                intent.putExtra("IsNotification", notificationFlag);
            } else {
                if (!skipPinCheck) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
                    // Only an explicitly stored false skips the PIN screen; a missing key or a
                    // stored true both open EnterPIN with isLogin set.
                    if (!sharedPreferences.contains("login_pin")) {
                        intent = new Intent(context, EnterPIN.class);
                        intent.putExtra("isLogin", true);
                        context.startActivity(intent);
                        // Returns before activity.finish(), so the current activity stays in the
                        // back stack under EnterPIN.
                        return;
                    } else {
                        Boolean isSet = sharedPreferences.getBoolean("login_pin", false);
                        if (isSet) {
                            intent = new Intent(context, EnterPIN.class);
                            intent.putExtra("isLogin", true);
                            context.startActivity(intent);
                            return;
                        } else {
                            intent = new Intent(context, HomeActivity.class);
                        }
                    }
                } else {
                    intent = new Intent(context, HomeActivity.class);
                }
            }
            context.startActivity(intent);
            // Finishing the activity here keeps the Back button from returning to it after
            // HomeActivity opens.
            activity.finish();
        }
    }
}
