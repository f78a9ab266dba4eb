/*
 * Passes each Glide load's outcome to the app logger: a failure as an error with its exception, a
 * success at verbose level, both naming the model's string form. The generic types are Glide's
 * model and resource types, so one class fits any request.
 */
package com.belbeza.lucid.mobile.app.ui.images;

import com.belbeza.lucid.mobile.core.utils.L;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide request listener that only logs, under the caller's tag. It always returns false, so Glide
 * still handles the failure or sets the resource on the target itself.
 */
public class LoggingListener<T, R> implements RequestListener<T, R> {

    private final String mTag;

    public LoggingListener(String tag) {
        mTag = tag;
    }

    @Override
    public boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource) {
        L.e(mTag, "image load failed: " + model, e);
        return false;
    }

    @Override
    public boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource) {
        L.v(mTag, "image ready: " + model);
        // Returning false leaves Glide to put the resource on the target.
        return false;
    }
}
