package com.ixlerex.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/*
Scales the drawable uniformly so that it covers the whole view, keeping its
aspect ratio. When the scaled image is wider than the view, it is shifted so
that it stays horizontally centered.
*/

public class SplashScreenView
    extends ImageView
    {

    public SplashScreenView(Context context)
        {
        super(context);
        // The MATRIX scale type is needed so that the matrix set in onMeasure is applied instead
        // of a built-in scaling.
        setScaleType(ScaleType.MATRIX);
        }

    public SplashScreenView(Context context,
                            AttributeSet attrs)
        {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        }

    public SplashScreenView(Context context,
                            AttributeSet attrs,
                            int defStyle)
        {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
        }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec)
        {
        // The matrix is recomputed on every measure pass, so the scale follows any change in the
        // offered size; the drawable must be set before the first measure or getDrawable() is null
        // here.
        Matrix matrix = getImageMatrix();
        int widthMeasureSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int width = getDrawable().getIntrinsicWidth();
        int height = getDrawable().getIntrinsicHeight();

        // scaling required
        float scaleW = (float) widthMeasureSpecSize / width;
        float scaleH = (float) heightMeasureSpecSize / height;
        // The larger factor makes the image cover both sides. Example: a 400x800 view and a
        // 200x200 drawable give 2.0 and 4.0, so 4.0 is used and the image is 800x800.
        float originScale = Math.max(scaleW, scaleH);
        matrix.setScale(originScale, originScale);

        // gone out past the horizontal bounds
        float finalScale = originScale * width;
        // Only horizontal overflow is centered; vertical overflow keeps the top edge and is
        // cropped at the bottom.
        if (finalScale > widthMeasureSpecSize)
            {
            // A negative half of the overflow shifts left. In the example (400 - 800) * 0.5 =
            // -200, and adding 0.5 before the int cast gives -199.
            float delta_scale = ((float) widthMeasureSpecSize - (float) finalScale) * 0.5f;
            matrix.postTranslate(
                (int) (delta_scale + (0.5f)), 0);
            }

        setImageMatrix(matrix);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
