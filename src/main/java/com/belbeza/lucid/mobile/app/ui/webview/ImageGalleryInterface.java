package com.belbeza.lucid.mobile.app.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.belbeza.lucid.mobile.app.ui.ImageGalleryActivity;
import com.belbeza.lucid.mobile.app.ui.images.GalleryImage;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.TextUtils;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageGalleryInterface {

    private static final String LOG_TAG = ImageGalleryInterface.class.getSimpleName();

    private Context mContext;

    /**
     * Construct the image gallery interface and link to the invoking
     * context.
     *
     * @param c the view context from which the gallery is invoked
     */
    public ImageGalleryInterface(Context c) {
        this.mContext = c;
    }

    /**
     * Launch the image viewer with the specified images.
     *
     * @param dataSrc a string representation of a JSON array with each element
     *   representing a single image content URL
     * @param dataSubHtml a string representation of a JSON array with each
     *   element representing a description to be associated with the
     *   corresponding image in {@code dataSrc}
     * @param index the index of the currently displayed image
     */
    @JavascriptInterface
    public void open(String dataSrc, String dataSubHtml, int index) {
        L.d(LOG_TAG, "imageGallery, dataSrcArray: " + dataSrc);
        L.d(LOG_TAG, "imageGallery, dataSubHtmlArray: " + dataSubHtml);
        L.d(LOG_TAG, "imageGallery, index: " + index);
        ArrayList<GalleryImage> images = new ArrayList<>();
        // A JSONException is swallowed. The images parsed before the failure are kept, possibly
        // none, and the gallery still launches.
        try {
            JSONArray srcArray = new JSONArray(dataSrc);
            JSONArray captionArray = new JSONArray(dataSubHtml);
            // Captions are paired with images by position, so they are used only when both arrays
            // have the same length. Otherwise every caption is left empty.
            boolean captionsAvailable = (srcArray.length() == captionArray.length());
            if (!captionsAvailable) {
                L.w(LOG_TAG, "srcArray.len != subHtmlArray.len");
            }
            for (int i = 0; i < srcArray.length(); i++) {
                GalleryImage image = new GalleryImage(AssetsUtils.getAssetPathFromUrl(srcArray.getString(i)));
                String caption = "";
                // getString(i) on captionArray is reached only after the length check, so i is
                // always in range.
                if (captionsAvailable && StringUtils.isNotEmpty(captionArray.getString(i))) {
                    caption = captionArray.getString(i).trim();
                    L.v(LOG_TAG, "caption: " + caption);
                    // Only the first paragraph's inner HTML is kept. "<p>a leaf.</p>" becomes "a
                    // leaf.".
                    if (TextUtils.hasEnclosingParagraphTags(caption)) {
                        caption = TextUtils.removeEnclosingParagraphTags(caption);
                        L.v(LOG_TAG, "caption: " + caption);
                    }
                    caption = TextUtils.capitalise(caption);
                    // One trailing period is dropped after capitalising, so "a leaf." ends up as
                    // "A leaf".
                    if (caption.endsWith(".")) {
                        caption = caption.substring(0, caption.length() - 1);
                    }
                }
                image.setCaption(caption);
                images.add(image);
            }
        }
        catch (JSONException e) { }

        Intent intent = new Intent(mContext, ImageGalleryActivity.class);
        intent.putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, images);
        // The index is passed on as given and is not checked against the size of images.
        intent.putExtra(ImageGalleryActivity.INDEX, index);
        mContext.startActivity(intent);
    }
}
