/*
 * A crop view that scales the bitmaps it is given so that the longer side equals the screen's
 * larger dimension, keeping the aspect ratio. setImageResource reads the resource's size first,
 * then decodes it and hands the bitmap to setImageBitmap, which does the scaling. Scaling happens
 * only when the view's context is an Activity, since the screen size is read from that Activity's
 * window manager; otherwise the bitmap is passed on unchanged. calculateInSampleSize is a static
 * helper for power-of-two downsampling.
 */
package io.produtor.passeioprodutor.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;

import com.edmodo.cropper.CropImageView;

public class CustomCropImageView extends CropImageView
{
    static final int DISPLAY_HEIGHT = 200;
    static final int DISPLAY_WIDTH = 200;

    public CustomCropImageView(Context context) {
        super(context);
    }

    public CustomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        if (resId != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the width and height are read into options; no pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);

            options.inSampleSize = calculateInSampleSize(options, DISPLAY_WIDTH, DISPLAY_HEIGHT);

            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        int width;
        int height;
        Display display;

        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            display = activity.getWindowManager().getDefaultDisplay();

            // Display.getSize exists from API 13; older versions read the same sizes from
            // DisplayMetrics.
            if (Build.VERSION.SDK_INT >= 13) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }

            // Scale the image so its longer side matches the larger screen dimension
            int max_dim = Math.max(width, height);

            int imgW = bitmap.getWidth();
            int imgH = bitmap.getHeight();

            // Example: a 1080x1920 screen gives max_dim 1920, and an 800x600 image becomes
            // 1920x1440 (600*1920/800). Integer division truncates, and square images take the
            // else branch.
            if (imgW > imgH)
            {
                imgH = (imgH * max_dim) / imgW;
                imgW = max_dim;
            }
            else
            {
                imgW = (imgW * max_dim) / imgH;
                imgH = max_dim;
            }

            Bitmap bitmap_tmp = Bitmap.createScaledBitmap(bitmap, imgW, imgH, false);
            // The caller's bitmap is recycled here and must not be used after this call, unless it
            // already had the size: then it is the one shown.
            if (bitmap_tmp != bitmap)
                bitmap.recycle();

            super.setImageBitmap(bitmap_tmp);
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while both halved sides stay above the target. Example: 1000x800 with a
            // 200x200 target has halves 500 and 400; size 2 gives 250 and 200, and 200 is not
            // above 200, so 2 is returned.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
