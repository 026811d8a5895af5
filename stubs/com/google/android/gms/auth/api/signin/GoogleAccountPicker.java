// Stand-in for Google Sign-In's account chooser (play-services-auth is not served here; it is a
// sign-in service). It lists the device's Google accounts (AccountManager, type "com.google"),
// one row each; a tap answers with that account as a GoogleSignInAccount ("googleSignInAccount",
// with status "googleSignInStatus" success). The name and photo are the account's "displayName"
// and "photoUrl" user data when set, else the name is made from the e-mail. Back answers with the
// sign-in-cancelled status (12501) and no account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAccountPicker extends Activity {
    public LinearLayout accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountList = new LinearLayout(this);
        accountList.setOrientation(LinearLayout.VERTICAL);
        AccountManager manager = AccountManager.get(this);
        for (Account account : manager.getAccountsByType("com.google")) {
            String name = displayName(manager, account);
            TextView row = new TextView(this);
            row.setText(name + "\n" + account.name);
            row.setPadding(32, 32, 32, 32);
            row.setOnClickListener(v -> pick(account.name, name, manager.getUserData(account, "photoUrl")));
            accountList.addView(row);
        }
        if (accountList.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("No Google account on this device");
            accountList.addView(empty);
        }
        setContentView(accountList);
    }

    /** The account's "displayName" user data, else its e-mail's name part in words ("sunil.more" -> "Sunil More"). */
    public static String displayName(AccountManager manager, Account account) {
        String name = manager.getUserData(account, "displayName");
        if (name != null && !name.isEmpty()) {
            return name;
        }
        StringBuilder words = new StringBuilder();
        for (String word : account.name.split("@")[0].split("[._-]+")) {
            if (!word.isEmpty()) {
                words.append(words.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return words.toString();
    }

    /** Answers the caller with the account, signed in for an hour, with an ID token made for it. */
    public void pick(String email, String name, String photoUrl) {
        try {
            String id = Long.toString(Math.abs((long) email.toLowerCase().hashCode()) + 100000000000L);
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("tokenId", "google-id-token." + id + "." + Long.toHexString(System.nanoTime()));
            json.put("email", email);
            json.put("displayName", name);
            json.put("givenName", name.split(" ")[0]);
            json.put("familyName", name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "");
            if (photoUrl != null) {
                json.put("photoUrl", photoUrl);
            }
            json.put("expirationTime", Long.toString(System.currentTimeMillis() / 1000 + 3600));
            json.put("obfuscatedIdentifier", id);
            json.put("grantedScopes", new JSONArray().put("email").put("profile").put("openid"));
            // The library's own reader of an account's JSON form (its public static factory).
            GoogleSignInAccount account = GoogleSignInAccount.zaa(json.toString());
            setResult(RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        } catch (Exception e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", Status.RESULT_INTERNAL_ERROR));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        super.onBackPressed();
    }
}
