package project.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.ApiUrls;
import ir.baserv.mrkaar.R;
import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        server.answer(ApiUrls.appVersionCheckUrl, "{\"status\":1,\"message\":\"ok\",\"data\":{\"code_android\":\"202\",\"name_android\":\"2.0.2\"}}");
        server.answer(ApiUrls.updateVersionInfoUrl, "{\"status\":1,\"message\":\"ok\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void launcherShowsBrandAndMovesOnToLoginAfterTheDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("نمایندگی مستر کار", ((TextView) splash.findViewById(R.id.txtBrand)).getText().toString());

        // The app (203) is newer than the server's 202: the version is reported.
        assertEquals("203", server.await(ApiUrls.updateVersionInfoUrl).get("versionCodeAndroid"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
