package com.synolor.townhealth.Custom;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * When a page has loaded, makes each of its images open the gallery on a tap, through the
 * "imagelistener" bridge (MyJSInterface.openImage) with the image and all images of the page.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl("javascript:(function(){"
                + "var imgs=document.getElementsByTagName('img');var urls=[];"
                + "for(var i=0;i<imgs.length;i++){urls.push(imgs[i].src);}"
                + "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){"
                + "window.imagelistener.openImage(this.src,urls);};}})()");
    }
}
