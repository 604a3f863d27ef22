/*
 * Span that makes text use one given Typeface at a size given in dip. Drawing and measuring both
 * pass through applyFont, so layout widths and drawn glyphs agree on typeface and pixel size.
 */
package app.persian;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class FontSpan extends TypefaceSpan {

    private final int size;
    private final Typeface typeface;

    public FontSpan(String family, Typeface type, final int size) {
        super(family);
        typeface = type;
        this.size = size;
    }

    private static void applyFont(Paint paint, Typeface font, final int size) {
        try {
            final Typeface old = paint.getTypeface();
            final int oldStyle = old == null ? 0 : old.getStyle();
            // fake holds the style bits the paint's previous typeface had but the new font lacks.
            // A BOLD_ITALIC old typeface over a plain font yields both bits, which the next steps
            // simulate with fake bold and a -0.25 skew.
            final int fake = oldStyle & ~font.getStyle();
            final float sizePixels = dipToPixels(size);

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(-0.25f);
            }

            paint.setTextSize(sizePixels);
            paint.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float dipToPixels(float dipValue) {
        // Uses the system display metrics rather than a Context's, so 14 dip at density 2.0 gives
        // 28 px.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyFont(drawState, typeface, size);
    }

    @Override
    public void updateMeasureState(TextPaint measureState) {
        applyFont(measureState, typeface, size);
    }
}
