/*
 * Hosts the ecommerce screen: it sets up the action bar, stores the drawer and navigation views in
 * static fields for other code to reach, and loads EcommerceFragmentNew into fragment_frame. Back
 * and the up button both close the drawer when it is open and otherwise finish the activity, so
 * the fragment added to the back stack is never popped by back.
 */
package com.fennotro.ecommerce;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.EcommerceFragmentNew;

public class EcommerceActivity extends AppCompatActivity {

    /**
     * Static, so these hold the views of the most recently created instance until it is destroyed.
     */
    public static NavigationView navigationView;
    public static DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecommerce);
        getSupportActionBar().setTitle(R.string.ecommerce);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        navigationView = findViewById(R.id.nav_drawer_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        Fragment fragment = new EcommerceFragmentNew();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_frame, fragment, "EcommerceFragmentNew");
        // The transaction goes on the back stack, but onBackPressed below never calls the
        // superclass, so back finishes the activity instead of popping it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Clears each static only if it still points at this instance's view, so an older instance
        // destroyed after a newer one was created does not wipe the newer one's views.
        if (navigationView == findViewById(R.id.nav_drawer_view)) {
            navigationView = null;
        }
        if (drawerLayout == findViewById(R.id.drawer_layout)) {
            drawerLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Reads the static drawer, which onCreate set to this instance's view.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        // Same rule as back: close an open drawer, otherwise finish, then let the superclass
        // report the result.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            finish();
        }

        return super.onSupportNavigateUp();
    }
}
