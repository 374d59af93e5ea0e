/*
 * Adds no behaviour to ViewPager; its constructors pass straight to the superclass, one for code
 * and one for XML inflation.
 */
package com.synolor.townhealth.Custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the image gallery.
 */
public class MyImageViewPager extends ViewPager {

    public MyImageViewPager(Context context) {
        super(context);
    }

    public MyImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
