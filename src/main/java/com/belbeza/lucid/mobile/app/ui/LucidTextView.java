/*
 * Text view that applies the app's custom typeface from every constructor when the config enables
 * it, skipping it in the layout editor's preview.
 */
package com.belbeza.lucid.mobile.app.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belbeza.lucid.mobile.LucidPlayerConfig;
import com.belbeza.lucid.mobile.app.utils.TypeFaceUtils;

public class LucidTextView extends AppCompatTextView {

    public LucidTextView(Context context) {
        super(context);
        initTypeFace();
    }

    public LucidTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeFace();
    }

    public LucidTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeFace();
    }

    private void initTypeFace() {
        if (useCustomTypeFace()) {
            TypeFaceUtils.applyTypeface(getContext(), this);
        }
    }

    private boolean useCustomTypeFace() {
        // isInEditMode is checked first, so design-time previews never consult the player config.
        return !isInEditMode() && LucidPlayerConfig.useCustomTypeFace();
    }

}
