/*
 * Shows the key's remaining entities in a ListView whose ArrayAdapter is refilled from PlayerKey
 * on every resume and on every key event. Between onResume and onPause it listens to the same
 * event names as FeatureListFragment. Events may arrive on any thread, so the refill is posted to
 * the UI thread. Each row shows the italicised name and a share button. A tap on the row goes to
 * openFactsheet and a tap on the button to shareFactsheet.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.utils.SpannableUtils;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.event.AppEvent;
import com.belbeza.lucid.mobile.core.event.AppEventManager;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.mobile.sanbi.cycad_id.intro.IntroContentActivity;
import com.belbeza.mobile.sanbi.cycad_id.share.ShareFactsheetActivity;

/**
 * The entities page: the entities the key has not discarded, names italicised. Tapping one opens
 * its factsheet page; when sharing is enabled, an entity with a factsheet also has a share button.
 */
public class EntitiesRemainingFragment extends Fragment implements AppEventManager.AppEventListener {

    /**
     * Created in onCreateView and used by reload; the fragment lifecycle calls onCreateView before
     * onResume, so it exists when reload first runs.
     */
    private EntityAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.entities_fragment, container, false);
        mAdapter = new EntityAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFactsheet(mAdapter.getItem(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and dropped in onPause, so a paused fragment gets no events; the
        // reload right after catches up on any it missed.
        for (String event : FeatureListFragment.KEY_EVENTS) {
            AppEventManager.instance().registerListener(event, this);
        }
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventManager.instance().unregisterListener(this);
    }

    @Override
    public void onEvent(String key, AppEvent event) {
        // getActivity is null once the fragment is detached, and the event is then dropped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    private void reload() {
        PlayerKey key = LucidPlayer.getInstance().getPlayerKey();
        // Notifying is switched off so clear and addAll do not each redraw the list. The single
        // notifyDataSetChanged below redraws once, and ArrayAdapter switches automatic
        // notification back on there.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        // Before a key is initialised the list stays empty instead of querying the engine.
        if (key.isInit()) {
            mAdapter.addAll(key.getEntitiesRemaining());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An entity without a factsheet has no page to open.
     */
    private void openFactsheet(Entity entity) {
        // The factsheet path goes over as _content_path and the name as _title for
        // IntroContentActivity to show.
        if (entity.getHasFactSheet()) {
            Intent intent = new Intent(getActivity(), IntroContentActivity.class);
            intent.putExtra("_content_path", entity.getFactSheetPath());
            intent.putExtra("_title", entity.getName());
            startActivity(intent);
        }
    }

    private void shareFactsheet(Entity entity) {
        Intent intent = new Intent(getActivity(), ShareFactsheetActivity.class);
        intent.putExtra("_item_id", entity.getId());
        // Item type 3 goes with an entity id, next to the 1 for features and 2 for states used in
        // FeatureListFragment.
        intent.putExtra("_item_type", (byte) 3);
        startActivity(intent);
    }

    private class EntityAdapter extends ArrayAdapter<Entity> {

        EntityAdapter() {
            super(getActivity(), 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every text, visibility and listener below is set on each
            // bind; otherwise a row could show the previous entity's state.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.entity_list_item, parent, false);
            final Entity entity = getItem(position);
            ((TextView) view.findViewById(R.id.entity_name)).setText(SpannableUtils.getItalicisedName(entity.getName()));
            View share = view.findViewById(R.id.share_button);
            // Example: with sharing enabled, an entity lacking a factsheet still gets GONE, which
            // removes the button from the layout rather than only hiding it.
            boolean canShare = LucidPlayer.getInstance().isShareFactsheetEnabled() && entity.getHasFactSheet();
            share.setVisibility(canShare ? View.VISIBLE : View.GONE);
            // A new listener is attached on every bind so the click shares the entity now in this
            // row, not one from an earlier bind.
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFactsheet(entity);
                }
            });
            return view;
        }
    }
}
