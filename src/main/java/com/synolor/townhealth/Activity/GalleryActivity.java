/*
 * Opens a full-screen pager over image URLs passed in the launching intent and starts on the image
 * named by "current_img". The extras must contain both "current_img" and an "imgURLs" array. The
 * URLs go to MyImagePagerAdapter in the order given. A text counter shows the current page as a
 * one-based index over the total, and a page-change listener keeps it in step while the user
 * swipes.
 */
package com.synolor.townhealth.Activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.synolor.townhealth.Adapter.MyImagePagerAdapter;
import com.synolor.townhealth.Custom.MyImageViewPager;
import com.synolor.townhealth.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    private MyImageViewPager imgViewPager;
    private TextView imgNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        imgViewPager = (MyImageViewPager) findViewById(R.id.myImageViewPager);
        imgNum = (TextView) findViewById(R.id.img_num);

        Bundle bundle = getIntent().getExtras();
        String current_img = bundle.getString("current_img");
        String[] imgURLs = bundle.getStringArray("imgURLs");

        // pos ends as the index of the last URL equal to current_img. With no match it stays 0, so
        // the pager opens on the first image.
        int pos = 0;
        List<String> urls = new ArrayList<>();
        int i;
        for (i = 0; i < imgURLs.length; i++) {
            urls.add(imgURLs[i]);
            Log.i("ORM", "onCreateView: url =>" + imgURLs[i]);
            if (imgURLs[i].equals(current_img)) pos = i;
        }
        // The counter is one-based: the third of five images shows "3/5".
        imgNum.setText((pos + 1) + "/" + (imgURLs.length));

        MyImagePagerAdapter adapter = new MyImagePagerAdapter(this, urls);
        imgViewPager.setAdapter(adapter);
        // The listener is only added after this call, so the opening page's counter comes from the
        // text set above rather than from onPageSelected.
        imgViewPager.setCurrentItem(pos);
        imgViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                imgNum.setText((position + 1) + "/" + (imgURLs.length));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // System.gc only asks the runtime to collect garbage; it does not force a collection.
        System.gc();
    }
}
