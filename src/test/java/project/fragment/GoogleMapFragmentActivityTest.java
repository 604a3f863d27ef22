/*
 * Checks that GoogleMapFragmentActivity, once Robolectric has built and resumed it, hosts a
 * SupportMapFragment under R.id.map and has recorded itself in Base.currentFragmentActivity. It
 * then calls the screen's onMapReady with a GoogleMap whose delegate is a dynamic proxy. The proxy
 * logs each method name followed by its argument, so the final list comparison fixes both what the
 * screen asks of the map and the order: a marker first, then a camera move.
 */
package project.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ir.baserv.mrkaar.R;
import project.main.Base;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapFragmentActivityTest {
    @Test
    public void opensWithItsMapFragmentAndWhenReadyMarksAndCentresTheSpot() {
        // setup() runs create, start, postCreate, resume and visible in that order, so the map
        // fragment is attached before it is looked up.
        GoogleMapFragmentActivity screen = Robolectric.buildActivity(GoogleMapFragmentActivity.class).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        assertEquals(screen, Base.currentFragmentActivity);

        // No map loads here: the SDK's GoogleMap runs over a delegate recording what the screen asks.
        List<Object> calls = new ArrayList<>();
        // This factory delegate answers every call with its first argument wrapped in an
        // ObjectWrapper, so a camera update the screen builds carries the very LatLng it was
        // given.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ICameraUpdateFactoryDelegate.class}, (p, m, a) -> ObjectWrapper.wrap(a[0])));
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    // For moveCamera the argument is a wrapper made by the factory proxy, and
                    // unwrapping it yields the screen's LatLng; for addMarker the MarkerOptions is
                    // logged as is.
                    calls.add(m.getName().equals("moveCamera") ? ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) a[0]) : a[0]);
                    return null;
                });
        screen.onMapReady(new GoogleMap(delegate));

        // The MarkerOptions comes from the log itself, so the list comparison checks only the
        // order of calls and the camera target, and the next two assertions check the marker's
        // contents.
        MarkerOptions marker = (MarkerOptions) calls.get(1);
        // Passes only for exactly four entries: "addMarker", the marker, "moveCamera", LatLng(-34,
        // 151). A screen that moved the camera first, or made any extra call on the map, fails
        // here.
        assertEquals(List.of("addMarker", marker, "moveCamera", new LatLng(-34, 151)), calls);
        assertEquals(new LatLng(-34, 151), marker.getPosition());
        assertEquals("Marker in Sydney", marker.getTitle());
    }
}
