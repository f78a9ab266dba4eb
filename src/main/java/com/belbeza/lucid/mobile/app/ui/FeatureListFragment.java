/*
 * Keeps two parallel structures, mFeatures and mRows, that share the same group positions. reload
 * rebuilds both from whatever loadFeatures returns for the current key, and an expandable list
 * adapter shows them. reload runs on resume and, posted to the UI thread, after each event in
 * KEY_EVENTS while the fragment is resumed. Ticking a row calls into PlayerKey but does not reload
 * by itself, so rows change only at the next reload. Taps on feature or state names go to the
 * activity when it implements ItemClickListener.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.listener.ItemClickListener;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.model.State;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the features page and the chosen page: an expandable list of features, each with rows
 * below it. A multistate feature's rows are all its states (a box ticks or unticks one); a chosen
 * numeric feature has one row, its entered value (unticking it clears the feature). The list is
 * read again from the key on resume and on every key event.
 */
public abstract class FeatureListFragment extends Fragment implements AppEventManager.AppEventListener {

    /**
     * The key events after which the pages of the main screen read the key again.
     */
    static final String[] KEY_EVENTS = {"init_key", "restart_key", "state_selected", "feature_selected",
            "entities_discarded", "entities_restored"};

    /**
     * Protected so subclasses can scroll or expand groups; set in onCreateView and null before it.
     */
    protected ExpandableListView mListView;

    /**
     * Group order of the list. reload clears and refills it together with mRows, so index i here
     * matches key i there.
     */
    private final List<Feature> mFeatures = new ArrayList<Feature>();

    // rows of each feature, by group position
    private final SparseArray<List<Object>> mRows = new SparseArray<List<Object>>();

    /**
     * Null until onCreateView; runOnUiThread uses that to skip work before the view exists.
     */
    private FeatureListAdapter mAdapter;

    /**
     * Called only when the key is initialised; the returned order becomes the group order.
     */
    protected abstract List<Feature> loadFeatures(PlayerKey key);

    /**
     * A multistate feature lists every state, ticked or not, so a three-state feature gives three
     * State rows. A numeric feature gets one row while it is selected and none otherwise, so an
     * unselected numeric feature expands to nothing.
     */
    private List<Object> loadRows(PlayerKey key, Feature feature) {
        List<Object> rows = new ArrayList<Object>();
        if (!feature.isNumeric()) {
            rows.addAll(key.getStates(feature.getId()));
        } else if (key.isFeatureSelected(feature.getId())) {
            // The row is a String, which getChildView and onRowTicked tell apart from State rows
            // by its type.
            rows.add(key.getFeatureInput(feature.getId()).toString());
        }
        return rows;
    }

    /**
     * A tap on a feature row outside its name. Returns true when handled, false to expand or
     * collapse the feature.
     */
    protected boolean onFeatureRowClicked(Feature feature) {
        // By default every tap toggles expansion.
        return false;
    }

    /**
     * Called on the UI thread after the list was read again.
     */
    protected void onReloaded() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ExpandableListView) inflater.inflate(R.layout.feature_list_fragment, container, false);
        mAdapter = new FeatureListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return onFeatureRowClicked(mFeatures.get(groupPosition));
            }
        });
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (String event : KEY_EVENTS) {
            AppEventManager.instance().registerListener(event, this);
        }
        // events fired while paused were missed
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventManager.instance().unregisterListener(this);
    }

    @Override
    public void onEvent(String key, AppEvent event) {
        // Events may come from any thread, while adapter data may only change on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /**
     * Posted like reload, so it does nothing before the view exists or after the fragment has left
     * its activity.
     */
    public void collapseAll() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Collapsing every group index, even ones already collapsed, is harmless.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.collapseGroup(i);
                }
            }
        });
    }

    /**
     * Linear search by feature id; returns -1 when the feature is not in the current list, e.g.
     * before the first reload.
     */
    protected int getFeaturePosition(int featureId) {
        for (int i = 0; i < mFeatures.size(); i++) {
            if (mFeatures.get(i).getId() == featureId) {
                return i;
            }
        }
        return -1;
    }

    protected PlayerKey getPlayerKey() {
        return LucidPlayer.getInstance().getPlayerKey();
    }

    /**
     * Runs at once on the UI thread, or is posted there from another thread. Does nothing once the
     * fragment has left its activity or before its view exists.
     */
    protected void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null && mAdapter != null) {
            activity.runOnUiThread(action);
        }
    }

    private void reload() {
        PlayerKey key = getPlayerKey();
        // Both structures are cleared even when the key is not initialised, so the list shows
        // nothing rather than features left over from an earlier key.
        mFeatures.clear();
        mRows.clear();
        if (key.isInit()) {
            mFeatures.addAll(loadFeatures(key));
            // mRows gets an entry for every position because SparseArray.get returns null for an
            // absent key, and getChildrenCount would then fail.
            for (int i = 0; i < mFeatures.size(); i++) {
                mRows.put(i, loadRows(key, mFeatures.get(i)));
            }
        }
        // Notified only after both structures are rebuilt, so the adapter never sees a feature
        // without rows.
        mAdapter.notifyDataSetChanged();
        // Runs after the adapter has the new data, so a subclass can already locate features with
        // getFeaturePosition.
        onReloaded();
    }

    /**
     * A State row selects or deselects that state. A numeric row acts only when unticked, clearing
     * the whole feature; ticking it does nothing.
     */
    private void onRowTicked(Feature feature, Object row, boolean checked) {
        if (row instanceof State) {
            int stateId = ((State) row).getId();
            if (checked) {
                getPlayerKey().selectState(stateId);
            } else {
                getPlayerKey().deselectState(stateId);
            }
        } else if (!checked) {
            getPlayerKey().clearFeature(feature.getId());
        }
    }

    private void onItemClicked(byte itemType, int itemId) {
        // Activities that do not implement ItemClickListener ignore name taps.
        if (getActivity() instanceof ItemClickListener) {
            ((ItemClickListener) getActivity()).onItemClicked(itemType, itemId);
        }
    }

    private class FeatureListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mFeatures.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on reload having stored a list at every group position.
            return mRows.get(groupPosition).size();
        }

        @Override
        public Feature getGroup(int groupPosition) {
            return mFeatures.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mRows.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Feature ids are used as group ids, which hasStableIds relies on being unique within
            // the list.
            return getGroup(groupPosition).getId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            Object row = getChild(groupPosition, childPosition);
            // Numeric entry rows have no id of their own and all report -1.
            return row instanceof State ? ((State) row).getId() : -1;
        }

        @Override
        public boolean hasStableIds() {
            // keeps features expanded by id when features above them come and go
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycled views are rebound fully, including a fresh name listener for the current
            // feature.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_list_group, parent, false);
            final Feature feature = getGroup(groupPosition);
            TextView name = (TextView) view.findViewById(R.id.feature_name);
            name.setText(feature.getName());
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Item type 1 marks a feature for the activity's ItemClickListener.
                    onItemClicked((byte) 1, feature.getId());
                }
            });
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.feature_list_child, parent, false);
            final Feature feature = getGroup(groupPosition);
            final Object row = getChild(groupPosition, childPosition);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
            TextView name = (TextView) view.findViewById(R.id.state_name);
            if (row instanceof State) {
                final State state = (State) row;
                // The tick mirrors the engine's selection each time the row is bound, so a
                // recycled box never keeps an old tick.
                checkBox.setChecked(getPlayerKey().isStateSelected(state.getId()));
                name.setText(state.getName());
                name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Item type 2 marks a state.
                        onItemClicked((byte) 2, state.getId());
                    }
                });
            } else {
                // a numeric entry is shown only while it is chosen
                checkBox.setChecked(true);
                name.setText(String.valueOf(row));
                // Clears any listener left over from a state row this view showed before.
                name.setOnClickListener(null);
            }
            // a click listener, not a checked-change one, so that binding a row never ticks it
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles before its click listener runs, so isChecked is already
                    // the new value; ticking an unticked state selects it.
                    onRowTicked(feature, row, checkBox.isChecked());
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
