/*
 * Hosts the reports screen by placing a ReportsFragment in its frame, under a Reports action bar
 * title with an up arrow.
 */
package com.fennotro.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ReportsFragment;

public class ReportsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        getSupportActionBar().setTitle(R.string.reports);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever the frame already holds, so after recreation the restored
        // fragment is swapped for a fresh one rather than stacked.
        fragmentTransaction.replace(R.id.fragment_frame, new ReportsFragment());
        fragmentTransaction.commit();
    }

    /**
     * Up is routed to the back action, which closes this activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
