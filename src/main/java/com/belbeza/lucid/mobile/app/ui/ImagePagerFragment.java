/*
 * Shows the images of one feature, state or entity in a horizontal pager with a position label,
 * and opens ImageGalleryActivity at the tapped image. newInstance stores the item type and id as
 * arguments, and onCreate reads them back. onActivityCreated then loads the matching images from
 * the database into mImages before wiring up the pager adapter, for which the fragment serves as
 * data source and page-click listener.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.lucid.mobile.LucidPlayer;
import com.belbeza.lucid.mobile.R;
import com.belbeza.lucid.mobile.app.database.DatabaseHelper;
import com.belbeza.lucid.mobile.app.listener.ImageSelectionListener;
import com.belbeza.lucid.mobile.app.listener.PageClickListener;
import com.belbeza.lucid.mobile.app.model.DataSource;
import com.belbeza.lucid.mobile.app.ui.images.GalleryImage;
import com.belbeza.lucid.mobile.app.ui.images.ImagePagerAdapter;
import com.belbeza.lucid.mobile.app.ui.images.ImageUtils;
import com.belbeza.lucid.mobile.core.model.EntityImage;
import com.belbeza.lucid.mobile.core.model.FeatureImage;
import com.belbeza.lucid.mobile.core.model.StateImage;
import com.belbeza.lucid.mobile.core.utils.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerFragment extends Fragment implements ImageSelectionListener, DataSource<GalleryImage>, PageClickListener {

    private static final String LOG_TAG = ImagePagerFragment.class.getSimpleName();

    private ArrayList<GalleryImage> mImages;

    private TextView mTextView;

    private ViewPager mViewPager;

    private ImagePagerAdapter mPagerAdapter;

    private ImagePageListener mPageListener;

    /**
     * 1 for a feature, 2 for a state, 3 for an entity, as getImages reads it; 0 if no arguments
     * were set.
     */
    private byte mItemType;

    private int mItemId;


    /**
     * Use this factory so the type and id are kept as fragment arguments across recreation.
     */
    public static ImagePagerFragment newInstance(byte itemType, int itemId) {

        Bundle args = new Bundle();

        args.putByte("_item_type", itemType);
        args.putInt("_item_id", itemId);

        ImagePagerFragment f = new ImagePagerFragment();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mItemType = getArguments().getByte("_item_type");
            mItemId = getArguments().getInt("_item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.image_pager_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mViewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        mTextView = (TextView) getView().findViewById(R.id.text_view);

        // Filled before the adapter is attached and never null afterwards, since getImages always
        // returns a list.
        mImages = getImages(mItemType, mItemId);

        mPagerAdapter = new ImagePagerAdapter(getActivity());
        mPagerAdapter.setDataSource(this);
        mPagerAdapter.setPageClickListener(this);

        mPageListener = new ImagePageListener();

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(mPageListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the label for the page already showing, which gets no new selection event.
        mPageListener.onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public int getItemCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public GalleryImage getItemAt(int pos) {
        // A position at or past the end yields null instead of an exception.
        return mImages != null && pos < mImages.size() ? mImages.get(pos) : null;
    }

    public class ImagePageListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int pos) {
            // Example: position 0 of four images formats pager_position with 1 and 4.
            String pagerPos = String.format(getResources().getString(R.string.pager_position), (pos + 1), mImages.size());
            mTextView.setText(pagerPos);
        }
    }

    @Override
    public void onPageClicked(int pos, View view) {
        L.d(LOG_TAG, "onPageClicked: " + pos);
        // A tap on a page opens the full gallery at that same index.
        onImageSelected(pos);
    }

    @Override
    public void onImageSelected(int pos) {

        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);

        // Types 3 and 2 take the entity and state gallery modes from resources; type 1 and any
        // other value fall back to the feature mode.
        if (3 == mItemType) {
            intent.putExtra(ImageGalleryActivity.MODE, getResources().getInteger(R.integer.entity_image_gallery_mode));
        } else if (2 == mItemType) {
            intent.putExtra(ImageGalleryActivity.MODE, getResources().getInteger(R.integer.state_image_gallery_mode));
        } else {
            intent.putExtra(ImageGalleryActivity.MODE, getResources().getInteger(R.integer.feature_image_gallery_mode));
        }

        // The whole list is passed with the tapped index, so the gallery can swipe to every image
        // of the item.
        intent.putParcelableArrayListExtra(ImageGalleryActivity.IMAGES, mImages);
        intent.putExtra(ImageGalleryActivity.INDEX, pos);
        startActivity(intent);
    }

    /**
     * Converts the item's image rows into GalleryImage objects with ImageUtils.convertImage,
     * keeping the order returned by the DAO. An unknown type gives an empty list, and a
     * SQLException ends collection with the images gathered so far.
     */
    private ArrayList<GalleryImage> getImages(byte itemType, int itemId) {

        ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();

        try {

            // item types: 1 = feature, 2 = state, 3 = entity
            if (3 == itemType) {

                List<EntityImage> entityImages = getHelper().getEntityImageDao().getImagesForEntity(itemId);

                for(EntityImage entityImage : entityImages) {
                    images.add(ImageUtils.convertImage(entityImage));
                }

            } else if (1 == itemType) {

                List<FeatureImage> featureImages = getHelper().getFeatureImageDao().getImagesForFeature(itemId);

                for(FeatureImage featureImage : featureImages) {
                    images.add(ImageUtils.convertImage(featureImage));
                }

            } else if (2 == itemType) {

                List<StateImage> stateImages = getHelper().getStateImageDao().getImagesForState(itemId);

                for(StateImage stateImage : stateImages) {
                    images.add(ImageUtils.convertImage(stateImage));
                }
            }

        } catch (SQLException e) {

        }

        return images;
    }

    private DatabaseHelper getHelper() {
        // Fetched from the LucidPlayer singleton on each call, using the hosting activity.
        return LucidPlayer.getInstance().getDatabaseHelper(getActivity());
    }
}
