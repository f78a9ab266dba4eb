/*
 * A looping image gallery for a ViewPager. With more than one image, it adds an extra page at each
 * end that repeats the image from the far end. getRealPosition maps a pager index to a data index,
 * and getPagerPosition maps back. Each instantiateItem inflates a fresh page and tags it with a
 * ViewHolder. It then loads the bitmap with Glide, from the expansion file or from an asset URL,
 * and resets the zoom. Taps on any image go to the ViewClickListener.
 */
package com.belbeza.lucid.mobile.app.ui.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.expansion.ExpansionFile;
import com.belbeza.lucid.mobile.app.listener.ViewClickListener;
import com.belbeza.lucid.mobile.app.model.DataSource;
import com.belbeza.lucid.mobile.app.ui.TouchImageView;
import com.belbeza.lucid.mobile.app.utils.AssetsUtils;
import com.belbeza.lucid.mobile.app.utils.ExpansionUtils;

public class ImageGalleryAdapter extends PagerAdapter implements View.OnClickListener {
    private final String LOG_TAG = ImageGalleryAdapter.class.getSimpleName();
    private final Context mContext;
    private final LayoutInflater mInflater;
    private DataSource<GalleryImage> mDataSource;
    private ViewClickListener mViewClickListener;

    public ImageGalleryAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Until a data source is set, getCount returns 0, so the pager never asks bindPagerView for a
     * page.
     */
    public void setDataSource(DataSource<GalleryImage> dataSource) {
        mDataSource = dataSource;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = newPagerView(container);
        bindPagerView(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // one extra page at each end for wrap-around paging
        int count = getRealCount();
        // For example, 3 images give 5 pages, while 1 image gives 1 page and 0 images give 0, with
        // no padding.
        if (count > 1) {
            count += 2;
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout)object);
    }

    @Override
    public void onClick(View v) {
        if (mViewClickListener != null) {
            mViewClickListener.onViewClicked(v);
        }
    }

    private View newPagerView(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.image_gallery_page, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (TouchImageView)view.findViewById(R.id.image_view);
        // The adapter is the listener for every page, so onClick receives the TouchImageView that
        // was tapped.
        viewHolder.imageView.setOnClickListener(this);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Both Glide branches differ only in where the image comes from. Disk caching is off, and a
     * SimpleTarget sets the bitmap when it is ready. The zoom is then reset to 1.0 so each image
     * starts unzoomed. A null item clears any load on the view.
     */
    private void bindPagerView(View view, int position) {
        final ViewHolder viewHolder = (ViewHolder)view.getTag();
        GalleryImage image = mDataSource.getItemAt(getRealPosition(position));
        if (image != null) {
            String assetPath = image.getPath();
            if (LucidPlayerConfig.hasExpansionFile()
                    && ExpansionUtils.isAssetInExpansionFile(assetPath)) {
                Glide.with(LucidPlayer.getContext())
                        .load(new ExpansionFile(assetPath))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new LoggingListener<ExpansionFile, Bitmap>(LOG_TAG))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                viewHolder.imageView.setImageBitmap(resource);
                                viewHolder.imageView.setZoom(1.0f);
                            }
                        });
            } else {
                Glide.with(LucidPlayer.getContext())
                        .load(AssetsUtils.getAssetUrl(assetPath))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .listener(new LoggingListener<String, Bitmap>(LOG_TAG))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(
                                    Bitmap resource,
                                    GlideAnimation<? super Bitmap> glideAnimation) {
                                viewHolder.imageView.setImageBitmap(resource);
                                viewHolder.imageView.setZoom(1.0f);
                            }
                        });
            }
        } else {
            Glide.clear(viewHolder.imageView);
        }
    }

    private static class ViewHolder {
        TouchImageView imageView;
    }

    /**
     * Counts the items in the data source, without the two padding pages.
     */
    public int getRealCount() {
        return (mDataSource != null) ? mDataSource.getItemCount() : 0;
    }

    /**
     * For example, with 3 images, pager index 0 maps to item 2 (the last), indexes 1 to 3 map to
     * items 0 to 2, and index 4 maps back to item 0. With one image or none, the index is used as
     * it stands.
     */
    public int getRealPosition(int position) {
        int realPosition;
        int count = getRealCount();
        if (count > 1) {
            realPosition = position - 1;
            if (position < 1) {
                realPosition = count - 1;
            } else if (realPosition == count) {
                realPosition = 0;
            }
        } else {
            realPosition = position;
        }
        return realPosition;
    }

    /**
     * The reverse of getRealPosition for real items. With 3 images, item 0 sits at pager index 1,
     * which is where the pager should start.
     */
    public int getPagerPosition(int position) {
        int realCount = getRealCount();
        return (realCount > 1) ? (position + 1) : position;
    }
}
