package com.synolor.townhealth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (README: mvn -q test -Dtest=Launch): the server stand-in, then MainActivity as
 * Android would, and once the home page has loaded saves a picture of the window and prints where.
 * Left out of the ordinary test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        start();
        waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.homepage_Topad)).getDrawable() != null);
        settle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("townhealth.basedir", "."), "target/townhealth.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home page shown; picture of the window: " + file);
    }
}
