/*
 * Downloads an image off the main thread and shows it in the ImageView passed to the constructor.
 * doInBackground opens the URL and decodes the bytes into a Bitmap, then onPostExecute runs on the
 * UI thread and sets that Bitmap on the view.
 */
package com.alvivik.beatlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    ImageView bmImage;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        Bitmap bitmap = null;
        // Only the first URL is read. Any failure in opening or decoding leaves bitmap null, so
        // the view is cleared to no image with a transparent background.
        try (InputStream in = new URL(urldisplay).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {

        }
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        bmImage.setBackgroundResource(android.R.color.transparent);
        bmImage.setImageBitmap(result);
    }
}
