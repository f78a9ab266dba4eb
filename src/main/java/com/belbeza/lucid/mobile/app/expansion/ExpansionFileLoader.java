/*
 * Connects Glide to the expansion zip. Glide asks the Factory for a loader, the loader makes one
 * DataFetcher per request, and the fetcher opens the entry through ExpansionUtils, keeping the
 * stream until Glide calls cleanup, which closes it.
 */
package com.belbeza.lucid.mobile.app.expansion;

import android.content.Context;

import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

/**
 * Lets Glide load an ExpansionFile: the image is streamed from the expansion zip. LucidPlayer
 * registers the Factory with Glide.
 */
public class ExpansionFileLoader implements StreamModelLoader<ExpansionFile> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final ExpansionFile model, int width, int height) {
        return new DataFetcher<InputStream>() {

            private InputStream mStream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // Glide calls this off the main thread, so reading from the zip here does not
                // block the UI.
                mStream = ExpansionUtils.getExpansionInputStream(model.getPath());
                return mStream;
            }

            @Override
            public void cleanup() {
                IOUtils.closeQuietly(mStream);
            }

            @Override
            public String getId() {
                // Glide builds its cache key from this id, so the path alone identifies the image.
                return model.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<ExpansionFile, InputStream> {

        @Override
        public ModelLoader<ExpansionFile, InputStream> build(Context context, GenericLoaderFactory factories) {
            // The loader holds no state, so making a fresh one per build is cheap and teardown has
            // nothing to release.
            return new ExpansionFileLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
