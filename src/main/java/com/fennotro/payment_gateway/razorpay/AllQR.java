/*
 * Shows a swipeable set of QR tabs chosen by the QRList extra, and passes the vpa extra to the
 * fragment that needs it. onCreate adds one tab and one fragment for each recognised code and
 * hands the fragments to QrPagerAdapter. It then links the tab row and the ViewPager so that each
 * follows the other.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.qrcode.QrCodeFragment;
import app.qrcode2.QrImageFragment;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class AllQR extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Serves the prebuilt fragments by position. pageCount comes from the tab count, which matches
     * the list size because each case adds a tab and a fragment together.
     */
    public final class QrPagerAdapter extends FragmentStatePagerAdapter {

        public int pageCount;
        public ArrayList<Fragment> fragments;

        public QrPagerAdapter(FragmentManager fm, int pageCount, ArrayList<Fragment> fragments) {
            super(fm);
            this.pageCount = pageCount;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_qr);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras are required; without either, no tabs or pages are created and the screen
        // stays empty.
        if (intent.hasExtra("QRList") && intent.hasExtra("vpa")) {
            // The extra is cast straight to a list of Integer, whose values the switch below
            // compares against 1, 2 and 3.
            ArrayList<Integer> qrList = (ArrayList<Integer>) intent.getSerializableExtra("QRList");
            String vpa = intent.getStringExtra("vpa");

            ArrayList<Fragment> fragments = new ArrayList<>();

            for (int i = 0; i < qrList.size(); i++) {
                // Codes other than 1, 2 and 3 add neither a tab nor a page. Labels still use the
                // list index, so QRList [1, 5, 2] gives the tabs "QR Code 1" and "QR Code 3".
                switch (qrList.get(i)) {
                    case 3: {
                        // QR built from the VPA passed in the intent
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setText("QR Code " + (i + 1));
                        tabLayout.addTab(tab);
                        Bundle bundle = new Bundle();
                        bundle.putString("vpa", vpa);
                        QrCodeFragment qrCodeFragment = new QrCodeFragment();
                        qrCodeFragment.setArguments(bundle);
                        fragments.add(qrCodeFragment);
                        break;
                    }
                    // Same fragment class as code 3 but with no arguments, so it receives no vpa.
                    case 2: {
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setText("QR Code " + (i + 1));
                        tabLayout.addTab(tab);
                        fragments.add(new QrCodeFragment());
                        break;
                    }
                    case 1: {
                        TabLayout.Tab tab = tabLayout.newTab();
                        tab.setText("QR Code " + (i + 1));
                        tabLayout.addTab(tab);
                        fragments.add(new QrImageFragment());
                        break;
                    }
                }
            }

            // The adapter is built after the loop so its page count reflects every tab added
            // above.
            QrPagerAdapter pagerAdapter = new QrPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
            viewPager.setAdapter(pagerAdapter);

            // The two listeners keep tabs and pages in step: swiping selects the matching tab, and
            // tapping a tab moves the pager to that page.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
