/*
 * Shows the members directly below the current user and lets the user search the wider member list
 * by name. onCreate shows a shimmer placeholder, wires three listener objects to the floating
 * search view, and sends a DownlineRequest whose rows come back through onMapListLoaded into a
 * MemberAdapter. Search runs separately: searchMembers sends a query to the member search
 * endpoint, and onResult turns the JSON reply into MemberFilter suggestions for the same search
 * view. The list, shimmer and search view fields are set in onCreate and are used by both paths,
 * so neither path can run before onCreate.
 */
package com.fennotro.reports;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.MapListListener;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.SearchFilter;
import com.fennotro.shreerecharge.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.requests.DownlineRequest;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;


public class MemberDownline extends AppCompatActivity implements ApiResponseListener, MapListListener {

    public ListView listView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    public FloatingSearchView searchView;
    public MemberFilter selectedMember;

    @Override
    public final void onResult(String result, boolean isError) {
        // On error the suggestions are not touched, so the search view keeps whatever it showed before.
        if(!isError){
            // The list is built fresh for each reply. The catch sits outside the loop, so if a
            // later element lacks a key, the members parsed before it are still swapped in.
            ArrayList<MemberFilter> searchFilters = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String memberID = jsonObject.getString("customer_id");
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String displayID = jsonObject.getString("customer_display_id");
                    // The shown name joins first and last name with one space, so "first" and
                    // "last" give "first last".
                    MemberFilter memberFilter = new MemberFilter(memberID, firstName + " " + lastName, displayID);
                    searchFilters.add(memberFilter);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            searchView.swapSuggestions(searchFilters);
        }
        // The progress bar is hidden on both the success and the error path, which matches the
        // showProgress call in searchMembers.
        searchView.hideProgress();
    }

    /**
     * Queries under three characters do nothing: no progress bar, no request, and the old
     * suggestions stay. "ab" is ignored and "abc" is sent. The activity is passed for every
     * context and listener argument, so the reply lands in this activity's onResult. The query is
     * encoded with AppUtils.encode under the key "string".
     */
    public static void searchMembers(MemberDownline downline, String query) {
        if(query.length() >= 3) {
            downline.searchView.showProgress();
            HashMap<String, String> data = new HashMap<>();
            data.put("string", AppUtils.encode(query));
            ApiCall apiRequest = new ApiCall(downline, downline, ApiUrls.MEMBER_SEARCH, data, downline, false);
            apiRequest.send();
        }
    }

    @Override
    public final void onMapListLoaded(ArrayList<HashMap<String, String>> items) {
        // The loaded rows replace the shimmer placeholder that onCreate turned on.
        listView.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);

        MemberAdapter adapter = new MemberAdapter(MemberDownline.this, items);
        listView.setAdapter(adapter);
        // With the empty view attached, an empty items list shows emptyView instead of a blank
        // list.
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_downline);

        listView = (ListView) findViewById(R.id.lvMembers);
        emptyView =(RelativeLayout)findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        searchView = findViewById(R.id.floating_search_view);

        // The list stays hidden until onMapListLoaded swaps it in.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        searchView.clearSearchFocus();

        searchView.setOnQueryChangeListener(new DownlineSearchTextListener(this));
        searchView.setOnSearchListener(new DownlineSuggestionListener(this));
        searchView.setOnHomeActionClickListener(new HomeActionListener(this));

        // Until a member is picked, the list holds the members right below the user.
        new DownlineRequest(this, this, AppUtils.customerId, this).send();
    }

    /**
     * Each row reads the keys first_name, last_name and customer_display_id from its map. A
     * missing name key shows up as the text "null" through string concatenation.
     */
    public final class MemberAdapter extends ArrayAdapter<HashMap<String, String>> {

        public Context context;
        public ArrayList<HashMap<String, String>> items;
        public int item;

        public MemberAdapter(Context c, ArrayList<HashMap<String, String>> items) {
            super(c, R.layout.downline_view, items);
            this.context = c;
            this.items = items;
            item = R.layout.downline_view;
        }

        @NonNull
        @Override
        public final View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call without a parent, and convertView is never
            // reused.
            View view = LayoutInflater.from(context).inflate(item, null);

            TextView txtMemberName = (TextView) view.findViewById(R.id.tvMemberName);
            TextView txtDisplayID = (TextView) view.findViewById(R.id.tvDisplayID);
            LinearLayout detailsLayout = (LinearLayout)view.findViewById(R.id.detailsLayout);

            HashMap<String, String> hm = items.get(position);
            txtMemberName.setText(hm.get("first_name") + " " + hm.get("last_name"));
            txtDisplayID.setText(hm.get("customer_display_id"));

            // The details section of the shared row layout is always hidden in this list.
            detailsLayout.setVisibility(View.GONE);

            return view;
        }
    }

    /**
     * A search suggestion carrying a member's id, full name and display id. When parcelled, only
     * the body text is written and it comes back as the name, with id and display id empty. For
     * example, name "N" with display id "D" is written as "N (D)", and the restored copy's body
     * reads "N (D) ()".
     */
    public static class MemberFilter implements Serializable, SearchSuggestion {
        private String id;
        private String name;
        private String display_id;

        public MemberFilter(String id, String name, String display_id) {
            this.id = id;
            this.name = name;
            this.display_id = display_id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDisplay_id() {
            return display_id;
        }

        public void setDisplay_id(String display_id) {
            this.display_id = display_id;
        }

        /**
         * Parcelable requires this static CREATOR, which rebuilds instances through the Parcel
         * constructor.
         */
        public static final Parcelable.Creator<MemberFilter> CREATOR = new SearchFilterCreator();

        public MemberFilter(Parcel in) {
            this("", in.readString(), "");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(name + " (" + display_id + ")");
        }

        @NonNull
        @Override
        public String toString() {
            return name + " (" + display_id + ")";
        }

        @Override
        public String getBody() {
            // The suggestion text uses the same "name (display id)" format as toString and
            // writeToParcel.
            return name + " (" + display_id + ")";
        }

        static class SearchFilterCreator implements Parcelable.Creator<MemberFilter> {

            @Override
            public MemberFilter createFromParcel(Parcel parcel) {
                return new MemberFilter(parcel);
            }

            @Override
            public MemberFilter[] newArray(int i) {
                return new MemberFilter[i];
            }
        }
    }
}
