/*
 * Checks that ImageManager puts a file's image into an ImageView under Robolectric. Each test
 * writes a small PNG to the activity's cache folder and hands it to the manager with one or more
 * views. It then pumps the main looper until every view holds a BitmapDrawable and inspects the
 * pixels or sizes. The loads finish asynchronously, so nothing can be read from a view right after
 * the call. The second test loads the same file into two 4x4 views, one center-cropped and one
 * plain, to show the crop applies only to its own view.
 */
package com.peltenix.eframework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltenix.eframework.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ImageManagerTest {

    /** An 8x6 blue PNG in the activity's cache folder. */
    private static File writePng(Activity activity) throws Exception {
        // The size is not square on purpose, so the two modes give different results in a 4x4
        // view: fitting gives 4x3 and cropping gives 4x4.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded pixel stays exactly Color.BLUE for the check below,
            // and the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * All views share one 10-second deadline and are waited on in turn. On timeout the method
     * returns quietly, and the test's cast or assertion then fails.
     */
    private static void awaitBitmaps(ImageView... views) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (ImageView view : views) {
            while (!(view.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
                // Finished loads are delivered through the main looper, which the test thread has
                // to run itself.
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep lets background decoding make progress between idles.
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void showFileLoadsTheImageIntoTheView() throws Exception {
        // setup() takes the activity through create, start and resume, so the views attached below
        // sit in a resumed activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = writePng(activity);
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        ImageManager.getInstance().showFile(file, view);
        awaitBitmaps(view);
        Drawable drawable = view.getDrawable();
        assertNotNull(drawable);
        // A blue corner pixel shows that the written file was the thing decoded into the view, not
        // just some drawable.
        assertEquals(Color.BLUE, ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0));
    }

    @Test
    public void centerCropShowsAStillImageAndLeavesLaterLoadsAlone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = writePng(activity);
        FrameLayout frame = new FrameLayout(activity);
        ImageView cropped = new ImageView(activity);
        ImageView plain = new ImageView(activity);
        // Fixed 4x4 layout sizes give both views the target size that the crop and the fit are
        // measured against.
        frame.addView(cropped, new FrameLayout.LayoutParams(4, 4));
        frame.addView(plain, new FrameLayout.LayoutParams(4, 4));
        activity.setContentView(frame);
        ImageManager.getInstance().showCenterCrop(file.getPath(), cropped);
        // This uses the same file right after the crop request. If the crop setting carried over
        // to later loads, this bitmap would come out 4x4 instead of 4x3.
        ImageManager.getInstance().showFile(file, plain);
        awaitBitmaps(cropped, plain);
        Bitmap crop = ((BitmapDrawable) cropped.getDrawable()).getBitmap();
        // For 8x6 cropped into 4x4, the image is scaled by 4/6 to about 5.33x4 and the middle 4
        // columns are kept, which gives 4x4.
        assertEquals(4, crop.getWidth());
        assertEquals(4, crop.getHeight());
        // The plain load keeps the view's fit-center: 8x6 fits 4x4 as 4x3, not cropped.
        Bitmap fit = ((BitmapDrawable) plain.getDrawable()).getBitmap();
        assertEquals(4, fit.getWidth());
        assertEquals(3, fit.getHeight());
    }
}
