/*
 * Checks, under Robolectric, that SDK listeners registered through BusEvents.ApiEventManager
 * wrappers hear the bus events meant for them, in order and converted to their public event types.
 * It also covers unregistering and the logging of a listener's exception, the GPS stamp on
 * captured images, the NV21 preview decode with its rotation and caching, and BarCodeFoundEvent's
 * accessors. Each test takes the application's SelfWiringBus in setUp and collects what listeners
 * hear in heard, which is new with each test instance JUnit creates.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cyvaren.kmc.ken.engines.data.BarCodeResult;
import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiEventsTest {

    private Application app;
    private Bus bus;
    private final List<Object> heard = new ArrayList<Object>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bus = SelfWiringBus.getInstance(app);
    }

    /**
     * A small blank bitmap; these tests care only about its identity or size.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void listenersHearTheirBusEvents() {
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.StabilityDelayEventWrapper(new StabilityDelayListener() {
            public void onStabilityDelay(StabilityDelayEvent event) { heard.add("stability " + event.getStabilityDelay()); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.LevelnessEventWrapper(new LevelnessListener() {
            public void onLevelness(LevelnessEvent event) { heard.add("level " + event.getPitch() + " " + event.getRoll()); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.PageDetectEventWrapper(new PageDetectionListener() {
            public void pageDetected(PageDetectionEvent event) { heard.add(event.getImage()); heard.add(event.getPageBound()); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.CameraInitializationEventWrapper(new CameraInitializationListener() {
            public void onCameraInitialized(CameraInitializationEvent event) { heard.add(event); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.RealtimeVideoEventWrapper(new PreviewCallbackListener() {
            public void onPreviewFrame(PreviewFrameEvent event) { heard.add(event.getBitmap(false).getWidth()); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.AutoFocusResultEventWrapper(new AutoFocusResultListener() {
            public void onAutoFocus(AutoFocusResultEvent event) { heard.add("focus " + event.getSuccess()); }
        }));

        // Arrives at the stability listener as 87.
        bus.post(new BusEvents.StabilityChangedEvent(true, 87));
        // 12.7 and -2.7 arrive as 12 and -2, so the conversion truncates toward zero rather than
        // rounding.
        bus.post(new BusEvents.LevelChangedEvent(false, 12.7f, -2.7f, 0, 0));
        Bitmap page = bitmap();
        BoundingTetragon bound = new BoundingTetragon();
        bus.post(new BusEvents.PageDetectionBusEvent(page, bound));
        BusEvents.CameraInitializedBusEvent init = new BusEvents.CameraInitializedBusEvent(this, null, null);
        bus.post(init);
        // 6 * 2 * 3 / 2 = 18 bytes is the size of a 6 x 2 NV21 frame: 12 Y bytes and 6 chroma
        // bytes. The listener's unrotated bitmap reports width 6 despite the 90 in the event.
        bus.post(new BusEvents.RealtimeVideoEvent(new BusEvents.PreviewImageReadyBusEvent(new byte[6 * 2 * 3 / 2], 6, 2, 90, null)));
        // Of these four states, the expected list holds only "focus true" and "focus false", so a
        // repeat of the last state is not passed on.
        for (boolean focused : new boolean[] {false, true, true, false}) {
            bus.post(new BusEvents.FocusChangedEvent(focused));
        }

        // The leading "focus false" is heard before any post, so it arrives while the focus
        // wrapper registers; the rest follow post order.
        assertEquals(Arrays.<Object>asList("focus false", "stability 87", "level 12 -2", page, bound, init, 6,
                "focus true", "focus false"), heard);
    }

    @Test
    public void unregisteringStopsDeliveryAndAListenersErrorIsLogged() {
        // Records the value before throwing, so the test can see the listener ran once.
        StabilityDelayListener failing = new StabilityDelayListener() {
            public void onStabilityDelay(StabilityDelayEvent event) {
                heard.add(event.getStabilityDelay());
                throw new IllegalStateException("listener failed");
            }
        };
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.StabilityDelayEventWrapper(failing));

        // The post returns normally and the listener's message is logged: the wrapper keeps the
        // exception from reaching the poster.
        bus.post(new BusEvents.StabilityChangedEvent(true, 90));
        assertEquals(Arrays.<Object>asList(90), heard);
        assertEquals("listener failed", ShadowLog.getLogsForTag("KMC_EXCEPTION").get(0).msg);

        // Removed by the listener object and its interface, not by the wrapper that was
        // registered.
        BusEvents.ApiEventManager.unregisterWrapper(bus, failing, StabilityDelayListener.class);
        bus.post(new BusEvents.StabilityChangedEvent(true, 95));
        // Still one entry, so 95 was not delivered.
        assertEquals(Arrays.<Object>asList(90), heard);
    }

    /** The latitude and longitude that the image listener sees on a captured image. */
    private float[] captureWith(GPSManager gps) {
        final Image[] seen = new Image[1];
        final float[] location = new float[2];
        // The GPSManager given with the wrapper supplies the coordinates stamped onto the image.
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.ImageCapturedEventWrapper(new ImageCapturedListener() {
            public void onImageCaptured(ImageCapturedEvent event) {
                seen[0] = event.getImage();
                location[0] = event.getImage().getImageLatitude();
                location[1] = event.getImage().getImageLongitude();
            }
        }, gps));
        BusEvents.ImageCapturedBusEvent captured = new BusEvents.ImageCapturedBusEvent(bitmap(), 7);
        bus.post(captured);
        // The listener gets the very Image the bus event holds, not a copy.
        assertSame(captured.image, seen[0]);
        return location;
    }

    /**
     * Order matters: permission and provider state must be set before new GPSManager, which checks
     * them only in its constructor.
     */
    private GPSManager gpsWithFix(boolean permitted, boolean providerEnabled) {
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, providerEnabled);
        GPSManager gps = new GPSManager(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 48.25 and 11.5 are exact in float, so the location can be compared with a delta of 0.
        fix.setLatitude(48.25);
        fix.setLongitude(11.5);
        locations.simulateLocation(fix);
        // Fixes are delivered on the main looper, which Robolectric holds until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return gps;
    }

    @Test
    public void theImageListenerGetsTheImageWithTheLocation() {
        GPSManager gps = gpsWithFix(true, true);
        assertTrue(gps._enabled);
        assertArrayEquals(new float[] {48.25f, 11.5f}, captureWith(gps), 0f);
    }

    @Test
    public void withoutPermissionOrProviderTheImageHasNoLocation() {
        // Without permission, no updates were requested, so the fix never lands and the latitude
        // reads NaN.
        GPSManager unpermitted = gpsWithFix(false, true);
        assertFalse(unpermitted._enabled);
        assertTrue(Float.isNaN(captureWith(unpermitted)[0]));

        // With the provider off, the constructor also skips the request; here the longitude reads
        // NaN.
        GPSManager noProvider = gpsWithFix(true, false);
        assertFalse(noProvider._enabled);
        assertTrue(Float.isNaN(captureWith(noProvider)[1]));
    }

    /** A 4 x 2 NV21 frame: its left half pure red, its right half white (BT.601 video range). */
    private static byte[] redAndWhiteFrame() {
        // Layout: 8 Y bytes for the 4 x 2 plane, then 4 bytes giving one V,U pair per 2 x 2 block,
        // left block first.
        return new byte[] {81, 81, (byte) 235, (byte) 235, 81, 81, (byte) 235, (byte) 235,
                (byte) 240, 90, (byte) 128, (byte) 128};
    }

    /**
     * Each channel may miss by 2, since the fixed-point decode can land a step below full scale,
     * video-range white giving 254 rather than 255.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 2);
        assertEquals(Color.green(expected), Color.green(actual), 2);
        assertEquals(Color.blue(expected), Color.blue(actual), 2);
    }

    @Test
    public void previewFramesDecodeOnceAndTurnAsAsked() {
        // The 90 is applied by default: getBitmap() and getBitmap(true) return the same cached
        // bitmap.
        BusEvents.PreviewImageReadyBusEvent frame = new BusEvents.PreviewImageReadyBusEvent(redAndWhiteFrame(), 4, 2, 90, null);
        BusEvents.RealtimeVideoEvent video = new BusEvents.RealtimeVideoEvent(frame);

        // A 4 x 2 frame turned 90 degrees becomes 2 wide and 4 high.
        Bitmap rotated = video.getBitmap();
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());
        // Turned clockwise, the left half is on top.
        assertColor(Color.rgb(255, 0, 0), rotated.getPixel(0, 0));
        assertColor(Color.rgb(255, 0, 0), rotated.getPixel(1, 1));
        assertColor(Color.WHITE, rotated.getPixel(0, 3));
        assertSame(rotated, video.getBitmap(true));

        // Changes a Y byte of the red half after the first decode; the upright pixel staying red
        // shows the bytes are not decoded again.
        frame.imageData[0] = 0;
        Bitmap upright = video.getBitmap(false);
        // The upright bitmap is a separate object, not the rotated one handed back again.
        assertNotSame(rotated, upright);
        assertEquals(4, upright.getWidth());
        assertColor(Color.rgb(255, 0, 0), upright.getPixel(0, 0));
        assertColor(Color.WHITE, upright.getPixel(3, 1));
    }

    @Test
    public void barCodeFoundEventCarriesItsResultAndImage() {
        BarCodeResult result = new BarCodeResult();
        Image image = new Image(bitmap());
        // Only pass-through is checked: the getters return the same result and image objects given
        // to the constructor.
        BarCodeFoundEvent event = new BarCodeFoundEvent(this, result, image);
        assertSame(result, event.getBarCode());
        assertSame(image, event.getImage());
    }
}
