/*
 * Checks that the application Robolectric creates from the manifest is Base, and that before any
 * test runs it has published itself in Base.instance, set Base.mainHandler and loaded every shared
 * typeface.
 */
package project.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    @Test
    public void applicationStartsFromTheManifestAndLoadsItsFonts() {
        // The cast throws ClassCastException if the manifest names a different application class.
        Base base = (Base) RuntimeEnvironment.getApplication();
        assertSame(base, Base.instance);
        assertNotNull(Base.mainHandler);
        assertNotNull(Base.iranSansTypeface);
        assertNotNull(Base.iranSansBoldTypeface);
        assertNotNull(Base.iranSansUltraLightTypeface);
        assertNotNull(Base.neoSansMediumAssetTypeface);
        assertNotNull(Base.aileronsTypeface);
        assertNotNull(Base.adventProTypeface);
        assertNotNull(Base.neoSansLightTypeface);
    }
}
