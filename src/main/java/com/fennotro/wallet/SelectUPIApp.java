/*
 * Shows the UPI payment apps returned by the server and sends the user on when a row is tapped.
 * onCreate starts the UPI_APPS request and reads the mode flags from the launching intent.
 * onResult parses the JSON array into UPIApp items and hands them to the inner UPIAppAdapter. On a
 * tap, each row either returns the chosen app to the caller, opens AddMoney, or opens the app's
 * store page when it is not installed. The adapter reads isDMT and isOptionsView from the outer
 * activity only at click time.
 */
package com.fennotro.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.fennotro.data.UPIApp;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;

public class SelectUPIApp extends AppCompatActivity implements ApiResponseListener {

    public ListView listView;
    /**
     * isDMT is forwarded to AddMoney, and isOptionsView makes a tap return the app as an activity
     * result. Both are assigned only from getBooleanExtra with a false default, so they are never
     * null.
     */
    public Boolean isDMT = false, isOptionsView = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_u_p_i_app);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvUPIApps);

        // The request carries no parameters, and the reply is delivered to onResult, which builds
        // the list.
        new ApiCall(this, SelectUPIApp.this, ApiUrls.UPI_APPS, new HashMap<>(), SelectUPIApp.this, true).send();

        Intent intent = getIntent();
        // Only one flag is read. If the intent carries isDMT, isOptionsView stays false even when
        // it is present too.
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }
        else if(intent.hasExtra("isOptionsView")){
            isOptionsView = intent.getBooleanExtra("isOptionsView", false);
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // On an error reply the list is left as it was, without an adapter.
        if (!isError) {
            ArrayList<UPIApp> upiApps = new ArrayList<>();

            // Each element must have all eight keys, because getString throws on a missing one.
            // The catch then stops parsing, and the apps parsed before that element are still
            // shown.
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String appName = jsonObject.getString("app_name");
                    String appLogo = jsonObject.getString("app_logo");
                    String appPackageName = jsonObject.getString("app_package_name");
                    String upiId = jsonObject.getString("upi_id");
                    String bankId = jsonObject.getString("customer_bank_id");
                    String accountNumber = jsonObject.getString("ac_holder_name");
                    String bankName = jsonObject.getString("name");

                    // The argument order differs from the parse order: bankName comes before
                    // accountNumber, and accountNumber holds the ac_holder_name value.
                    upiApps.add(new UPIApp(id, appName, appLogo, appPackageName, upiId, bankId, bankName, accountNumber));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            UPIAppAdapter upiAppAdapter = new UPIAppAdapter(SelectUPIApp.this, upiApps);
            listView.setAdapter(upiAppAdapter);
        }
    }

    /**
     * It is an inner, non-static class so the click handlers can read the outer flags and call
     * setResult, finish and startActivity on the activity.
     */
    public class UPIAppAdapter extends ArrayAdapter<UPIApp> {

        public Context context;
        public int layoutResourceId;
        /**
         * This is the same list passed to super, so getCount from ArrayAdapter and
         * upiApps.get(position) here stay in step.
         */
        public ArrayList<UPIApp> upiApps;

        public UPIAppAdapter(Context context, ArrayList<UPIApp> upiApps) {
            super(context, R.layout.upi_app_view, upiApps);
            this.context = context;
            this.layoutResourceId = R.layout.upi_app_view;
            this.upiApps = upiApps;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is ignored. The null root means
            // the layout's own root layout parameters are not applied.
            View view = inflater.inflate(layoutResourceId, null);

            ImageView logo = view.findViewById(R.id.ivAppLogo);
            TextView name = view.findViewById(R.id.tvAppName);

            final UPIApp app = upiApps.get(position);
            name.setText(app.getAppName());
            AppUtils.loadImage(context, logo, app.getAppLogo());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    // Installed apps route inside this app. Otherwise an ACTION_VIEW intent opens
                    // the store page for the app's package so the user can install it.
                    if (AppUtils.isAppInstalled(context, app.getAppPackageName())) {
                        // In options mode the picked app goes back to the caller as RESULT_OK data
                        // and this screen closes. The AddMoneyNew target only labels the result
                        // intent, which is never started.
                        if(isOptionsView){
                            i = new Intent(context, AddMoneyNew.class);
                            i.putExtra("UPIApp", app);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                            return;
                        }
                        else {
                            // Otherwise AddMoney is started with the app and the isDMT flag, and
                            // this screen stays on the back stack.
                            i = new Intent(context, AddMoney.class);
                            i.putExtra("UPIApp", app);
                            i.putExtra("isDMT", isDMT);
                        }
                    }
                    else {
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getAppPackageName()));
                    }
                    startActivity(i);
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    /**
     * The up arrow in the action bar behaves like the Back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
