/*
 * Text span that applies one of three Roboto weights, chosen once in the constructor from a Font,
 * to both measurement and drawing.
 */
package dk.beldelin.app.misc;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import dk.beldelin.app.helpers.Helper;

public class TypefaceSpan extends MetricAffectingSpan {

    public Typeface typeFace;

    public TypefaceSpan(Context context, Font font) {
        super();

        // Every Font constant has a case, so typeFace is set for any non-null font; a null font
        // makes the switch throw NullPointerException.
        switch (font) {
            case Light:
                typeFace = Helper.getRobotoLight(context);
                break;
            case Regular:
                typeFace = Helper.getRobotoRegular(context);
                break;

            case Medium:
                typeFace = Helper.getRobotoMedium(context);
                break;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Only the typeface and subpixel flag change; size and colour stay as the paint has them.
        tp.setTypeface(typeFace);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeFace);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
