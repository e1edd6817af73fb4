package com.alvivik.beatlib.utils;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.alvivik.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** L11: an image of the stub server into an ImageView; a URL with no image clears it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {

    @Test
    public void anImageUrlFillsTheImageViewAndOneWithoutAnImageClearsIt() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.RED);
        new DownloadImageTask(view).execute(Utilities.getDomain() + "/images/buoy.png");
        Await.until("the image", () -> view.getDrawable() != null);
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());

        new DownloadImageTask(view).execute(Utilities.getDomain() + "/images/buoy.jpg");
        Await.until("the cleared image", () -> ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
    }
}
