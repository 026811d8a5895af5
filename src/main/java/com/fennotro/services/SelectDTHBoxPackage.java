/*
 * Shows a list of DTH box packages that the caller supplies, lets the user filter it by name and
 * returns the chosen package's details. Nothing is fetched here. The list comes in through the
 * "PackageList" extra and is kept in packages. The search listener filters packages
 * case-insensitively on each text change and passes the result to showPackages, which builds a new
 * adapter. Tapping a row returns Name, Amount, Key and Description with RESULT_OK and closes the
 * screen.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.core.ViewUtils;

import com.fennotro.data.DTHBoxPackage;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;

public class SelectDTHBoxPackage extends AppCompatActivity {

    public ListView listView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    /**
     * Starts empty. Without the "PackageList" extra, no adapter is set until the user types. The
     * filtered empty list then makes emptyView appear.
     */
    public ArrayList<DTHBoxPackage> packages = new ArrayList<>();

    /**
     * Each call replaces the grid's adapter with one over the given list. The empty view is
     * attached only here.
     */
    public final void showPackages(ArrayList<DTHBoxPackage> Packages) {
        PackageAdapter packageAdapter = new PackageAdapter(this, Packages);
        listView.setAdapter(packageAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthbox_package);
        getSupportActionBar().setTitle(R.string.select_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvPackage);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("PackageList")) {
            // Unchecked cast. The extra must be a serialized ArrayList of DTHBoxPackage, or this
            // line throws ClassCastException.
            packages = (ArrayList<DTHBoxPackage>) intent.getSerializableExtra("PackageList");
            showPackages(packages);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ArrayList<DTHBoxPackage> searchList;
                // Case-insensitive substring match on the name only. For example, "sport" matches
                // "Sports Pack" but is not tested against the description.
                if (newText.length() > 0) {
                    searchList = new ArrayList<>();
                    for (int i = 0; i < packages.size(); i++) {
                        DTHBoxPackage box = packages.get(i);
                        if (box.getName().toLowerCase().contains(newText.toLowerCase()))
                            searchList.add(box);
                    }
                } else {
                    // Empty text restores the full list that was passed in.
                    searchList = packages;
                }
                showPackages(searchList);
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class PackageAdapter extends ArrayAdapter<DTHBoxPackage> {
        public Context context;
        public int layoutId;
        public ArrayList<DTHBoxPackage> packages;

        public PackageAdapter(Context context, ArrayList<DTHBoxPackage> packages) {
            super(context, R.layout.dth_box_package_view, packages);
            this.context = context;
            layoutId = R.layout.dth_box_package_view;
            this.packages = packages;
        }

        @NonNull
        @Override
        public final View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated for every position, and the recycled view passed in is
            // overwritten instead of reused.
            view = inflater.inflate(layoutId, null);

            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            DTHBoxPackage boxPackage = packages.get(position);
            tvName.setText(boxPackage.getName());
            tvDescription.setText(boxPackage.getDescription());
            tvAmount.setText(boxPackage.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target class is not started. Only the four extras reach the caller
                    // through setResult.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Name", boxPackage.getName());
                    intent.putExtra("Amount", boxPackage.getAmount());
                    intent.putExtra("Key", boxPackage.getKey());
                    intent.putExtra("Description", boxPackage.getDescription());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            ViewUtils.applyClickEffect(view);
            return view;
        }
    }
}
