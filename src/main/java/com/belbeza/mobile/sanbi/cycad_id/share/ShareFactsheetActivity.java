/*
 * Shares an entity's fact sheet by email, then closes itself. It reads an item id and type from
 * the launching intent and loads the entity only when the type is 3. If that entity has a fact
 * sheet, it fills a small model with the app name, item name and two links. It then renders the
 * subject from a string resource and the body from a Chunk template. A chooser offers the
 * mail-capable apps first. finish runs in every case, so the activity never shows its own screen.
 */
package com.belbeza.mobile.sanbi.cycad_id.share;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.tools.LucidActivity;
import com.belbeza.lucid.mobile.core.model.Entity;
import com.belbeza.lucid.mobile.core.utils.FilenameUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.mobile.sanbi.cycad_id.R;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFactsheetActivity extends LucidActivity
        implements Constants {
    // internal
    private static final String LOG_TAG = ShareFactsheetActivity.class.getSimpleName();

    private int mItemId;
    private byte mItemType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Missing extras default to -1, so the type check fails and nothing is sent.
            mItemId = getIntent().getIntExtra("_item_id", -1);
            mItemType = getIntent().getByteExtra("_item_type", (byte) -1);

            L.d(LOG_TAG, "mItemId: " + mItemId + ", mItemType: " + mItemType);

            // entity item
            if (mItemType == 3) {
                Entity item = getHelper().getEntityDao().queryForId(mItemId);
                // If the id is unknown or the item has no fact sheet, the activity just closes
                // without sending.
                if (item != null && item.getHasFactSheet()) {
                    // do the send...
                    doSendEmail(item.getName(), item.getFactSheetPath());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a database error or no app to start, is only logged.
            L.e(LOG_TAG, "exception: " + e.getMessage(), e);
        } finally {
            // In finally, so the activity closes after starting the chooser, after a failure, or
            // when there is nothing to share.
            finish();
        }
    }

    private void doSendEmail(String itemName, String factsheetPath) {
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("appName", getString(R.string.app_name));
        model.put("name", itemName);
        String basePath = getResources().getString(R.string.share_factsheet_base_path);
        // The PDF link is the base path plus the name that getBaseName returns, plus .pdf. For
        // example, if getBaseName gives cycad, the link is basePath followed by cycad.pdf. No
        // separator is added, so the base path resource must end with one.
        model.put("linkPdf", basePath.concat(FilenameUtils.getBaseName(factsheetPath).concat(".pdf")));
        String indexFilename = getResources().getString(R.string.share_factsheet_index_filename);
        // The second link points to the index file under the same base path.
        model.put("linkAll", basePath.concat(indexFilename));

        // build the email text from template
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, formatSubject(model));
        intent.putExtra(Intent.EXTRA_TEXT, formatContent(model));

        String title = getString(R.string.share_factsheet_action);
        startActivity(createEmailIntent(intent, title));
    }

    private Intent createEmailIntent(Intent source, CharSequence chooserTitle)
    {
        List<Intent> intents = new ArrayList<>();
        
        // This mailto query only finds the apps that handle email. Its address never reaches the
        // intent that is sent.
        Intent query = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:test@example.com"));
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(query, 0);
        
        for (ResolveInfo activity : activities)
        {
            // Each copy keeps the subject, text and type of the source, but is pinned to one mail
            // app's package.
            Intent target = new Intent(source);
            target.setPackage(activity.activityInfo.packageName);
            intents.add(target);
        }
        
        Intent intent;
        if (!intents.isEmpty())
        {
            L.d(LOG_TAG, "creating chooser with intents: " + intents);
            // One targeted intent becomes the chooser's main target, and the rest go in as initial
            // intents. With three mail apps, for example, the chooser gets one target and two
            // extras, so each app is listed once.
            intent = Intent.createChooser(intents.remove(0), chooserTitle);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intents.toArray(new Intent[0]));
        }
        else
        {
            L.d(LOG_TAG, "creating chooser with source: " + source);
            // If no mail app is found, an untargeted chooser is used, and any app that takes
            // message/rfc822 may appear.
            intent = Intent.createChooser(source, chooserTitle);
        }
        
        return intent;
    }

    private String formatSubject(Map<String, Object> model) {
        // The item name fills the format argument of the subject string.
        return getResources().getString(R.string.share_factsheet_subject, model.get("name"));
    }

    private String formatContent(Map<String, Object> model) {
        String template = getString(R.string.share_factsheet_template);

        // Templates are loaded through the app context from the folder named templates. The
        // resource string picks which template is rendered.
        AndroidTemplates loader = new AndroidTemplates(getBaseContext(), "templates");
        Theme theme = new Theme(loader);

        Chunk chunk = theme.makeChunk(template);
        // These four keys mirror the model map that doSendEmail built.
        chunk.set("appName", model.get("appName"));
        chunk.set("name", model.get("name"));
        chunk.set("linkPdf", model.get("linkPdf"));
        chunk.set("linkAll", model.get("linkAll"));

        return chunk.toString();
    }
}
