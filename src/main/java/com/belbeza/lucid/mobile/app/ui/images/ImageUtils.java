/*
 * Turns core Image models into GalleryImage objects, each with its asset path and a tidied
 * caption.
 */
package com.belbeza.lucid.mobile.app.ui.images;

import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.TextUtils;
import com.belbeza.lucid.mobile.core.model.Image;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageUtils {
    /**
     * Keeps the input order with one result per image. A null list throws when the loop starts.
     */
    public static List<GalleryImage> convertImages(List<Image> images) {
        List<GalleryImage> results = new ArrayList<>();
        for (Image image : images) {
            results.add(convertImage(image));
        }
        return results;
    }

    /**
     * The path comes from AssetsUtils.getImagePath on the file name. A caption is trimmed, has any
     * enclosing paragraph tags removed, and goes through TextUtils.capitalise. Then one trailing
     * period is dropped, so "...", for example, keeps two dots. An empty caption stays "".
     */
    public static GalleryImage convertImage(Image image) {
        String path = AssetsUtils.getImagePath(image.getFilename());
        String caption = "";
        if (StringUtils.isNotEmpty(image.getCaption())) {
            caption = image.getCaption().trim();
            if (TextUtils.hasEnclosingParagraphTags(caption)) {
                caption = TextUtils.removeEnclosingParagraphTags(caption);
            }
            caption = TextUtils.capitalise(caption);
            if (caption.endsWith(".")) {
                caption = caption.substring(0, caption.length() - 1);
            }
        }
        GalleryImage _image = new GalleryImage(path);
        _image.setCaption(caption);
        return _image;
    }
}
