/*
 * Builds a one-line-per-feature list from PlayerKey.getDifferences, or leaves the list empty. One
 * empty view carries one of two messages, so an empty list still tells whether too few entities
 * remain or no feature differs. An optional _title extra replaces the screen title, and the up
 * arrow closes the screen.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.model.Feature;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the features whose states differ among the entities remaining. With fewer than two
 * entities remaining there is nothing to tell apart, and the screen says so. With
 * "_help_on_start" a short help dialog is shown when the screen is first created.
 */
public class DifferencesListActivity extends LucidActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);

        // Blank titles are ignored so the activity's default label stays.
        String title = getIntent().getStringExtra("_title");
        if (StringUtils.isNotBlank(title)) {
            setTitle(title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        List<String> names = new ArrayList<String>();
        // With 0 or 1 entities remaining getDifferences is never called; a key narrowed to one
        // entity shows differences_none.
        if (getPlayerKey().getEntitiesRemainingCount() < 2) {
            emptyView.setText(R.string.differences_none);
        } else {
            // Set in advance; it appears only if getDifferences returns no features.
            emptyView.setText(R.string.differences_no_features);
            for (Feature feature : getPlayerKey().getDifferences()) {
                names.add(feature.getName());
            }
        }

        ListView listView = (ListView) findViewById(R.id.list_view);
        // ListView shows the empty view whenever the adapter has no items, which is how one of the
        // two messages above gets displayed.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

        // Not shown again when the activity is re-created, e.g. on rotation.
        if (savedInstanceState == null && getIntent().getBooleanExtra("_help_on_start", false)) {
            // The dialog only informs; OK with a null listener just dismisses it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.differences_help_title)
                    .setMessage(R.string.differences_help_message)
                    .setPositiveButton(R.string.button_ok, null)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen, returning to whichever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
