package dk.beldelin.app.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class PicassoBlurTransformation implements Transformation {

    public RenderScript rs;
    public int mRadius;

    public PicassoBlurTransformation(Context context, int radius) {
        mRadius = radius;
        rs = RenderScript.create(context);
    }
    /**
     * Transform the source bitmap into a desired target bitmap.
     *
     * @param source
     * @return transformed bitmap
     */
    @Override
    public Bitmap transform(Bitmap source) {
        // The RenderScript intrinsic blur needs API 17, so older devices get the image unblurred.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return source;
        }

        // Create another bitmap that will hold the results of the filter.
        Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // Output takes the input's type, so size and element format match for the copy back.
        Allocation output = Allocation.createTyped(rs, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii only above 0 and up to 25; other values throw.
        scriptIntrinsicBlur.setRadius(mRadius);
        scriptIntrinsicBlur.setInput(input);

        // Run processing pass and copy the results back to the source bitmap.
        scriptIntrinsicBlur.forEach(output);
        // The blur overwrites the source pixels in place, so the same bitmap is returned and
        // nothing needs recycling.
        output.copyTo(source);
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();
        return source;
    }

    /**
     * @return string by which uniquely identify this transformation
     */
    @Override
    public String key() {
        return "blur" + mRadius;
    }

}
