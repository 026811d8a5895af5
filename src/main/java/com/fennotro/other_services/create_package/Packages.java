/*
 * Lists packages fetched from the server and lets the user add, edit or rename them, within
 * permission flags and a server-sent limit. onCreate shows a shimmer placeholder and calls
 * loadPackages. onResult swaps the placeholder for the list, hides the add button once the count
 * has reached the limit, and fills a PackageAdapter. The add button and each row's edit and rename
 * buttons start another activity for a result, and onActivityResult reloads the list whenever one
 * of them returns RESULT_OK. createAllowed and editAllowed are read once from the launching intent
 * and gate the add button and the row buttons.
 */
package com.fennotro.other_services.create_package;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.Package;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;

public class Packages extends androidx.appcompat.app.AppCompatActivity implements ApiResponseListener {

    public FloatingActionButton addPackageButton;
    public ListView packagesList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Both default to false and become true only if the launching intent carries both extras;
     * editAllowed is read again by every row the adapter builds.
     */
    public Boolean createAllowed = false, editAllowed = false;

    /**
     * Requests the package list with an empty parameter map, with this activity as listener. The
     * flag is false for the first load, when the shimmer is already showing, and true for reloads
     * after a child activity returns.
     */
    public void loadPackages(Boolean isVisible) {
        new ApiCall(this, this, ApiUrls.PACKAGE_LIST, new HashMap<>(), this, isVisible).send();
    }

    /**
     * The views are swapped on every reply; the list is parsed only when isSuccess is false.
     */
    @Override
    public void onResult(String result, boolean isError) {
        // Runs on every reply, error or not, so the shimmer never outlasts the request.
        packagesList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        // On an error reply neither the add button nor the adapter is touched, so a list shown
        // earlier stays as it was.
        if (!isError) {
            ArrayList<Package> packages = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(result);

                //limit validation
                JSONObject jsonLimit=json.getJSONObject("limit");
                // Both values are read as strings and parsed below; a value that is not an integer
                // becomes 0.
                String packageLimitVal=jsonLimit.getString("package_limit");
                String packageCountVal=jsonLimit.getString("package_count");

                int packageLimit;
                try {
                    packageLimit = Integer.parseInt(packageLimitVal);
                } catch (Exception e) {
                    packageLimit=0;
                }
                int packageCount;
                try {
                    packageCount = Integer.parseInt(packageCountVal);
                } catch (Exception e) {
                    packageCount=0;
                }
                // Example: limit 5 with count 5 hides the add button, while count 4 leaves it. If
                // both values fail to parse, 0 >= 0 also hides it. The button is only ever hidden
                // here, never shown again.
                if(packageCount>=packageLimit){
                    addPackageButton.setVisibility(View.GONE);
                }


                // If "limit" or anything before this line throws, the loop is skipped. If one
                // entry throws, the entries parsed before it are kept and the rest are dropped.
                JSONArray jsonArray = json.getJSONArray("packages");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String package_id = jsonObject.getString("package_id");
                    String package_name = jsonObject.getString("package_name");
                    String customer_type = jsonObject.getString("customer_type");

                    Package pkg = new Package(package_id, package_name, customer_type);
                    packages.add(pkg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set even after a parse failure, so the list shows whatever was parsed, possibly
            // nothing.
            PackageAdapter packageAdapter = new PackageAdapter(this, packages);
            packagesList.setAdapter(packageAdapter);
        }
        // AdapterView shows the empty view when the adapter is null or has no rows, which covers
        // both an error reply and an empty "packages" array.
        packagesList.setEmptyView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the edit screen, 2222 the rename screen and 3333 the create screen, all started
        // from this class. A cancelled child leaves the list unchanged.
        if ((requestCode == 1111 && resultCode == RESULT_OK) || (requestCode == 2222 && resultCode == RESULT_OK) || (requestCode == 3333 && resultCode == RESULT_OK)) {
            loadPackages(Boolean.TRUE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addPackageButton = findViewById(R.id.fabAddPackage);
        packagesList = findViewById(R.id.lvPackages);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, both flags stay false, which hides
        // the add button and every row's edit and rename buttons.
        if (intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            createAllowed = intent.getBooleanExtra("is_create_package", false);
            editAllowed = intent.getBooleanExtra("is_edit_package", false);
        }

        addPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Packages.this, CreatePackage.class);
                startActivityForResult(intent, 3333);
            }
        });

        // The shimmer shows and the list stays hidden until onResult swaps them.
        packagesList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        loadPackages(Boolean.FALSE);

        // Checked after the load has been started. Both this check and the limit check in onResult
        // only hide the button, so either one alone can hide it.
        if (!createAllowed) {
            addPackageButton.setVisibility(View.GONE);
        }

        ViewUtils.applyClickEffect(addPackageButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds one row per Package, showing its name and, when editAllowed, edit and rename buttons.
     * It reads the outer activity's fields and starts child activities through it.
     */
    public class PackageAdapter extends ArrayAdapter<Package> {

        public Context context;
        public int layoutResID;
        public ArrayList<Package> packages;

        public PackageAdapter(Context context, ArrayList<Package> packages) {
            super(context, R.layout.package_view, packages);

            this.context = context;
            this.layoutResID = R.layout.package_view;
            this.packages = packages;
        }

        @NonNull
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so each row
            // gets fresh listeners bound to its own Package.
            View view = LayoutInflater.from(context).inflate(layoutResID, null);
            TextView tvPackageName = view.findViewById(R.id.tvPackageName);
            Button btnEdit = view.findViewById(R.id.btnEdit);
            Button btnRename = view.findViewById(R.id.btnRename);


            if(!editAllowed) {
                btnEdit.setVisibility(View.GONE);
                btnRename.setVisibility(View.GONE);
            }

            // position indexes the same list that was handed to the ArrayAdapter superclass.
            Package pkg = packages.get(position);

            tvPackageName.setText(pkg.getPackage_name());

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    // The selected Package goes along as the "Package" extra; request code 1111
                    // makes onActivityResult reload on success.
                    intent.putExtra("Package", pkg);
                    startActivityForResult(intent, 1111);
                }
            });

            btnRename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    intent.putExtra("Package", pkg);
                    // Renaming reuses the create screen, with "isEdit" true and the Package extra,
                    // under request code 2222.
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ViewUtils.applyClickEffect(btnEdit, btnRename);
            return view;
        }
    }
}
