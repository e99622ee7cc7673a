/*
 * Decodes images from content URIs or file paths into bitmaps downsampled toward a requested side
 * length, and rotates images read from files upright using their EXIF orientation tag. Each decode
 * runs twice: a bounds-only pass fills outWidth and outHeight, calculateBitmapResizeFactor turns
 * the longer side into an inSampleSize, and a second pass decodes the pixels.
 * loadProfileImageFromCacheOrTask first tries BitmapCache and otherwise starts a
 * GetImageFromFileTask.
 */
package com.ixlerex.util;

import static com.ixlerex.util.LogUtils.LOGD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.ixlerex.RegisApplication;
import com.ixlerex.task.GetImageFromFileTask;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapUtils
    {
    /**
     * Public values for requestedSize, which is compared against the image's longer side.
     */
    public static final float IMAGE_SIZE_FULL = 512f;
    public static final float IMAGE_SIZE_THUMBNAIL = 140f;

    /**
     * Rotation angles in degrees for Matrix.postRotate, separate from ExifInterface's orientation
     * tag codes.
     */
    private final static int ORIENTATION_ROTATE_90 = 90;
    private final static int ORIENTATION_ROTATE_180 = 180;
    private final static int ORIENTATION_ROTATE_270 = 270;

    public static Bitmap decodeImageUri(Uri imageUri,
                                        float requestedSize)
        throws FileNotFoundException
        {
        Bitmap scaledImage = null;

        // create bitmap from a scaled version of the source image
        BitmapFactory.Options ops = new BitmapFactory.Options();

        // first decode and get the width and height of the bitmap
        ops.inJustDecodeBounds = true;
        // The bounds pass reads from this stream, so a second stream is opened below to decode
        // from the start; if the URI can't be opened, FileNotFoundException reaches the caller.
        InputStream imageStream = RegisApplication.getInstance()
            .getContentResolver()
            .openInputStream(imageUri);
        // With inJustDecodeBounds set, no bitmap is returned; only ops.outWidth and ops.outHeight
        // are filled.
        BitmapFactory.decodeStream(imageStream, null, ops);

        // calculate the scaling factor for the bitmap
        ops.inSampleSize = calculateBitmapResizeFactor(ops, requestedSize);

        // now decode with the scaling factor
        ops.inJustDecodeBounds = false;
        imageStream = RegisApplication.getInstance()
            .getContentResolver()
            .openInputStream(imageUri);
        scaledImage = BitmapFactory.decodeStream(imageStream, null, ops);

        return scaledImage;
        }

    public static Bitmap decodeImageFile(String imagePath,
                                         float requestedSize)
        {
        Bitmap scaledImage = null;

        // create bitmap from a scaled version of the source image
        BitmapFactory.Options ops = new BitmapFactory.Options();

        // first decode and get the width and height of the bitmap
        ops.inJustDecodeBounds = true;
        // This returns null in bounds mode, and the value is overwritten by the real decode below.
        scaledImage = BitmapFactory.decodeFile(imagePath, ops);

        // calculate the scaling factor for the bitmap
        ops.inSampleSize = calculateBitmapResizeFactor(ops, requestedSize);

        // now decode with the scaling factor
        ops.inJustDecodeBounds = false;
        scaledImage = BitmapFactory.decodeFile(imagePath, ops);
        // decodeFile returns null for a file it can't decode; rotation is then skipped and null is
        // returned.
        if (scaledImage != null)
            {
            scaledImage = checkForOrientationImage(scaledImage, imagePath);
            }

        return scaledImage;
        }

    public static int calculateBitmapResizeFactor(BitmapFactory.Options ops,
                                                  float maxSideLength)
        {
        int factor = 1;
        // The longer side decides the factor, and a square image uses its width: a 3000x2000 image
        // with 512 gives (int)(3000/512) = 5, which BitmapFactory rounds down to a power of two,
        // 4, giving 750x500.
        if (ops.outHeight > ops.outWidth)
            {
            // The factor is truncated, so an image shorter than maxSideLength gives 0, which
            // BitmapFactory treats as 1.
            factor = (int) (ops.outHeight / maxSideLength);
            }
        else
            {
            factor = (int) (ops.outWidth / maxSideLength);
            }

        LOGD("PROFILE__EDIT", String.valueOf(factor));
        return factor;
        }

    public static Bitmap checkForOrientationImage(Bitmap bmProfilePic,
                                                  String imagePath)
        {
        try
            {
            // Reading EXIF from the path can throw when the file can't be read; the catch below
            // then returns the bitmap unchanged.
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

            // A missing tag yields the NORMAL default, not UNDEFINED, so that case goes through
            // the else branch with an identity matrix.
            if (orientation == ExifInterface.ORIENTATION_UNDEFINED)
                {
                // NO change to be done
                return bmProfilePic;
                }
            else
                {
                Matrix matrix = new Matrix();

                // Only the three rotation codes change the matrix; any other value leaves it at
                // identity.
                switch (orientation)
                    {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            {
                            matrix.postRotate(ORIENTATION_ROTATE_90);
                            break;
                            }

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            {
                            matrix.postRotate(ORIENTATION_ROTATE_180);
                            break;
                            }

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            {
                            matrix.postRotate(ORIENTATION_ROTATE_270);
                            break;
                            }
                    }

                // Rotate the original bitmap on the basis of orientation
                return Bitmap.createBitmap(bmProfilePic, 0, 0,
                    bmProfilePic.getWidth(), bmProfilePic.getHeight(), matrix, true);
                }
            }
        catch (Exception e)
            {

            }

        // Reached only after an exception, returning the input bitmap unrotated.
        return bmProfilePic;
        }
    
    public static void loadProfileImageFromCacheOrTask(String profileImageUrl, ImageView imageView, View progressBar, float requestedSize) {
      // A null URL does nothing; the same string serves as the cache key and as the path handed to
      // the task, so the progress bar is touched only on a cache miss.
      if (profileImageUrl != null) {
      // Load profile bitmap from cache if available
      Bitmap profileBmp = BitmapCache.getInstance().getBitmapFromMemCache(profileImageUrl);
       if (profileBmp != null) {
         imageView.setImageBitmap(profileBmp);
       }else{
        // try to retrieve the profile pic using file path
        (new GetImageFromFileTask(imageView, progressBar,requestedSize)).execute(profileImageUrl);
      }
      }
    }
    }
