/*
 * Bridges WebView JavaScript to native code. A page calls openImage with the tapped image URL and
 * the URLs of all images, and the bridge logs them and opens GalleryActivity with both as extras.
 */
package com.synolor.townhealth.Custom;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.synolor.townhealth.Activity.GalleryActivity;

public class MyJSInterface {
    private Context context;

    public MyJSInterface(Context context) {
        this .context = context;
    }

    //webview js interface
    @JavascriptInterface
    public void openImage(String img, String[] imgs){
        Log.i("ORM", "openImage: img => "+img);
        // imgs must not be null, because this loop reads its length.
        for (int i = 0; i <imgs.length; i++) {
            Log.i("ORM", "openImage: imgs => "+imgs[i]);
        }
        Intent intent = new Intent();
        intent.putExtra("current_img", img);
        intent.putExtra("imgURLs", imgs);
        intent.setClass(context, GalleryActivity.class);
        context.startActivity(intent);
    }
}
