/*
 * Builds a tab strip and a pager from one list of channel groups, with tab i and page i both
 * coming from item i of that list. The adapter reads the channels field directly, so the list must
 * be set before the adapter is attached in onCreate. When the extra is missing, the list stays
 * empty, giving no tabs and no pages.
 */
package com.fennotro.recharge.adisrecharge;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adis.ui.DthChannelListFragment;
import app.adis.ui.DthChannelTabListener;

import com.fennotro.shreerecharge.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * The channels of one DTH package ("PackageName" in the title), one tab per category from the
 * "channelList" extra (DTHChannel groups, as DthPlanListFragment builds them).
 */
public class AdisDTHChannelsActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ArrayList<DTHChannel> channels = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_d_t_h_channels);
        getSupportActionBar().setTitle(getIntent().getStringExtra("PackageName"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        if (getIntent().hasExtra("channelList")) {
            channels = (ArrayList<DTHChannel>) getIntent().getSerializableExtra("channelList");
        }
        // Tabs are added in list order, which matches the page positions the adapter uses.
        for (DTHChannel channel : channels) {
            tabLayout.addTab(tabLayout.newTab().setText(channel.getCategory()));
        }
        viewPager.setAdapter(new ChannelsPagerAdapter(getSupportFragmentManager()));
        // Swiping the pager moves the tab selection along with it.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new DthChannelTabListener(this));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /** One DthChannelListFragment per category, with its channels as "channelDetailsList". */
    public final class ChannelsPagerAdapter extends FragmentPagerAdapter {

        public ChannelsPagerAdapter(FragmentManager manager) {
            // Only the visible page's fragment is moved to the resumed state, and the others stay
            // started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            DthChannelListFragment fragment = new DthChannelListFragment();
            Bundle arguments = new Bundle();
            // Each page gets only its own category's channel details, taken at the same index as
            // its tab.
            arguments.putSerializable("channelDetailsList", channels.get(position).getDetailsList());
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            return channels.size();
        }
    }
}
