/*
 * Checks that the manifest declares ServiceCommunicator, that onStartCommand answers START_STICKY
 * both to a first start and to a repeated start, and that the service stops itself through
 * stopSelf within about 10 s of real time.
 */
package project.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import support.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceCommunicatorTest {
    @Test
    public void isDeclaredAndStopsItselfOnceStarted() throws Exception {
        // Throws PackageManager.NameNotFoundException, failing the test, if the manifest does not
        // declare the service.
        RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), ServiceCommunicator.class), PackageManager.GET_META_DATA);

        ServiceController<ServiceCommunicator> controller = Robolectric.buildService(ServiceCommunicator.class).create();
        // A second start while its thread runs is let through without starting the thread again.
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 2));
        // idleUntil runs the main looper and polls isStoppedBySelf, throwing AssertionError if it
        // is still false after about 10 s.
        ApiServer.idleUntil(() -> shadowOf(controller.get()).isStoppedBySelf());
    }
}
