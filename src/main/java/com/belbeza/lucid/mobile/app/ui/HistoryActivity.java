/*
 * Builds one two-line row per recorded step, with the step's description and the number of
 * entities left after it, and shows an empty message when no step was taken. A tap hands the row's
 * position straight to PlayerKey.restoreStep. That works because the rows are added in getSteps
 * order. The activity then returns RESULT_OK with the _restored_session flag for the caller to
 * read, and finishes. The up button finishes with no result set.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.PlayerKey;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the steps taken in the key, first step first. Choosing a step takes the key back to how
 * it was right after that step and answers RESULT_OK with "_restored_session".
 */
public class HistoryActivity extends LucidActivity {

    private final String LOG_TAG = HistoryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);

        // An optional title from the caller; a blank or missing one keeps the activity's default
        // title.
        String title = getIntent().getStringExtra("_title");
        if (StringUtils.isNotBlank(title)) {
            setTitle(title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // getSteps returns a copy, so the rows are a snapshot taken when the screen opens.
        for (PlayerKey.Step step : getPlayerKey().getSteps()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("description", step.getDescription());
            // The string resource is formatted with the step's remaining count as its argument.
            row.put("remaining", getString(R.string.history_remaining, step.getRemainingCount()));
            rows.add(row);
        }

        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setText(R.string.history_none);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setEmptyView(emptyView);
        // The keys list maps "description" to text1 and "remaining" to text2, in that order.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"description", "remaining"}, new int[] {android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the step index, since rows follow getSteps order and the
                // list has no header.
                restoreStep(position);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void restoreStep(int index) {
        L.d(LOG_TAG, "restoreStep, index: " + index);
        getPlayerKey().restoreStep(index);
        Intent data = new Intent();
        data.putExtra("_restored_session", true);
        // The result is set before finish so it reaches the caller.
        setResult(RESULT_OK, data);
        finish();
    }
}
