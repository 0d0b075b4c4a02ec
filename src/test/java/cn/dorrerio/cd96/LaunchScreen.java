/*
 * start launches through MainActivityTest.launch and hands the activity to save, which lays out
 * and draws the decor view at a fixed 480 by 800 pixels into a bitmap and writes it out; native
 * graphics mode makes the drawing produce real pixels.
 */
package cn.dorrerio.cd96;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app through its launcher intent and saves a PNG of the
 * screen it shows (mvn test -Dtest=LaunchScreen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {
    @Test
    public void start() throws Exception {
        Activity activity = MainActivityTest.launch().get();
        // A -Dscreen=path option chooses the file; the path is made absolute so the printed
        // location is unambiguous.
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        save(activity, png);
        System.out.println("Screen saved: " + png);
    }

    static void save(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The view is measured and laid out explicitly at exactly 480 by 800 so it has a size to
        // draw at, matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Parent folders such as target are created first; the quality of 100 has no effect for
        // lossless PNG.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
