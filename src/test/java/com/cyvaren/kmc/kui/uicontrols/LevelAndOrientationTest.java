/*
 * Drives DeviceLevelManager and DisplayOrientationWatchdog through Robolectric's sensor manager
 * and checks what they post on the application's shared bus. setUp registers a BusRecorder there
 * that keeps every event in order. Each test adds its sensors first, then starts the level manager
 * by posting a ready surface; the surface-loss test shows this is when its listener is registered.
 * Readings go through send, spaced so that the manager takes each one.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelAndOrientationTest {

    private Context ctx;
    private SensorManager sm;
    private ShadowSensorManager shadowSm;
    private Bus bus;
    private BusRecorder rec;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        shadowSm = shadowOf(sm);
        bus = SelfWiringBus.getInstance(ctx);
        rec = new BusRecorder();
        bus.register(rec);
    }

    private Sensor addSensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowSm.addSensor(s);
        return s;
    }

    /** A rotation vector for a turn of degX about the device's x axis, then degY about its y axis. */
    private static float[] rotationVector(double degX, double degY) {
        // Each turn becomes a unit quaternion of half its angle, and the product of the x turn and
        // the y turn gives the four parts below. For rotationVector(20, 0): ax = 10°, so w = cos
        // 10° ≈ 0.985, x = sin 10° ≈ 0.174, and y = z = 0.
        double ax = Math.toRadians(degX) / 2, ay = Math.toRadians(degY) / 2;
        // q = qx * qy
        double w = Math.cos(ax) * Math.cos(ay);
        double x = Math.sin(ax) * Math.cos(ay);
        double y = Math.cos(ax) * Math.sin(ay);
        double z = Math.sin(ax) * Math.sin(ay);
        // This follows Android's rotation-vector order: the x, y and z parts first, the scalar
        // part fourth.
        return new float[] {(float) x, (float) y, (float) z, (float) w};
    }

    /** The manager reads the wall clock and takes readings at least 100 ms apart. */
    private void send(Sensor sensor, float... values) throws InterruptedException {
        // The pause spaces the readings, not the timestamp, which is 1 for every reading.
        Thread.sleep(110);
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    private DeviceLevelManager startedLevelManager() {
        DeviceLevelManager dlm = new DeviceLevelManager(ctx, sm);
        bus.post(new BusEvents.SurfaceChangedEvent(true, null));
        return dlm;
    }

    @Test
    public void rotationVectorReadingsPostLevelThenStability() throws Exception {
        Sensor rv = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startedLevelManager();

        send(rv, rotationVector(0, 0));
        send(rv, rotationVector(0, 0));
        List<Object> events = rec.events;
        // Each reading is expected to post a level event and then a stability event. After two
        // equal readings the last two events come in that order, with stability full at 100.
        assertTrue(events.get(events.size() - 2) instanceof BusEvents.LevelChangedEvent);
        BusEvents.LevelChangedEvent flat = rec.last(BusEvents.LevelChangedEvent.class);
        assertTrue(flat.level);
        assertEquals(0, flat.pitch, 0.5);
        assertEquals(0, flat.roll, 0.5);
        BusEvents.StabilityChangedEvent still = (BusEvents.StabilityChangedEvent) events.get(events.size() - 1);
        assertTrue(still.stable);
        assertEquals(100, still.stability);

        // A 20° turn on both axes is past the default threshold of 7 on each, and the jump from
        // flat is expected to lower stability and count as unstable. Only the size of pitch and
        // roll is checked, not their sign.
        send(rv, rotationVector(20, 20));
        BusEvents.LevelChangedEvent tilted = rec.last(BusEvents.LevelChangedEvent.class);
        assertFalse(tilted.level);
        assertEquals(20, Math.abs(tilted.pitch), 1);
        assertEquals(20, Math.abs(tilted.roll), 1);
        BusEvents.StabilityChangedEvent turned = rec.last(BusEvents.StabilityChangedEvent.class);
        assertFalse(turned.stable);
        assertTrue(turned.stability < still.stability);

        // The same turn as five values (with an accuracy), its scalar part negative, reads the same.
        float[] q = rotationVector(20, 20);
        // q and -q give the same turn; the fifth value, 0, fills the accuracy slot.
        send(rv, -q[0], -q[1], -q[2], -q[3], 0);
        BusEvents.LevelChangedEvent same = rec.last(BusEvents.LevelChangedEvent.class);
        assertEquals(tilted.pitch, same.pitch, 0.5);
        assertEquals(tilted.roll, same.roll, 0.5);
    }

    @Test
    public void accelerometerAndMagneticFieldGiveTheSameAnswers() throws Exception {
        Sensor accel = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        startedLevelManager();

        // Gravity straight along z means the device lies flat, but one sensor alone is expected to
        // give no answer.
        send(accel, 0, 0, 9.81f);
        assertTrue("no answer before both sensors reported", rec.of(BusEvents.LevelChangedEvent.class).isEmpty());
        // The field has a horizontal part (y = 20), so it isn't parallel to gravity, which
        // building a rotation matrix from the two requires.
        send(mag, 0, 20, -40);
        assertTrue(rec.last(BusEvents.LevelChangedEvent.class).level);

        double tilt = Math.toRadians(20);
        // A 20° tilt about x splits gravity into 9.81·sin 20° ≈ 3.36 on y and 9.81·cos 20° ≈ 9.22
        // on z. This is expected to read as pitch 20 and roll 0, as the same turn does from the
        // rotation vector.
        send(accel, 0, (float) (9.81 * Math.sin(tilt)), (float) (9.81 * Math.cos(tilt)));
        BusEvents.LevelChangedEvent tilted = rec.last(BusEvents.LevelChangedEvent.class);
        assertFalse(tilted.level);
        assertEquals(20, Math.abs(tilted.pitch), 1);
        assertEquals(0, tilted.roll, 1);
    }

    @Test
    public void settingsOutOfRangeAreRefusedAndTheOldValuesStay() throws Exception {
        Sensor rv = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startedLevelManager();

        BusRecorder.assertRefused(bus, new BusEvents.PitchThresholdChangedEvent(46), ErrorInfo.KMC_UI_INVALID_THRESHOLD_ARGUMENT);
        BusRecorder.assertRefused(bus, new BusEvents.RollThresholdChangedEvent(-1), ErrorInfo.KMC_UI_INVALID_THRESHOLD_ARGUMENT);
        BusRecorder.assertRefused(bus, new BusEvents.DeviceDeclinationPitchEvent(181), ErrorInfo.KMC_UI_INVALID_DECLINATION_ARGUMENT);
        BusRecorder.assertRefused(bus, new BusEvents.DeviceDeclinationRollEvent(-181), ErrorInfo.KMC_UI_INVALID_DECLINATION_ARGUMENT);
        BusRecorder.assertRefused(bus, new BusEvents.StabilityDelayChangedEvent(101), ErrorInfo.KMC_UI_INVALID_STABILITY_DELAY_ARGUMENT);

        // Still the defaults: threshold 7, declination 0, stability delay 75.
        send(rv, rotationVector(5, 5));
        // Had a refused value stuck, this reading would show it: with a roll threshold of -1, or a
        // pitch declination of 181 (5 − 181 = −176), a 5° reading would not be level.
        send(rv, rotationVector(5, 5));
        BusEvents.LevelChangedEvent level = rec.last(BusEvents.LevelChangedEvent.class);
        assertTrue(level.level);
        assertEquals(5, Math.abs(level.pitch), 1);
        assertTrue(rec.last(BusEvents.StabilityChangedEvent.class).stable);
    }

    @Test
    public void levelIsJudgedPerAxisAgainstThresholdAndDeclination() throws Exception {
        Sensor rv = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startedLevelManager();

        send(rv, rotationVector(20, 0));
        // The reading's own pitch, rounded, becomes the pitch declination, so the test works
        // whatever sign the manager gives a turn about x. Relative pitch then comes to about 20 −
        // 20 = 0.
        float pitch = rec.last(BusEvents.LevelChangedEvent.class).pitch;
        assertFalse(rec.last(BusEvents.LevelChangedEvent.class).level);

        bus.post(new BusEvents.DeviceDeclinationPitchEvent(Math.round(pitch)));
        send(rv, rotationVector(20, 0));
        BusEvents.LevelChangedEvent relative = rec.last(BusEvents.LevelChangedEvent.class);
        assertTrue(relative.level);
        assertEquals(0, relative.pitch, 1);

        bus.post(new BusEvents.RollThresholdChangedEvent(3));
        // Relative pitch stays near 0, so only roll 5 against the roll threshold of 3 can make
        // this reading not level.
        send(rv, rotationVector(20, 5));
        assertFalse("roll 5 is beyond a roll threshold of 3", rec.last(BusEvents.LevelChangedEvent.class).level);

        bus.post(new BusEvents.RollThresholdChangedEvent(45));
        // With the roll threshold at 45, roll 30 no longer counts, and relative pitch is still
        // near 0.
        send(rv, rotationVector(20, 30));
        assertTrue("a threshold of 45 turns the axis off", rec.last(BusEvents.LevelChangedEvent.class).level);
    }

    @Test
    public void stabilityDelayZeroCountsEveryReadingStable() throws Exception {
        Sensor rv = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        startedLevelManager();

        // With a delay of 0, even the jump from flat to 30° on both axes is expected to count as
        // stable.
        bus.post(new BusEvents.StabilityDelayChangedEvent(0));
        send(rv, rotationVector(0, 0));
        send(rv, rotationVector(30, 30));
        assertTrue(rec.last(BusEvents.StabilityChangedEvent.class).stable);
    }

    @Test
    public void surfaceLossStopsTheSensors() throws Exception {
        Sensor rv = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        DeviceLevelManager dlm = startedLevelManager();
        // The rotation-vector listener is on once the surface is ready; after the surface is lost,
        // none of the manager's listeners may remain.
        assertTrue(shadowSm.hasListener(dlm, rv));

        bus.post(new BusEvents.SurfaceChangedEvent(false, null));
        assertFalse(shadowSm.hasListener(dlm));
        // No listener is left, and no reading was sent before this one, so no level event can
        // exist at all.
        send(rv, rotationVector(0, 0));
        assertTrue(rec.of(BusEvents.LevelChangedEvent.class).isEmpty());
    }

    @Test
    public void displayRotationIsPostedOnceAndRemapsTheLevelAxes() throws Exception {
        Sensor accel = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor rv = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        // The watchdog is built with the bus directly rather than started through a surface event,
        // and it is fed accelerometer readings only.
        DisplayOrientationWatchdog watchdog = new DisplayOrientationWatchdog(ctx, bus);

        ShadowDisplay display = shadowOf(((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        display.setRotation(Surface.ROTATION_90);
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[] {9.81f, 0, 0}).setTimestamp(1).build(), accel);
        // This reading differs from the first but leaves the rotation at 90°, so only one
        // orientation event is expected.
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[] {9.81f, 3, 0}).setTimestamp(2).build(), accel);
        List<BusEvents.DisplayOrientationChangedEvent> posted = rec.of(BusEvents.DisplayOrientationChangedEvent.class);
        assertEquals(1, posted.size());
        assertEquals(Surface.ROTATION_90, posted.get(0).rotation);

        // Built later, the level manager gets the current rotation from the watchdog's producer:
        // a turn about the device's x axis now reads as roll.
        startedLevelManager();
        // A turn about the device's x axis, which reads as pitch in the other tests, is expected
        // to read as roll with the display at 90°.
        send(rv, rotationVector(20, 0));
        BusEvents.LevelChangedEvent turned = rec.last(BusEvents.LevelChangedEvent.class);
        assertEquals(20, Math.abs(turned.roll), 1);
        assertEquals(0, turned.pitch, 1);

        // Stopped, it neither listens to the sensor nor produces for new subscribers.
        watchdog.stop();
        display.setRotation(Surface.ROTATION_180);
        shadowSm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[] {0, -9.81f, 0}).setTimestamp(3).build(), accel);
        assertEquals(1, rec.of(BusEvents.DisplayOrientationChangedEvent.class).size());
        BusRecorder late = new BusRecorder();
        bus.register(late);
        // Otto calls a registered producer for each new subscriber as it registers, so an empty
        // list here means the stopped watchdog no longer produces.
        assertTrue(late.of(BusEvents.DisplayOrientationChangedEvent.class).isEmpty());
    }
}
