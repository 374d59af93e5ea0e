/*
 * Builds a black PhotoView in code and has Picasso load into it the url passed to newInstance. The
 * url travels in the arguments bundle, which is kept when the fragment is recreated.
 */
package com.synolor.townhealth.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

/**
 * One report image full screen, zoomable.
 */
public class PhotoViewFragment extends Fragment {

    /**
     * Create it through this method rather than the constructor; onCreateView reads the url from
     * the arguments and getArguments() is null without them.
     */
    public static PhotoViewFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        PhotoView photoView = new PhotoView(getActivity());
        photoView.setBackgroundColor(Color.BLACK);
        // Keeps taps from reaching the screen underneath, which stays in place below this one.
        photoView.setClickable(true);
        Picasso.get().load(getArguments().getString("url")).into(photoView);
        return photoView;
    }
}
