/*
 * Loads a bitmap from a file in the app's files directory on a background thread and shows it in
 * an ImageView. The progress view is shown before the work starts and hidden after. The image is
 * decoded at the requested size, cached under its file name and set on the view once done. A
 * decoding error yields null, which is still set on the view, and the progress view is hidden
 * either way.
 */
package com.ixlerex.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ixlerex.RegisApplication;
import com.ixlerex.util.BitmapCache;
import com.ixlerex.util.BitmapUtils;

public class GetImageFromFileTask extends AsyncTask<String, Void, Bitmap>
{
    private float imageSize;
    private ImageView imageView;
    private View progressBar;

    public GetImageFromFileTask(ImageView imageView, View progressBar, float size)
    {
        this.progressBar = progressBar;
        this.imageView = imageView;
        this.imageSize = size;
    }

    @Override
    protected void onPreExecute()
    {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(String... imagePath)
    {
        Bitmap b = null;
        try
        {
            // Only the first argument is used; it is a name relative to the files directory.
            b = BitmapUtils.decodeImageFile(RegisApplication.getInstance().getFilesDir() +"/"+imagePath[0], imageSize);
            // The cache key is the bare name passed in, not the full path, so lookups must use the
            // same name.
            BitmapCache.getInstance().addBitmapToMemCache(imagePath[0], b);
        }
        catch (Exception e)
        {}

        return b;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        // The image view may be null and is checked, but the progress view is used without a
        // check, so it must be non-null.
        if(imageView!=null)
        {
            imageView.setImageBitmap(result);
        }
        progressBar.setVisibility(View.GONE);
    }

}
