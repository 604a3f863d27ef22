package app.persian;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class AnimationHelper {

    /**
     * Passes a null view, so it builds an animation but starts nothing.
     */
    public static void fadeInDefault() {
        fadeInDuration(null, 400);
    }

    public static void fadeInView(View v) {
        fadeInDuration(v, 400);
    }

    public static void fadeInDuration(View v, long durationMs) {
        animateAlpha(v, durationMs, 0, 1);
    }

    /**
     * fromAlpha and toAlpha are the start and end alpha, and durationMs is the duration in milliseconds. With a null view
     * nothing is started.
     */
    public static void animateAlpha(View v, long durationMs, float fromAlpha, float toAlpha) {
        Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(durationMs);
        if (v != null) {
            v.startAnimation(anim);
        }
    }
}
