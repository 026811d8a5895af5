/*
 * Shows a list of banks fetched from the server and opens each bank's link when its row is tapped.
 * onCreate wires the list and its empty view, then posts an empty request to
 * ApiUrls.bankAccountOpening. onResult receives the reply as a JSON array, turns each element into
 * a BankAccountLink and installs a BankAccountAdapter that renders the rows. Until a parsed
 * adapter is set, the list has no rows and shows the empty view.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;

public class BankAccountOpening extends AppCompatActivity implements ApiResponseListener {

    public ListView bankListView;

    public final class BankAccountAdapter extends ArrayAdapter<BankAccountLink> {
        public Context context;
        public int layoutResId;
        public ArrayList<BankAccountLink> bankItems;

        public BankAccountAdapter(Context context, ArrayList<BankAccountLink> bankItems) {
            super(context, R.layout.bank_account_opening_view, bankItems);
            this.context = context;
            this.layoutResId = R.layout.bank_account_opening_view;
            this.bankItems = bankItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call and the recycled convertView is ignored, so no
            // name or click handler from another position carries over.
            convertView = layoutInflater.inflate(layoutResId, null);
            TextView tvName = convertView.findViewById(R.id.tvBankName);

            final BankAccountLink bankAccountLink = bankItems.get(position);

            tvName.setText(bankAccountLink.name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_VIEW hands the link to whatever app handles its scheme. If none
                        // does, or the string cannot be started, the exception is caught and only
                        // printed, so the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bankAccountLink.link));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ViewUtils.applyClickEffect(convertView);

            return convertView;
        }
    }

    public final class BankAccountLink {
        public String name;
        public String link;

        public BankAccountLink(String name, String link) {
            this.name = name;
            this.link = link;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_opening);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankListView = findViewById(R.id.listView);

        RelativeLayout emptyView = findViewById(R.id.empty_view);

        // The empty view stays visible while the list has no rows. That covers the wait for the
        // reply, a failed call and a reply that fails to parse.
        bankListView.setEmptyView(emptyView);

        HashMap<String, String> postData = new HashMap<String, String>();
        ApiCall apiCall = new ApiCall(BankAccountOpening.this, BankAccountOpening.this, ApiUrls.bankAccountOpening, postData, BankAccountOpening.this, true);
        apiCall.send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String result, boolean isFailed) {
        if(!isFailed) {

            try {
                ArrayList<BankAccountLink> bankAccountLinks = new ArrayList<>();
                // The reply must be a JSON array of objects, each holding string fields name and
                // link; a one-element array gives one row. A missing field or a non-array reply
                // throws, and the catch below only prints it. No adapter is then set, so no
                // partial list appears.
                JSONArray jsonArray = new JSONArray(result);
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String link = jsonObject.getString("link");
                    bankAccountLinks.add(new BankAccountLink(name, link));
                }

                BankAccountAdapter bankAccountAdapter = new BankAccountAdapter(BankAccountOpening.this, bankAccountLinks);
                bankListView.setAdapter(bankAccountAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
