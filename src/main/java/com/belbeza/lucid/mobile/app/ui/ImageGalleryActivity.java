/*
 * Shows a full-screen, swipeable gallery of the images passed in the launching intent, with a
 * position label, an HTML caption and a close button. The activity is its own data source and
 * click listener for ImageGalleryAdapter. The inner page listener turns pager positions into list
 * indexes with getRealPosition and hands them to onPageChanged, which updates the labels and
 * mIndex. mIndex and mHideOverlays survive recreation through the saved-state bundle, and onResume
 * applies them after onCreate and onRestoreInstanceState have run.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.constants.Constants;
import com.belbeza.lucid.mobile.app.listener.PageChangeListener;
import com.belbeza.lucid.mobile.app.listener.ViewClickListener;
import com.belbeza.lucid.mobile.app.model.DataSource;
import com.belbeza.lucid.mobile.app.ui.images.GalleryImage;
import com.belbeza.lucid.mobile.app.ui.images.ImageGalleryAdapter;
import com.belbeza.lucid.mobile.core.utils.L;
import com.belbeza.lucid.mobile.core.utils.StringUtils;

import java.util.List;

public class ImageGalleryActivity extends Activity implements Constants, DataSource<GalleryImage>, PageChangeListener, ViewClickListener {

    /**
     * Intent extra keys read in onCreate; INDEX is also the saved-state key for the current image.
     */
    public static final String MODE = "_gallery_mode";

    public static final String IMAGES = "_gallery_images";

    public static final String INDEX = "_gallery_index";

    private final String LOG_TAG = "ImageGalleryActivity";

    private static final String HIDE_OVERLAYS = "_hide_overlays";

    private ViewPager mViewPager;

    private ImageButton mCloseButton;

    private TextView mPositionView;

    private TextView mCaptionView;

    private View mNavigationLayout;

    private View mCaptionLayout;

    private ImageGalleryAdapter mPagerAdapter;

    private List<GalleryImage> mImages;

    /**
     * Index into mImages, not a pager position; getPagerPosition converts it when the pager is
     * positioned.
     */
    private int mIndex;

    private boolean mHideOverlays;

    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A mode of 1 picks the light layout; any other value, including the -1 used when the
        // extra is missing, picks the default one.
        mMode = getIntent().getIntExtra(MODE, -1);

        if (mMode == 1) {
            setContentView(R.layout.image_gallery_light);
        } else {
            setContentView(R.layout.image_gallery);
        }

        mImages = getIntent().getParcelableArrayListExtra(IMAGES);

        mIndex = getIntent().getIntExtra(INDEX, 0);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mCloseButton = (ImageButton) findViewById(R.id.close_button);
        mPositionView = (TextView) findViewById(R.id.position);
        mCaptionView = (TextView) findViewById(R.id.caption);
        mNavigationLayout = findViewById(R.id.navigation_layout);
        mCaptionLayout = findViewById(R.id.caption_layout);

        mPagerAdapter = new ImageGalleryAdapter(this);
        mPagerAdapter.setDataSource(this);
        mPagerAdapter.setViewClickListener(this);

        mViewPager.setAdapter(mPagerAdapter);
        // Keeps three pages on each side of the current one alive, so nearby images are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ImagePageChangeListener());

        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                L.d(LOG_TAG, "closeButton.onClick...");

                finish();
            }
        });

        mCaptionView.setVisibility(View.GONE);

        mHideOverlays = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // get current position of view pager
        int position = mViewPager.getCurrentItem();
        // Stored as a list index so that onResume can map it back through getPagerPosition after
        // recreation.
        outState.putInt(INDEX, mPagerAdapter.getRealPosition(position));

        // save flag to hide overlays
        outState.putBoolean(HIDE_OVERLAYS, mHideOverlays);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // -1 marks an absent value, in which case the index from the intent is kept.
        int index = savedInstanceState.getInt(INDEX, -1);

        if (index != -1) {
            mIndex = index;
        }

        mHideOverlays = savedInstanceState.getBoolean(HIDE_OVERLAYS, false);
    }

    @Override
    protected void onResume() {

        L.d(LOG_TAG, "onResume...");

        super.onResume();

        // Out-of-range indexes, such as 0 for an empty list, leave the pager where it is.
        if (mIndex >= 0 && mIndex < getItemCount()) {
            int position = mPagerAdapter.getPagerPosition(mIndex);
            mViewPager.setCurrentItem(position);
        }

        // For the first image the labels are filled in directly rather than waiting on a
        // page-selection callback from the pager.
        if (mIndex <= 0) {
            onPageChanged(0);
        }

        hideOverlays(mHideOverlays);
    }

    @Override
    public int getItemCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public GalleryImage getItemAt(int position) {
        return mImages != null ? mImages.get(position) : null;
    }

    @Override
    public void onPageChanged(int position) {

        // Kept so that onResume returns to the image on screen, not to the one first opened.
        mIndex = position;

        int count = getItemCount();

        // One-based label; for example position 2 of 7 images reads "3/7".
        mPositionView.setText(String.format("%s/%s", (position + 1), count));

        String caption = null;

        // With no images no item is fetched, so caption stays null and the caption view is hidden.
        if (count > 0) {
            caption = getItemAt(position).getCaption();
        }

        if (StringUtils.isNotEmpty(caption)) {

            L.d(LOG_TAG, "caption: " + caption);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                mCaptionView.setText(Html.fromHtml(caption, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mCaptionView.setText(Html.fromHtml(caption));
            }

            mCaptionView.setVisibility(View.VISIBLE);
        } else {
            mCaptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClicked(View view) {
        if (view.getId() == R.id.image_view) {
            hideOverlays(!mHideOverlays);
        }
    }

    /**
     * Fades the navigation and caption layouts to transparent or back to opaque over 300 ms and
     * records the new state for saving; their visibility is never changed, so they keep their
     * place in the layout.
     */
    private void hideOverlays(boolean hide) {

        L.d(LOG_TAG, "hideOverlays: " + hide);

        mHideOverlays = hide;

        if (mHideOverlays) {
            mNavigationLayout.animate().alpha(0f).setDuration(300);
            mCaptionLayout.animate().alpha(0f).setDuration(300);
        } else {
            mNavigationLayout.animate().alpha(1f).setDuration(300);
            mCaptionLayout.animate().alpha(1f).setDuration(300);
        }
    }

    /**
     * Reports selections as list indexes and, once a settling scroll comes to rest on the first or
     * last pager position, jumps without animation to an inner position.
     */
    private class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private int mScrollState;

        private int mCurrentPos;

        @Override
        public void onPageSelected(int pos) {

            mCurrentPos = pos;

            onPageChanged(mPagerAdapter.getRealPosition(pos));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            handleScrollStateChanged(state);

            // Stored after handling, so setNextItemIfNeeded compares against the state before this
            // change.
            mScrollState = state;
        }

        private void handleScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                setNextItemIfNeeded();
            }
        }

        private void setNextItemIfNeeded() {

            // Acts only when the pager reaches idle straight from settling.
            if (ViewPager.SCROLL_STATE_SETTLING == mScrollState) {

                // Example: with getCount() of 5, lastPos is 4, so resting on position 0 jumps to 3
                // and resting on 4 jumps to 1.
                final int lastPos = mPagerAdapter.getCount() - 1;

                if (mCurrentPos == 0) {
                    mViewPager.setCurrentItem(lastPos - 1, false);
                }
                else if (mCurrentPos == lastPos) {
                    mViewPager.setCurrentItem(1, false);
                }
            }
        }
    }

}
