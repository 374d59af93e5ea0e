package com.synolor.townhealth.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatting helpers shared by the screens: prices, screen width, hints and HTML content.
 */
public class Utils {

    private static final Pattern NCR = Pattern.compile("&#(?:[xX]([0-9a-fA-F]+)|([0-9]+));");

    /** Money with two decimals, e.g. 12.5 gives "12.50". */
    public static String getPrice(double price) {
        return String.format(Locale.US, "%.2f", price);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The hint text at the given size in dp. */
    public static SpannableString setHintSize(String hint, int size) {
        SpannableString span = new SpannableString(hint);
        span.setSpan(new AbsoluteSizeSpan(size, true), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * A whole HTML page for a WebView: text at the given size in px, images no wider than the
     * view, and images of class imgHalf at half width.
     */
    public static String formatHTML(String html, int size) {
        return "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{font-size:" + size + "px;word-wrap:break-word;margin:0;}"
                + "img{max-width:100%;height:auto;}img.imgHalf{width:50%;}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
    }

    /**
     * HTML as a Spanned whose images are loaded and scaled to the given width (0 keeps their own
     * size). Images load synchronously, so this is meant to run off the main thread; an image that
     * cannot be loaded is left out.
     */
    public static Spanned showHTMLContent(String html, final int width) {
        return Html.fromHtml(html == null ? "" : html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                try {
                    Bitmap bitmap = Picasso.get().load(source).get();
                    Drawable drawable = new BitmapDrawable(Resources.getSystem(), bitmap);
                    int w = width > 0 ? width : bitmap.getWidth();
                    int h = width > 0 ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight();
                    drawable.setBounds(0, 0, w, h);
                    return drawable;
                } catch (Exception e) {
                    Log.e("ORM", "showHTMLContent image " + source + " : " + e);
                    return null;
                }
            }
        }, null);
    }

    /**
     * Decodes numeric character references, decimal (&amp;#20013;) and hexadecimal
     * (&amp;#x4E2D;), as the shop emits them. type 'a' stands for all references.
     */
    public static String NCRdecode(String str, char type) {
        Matcher m = NCR.matcher(str);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int code = m.group(1) != null ? Integer.parseInt(m.group(1), 16) : Integer.parseInt(m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(out);
        return out.toString();
    }
}
