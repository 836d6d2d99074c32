/*
 * Downloads an image on an AsyncTask background thread, decodes it to a Bitmap and saves it as a
 * PNG in the shared public Pictures directory. The URL is the first execute argument. Any I/O
 * failure, undecodable body or failed connection cast is logged and reported to the owning
 * BOOMMRAIDView as a "storepicture" error event. No result is returned.
 */
package com.valrebex.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.valrebex.framework.common.Logger;
import com.valrebex.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class ImageDownloadingTask extends AsyncTask<String, String, Void> {

    private final Context mContext;
    private final BOOMMRAIDView mBoommraidView;

    public ImageDownloadingTask(Context context, BOOMMRAIDView boommraidView) {
        this.mContext = context;
        this.mBoommraidView = boommraidView;
    }

    @Override
    protected Void doInBackground(String... param) {
        try {
            URL imageUrl = new URL(param[0]);
            HttpURLConnection conn = null;
            // Any URL whose text starts with "http", including https ones, takes this branch, so
            // only other schemes reach the HttpsURLConnection cast.
            if (imageUrl.toString().startsWith("http")) {
                conn = (HttpURLConnection) imageUrl.openConnection();
            } else {
                conn = (HttpsURLConnection) imageUrl.openConnection();
            }
            conn.connect();
            Bitmap imageToShow;
            try (InputStream in = conn.getInputStream()) {
                imageToShow = BitmapFactory.decodeStream(in);
            }
            // decodeStream returns null for content it cannot decode, and this null is turned into
            // an IOException so it follows the same error path as a network failure.
            if (imageToShow == null) {
                throw new IOException("not an image: " + param[0]);
            }
            saveToInternalStorage(imageToShow);
        } catch (IOException | ClassCastException ex) {
            Logger.e("ImageDownloadingTask", ex.getMessage() + ex);
            Util.fireErrorEvent(mBoommraidView,ex.getMessage(),"storepicture");
        }
        return null;
    } // end doInBackground()

    private void saveToInternalStorage(Bitmap bitmapImage) throws IOException {
        // The name is the package name plus the Date text, which has one-second resolution, so two
        // saves within the same second reuse a name and the second overwrites the first.
        String storeImage = mContext.getPackageName() + new Date().toString() + ".png";
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        File imageSaveDir = new File(path);
        imageSaveDir.mkdirs();
        File image = new File(imageSaveDir, storeImage);
        FileOutputStream fos = new FileOutputStream(image);
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
    }

}
