/*
 * Background task that decodes the image at a Uri with a 512 bound via BitmapUtils. It writes the
 * result as a 90-quality JPEG temp file named "profile…jpeg" in the app's files directory and
 * records that file's name in path. It then returns the bitmap after the orientation check. A null
 * Uri or any exception gives null.
 */
package com.ixlerex.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixlerex.RegisApplication;

import java.io.File;
import java.io.FileOutputStream;

public class SaveImageFromUri extends AsyncTask<Uri, Void, Bitmap> {

    public static final String PROFILE_IMAGE_PREFIX = "profile";
    protected String path;

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        Uri uri = uris[0];
        if (uri == null) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeImageUri(uri, 512.0F);
            File mPropertyImageDirectory = RegisApplication.getInstance().getFilesDir();
            File outputFile = File.createTempFile(PROFILE_IMAGE_PREFIX, ".jpeg", mPropertyImageDirectory);
            FileOutputStream out = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Only the file name is kept, not the full path; it is also what the orientation check
            // receives.
            path = outputFile.getName();
            return BitmapUtils.checkForOrientationImage(bitmap, path);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
