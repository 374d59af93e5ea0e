/*
 * Adds nothing to ImageView; both constructors hand their arguments to the superclass, for
 * building in code or from XML.
 */
package com.synolor.townhealth.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView of the report images.
 */
public class RecyclerImageView extends ImageView {

    public RecyclerImageView(Context context) {
        super(context);
    }

    public RecyclerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
