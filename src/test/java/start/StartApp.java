/*
 * Walks the chain of screens the app opens by itself. For the current intent it builds the
 * activity and runs the main looper in 100 ms steps, with short real sleeps so that replies from
 * other threads can arrive, stopping early once the activity finishes. It then draws the decor
 * view into a 720 by 1280 PNG and takes the next intent that activity started. The chain ends when
 * no activity was started or after five screens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part of starting the app, as Android does, against the server at
 * ApiUrls.server (the backend stand-in). It installs the app with its runtime permissions granted,
 * runs the Application and the manifest's providers, starts the launcher activity, and follows each
 * screen the app opens by itself, letting its timers run, saving each screen as a PNG under
 * target/screens. No user acts: it stops at the first screen that waits for one.
 *
 *     mvn test -Dtest=start.StartApp -Dmrkaar.server=http://localhost:8085
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the screens' permission checks pass without a
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registers Firebase's init provider under the app's authority, as Android would at
        // process start, before the first screen can reach Firebase.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "ir.baserv.mrkaar.firebaseinitprovider");

        // The intent for the MAIN/LAUNCHER activity; null if there is none, which skips the loop.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Five screens at most. The screen number prefixes the file name, giving files such as
        // 1-ClassName.png and 2-ClassName.png.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Answers from the server and the app's own timers (the splash waits 3 s).
            for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            save(activity, new File(dir, screen + "-" + type.getSimpleName() + ".png"));
            // getNextStartedActivity takes the next intent this activity started, or null, which
            // ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed size, so every PNG has the same dimensions whatever display Robolectric
        // emulates.
        int width = 720, height = 1280;
        // EXACTLY forces the decor view to this size. Measuring and laying out before drawing
        // makes the view draw at 720 by 1280 rather than at whatever its last layout was.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
