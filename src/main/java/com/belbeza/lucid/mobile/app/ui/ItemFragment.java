/*
 * Shows one feature or state: the name from its arguments goes straight into a text view, and the
 * item type and id are handed to a child ImagePagerFragment placed in the image container. The
 * pager is added only on first creation.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbeza.lucid.mobile.R;

/**
 * One feature or state: its name above its images (an ImagePagerFragment of the same item type:
 * 1 = feature, 2 = state).
 */
public class ItemFragment extends Fragment {

    /**
     * The values are kept in the arguments Bundle, so they are there again when the system
     * recreates the fragment through its empty constructor.
     */
    public static ItemFragment newInstance(byte itemType, int itemId, String name) {
        Bundle args = new Bundle();
        args.putByte("_item_type", itemType);
        args.putInt("_item_id", itemId);
        args.putString("_name", name);
        ItemFragment f = new ItemFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_fragment, container, false);
        ((TextView) view.findViewById(R.id.item_name)).setText(getArguments().getString("_name"));
        // after recreation the child fragment manager restores the image pager itself
        if (savedInstanceState == null) {
            ImagePagerFragment images = ImagePagerFragment.newInstance(getArguments().getByte("_item_type"),
                    getArguments().getInt("_item_id"));
            // Added through the child fragment manager, so the pager lives and is restored with
            // this fragment.
            getChildFragmentManager().beginTransaction().add(R.id.image_container, images).commit();
        }
        return view;
    }
}
