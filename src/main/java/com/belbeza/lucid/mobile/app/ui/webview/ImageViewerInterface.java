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

/**
 * Single-image counterpart of ImageGalleryInterface. It applies the same caption cleanup and sends
 * a one-element list.
 */
public class ImageViewerInterface {

    private static final String LOG_TAG = ImageViewerInterface.class.getSimpleName();

    private Context mContext;

    /**
     * Construct the image viewer interface and link to the invoking
     * context.
     *
     * @param c the view context from which the viewer is invoked
     */
    public ImageViewerInterface(Context c) {
        this.mContext = c;
    }

    /**
     * Launch the image viewer with the specified image.
     *
     * @param src the image content URL
     * @param subHtml the caption to be associated with the image
     */
    @JavascriptInterface
    public void open(String src, String subHtml) {
        L.d(LOG_TAG, "open, src: " + src + ", subHtml: " + subHtml);
        // A URL that is not an asset URL is passed through unchanged as the image path.
        GalleryImage image = new GalleryImage(AssetsUtils.getAssetPathFromUrl(src));
        String caption = "";
        // A null or empty subHtml leaves the caption as "".
        if (StringUtils.isNotEmpty(subHtml)) {
            caption = subHtml.trim();
            if (TextUtils.hasEnclosingParagraphTags(caption)) {
                caption = TextUtils.removeEnclosingParagraphTags(caption);
            }
            caption = TextUtils.capitalise(caption);
            if (caption.endsWith(".")) {
                caption = caption.substring(0, caption.length() - 1);
            }
        }
        image.setCaption(caption);
        ArrayList<GalleryImage> images = new ArrayList<>();
        images.add(image);

        Intent intent = new Intent(mContext, ImageGalleryActivity.class);
        // No index extra is set here, so the activity receives only the one-element list.
        intent.putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, images);
        mContext.startActivity(intent);
    }

}
