/*
 * Wires the capture view's controls onto one context bus under Robolectric and drives them through
 * a short session. The session runs a focus start, surface and session events, a capture frame and
 * three rotation-vector readings, then tears down in reverse. The camera's side answers every
 * focus request with success. The SDK user's listeners print levelness, stability and focus
 * results as they arrive.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/**
 * Example: a capture view's use of the controls, under Robolectric, which plays the device.
 * Run it with: mvn -q test -Dtest=UiControlsExample
 */
@RunWith(RobolectricTestRunner.class)
public class UiControlsExample {

    /** The camera's side: its parameters, and an answer to each focus request. */
    static class CameraSide implements ICameraSource.Parameters {
        /**
         * Printing stands in for the camera applying the mode; focus.start below hands this object
         * in as the parameters.
         */
        public void setFocusMode(ICameraSource.FocusMode mode) { System.out.println("camera: focus mode " + mode); }

        /**
         * Areas are ignored here; FocusAutoTest shows start passing null so the camera chooses.
         */
        public void setFocusAreas(List<android.hardware.Camera.Area> areas) { }

        /**
         * Reached because the object is registered on the bus below; the answer comes back
         * synchronously, inside the post that carried the request.
         */
        @Subscribe
        public void onFocusRequest(BusEvents.StartAutoFocusRequestEvent request) {
            // start also posts a request with no callback, which this skips; only requests
            // carrying a callback expect an answer.
            if (request.callback != null) {
                request.callback.onAutoFocus(true);
            }
        }
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);

        // What the capture view builds, on the context's one bus.
        Bus bus = SelfWiringBus.getInstance(ctx);
        // Built with the shared bus and not held in variables; the run sees them only through what
        // reaches the listeners below.
        new DisplayOrientationWatchdog(ctx, bus);
        new DeviceLevelManager(ctx, sensorManager, bus);
        new IcvAppStats(bus);
        new ImageCaptureFrameRenderer(ctx, bus);
        Focus_Manager.IFocus focus = new Focus_Auto(bus);
        CameraSide camera = new CameraSide();
        bus.register(camera);

        // The SDK user's listeners.
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.LevelnessEventWrapper(new LevelnessListener() {
            public void onLevelness(LevelnessEvent e) { System.out.println("levelness: pitch " + e.getPitch() + ", roll " + e.getRoll()); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.StabilityDelayEventWrapper(new StabilityDelayListener() {
            public void onStabilityDelay(StabilityDelayEvent e) { System.out.println("stability: " + e.getStabilityDelay()); }
        }));
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.AutoFocusResultEventWrapper(new AutoFocusResultListener() {
            public void onAutoFocus(AutoFocusResultEvent e) { System.out.println("focus: " + e.getSuccess()); }
        }));

        // Focus starts before the surface appears, the same order FocusAutoTest's watchdog test
        // uses.
        focus.start(camera);
        bus.post(new BusEvents.SurfaceChangedEvent(true, null));
        bus.post(new BusEvents.SessionCreateEvent());
        ImageCaptureFrame frame = new ImageCaptureFrame();
        frame.setFrameWidth(800);
        frame.setFrameHeight(600);
        frame.setFrameBorderWidth(10);
        frame.setFrameBorderColor(Color.WHITE);
        frame.setFrameOuterColor(0x80000000);
        bus.post(new BusEvents.ImageCaptureFrameChangedEvent(frame));

        // The device lies flat twice, then is tipped 20 degrees about its x axis.
        float tip = (float) Math.sin(Math.toRadians(10));
        // The rotation vector's x value is sin(θ/2) for a turn θ about x, so sin 10° gives the 20°
        // tip; the two all-zero readings are the flat device.
        for (float[] reading : new float[][] {{0, 0, 0}, {0, 0, 0}, {tip, 0, 0}}) {
            // Real 110 ms pauses space the readings in wall-clock time; every event carries the
            // same timestamp of 1, so only the pauses separate them.
            Thread.sleep(110);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(reading).setTimestamp(1).build());
        }

        // Teardown stops the focus strategy first, then posts the session, window and surface
        // events in the reverse of setup.
        focus.stop();
        bus.post(new BusEvents.SessionDismissEvent());
        bus.post(new BusEvents.DetachedFromWindowEvent());
        bus.post(new BusEvents.SurfaceChangedEvent(false, null));
    }
}
