/*
 * Loads a TrueType font from the app's assets through the held Context and returns it, or
 * Typeface.DEFAULT when creation throws. The path becomes fonts/IRANSansMobile.ttf once the
 * Assets/ prefix is stripped.
 */
package app.persian;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {

    private Context context;

    public FontLoader(Context context) {
        this.context = context;
    }

    public Typeface loadFont() {
        Typeface resultFont = Typeface.DEFAULT;
        String fontPath = "Assets/fonts/IRANSansMobile.ttf".replace("Assets/", "");
        try {
            resultFont = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultFont;
    }

}
