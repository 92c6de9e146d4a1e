/*
 * Drives Focus_Auto through the shared bus while a BusRecorder listens. It checks what start posts
 * and how stability changes turn into focus requests and FocusChangedEvents. It also checks how a
 * main-looper watchdog retries unanswered requests, and that stop leaves nothing subscribed or
 * scheduled. No camera answers requests here; the tests call the recorded callback themselves.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusAutoTest {

    /** The camera's parameters as the device side would keep them. */
    static class CameraParameters implements ICameraSource.Parameters {
        ICameraSource.FocusMode mode;
        /**
         * Starts as an empty list, so assertNull(params.areas) shows that start passed null rather
         * than leaving the areas alone.
         */
        List<Camera.Area> areas = new ArrayList<Camera.Area>();

        @Override
        public void setFocusMode(ICameraSource.FocusMode mode) {
            this.mode = mode;
        }

        @Override
        public void setFocusAreas(List<Camera.Area> areas) {
            this.areas = areas;
        }
    }

    private Bus bus;
    private BusRecorder rec;
    private CameraParameters params;
    private Focus_Manager.IFocus focus;

    @Before
    public void setUp() {
        bus = SelfWiringBus.getInstance(RuntimeEnvironment.getApplication());
        rec = new BusRecorder();
        // Registered before focus is built, so it records every event focus posts from start on.
        bus.register(rec);
        params = new CameraParameters();
        focus = new Focus_Auto(bus);
    }

    /**
     * Leaves out start requests with a null callback, like the one start posts, so only requests
     * awaiting an answer are counted.
     */
    private List<BusEvents.StartAutoFocusRequestEvent> requestsWithCallback() {
        List<BusEvents.StartAutoFocusRequestEvent> found = new ArrayList<BusEvents.StartAutoFocusRequestEvent>();
        for (BusEvents.StartAutoFocusRequestEvent e : rec.of(BusEvents.StartAutoFocusRequestEvent.class)) {
            if (e.callback != null) {
                found.add(e);
            }
        }
        return found;
    }

    @Test
    public void stabilityDrivesFocusRequestsAndResults() {
        final List<Boolean> heard = new ArrayList<Boolean>();
        BusEvents.ApiEventManager.registerWrapper(bus, new BusEvents.AutoFocusResultEventWrapper(new AutoFocusResultListener() {
            @Override
            public void onAutoFocus(AutoFocusResultEvent event) {
                heard.add(event.getSuccess());
            }
        }));

        focus.start(params);
        assertEquals(ICameraSource.FocusMode.AUTO, params.mode);
        assertNull(params.areas);
        // start posts exactly three events in this order: the parameters, a cancel, then a start
        // request with no callback.
        assertEquals(3, rec.events.size());
        assertSame(params, ((BusEvents.SetCameraParametersEvent) rec.events.get(0)).parameters);
        assertTrue(rec.events.get(1) instanceof BusEvents.CancelAutoFocusRequestEvent);
        assertNull(((BusEvents.StartAutoFocusRequestEvent) rec.events.get(2)).callback);

        // Gaining stability asks for focus with a callback and reports not focused while the
        // request waits.
        bus.post(new BusEvents.StabilityChangedEvent(true, 100));
        assertEquals(1, requestsWithCallback().size());
        assertEquals(false, rec.last(BusEvents.FocusChangedEvent.class).focused);

        // While that request is unanswered, regaining stability asks for no second one.
        bus.post(new BusEvents.StabilityChangedEvent(false, 10));
        bus.post(new BusEvents.StabilityChangedEvent(true, 100));
        assertEquals(1, requestsWithCallback().size());

        // Answers the request as the camera would: success becomes a FocusChangedEvent of true.
        requestsWithCallback().get(0).callback.onAutoFocus(true);
        assertEquals(true, rec.last(BusEvents.FocusChangedEvent.class).focused);

        // Losing stability after focus drops focused back to false.
        bus.post(new BusEvents.StabilityChangedEvent(false, 10));
        assertEquals(false, rec.last(BusEvents.FocusChangedEvent.class).focused);
        // The wrapped listener ends with false, true, false, matching in turn the focus states the
        // recorder saw.
        assertEquals(Arrays.asList(false, true, false), heard);

        // No surface was ever seen: stop() still unregisters.
        focus.stop();
        int posted = rec.events.size();
        bus.post(new BusEvents.StabilityChangedEvent(true, 100));
        // Only the posted event itself is added: Focus_Auto no longer reacts once stopped.
        assertEquals(posted + 1, rec.events.size());
    }

    @Test
    public void watchdogStartsAndRetriesRequestsUntilStopped() throws Exception {
        focus.start(params);
        // The surface event is what starts the watchdog; right after it, no request has been made
        // yet.
        bus.post(new BusEvents.SurfaceChangedEvent(true, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requestsWithCallback().size());

        // The watchdog reads the wall clock: no request for over 5 s starts one.
        Thread.sleep(5100);
        // idleFor moves the looper clock so the watchdog's scheduled run fires; the sleep moved
        // the wall clock that the watchdog compares against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, requestsWithCallback().size());
        int cancels = rec.of(BusEvents.CancelAutoFocusRequestEvent.class).size();

        // Left unanswered for over 5 s, it is cancelled and asked again.
        Thread.sleep(5100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The stale request brings one more cancel and a second request with a callback.
        assertEquals(cancels + 1, rec.of(BusEvents.CancelAutoFocusRequestEvent.class).size());
        assertEquals(2, requestsWithCallback().size());

        focus.stop();
        // A next-task time of zero means stop left nothing scheduled on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        int posted = rec.events.size();
        bus.post(new BusEvents.StabilityChangedEvent(true, 100));
        assertEquals(posted + 1, rec.events.size());
    }
}
