/*
 * Checks DownloadImageTask loading a URL into an ImageView. A PNG from the stub server sets a
 * 32-pixel-wide bitmap and turns the background transparent, while a URL that yields no image
 * leaves a BitmapDrawable with a null bitmap. The second test loads a local file copy of the image
 * and scans /proc/self/fd, the Linux list of this process's open descriptors, to show the file's
 * stream was closed.
 */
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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** DownloadImageTask: an image of the stub server into an ImageView; a URL with no image clears it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {

    @Test
    public void anImageUrlFillsTheImageViewAndOneWithoutAnImageClearsIt() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // The background starts red, so the transparent colour asserted later shows the task
        // changed it.
        view.setBackgroundColor(Color.RED);
        new DownloadImageTask(view).execute(Utilities.getDomain() + "/images/buoy.png");
        Await.until("the image", () -> view.getDrawable() != null);
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());

        new DownloadImageTask(view).execute(Utilities.getDomain() + "/images/buoy.jpg");
        // The wait is on a null bitmap because the view still holds the first bitmap until the
        // second task finishes.
        Await.until("the cleared image", () -> ((BitmapDrawable) view.getDrawable()).getBitmap() == null);
    }

    @Test
    public void aDownloadLeavesNoStreamOpen() throws Exception {
        Path png = Files.createTempFile("buoy", ".png");
        try (InputStream in = new URL(Utilities.getDomain() + "/images/buoy.png").openStream()) {
            Files.copy(in, png, StandardCopyOption.REPLACE_EXISTING);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new DownloadImageTask(view).execute(png.toUri().toString());
        Await.until("the image", () -> view.getDrawable() != null);
        List<File> open = new ArrayList<>();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Canonical paths are compared because the fd entries are symbolic links to the files
            // held open.
            if (fd.getCanonicalFile().equals(png.toFile().getCanonicalFile())) open.add(fd);
        }
        // The file is deleted before asserting, so it is removed even when an open descriptor is
        // found.
        Files.delete(png);
        assertEquals(List.of(), open);
    }
}
