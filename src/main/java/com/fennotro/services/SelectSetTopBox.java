/*
 * Lists set-top boxes fetched for one operator and returns the tapped box to the activity that
 * started this one. onCreate binds the views and, when an operator id was passed in, sends the
 * list request. onResult parses the reply into setTopBoxes and hands it to showBoxes. The search
 * field filters that same list on each keystroke, so filtering has data only once a reply has
 * arrived. A tap on a row sets the result with the box name and id and closes the screen.
 */
package com.fennotro.services;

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
import app.core.ViewUtils;

import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;

public class SelectSetTopBox extends AppCompatActivity implements ApiResponseListener {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Full, unfiltered list from the last successful reply. The search filter reads it, and an
     * empty query shows it again.
     */
    public ArrayList<SetTopBoxItem> setTopBoxes = new ArrayList<>();

    /**
     * A new adapter is built on every call, so the list shown is exactly the one passed in,
     * whether full or filtered. Setting the empty view lets the ListView switch to emptyView
     * whenever that list has no rows.
     */
    public final void showBoxes(ArrayList<SetTopBoxItem> boxes) {
        SetTopBoxAdapter adapter = new SetTopBoxAdapter(this, boxes);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Only a false isError is treated as data. The list is replaced rather than appended, so a
        // repeated response never duplicates entries. If a row lacks "id", "name" or
        // "description", getString throws and the rest of the array is skipped. The rows read
        // before that point are kept and still shown.
        if (!isError) {
            setTopBoxes = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String description = object.getString("description");

                    SetTopBoxItem item = new SetTopBoxItem(id, name, description);
                    setTopBoxes.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when parsing failed. If the body is not a JSON array the list stays empty
            // and the empty view appears.
            showBoxes(setTopBoxes);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_set_top_box);

        getSupportActionBar().setTitle(R.string.select_settop_box);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvSetTopBox);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // Tapping anywhere on the search bar expands it, not only a tap on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without the OperatorID extra no request is sent, so the list stays empty and only the
        // empty view shows.
        if (intent.hasExtra("OperatorID")) {
            HashMap<String, String> postData = new HashMap<String, String>();
            // The operator id goes through AppUtils.encode before it is posted as operator_id.
            postData.put("operator_id", AppUtils.encode(intent.getStringExtra("OperatorID")));
            new ApiCall(this, this, ApiUrls.SET_TOP_BOX_LIST, postData, this, Boolean.TRUE).send();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(String newText) {
                // The match is a case-insensitive substring test on the name only. For example,
                // typing "hd" keeps a box named "Basic HD" but not one whose description alone
                // mentions HD. Clearing the text shows the full list again, and returning false
                // leaves the SearchView's own handling in place.
                ArrayList<SetTopBoxItem> filter_boxes;
                if (newText.length() > 0) {
                    filter_boxes = new ArrayList<SetTopBoxItem>();
                    for (int i = 0; i < setTopBoxes.size(); i++) {
                        SetTopBoxItem item = setTopBoxes.get(i);
                        if (item.name.toLowerCase().contains(newText.toLowerCase())) {
                            filter_boxes.add(item);
                        }
                    }
                    showBoxes(filter_boxes);
                } else {
                    showBoxes(setTopBoxes);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before super handles the up action, so up behaves like
        // back and no box is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Holder for one parsed row. id and name are what the caller gets back on a tap, while
     * description is only displayed.
     */
    public final class SetTopBoxItem {

        public String id;
        public String name;
        public String description;

        public SetTopBoxItem(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    public final class SetTopBoxAdapter extends ArrayAdapter<SetTopBoxItem> {

        public Context context;
        public int layoutId;
        /**
         * This is the same list passed to ArrayAdapter, so position in getView indexes whichever
         * list, full or filtered, showBoxes was given.
         */
        public ArrayList<SetTopBoxItem> items;

        public SetTopBoxAdapter(Context context, ArrayList<SetTopBoxItem> items) {
            super(context, R.layout.set_top_box_view, items);
            this.context = context;
            this.layoutId = R.layout.set_top_box_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutId, null);

            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);

            // Because items is the list handed to this adapter, a tap on a filtered row returns
            // that filtered item, not the one at the same position in setTopBoxes.
            final SetTopBoxItem item = items.get(position);
            tvName.setText(item.name);
            tvDescription.setText(item.description);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent i = new Intent(context, Service.class);
                    i.putExtra("Name", item.name);
                    i.putExtra("BoxID", item.id);
                    // The intent only carries "Name" and "BoxID" back to the
                    // caller; its target class is not started here.
                    setResult(RESULT_OK, i);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
