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

    public static void fadeInDuration(View v, long l) {
        animateAlpha(v, l, 0, 1);
    }

    /**
     * f and t are the start and end alpha, and l is the duration in milliseconds. With a null view
     * nothing is started.
     */
    public static void animateAlpha(View v, long l, float f, float t) {
        Animation anim = new AlphaAnimation(f, t);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(l);
        if (v != null) {
            v.startAnimation(anim);
        }
    }
}
