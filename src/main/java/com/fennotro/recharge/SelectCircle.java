/*
 * Shows a list of Circle rows, searchable by name, and hands the tapped row to onCircleSelected.
 * The rows come from the "CircleList" extra or from the STATE_LIST reply in onResult, and both
 * replace the shared circles list. Every search rebuilds the adapter from a filtered copy of
 * circles, so circles always keeps the full set. isStateView is read once in onCreate and later
 * decides what a tap does: return the circle as a result, or open the operator picker for that
 * state.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.ViewUtils;

import com.fennotro.data.Circle;
import com.fennotro.services.SelectOperatorNew;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Circle (region) picker. With a "CircleList" extra it shows those circles and returns the tapped
 * one as "CircleID" and "CircleName". With "isStateView" (electricity from the home screen) it
 * loads the states instead, and the tapped state opens the electricity operators of that state
 * (SelectOperatorNew with service id 6).
 */
public class SelectCircle extends AppCompatActivity implements ApiResponseListener {

    /**
     * Sent as "ServiceID" to SelectOperatorNew only when a state is tapped in the state view.
     */
    public static final String ELECTRICITY_SERVICE_ID = "6";

    public ListView listView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    /**
     * The full list that search filters against; onResult swaps in a new list, and it stays empty
     * when neither the extra nor the state request provides rows.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    public Boolean isStateView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_circle);
        getSupportActionBar().setTitle(R.string.select_circle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.lvCircles);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);

        Intent intent = getIntent();
        isStateView = intent.getBooleanExtra("isStateView", false);
        if (intent.hasExtra("CircleList")) {
            circles = (ArrayList<Circle>) intent.getSerializableExtra("CircleList");
            showCircles(circles);
        } else {
            // The empty list is shown first so the empty view is in place until the state reply
            // arrives; with neither "CircleList" nor "isStateView" nothing is requested and the
            // list stays empty.
            showCircles(circles);
            if (isStateView) {
                new ApiCall(this, this, ApiUrls.STATE_LIST, new HashMap<String, String>(), this, true).send();
            }
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive match on the name, always against the full list
                ArrayList<Circle> found = new ArrayList<>();
                for (Circle circle : circles) {
                    if (circle.getCircle_name().toLowerCase().contains(newText.toLowerCase())) {
                        found.add(circle);
                    }
                }
                showCircles(found);
                return false;
            }
        });
    }

    public void showCircles(ArrayList<Circle> list) {
        // A new adapter is built on each call; setEmptyView shows emptyView whenever the given
        // list has zero items.
        listView.setAdapter(new CircleAdapter(this, list));
        listView.setEmptyView(emptyView);
    }

    /**
     * The state list: a bare JSON array of state_code and state_name.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (isError) {
            return;
        }
        // The list is replaced before parsing, so a reply that fails halfway keeps only the states
        // read before the failing entry, and those are still shown below.
        circles = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The state code becomes the circle id, which onCircleSelected later sends as
                // "StateID".
                circles.add(new Circle(object.getString("state_code"), object.getString("state_name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showCircles(circles);
    }

    public void onCircleSelected(Circle circle) {
        if (isStateView) {
            Intent intent = new Intent(this, SelectOperatorNew.class);
            intent.putExtra("ServiceID", ELECTRICITY_SERVICE_ID);
            // The extra is the string resource id (an int), not the text itself.
            intent.putExtra("ServiceName", R.string.electricity);
            intent.putExtra("isStateView", true);
            intent.putExtra("StateID", circle.getCircle_id());
            startActivity(intent);
            // Finishing here means going back from the operator picker skips this screen.
            finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("CircleID", circle.getCircle_id());
        intent.putExtra("CircleName", circle.getCircle_name());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class CircleAdapter extends ArrayAdapter<Circle> {
        public Context context;
        public ArrayList<Circle> list;

        public CircleAdapter(Context context, ArrayList<Circle> list) {
            super(context, R.layout.circle_view, list);
            this.context = context;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, and convertView is not used.
            View view = LayoutInflater.from(context).inflate(R.layout.circle_view, null);
            TextView name = view.findViewById(R.id.tvCircle);
            // The position indexes the list this adapter was built with, which may be a filtered
            // copy, so the row's click returns the circle that is actually shown.
            final Circle circle = list.get(position);
            name.setText(circle.getCircle_name());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCircleSelected(circle);
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
