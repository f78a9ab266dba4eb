/*
 * Finds the starting state from the _item_id extra, then pages through every state of that state's
 * feature as listed by the player key, with one ItemFragment of item type 2 per page. The state
 * list is read once in onCreate into mStates, and the adapter takes both its count and its pages
 * from it. The starting page is picked by matching ids, and only on first creation.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.State;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;
import java.util.List;

/**
 * Pages through the states of one feature, each with its name and images, starting at the state
 * named by "_item_id". Titled with the feature's name; closes when the state is not found.
 */
public class StatePagerActivity extends LucidActivity {

    private static final String LOG_TAG = StatePagerActivity.class.getSimpleName();

    /**
     * Filled once per creation; getStates returns a copy, so later changes in the key do not
     * change the pages.
     */
    private List<State> mStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.state_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        int stateId = getIntent().getIntExtra("_item_id", -1);
        // Declared outside the try, so a failed query leaves it null and reaches the finish below.
        State state = null;
        try {
            state = getHelper().getStateDao().getState(stateId);
            if (state != null) {
                Feature feature = getHelper().getFeatureDao().getFeature(state.getFeatureId());
                if (feature != null) {
                    setTitle(feature.getName());
                }
            }
        } catch (SQLException e) {
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        }
        if (state == null) {
            // The return stops setup, since mStates would be read from a state that was never
            // found.
            finish();
            return;
        }
        mStates = getPlayerKey().getStates(state.getFeatureId());
        ViewPager pager = (ViewPager) findViewById(R.id.state_pager);
        // FragmentStatePagerAdapter builds each page's fragment on demand from getItem, so the
        // list position must match mStates order.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                State s = mStates.get(position);
                return ItemFragment.newInstance((byte) 2, s.getId(), s.getName());
            }

            @Override
            public int getCount() {
                return mStates.size();
            }
        });
        // after recreation the pager restores its own page
        if (savedInstanceState == null) {
            // A linear search by id. For example, states with ids 7, 9 and 12 and an _item_id of 9
            // select page 1. When no id matches, the pager stays on page 0.
            for (int i = 0; i < mStates.size(); i++) {
                if (mStates.get(i).getId() == stateId) {
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
