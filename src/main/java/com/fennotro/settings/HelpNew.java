package com.fennotro.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.GridMenuItem;
import app.core.ViewUtils;

import com.fennotro.other_services.DisputeSummary;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where to get help, one row each: the support contacts, the frequently asked questions, the
 * complaints (disputes) raised so far, and a WhatsApp chat with support, whose number the server
 * gives.
 */
public class HelpNew extends AppCompatActivity implements ApiResponseListener {

    public LinearLayout helpLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        helpLayout = findViewById(R.id.llHelp);

        ArrayList<GridMenuItem> helpItems = new ArrayList<>();
        helpItems.add(new GridMenuItem(R.drawable.ic_outline_call_24, getResources().getString(R.string.support)));
        helpItems.add(new GridMenuItem(R.drawable.ic_baseline_help_outline_24, getResources().getString(R.string.faq)));
        helpItems.add(new GridMenuItem(R.drawable.ic_outline_rate_review_24, getResources().getString(R.string.raise_dispute_summary)));
        helpItems.add(new GridMenuItem(R.drawable.ic_outline_live_help_24, getResources().getString(R.string.whatsapp_support)));

        // Subtitles by position, in the order of helpItems.
        int[] subtitles = {R.string.support_subheading, R.string.faq_subheading, R.string.raise_dispute_summary_subheading, R.string.whatsapp_support_subheading};

        helpLayout.removeAllViews();
        for (int i = 0; i < helpItems.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.settings_view, null);
            ImageView iconView = row.findViewById(R.id.imageView);
            TextView titleView = row.findViewById(R.id.textView);
            TextView subtitleView = row.findViewById(R.id.tvHelp);

            GridMenuItem item = helpItems.get(i);
            iconView.setImageResource(item.icon);
            titleView.setText(item.title);
            subtitleView.setText(subtitles[i]);

            int position = i;
            row.setOnClickListener(v -> openHelp(position));

            ViewUtils.applyClickEffect(row);
            helpLayout.addView(row);
        }
    }

    /** Opens the help of the row at this position (see the order in onCreate). */
    public void openHelp(int position) {
        if (position == 0) {
            startActivity(new Intent(this, Support.class));
        } else if (position == 1) {
            startActivity(new Intent(this, FAQ.class));
        } else if (position == 2) {
            startActivity(new Intent(this, DisputeSummary.class));
        } else {
            // The number comes back in onResult, which opens the chat.
            new ApiCall(this, this, ApiUrls.WHATSAPP_SUPPORT_URL, new HashMap<>(), this, true).send();
        }
    }

    /**
     * The WhatsApp support reply ({"whatsapp_support": number without the country code}): opens
     * a chat with that number. A bad reply is logged and nothing opens.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=91" + jsonObject.getString("whatsapp_support"));
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
