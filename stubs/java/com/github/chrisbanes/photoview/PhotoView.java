/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry here serves.
 * It is a plain ImageView: the app only constructs it and loads an image into it; pinch zoom is
 * not reproduced.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
