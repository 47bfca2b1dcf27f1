/*
 * Picasso transformation that center-crops a bitmap to a square and paints it as a circle inside a
 * thin ring of borderColor. transform builds a new bitmap and recycles the intermediate square
 * and, when it is a separate bitmap, the source, so callers must use only the returned bitmap.
 */
package dk.beldelin.app.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation implementation for cropping images to circular
 */
public class CircleTransform implements Transformation {

    public int borderColor;

    public CircleTransform(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Transform the source bitmap into a desired target bitmap.
     *
     * @param source
     * @return transformed bitmap
     */
    @Override
    public Bitmap transform(Bitmap source) {
        // The square's side is the shorter edge, and x and y centre it: a 200x100 source gives
        // size 100, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Border
        Paint strokePaint = new Paint();
        strokePaint.setColor(borderColor);
        strokePaint.setAntiAlias(true);
        // A full-size disc in the border colour is drawn first; the image disc, one pixel smaller
        // in radius, is drawn over it and leaves a 1px ring.
        float r = size/2f;
        canvas.drawCircle(r,r,r,strokePaint);

        float r2 = r - 1;
        canvas.drawCircle(r, r, r2, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    /**
     * @return string by which uniquely identify this transformation
     */
    @Override
    public String key() {
        return "circle";
    }
}
