/*
 * Checks the view that draws a capture frame centred in it: a border in the border colour, the
 * outside in the outer colour, and the inside untouched. setUp lays the view out at 1080 by 1920
 * and builds an 800 by 600 frame with a 10-pixel border. The frame reaches the view only when
 * posted on the shared bus. draw starts from green, so any pixel still green was not drawn on.
 */
package com.cyvaren.kmc.kui.uicontrols;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;
import com.squareup.otto.Bus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCaptureFrameRendererTest {

    private Bus bus;
    private ImageCaptureFrameRenderer renderer;
    private ImageCaptureFrame frame;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        bus = SelfWiringBus.getInstance(ctx);
        renderer = new ImageCaptureFrameRenderer(ctx);
        renderer.layout(0, 0, 1080, 1920);
        frame = new ImageCaptureFrame();
        frame.setFrameWidth(800);
        frame.setFrameHeight(600);
        frame.setFrameBorderWidth(10);
        frame.setFrameBorderColor(Color.RED);
        frame.setFrameOuterColor(Color.BLUE);
    }

    /** Draws the renderer over a green picture. */
    private Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        renderer.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void drawsTheCentredBorderAndTheShadeAroundIt() {
        bus.post(new BusEvents.ImageCaptureFrameChangedEvent(frame));
        Bitmap drawn = draw();

        // The frame spans x 140..940 and y 660..1260; the border is 10 wide across its edge.
        assertEquals(Color.BLUE, drawn.getPixel(10, 10));
        // The border straddles the edge by 5 pixels: the left edge at x=140 gives a band over 135
        // to 145. So 134 and 946 are the first shaded pixels past the side bands, and 146, 666 the
        // first pixels inside.
        assertEquals(Color.BLUE, drawn.getPixel(134, 960));
        assertEquals(Color.BLUE, drawn.getPixel(946, 960));
        assertEquals(Color.BLUE, drawn.getPixel(540, 654));
        assertEquals(Color.BLUE, drawn.getPixel(540, 1900));
        assertEquals(Color.RED, drawn.getPixel(136, 960));
        assertEquals(Color.RED, drawn.getPixel(943, 960));
        assertEquals(Color.RED, drawn.getPixel(540, 660));
        assertEquals(Color.RED, drawn.getPixel(540, 1263));
        assertEquals(Color.GREEN, drawn.getPixel(540, 960));
        assertEquals(Color.GREEN, drawn.getPixel(146, 666));

        // Laid out away from its parent's corner, the view draws the same in its own coordinates.
        renderer.layout(100, 200, 1180, 2120);
        // The bitmap covers the view's own area, so the offset of 100, 200 moves nothing.
        Bitmap moved = draw();
        assertEquals(Color.BLUE, moved.getPixel(10, 10));
        assertEquals(Color.RED, moved.getPixel(136, 960));
        assertEquals(Color.GREEN, moved.getPixel(146, 666));
    }

    @Test
    public void editsToTheFrameShowOnTheNextDrawAndANullFrameDrawsNothing() {
        bus.post(new BusEvents.ImageCaptureFrameChangedEvent(frame));
        // The view is expected to keep the frame object, so the edits below show on the next draw
        // without a new event.
        draw();

        // At width 400 the frame spans x 340 to 740 and its left band 335 to 345, so 300 is shade,
        // 340 is border and 540 is inside.
        frame.setFrameWidth(400);
        frame.setFrameBorderColor(Color.YELLOW);
        Bitmap resized = draw();
        assertEquals(Color.BLUE, resized.getPixel(300, 960));
        assertEquals(Color.YELLOW, resized.getPixel(340, 960));
        assertEquals(Color.GREEN, resized.getPixel(540, 960));

        frame.setFrameOuterColor(Color.BLACK);
        assertEquals(Color.BLACK, draw().getPixel(300, 960));

        // A null frame is expected to clear border and shade alike.
        bus.post(new BusEvents.ImageCaptureFrameChangedEvent(null));
        Bitmap none = draw();
        assertEquals(Color.GREEN, none.getPixel(10, 10));
        assertEquals(Color.GREEN, none.getPixel(340, 960));
    }

    @Test
    public void aDetachedViewHearsNoFramesUntilItIsAttachedAgain() {
        // Attached to an activity's window and then removed, the view has been detached, so the
        // frame posted next is expected to go unheard.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(renderer);
        ((ViewGroup) renderer.getParent()).removeView(renderer);

        bus.post(new BusEvents.ImageCaptureFrameChangedEvent(frame));
        // Laid out again so its size matches the bitmap, whatever attaching did to it.
        renderer.layout(0, 0, 1080, 1920);
        assertEquals(Color.GREEN, draw().getPixel(10, 10));

        activity.setContentView(renderer);
        bus.post(new BusEvents.ImageCaptureFrameChangedEvent(frame));
        renderer.layout(0, 0, 1080, 1920);
        assertEquals(Color.BLUE, draw().getPixel(10, 10));
    }
}
