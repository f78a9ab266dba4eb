/*
 * A plain image pager with one page per data-source item and no padding pages. Each page is
 * inflated fresh and tagged with a ViewHolder. Glide then loads the image straight into its
 * ImageView, from the expansion file or from an asset URL. A tap reports the page's position and
 * view to the PageClickListener.
 */
package com.belbeza.lucid.mobile.app.ui.images;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.listener.PageClickListener;
import com.belbeza.lucid.mobile.app.model.DataSource;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;

public class ImagePagerAdapter extends PagerAdapter {
    private static final String LOG_TAG = ImagePagerAdapter.class.getSimpleName();
    private final Context mContext;
    private final LayoutInflater mInflater;
    private PageClickListener mPageClickListener;
    private DataSource<GalleryImage> mDataSource;

    public ImagePagerAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setDataSource(DataSource<GalleryImage> dataSource) {
        mDataSource = dataSource;
    }

    public void setPageClickListener(PageClickListener pageClickListener) {
        mPageClickListener = pageClickListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ViewGroup)object);
    }

    /**
     * Returns 0 until setDataSource is called, so no page is built before then.
     */
    @Override
    public int getCount() {
        return (mDataSource != null) ? mDataSource.getItemCount() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newPagerView(container);
        bindPagerView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void bindPagerView(View view, final int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        // The position is captured for this page. The listener field is read at tap time, so a
        // listener set after the pages are built still gets the taps.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPageClickListener != null) {
                    mPageClickListener.onPageClicked(position, v);
                }
            }
        });
        // The pager position is used directly as the data index, since there is no wrap-around
        // here.
        GalleryImage image = mDataSource.getItemAt(position);
        if (image != null) {
            String assetPath = image.getPath();
            if (LucidPlayerConfig.hasExpansionFile()
                    && ExpansionUtils.isAssetInExpansionFile(assetPath)) {
                // Loading into the ImageView itself lets Glide tie the request to that view, so
                // Glide.clear below can cancel it.
                Glide.with(LucidPlayer.getContext())
                        .load(new ExpansionFile(assetPath))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new LoggingListener<ExpansionFile, GlideDrawable>(LOG_TAG))
                        .into(viewHolder.imageView);
            } else {
                Glide.with(LucidPlayer.getContext())
                        .load(AssetsUtils.getAssetUrl(assetPath))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new LoggingListener<String, GlideDrawable>(LOG_TAG))
                        .into(viewHolder.imageView);
            }
        } else {
            // A null item clears any load still pending on this view.
            Glide.clear(viewHolder.imageView);
        }
    }

    private View newPagerView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.image_pager_image_fragment, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView)view.findViewById(R.id.image_view);
        view.setTag(viewHolder);
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}
