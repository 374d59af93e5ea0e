/*
 * Pages a ViewPager through images given by URL, one zoomable PhotoView per page. instantiateItem
 * builds the view, adds it to the container and returns it as the page key. Because the key is the
 * view itself, isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.synolor.townhealth.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<String> imgURLs;

    public MyImagePagerAdapter(Context context, List<String> imgURLs) {
        this.context = context;
        this.imgURLs = imgURLs;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return imgURLs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    /**
     * Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
     * notifyDataSetChanged. Changes to imgURLs then show even at pages already on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        String url  = imgURLs.get(position);

        PhotoView photoView = new PhotoView(context);

        // Decoded in RGB_565 and kept out of Picasso's memory cache both on read and on store.
        Picasso.get()
                .load(url)
                .config(Bitmap.Config.RGB_565)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(photoView);

        // The view must be added to the container before it is returned as the key.
        container.addView(photoView);

        return photoView;
    }


}
