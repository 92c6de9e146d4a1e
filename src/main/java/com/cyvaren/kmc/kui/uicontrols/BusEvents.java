/*
 * Groups the message types posted on an Otto Bus inside the camera controls, together with the
 * adapters that turn some of them into public listener callbacks. Most nested classes are payloads
 * whose public final fields are set in the constructor. Subscribers choose events by type, so
 * near-identical classes, such as the indicator color events, stay separate. ApiEventManager keeps
 * one static copy-on-write list of EventWrapper objects shared by every bus, and each wrapper's
 * @Subscribe method converts an internal event into a public one, calls the listener, and logs any
 * exception the listener throws instead of rethrowing it. PreviewImageReadyBusEvent holds a raw
 * preview frame and decodes it to a Bitmap lazily, under a lock, caching the result.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.cyvaren.kmc.ken.engines.data.BoundingTetragon;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.data.GpsUsageLimits;
import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;
import com.cyvaren.kmc.kui.uicontrols.data.PageDetectMode;
import com.cyvaren.kmc.kut.utilities.error.KmcException;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Every nested type is static, so events and wrappers can be created without an enclosing
 * BusEvents instance.
 */
@SuppressWarnings("unused")
class BusEvents
{	
	/**
	 * Log record passed over the bus; the three-argument constructor leaves exception null, so
	 * subscribers must allow for a record with no throwable.
	 */
	public static final class LogEvent 
	{
		public static enum Level 
		{ 
			DEBUG, ERROR, VERBOSE
		}
		
		public final String tag;
		public final Level lvl;
		public final String message;
		public final Throwable exception;
		
		public LogEvent(String tag, Level lvl, String message) 
		{
			this(tag, lvl, message, null);
		}
		
		public LogEvent(String tag, Level lvl, String message, Throwable exception) 
		{
			this.tag = tag;
			this.lvl = lvl;
			this.message = message;
			this.exception = exception;
		}
	}
	
	/**
	 * Marker events with no payload; a subscriber reacts to the event type alone.
	 */
	public static final class AttachedToWindowEvent { }
	public static final class DetachedFromWindowEvent { }
	public static final class SessionCreateEvent { }
	public static final class SessionDismissEvent { }
	
	/**
	 * hasSurface tells whether the surface now exists; view is the SurfaceView it belongs to.
	 */
	public static final class SurfaceChangedEvent 
	{
		public final boolean hasSurface;
		public final SurfaceView view;
		
		public SurfaceChangedEvent(boolean hasSurface, SurfaceView view) 
		{
			this.hasSurface = hasSurface;
			this.view = view;
		}
	}
	
	public static final class LevelIndicatorChangedEvent 
	{
		public final boolean on;
		
		public LevelIndicatorChangedEvent(boolean on) 
		{
			this.on = on;
		}
	}
	
	/**
	 * Each indicator color event carries one int color for one indicator state. Because the bus
	 * dispatches by class, a subscriber method for one of these classes receives only changes for
	 * that state.
	 */
	public static final class IndicatorColorFocusingChangedEvent 
	{
		public final int color;

		public IndicatorColorFocusingChangedEvent(int color) 
		{
			this.color = color;
		}
	}

	public static final class IndicatorColorGoodChangedEvent 
	{
		public final int color;

		public IndicatorColorGoodChangedEvent(int color) 
		{
			this.color = color;
		}
	}
	
	public static final class IndicatorColorNotStableChangedEvent 
	{
		public final int color;

		public IndicatorColorNotStableChangedEvent(int color) 
		{
			this.color = color;
		}
	}
	
	public static final class IndicatorColorNotLevelChangedEvent 
	{
		public final int color;

		public IndicatorColorNotLevelChangedEvent(int color) 
		{
			this.color = color;
		}
	}
	
	/**
	 * pitch and roll arrive as floats. LevelnessEventWrapper forwards only these two, truncated to
	 * int, and drops both velocities and the level flag.
	 */
	public static final class LevelChangedEvent 
	{
		public final boolean level;
		public final float pitch;
		public final float roll;
		public final float pitchVelocity;
		public final float rollVelocity;
		
		public LevelChangedEvent(boolean isLevel, float curPitch, float curRoll, float pVelocity, float rVelocity) 
		{
			this.level = isLevel;
			this.pitch = curPitch;
			this.roll = curRoll;
			this.pitchVelocity = pVelocity;
			this.rollVelocity = rVelocity;
		}
	}
		
	public static final class FocusModeChangedEvent
	{
		public final ICameraSource.FocusMode mode;
		
		public FocusModeChangedEvent(ICameraSource.FocusMode mode)
		{
			this.mode = mode;
		}
		
		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ".  New mode: " + mode;
		}
	}
	
	/**
	 * The no-argument constructor leaves callback null, so a handler must accept a request that
	 * has no callback to report back to.
	 */
	public static final class StartAutoFocusRequestEvent 
	{
		public final ICameraSource.AutoFocusCallback callback;
		
		public StartAutoFocusRequestEvent() { callback = null; }
		public StartAutoFocusRequestEvent(ICameraSource.AutoFocusCallback cb) { callback = cb; }

		@Override
		public String toString()
		{
			return this.getClass().getSimpleName();
		}
	}
	
	public static final class CancelAutoFocusRequestEvent 
	{
		/**
		 * Set from the system clock in milliseconds when the event object is created, not when it
		 * is handled.
		 */
		public final long stamp = System.currentTimeMillis();

		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ".  Stamp: " + stamp;
		}
	}
	
	public static final class ContinueProcessingEvent {}
	
	/**
	 * StabilityDelayEventWrapper forwards only the stability number to API listeners; the stable
	 * flag stays internal to the bus.
	 */
	public static final class StabilityChangedEvent 
	{
		public final boolean stable;
		public final int stability;
		
		public StabilityChangedEvent(boolean stable, int stability) 
		{
			this.stable = stable;
			this.stability = stability;
		}
		
		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ".  Stability: " + stability + ", Stable: " + stable;
		}
	}
	
	public static final class PageDetectionBusEvent 
	{
		// This is converted to PageDetectEvent which uses a Bitmap.
		public final Bitmap image;
		/**
		 * Page outline found in image; PageDetectEventWrapper passes both fields on unchanged.
		 */
		public final BoundingTetragon bound;
		
		public PageDetectionBusEvent(Bitmap onImage, BoundingTetragon pageBound) 
		{
			image = onImage;
			bound = pageBound;
		}
	}
	
	public static final class ForceCaptureRequestedEvent
	{
		public final boolean isCaptureExperience;
		
		/**
		 * The no-argument form marks the request as not coming from a capture experience.
		 */
		public ForceCaptureRequestedEvent() { this(false); }
		public ForceCaptureRequestedEvent(boolean captureExperience)	{ isCaptureExperience = captureExperience; }
		
	}
	
	public static final class PageDetectModeChangedEvent
	{
		public final PageDetectMode mode;
		
		public PageDetectModeChangedEvent(PageDetectMode mode)
		{
			this.mode = mode;
		}
		
		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ". Mode: " + mode;
		}
	}
	
	public static final class ContinuousModeChangedEvent
	{
		public final boolean mode;
		
		public ContinuousModeChangedEvent(boolean mode)
		{
			this.mode = mode;
		}
		
		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ". Mode: " + mode;
		}
	}
	
	public static final class FocusChangedEvent 
	{
		public final boolean focused;
		
		public FocusChangedEvent(boolean focused) 
		{
			this.focused = focused;
		}
		
		@Override
		public String toString()
		{
			return this.getClass().getSimpleName() + ".  Focused: " + focused;
		}
	}
	
	public static final class GpsUsageLimitsChangedEvent 
	{
		public final GpsUsageLimits limit;
		
		public GpsUsageLimitsChangedEvent(GpsUsageLimits limit) 
		{
			this.limit = limit;
		}
	}
	
	public static final class StabilityDelayChangedEvent 
	{
		public final int delay;
		
		public StabilityDelayChangedEvent(int delay) 
		{
			this.delay = delay;
		}
	}
	
	public static final class PreviewSizeChangedEvent
	{
		public final Point size;
		
		public PreviewSizeChangedEvent(Point size)
		{
			this.size = size;
		}
	}
	
	public static final class ImageCaptureFrameChangedEvent
	{
		public final ImageCaptureFrame frame;
		
		public ImageCaptureFrameChangedEvent(ImageCaptureFrame frame)
		{
			this.frame = frame;
		}
	}
	
	public static final class UseVideoChangedEvent
	{
		public final boolean useVideo;
		
		public UseVideoChangedEvent(boolean useVideo)
		{
			this.useVideo = useVideo;
		}
	}
	
	public static final class DeviceDeclinationRollEvent
	{
		public final int deviceDeclinationRoll;
		
		public DeviceDeclinationRollEvent(int declination)
		{
			deviceDeclinationRoll = declination;
		}
	}
	
	public static final class DeviceDeclinationPitchEvent
	{
		public final int deviceDeclinationPitch;
		
		public DeviceDeclinationPitchEvent(int declination)
		{
			deviceDeclinationPitch = declination;
		}
	}
	
	public static final class PageAreaForDetectionChangedEvent
	{
		public final int threshold;
		
		public PageAreaForDetectionChangedEvent(int threshold)
		{
			this.threshold = threshold;
		}
	}
	
	public static final class PitchThresholdChangedEvent
	{
		public final int threshold;
		
		public PitchThresholdChangedEvent(int threshold)
		{
			this.threshold = threshold;
		}
	}
	
	public static final class RollThresholdChangedEvent
	{
		public final int threshold;
		
		public RollThresholdChangedEvent(int threshold)
		{
			this.threshold = threshold;
		}
	}
	
	public static final class PageAreaThresholdChangedEvent
	{
		public final int threshold;
		
		public PageAreaThresholdChangedEvent(int threshold)
		{
			this.threshold = threshold;
		}
	}
	
	public static final class DisplayOrientationChangedEvent
	{
		public final int rotation;
		
		public DisplayOrientationChangedEvent(int rotation)
		{
			this.rotation = rotation;
		}
	}
	
	/**
	 * Base of the camera-parameter events. Otto also dispatches to subscribers of an event's
	 * supertypes, so a handler for this class receives every subclass below as well.
	 */
	public static class CameraParametersEvent
	{
		public final long stamp;
		public final ICameraSource.Parameters parameters;
		
		public CameraParametersEvent(ICameraSource.Parameters parameters, long stamp)
		{
			this.stamp = stamp;
			this.parameters = parameters;
		}
	}
	
	public static final class SetShutterCallbackEvent
	{
		public final ICameraSource.ShutterCallback cb;

		public SetShutterCallbackEvent(ICameraSource.ShutterCallback callback) 
		{
			cb = callback;
		}
	}
	
	public static final class CameraParametersProducedEvent extends CameraParametersEvent
	{
		public CameraParametersProducedEvent(ICameraSource.Parameters parameters, long stamp)
		{
			super(parameters, stamp);
		}
	}
	
	public static final class RequestCameraParametersEvent extends CameraParametersEvent
	{
		public RequestCameraParametersEvent(long stamp)
		{
			// A request carries only its stamp; parameters is null here.
			super(null, stamp);
		}
	}
	
	public static final class SetCameraParametersEvent extends CameraParametersEvent
	{
		public SetCameraParametersEvent(ICameraSource.Parameters parameters) 
		{
			// Setting parameters uses stamp 0, so this event cannot be matched to a specific
			// request by its stamp.
			super(parameters, 0);
		}
	}
	
	public static final class CameraParametersAppliedEvent	extends CameraParametersEvent 
	{
		public final boolean applied;
		
		public CameraParametersAppliedEvent(ICameraSource.Parameters parameters, long stamp, boolean applied) 
		{
			super(parameters, stamp);
			this.applied = applied;
		}       
	}
	
	public static final class CameraParametersAppliedFailedEvent extends CameraParametersEvent 
	{
		public final Exception exception;

		public CameraParametersAppliedFailedEvent(ICameraSource.Parameters parameters, long stamp, Exception exception) 
		{
			super(parameters, stamp);
			this.exception = exception;
		}
	}
	
	public static final class AutoFocusMoveCallbackEvent
	{
		public final boolean start;
		
		public AutoFocusMoveCallbackEvent(boolean start)
		{
			this.start = start;
		}
	}
	
	public static final class FocusDelayChangedEvent
	{
		public final int now;
		
		public FocusDelayChangedEvent(int delay)
		{
			this.now = delay;
		}
	}

	/**
	 * Extends CameraInitializationEvent so that CameraInitializationEventWrapper, which subscribes
	 * to that base type, receives it when it is posted.
	 */
	public static final class CameraInitializedBusEvent extends CameraInitializationEvent
	{
		private static final long serialVersionUID = 1L;

		public CameraInitializedBusEvent(Object source,
				Camera.Size defaultImageResolution,
				CameraInitStatus cameraInitStatus) {
			super(source, defaultImageResolution, cameraInitStatus);
		}
	}

    /**
     * Raw preview frame plus its size and rotation; the Bitmap is built only when getBitmap is
     * first called.
     */
    public static final class PreviewImageReadyBusEvent
    {
        /**
         * Lock whose lock and unlock do nothing and whose tryLock always succeeds. The constructor
         * installs it when no lock is given, so getBitmap can lock and unlock without a null
         * check.
         */
        private class NoOpLock implements Lock
        {
            public void lock()
            {
            }

            public void lockInterruptibly()
                    throws InterruptedException
            {
            }

            public Condition newCondition()
            {
                return null;
            }

            public boolean tryLock()
            {
                return true;
            }

            public boolean tryLock(long time, TimeUnit unit) throws InterruptedException
            {
                return true;
            }

            public void unlock()
            {
            }
        }
		public final byte[] imageData;
		/**
		 * Fixed to NV21, so the decode in getBitmap always treats imageData as NV21 bytes.
		 */
		public final int imageFormat = ImageFormat.NV21;
		public final int width;
		public final int height;
		public final int rotation;
		/**
		 * Bitmap from the first decode; a later call that asks for the other orientation replaces
		 * it with a rotated copy rather than decoding again.
		 */
		private Bitmap bitmap;
		private final Lock _lock;
		/**
		 * Orientation of the cached bitmap: true when the rotation has been applied to it.
		 */
		private boolean _lastGetRotation;

		public PreviewImageReadyBusEvent(byte[] data, int w, int h, int rotation, Lock lock)
		{
			imageData = data;
			width = w;
			height = h;
			this.rotation = rotation; 
			// A null lock is replaced so that the try/finally in getBitmap needs no special case.
			if(lock == null)
			{
				lock = new NoOpLock();
			}
			_lock = lock;
		}

        /**
         * @param getRotated if true, the bitmap is rotated by the rotation value.  If false a non-rotated bitmap will be returned
         */
		public Bitmap getBitmap(boolean getRotated)
		{
			// First call: the frame is decoded while the lock is held, and unlock runs in finally
			// even if the decode throws. Only this step reads imageData.
			if (bitmap == null)
			{
                try {
                    _lock.lock();
                    bitmap = Utility.imageDataToBitmap(imageData, width, height, imageFormat, (getRotated) ? rotation : 0);
                }
                finally 
                {
                    _lock.unlock();
                }
                // Records which orientation the cached bitmap has, so later calls know whether to
                // rotate it.
                _lastGetRotation = getRotated;
			} 
			else  if(getRotated != _lastGetRotation) 
			{
                // Rotate the cached bitmap to the requested orientation.
                float deg;
                // The direction undoes or applies the rotation. For example, with rotation 90, a
                // first call with true decodes a bitmap turned 90; a later call with false rotates
                // it by -90; a further call with true rotates it by +90 again.
                if(_lastGetRotation)
                    deg = -rotation;
                else 
                    deg = rotation;

                bitmap = Utility.Rotate(bitmap, deg);
                _lastGetRotation = getRotated;
            }
			return bitmap;
		}
	}
	
	public static final class TryCaptureImageRequestEvent {}
	
	public static final class CaptureImageRequestEvent
	{
		public final long requestStamp;
		public final boolean force;
		
		public CaptureImageRequestEvent(boolean force, long requestStamp)
		{
			this.force = force;
			this.requestStamp = requestStamp;
		}
	}
	
	public static final class ImageCapturedBusEvent
	{
		/**
		 * Stamp supplied by whoever posts the capture, carried unchanged alongside the image.
		 */
		public final long requestStamp;
		public final Image image;
		
		public ImageCapturedBusEvent(Bitmap bitmap, long requestStamp)
		{			
			// The captured Bitmap is wrapped in a new engine Image, which later receives GPS
			// coordinates in ImageCapturedEventWrapper.
			image = new Image(bitmap);
			this.requestStamp = requestStamp;
		}
	}
    
    public static final class RealtimeVideoEvent 
    {
        /**
         * Shares the preview event, so every caller of getBitmap gets the same cached bitmap,
         * along with its orientation state.
         */
        private final PreviewImageReadyBusEvent evt;
        public RealtimeVideoEvent(PreviewImageReadyBusEvent evt)
        {
        	this.evt = evt;
        }

        public Bitmap getBitmap() {
        	// With no argument, the rotated bitmap is returned.
        	return getBitmap(true);
        }
        
        public Bitmap getBitmap(Boolean rotated)
        {
        	// The Boolean is unboxed when passed on, so a null argument throws
        	// NullPointerException.
        	return evt.getBitmap(rotated);
        }
    }
	
	public static final class ApiEventManager
	{
		/**
		 * A copy-on-write list lets unregisterWrapper remove an element while iterating, because
		 * the loop walks a snapshot and no ConcurrentModificationException is raised.
		 */
		private static final List<IEventWrapper> _wrappers = new CopyOnWriteArrayList<IEventWrapper>();
		
		public static void registerWrapper(Bus onBus, IEventWrapper wrapper)
		{
			// contains uses equals, which no EventWrapper shown overrides, so it compares
			// identity. The same wrapper object is registered once, but two wrappers around one
			// listener are both added.
			if(!_wrappers.contains(wrapper))
			{
				_wrappers.add(wrapper);
				onBus.register(wrapper);				
			}
		}
		
		public static void unregisterWrapper(Bus onBus, Object listener, Class<?> listenerType)
		{
			// The wrapper is matched on both the listener type and the listener; only the first
			// match is handled before the break, so a duplicate needs another call.
			for(IEventWrapper wrapper : _wrappers)
			{
				if(wrapper.getListenerType().equals(listenerType) && wrapper.getListener().equals(listener))
				{
					// The wrapper is removed from the list only after unregister succeeds; if
					// unregister throws, the wrapper stays in the list.
					try { onBus.unregister(wrapper);  _wrappers.remove(wrapper); }
					// Unregister throws if the wrapper is no longer registered; that is ignored.
					catch(Exception ex) { }
					break;
				}
			}
		}
	}
	
	public interface IEventWrapper
	{
		Object getListener();
		
		Class<?> getListenerType();
	}
	
	/**
	 * Stores the listener and its interface class; unregisterWrapper compares both to find the
	 * wrapper again.
	 */
	public static abstract class EventWrapper<T> implements IEventWrapper
	{
		protected final T _listener;
		protected final Class<T> _listenerType;
		private static final String EXCEPTION_TAG = "KMC_EXCEPTION";
		
		public EventWrapper(T listener, Class<T> classType)
		{
			// A null listener is rejected at once, because the subscribe methods call it without a
			// null check.
			if(null == listener)
				throw new NullPointerException("listener parameter is null");
			
			_listener = listener;
			_listenerType = classType;
		}

		@Override
		public Object getListener() { return _listener; }

		@Override
		public Class<?> getListenerType() { return _listenerType; }
		
		protected void logException(Exception ex) { Log.e(EXCEPTION_TAG, ex.getMessage(), ex); }
	}
	
	/**
	 * Starts from focused = false. The constructor immediately tells the listener "not focused",
	 * and _last matches, so an incoming false is dropped while true fires. Each later call happens
	 * only on a change.
	 */
	public static final class AutoFocusResultEventWrapper extends EventWrapper<AutoFocusResultListener>
	{
		private boolean _last = false;
		
		public AutoFocusResultEventWrapper(AutoFocusResultListener listener)
		{
			super(listener, AutoFocusResultListener.class);
			// Prime the pump by firing the initial state.
			_listener.onAutoFocus(new AutoFocusResultEvent(this, false));
		}
		
		@Subscribe
		public void onFocusResult(FocusChangedEvent evt)
		{
			// For API users the auto focus result event only fires if the result changes state.
			if(_last == evt.focused)
				return;
			
			// _last is updated in finally even if the listener throws, so the same state is not
			// delivered twice.
			try { _listener.onAutoFocus(new AutoFocusResultEvent(this, evt.focused)); }
			catch(Exception ex) { logException(ex); }
			finally { _last = evt.focused; }
		}
	}
	
	public static final class ImageCapturedEventWrapper extends EventWrapper<ImageCapturedListener>
	{
		/**
		 * Read in onImageCaptured, which checks its _enabled flag before writing coordinates onto
		 * the image.
		 */
		GPSManager m_locationMgr;
		public ImageCapturedEventWrapper(ImageCapturedListener listener, GPSManager locManager)
		{
			super(listener, ImageCapturedListener.class);
			m_locationMgr = locManager;
		}
		
		@Subscribe
		public void onImageCaptured(ImageCapturedBusEvent evt)
		{
			try 
			{ 
				// Coordinates are written only when the location manager is enabled, and before
				// the listener is called, so the listener gets the image with its location.
				if(m_locationMgr._enabled)
				{
					try 
					{
						// Store the current location on the captured image.
						Image.FriendI imgInnerClass = evt.image.new FriendI("com.cyvaren.kmc.kui.uicontrols");
						// The location manager's coordinates are narrowed to float before they are
						// stored on the image.
						imgInnerClass.setImageLatitude((float) m_locationMgr.getLatitude());
						imgInnerClass.setImageLongitude((float) m_locationMgr.getLongitude());
						
					} catch (KmcException e) {
						// A KmcException while writing the location is only printed; the listener
						// is still called with the image.
						e.printStackTrace();
					}
				}
				// Runs whether or not a location was written, so the listener may receive an image
				// with no coordinates.
				_listener.onImageCaptured(new ImageCapturedEvent(this, evt.image)); 
			}
			catch(Exception ex) { logException(ex); }
		}
	}
	
	public static final class StabilityDelayEventWrapper extends EventWrapper<StabilityDelayListener>
	{
		public StabilityDelayEventWrapper(StabilityDelayListener listener)
		{
			super(listener, StabilityDelayListener.class);
		}
		
		@Subscribe
		public void onStabilityChanged(StabilityChangedEvent evt)
		{
			// Each stability change is forwarded, including unchanged values; unlike the autofocus
			// wrapper, nothing is filtered here.
			try { _listener.onStabilityDelay(new StabilityDelayEvent(this, evt.stability)); }
			catch(Exception ex) { logException(ex); }
		}
	}
	
	public static final class LevelnessEventWrapper extends EventWrapper<LevelnessListener>
	{
		public LevelnessEventWrapper(LevelnessListener listener)
		{
			super(listener, LevelnessListener.class);
		}

		@Subscribe
		public void onLevelnessChanged(LevelChangedEvent evt)
		{
			try 
			{ 
				// The casts truncate toward zero: a pitch of 12.7 becomes 12 and a roll of -3.9
				// becomes -3.
				_listener.onLevelness(new LevelnessEvent(this, (int)evt.pitch, (int)evt.roll)); 
			}
			catch(Exception ex) { logException(ex); }
		}
	}
	
	public static final class PageDetectEventWrapper extends EventWrapper<PageDetectionListener>
	{
		public PageDetectEventWrapper(PageDetectionListener listener)
		{
			super(listener, PageDetectionListener.class);
		}
		
		@Subscribe
		public void onPageDetected(PageDetectionBusEvent evt)
		{
			// The Bitmap and the bound are passed through unchanged.
			try { _listener.pageDetected(new PageDetectionEvent(this, evt.image, evt.bound)); }
			catch(Exception ex) { logException(ex); }
		}
	}
	
	public static final class CameraInitializationEventWrapper extends EventWrapper<CameraInitializationListener>
	{
				
		public CameraInitializationEventWrapper(CameraInitializationListener listener)
		{
			super(listener, CameraInitializationListener.class);
		}
		
		@Subscribe
		public void onCameraInitialized(CameraInitializationEvent evt)
		{
			// The bus event is already a CameraInitializationEvent, so it goes to the listener as
			// is.
			try { _listener.onCameraInitialized(evt); }
			catch(Exception ex) { logException(ex); }
		}
	}
	
	public static final class RealtimeVideoEventWrapper extends EventWrapper<PreviewCallbackListener>
	{
		public RealtimeVideoEventWrapper(PreviewCallbackListener listener)
		{
			super(listener, PreviewCallbackListener.class);
		}
		
		@Subscribe
		public void onPreviewImage(RealtimeVideoEvent evt)
		{
			// The RealtimeVideoEvent itself is handed over, so no Bitmap is decoded here; decoding
			// waits until something asks for the bitmap.
			try { _listener.onPreviewFrame(new PreviewFrameEvent(this, evt)); }
			catch(Exception ex) { logException(ex); }
		}
	}
}
