/*
 * Text span that renders its characters in the icon font, affecting both measuring and drawing so
 * layout widths match what is painted.
 */
package dk.beldelin.app.misc;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import dk.beldelin.app.helpers.Helper;

public class IconSpan extends MetricAffectingSpan {

    public Context mContext;

    public IconSpan(Context context){
        mContext = context;

    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // The typeface is created from assets on first use and cached in the shared static Helper
        // field; later spans reuse it.
        if (Helper.FontAwesome == null) {
            Helper.FontAwesome = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        tp.setTypeface(Helper.FontAwesome);
        // The subpixel flag is OR-ed in, keeping the paint's existing flags.
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        if (Helper.FontAwesome == null) {
            Helper.FontAwesome = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        p.setTypeface(Helper.FontAwesome);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
