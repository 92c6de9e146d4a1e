/*
 * Turns rotation-vector readings into device pitch and roll in degrees, relative to the current
 * display rotation. When no rotation-vector sensor exists, it uses accelerometer plus magnetometer
 * readings instead, and it judges whether the device is level and steady. Each accepted reading
 * goes through handleMotionEvent, which builds a rotation matrix, remaps it for the screen, damps
 * roll or pitch near vertical, derives angular velocities and a 0 to 100 stability score, then
 * posts a level event and a stability event. The inner Events object holds all bus wiring: surface
 * events start and stop sensor listening, and other events set display rotation, reference angles,
 * level thresholds and the stability threshold.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

class DeviceLevelManager implements SensorEventListener {

    private final Bus _bus;
    private SensorManager _sensorManager;
    private Sensor _rotationSensor;
    private Sensor _geomagneticSensor;

    /**
     * Angular velocities in radians per second, set from the second processed reading onward;
     * isStable compares them with a bound derived from _stabilityThreshold.
     */
    private float                   _pitchVelocity;
    private float                   _rollVelocity;

    /**
     * Reference angles in degrees, set by declination events in the range -180 to 180; isLevel and
     * the level event measure the current angles against them.
     */
    private float                   _referenceRoll;
    private float                   _referencePitch;

    /**
     * Held in radians while handleMotionEvent computes, and left in degrees once it returns.
     */
    private float                   _currentRoll;
    private float                   _currentPitch;

    /**
     * Previous reading's angles in degrees, converted back to radians when velocities are
     * computed.
     */
    private float                   _lastRoll;
    private float                   _lastPitch;

    /**
     * A 4x4 matrix from the sensor data, its copy remapped for the display rotation, and the
     * output of SensorManager.getOrientation.
     */
    private float[]                 _rotationMatrix;
    private float[]                 _orientationValues;
    private float[]                 _transformedRotation;
    private boolean                 _initialized;
    /**
     * True when accelerometer and magnetometer stand in for the rotation-vector sensor;
     * handleMotionEvent then needs a reading from each before it can build a matrix.
     */
    private boolean                 _useRawSensors;
    private float                   _currentStability;

    private static final float      RAD_180         = (float) Math.toRadians(180);
    private static final float      RAD_90          = (float) Math.toRadians(90);
    private static final float      RAD_75          = (float) Math.toRadians(75);
    private static final float      RAD_60          = (float) Math.toRadians(60);
    private static final float      RAD_30          = (float) Math.toRadians(30);
    private static final float      RAD_15          = (float) Math.toRadians(15);

    /**
     * Level tolerances in degrees; bus events accept 0 to 45, and 45 turns the check off for that
     * axis in isLevel.
     */
    private float                   _thresholdPitch = 7;
    private float                   _thresholdRoll = 7;
    private float[]                 _accelValues;
    private float[]                 _magValues;
    /**
     * A Surface rotation value from the last display orientation event; 0 leaves the device axes
     * unchanged.
     */
    private int                     _rotation = 0;
    private final Events            _events;

    private enum MotionSensorType { AUTO, RAW }

    private MotionSensorType        _motionSensorType = MotionSensorType.AUTO;

    public DeviceLevelManager( Context ctx, SensorManager sm ) {
        this( ctx, sm, null );
    }

    /**
     * A null bus is replaced by the shared SelfWiringBus instance for the context. Sensors are
     * chosen here but only registered in start; registering _events lets bus events drive start,
     * stop and the settings from then on.
     */
    public DeviceLevelManager(Context ctx, SensorManager sm, Bus bus) {
        _events = new Events();
        _rotationMatrix = new float[16];
        _transformedRotation = new float[16];
        _orientationValues = new float[9];
        _useRawSensors = false;
        _sensorManager = sm;

        if (bus == null) {
            bus = SelfWiringBus.getInstance(ctx);
        }
        _bus = bus;

        _rotationSensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // _motionSensorType starts as AUTO and nothing shown changes it, so here only a missing
        // rotation-vector sensor selects the raw pair.
        if ((_rotationSensor == null) || (_motionSensorType == MotionSensorType.RAW)) {
            _useRawSensors = true;
            _rotationSensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            _geomagneticSensor = _sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        // Otto scans _events for @Subscribe and @Produce methods, so subscribers to level and
        // stability events can get the current state from its producers.
        _bus.register( _events );
    }

    private final Object _lock = new Object();
    private boolean _isRegistered = false;

    /**
     * The unlocked check returns quickly when already listening; the check under _lock keeps two
     * racing callers from registering twice. SENSOR_DELAY_UI sets the delivery rate, and
     * handleMotionEvent also drops readings under 100 ms apart.
     */
    public void start() {
        if( _isRegistered) {
            return;
        }
        synchronized( _lock ) {
            if( _isRegistered ) {
                return;
            }
            _isRegistered = true;
            _sensorManager.registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_UI);
            if( _useRawSensors ) {
                _sensorManager.registerListener(this, _geomagneticSensor, SensorManager.SENSOR_DELAY_UI);
            }

        }
    }

    public void stop() {
        if( !_isRegistered ) {
            return;
        }
        synchronized( _lock ) {
            if(! _isRegistered ) {
                return;
            }
            // Unregistering with only the listener removes it from every sensor, covering both raw
            // sensors.
            _sensorManager.unregisterListener( this );
            _isRegistered = false;
        }
    }

    //region SensorEventListener
    private int             _lastAccuracy;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (accuracy != _lastAccuracy) {
            _lastAccuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        handleMotionEvent(event.sensor, event.values);
    }

    //endregion

    //region Stability
    private long                    _lastTime;
    private int                     _stabilityThreshold = 75;                    // How fine the stability system is (0 - 100)

    /*
     * This checks if the device is level.
     */
    public boolean isLevel()
    {
        // Thresholds rounding to 45 or more become 1000 degrees, so that axis always passes; e.g.
        // roll threshold 7, current roll 5, reference 0 gives |5 - 0| < 7, level on roll.
        float adjustedRoll = Math.round(_thresholdRoll) < 45 ? _thresholdRoll : 1000;
        float adjustedPitch = Math.round(_thresholdPitch) < 45 ? _thresholdPitch : 1000;
        // _lastTime is zero until a reading has been processed, so the device never counts as
        // level before the first matrix is built.
        return (_lastTime > 0
                && Math.abs( _currentRoll - _referenceRoll ) < adjustedRoll
                && Math.abs( _currentPitch - _referencePitch) < adjustedPitch);
    }

    public boolean isStable() {
        if (_stabilityThreshold == 0) {
            return true;
        }

        // The bound in radians per second shrinks as the threshold grows: 75 gives (100.4 - 75) /
        // 200 = 0.127, 100 gives 0.002. _initialized stays false until a velocity has been
        // computed from two readings.
        double d = ( 100.4 - _stabilityThreshold ) / 200.0;

        return _initialized
                && Math.abs( _rollVelocity ) <= d
                && Math.abs( _pitchVelocity ) <= d;
    }
    //endregion

    void handleMotionEvent(Sensor sensor, float[] values) {
        // Events from sensors the current mode does not use are dropped.
        if( _useRawSensors ) {
            if ((sensor.getType() != Sensor.TYPE_ACCELEROMETER) && (sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD)) {
                return;
            }
        } else {
            if (sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
                return;
            }
        }
        final long stamp = System.currentTimeMillis();
        final long deltaTime = stamp - _lastTime;

        // Readings less than 100 ms after the last processed one are dropped, which also keeps
        // normalizedTime well above zero; in raw mode this applies to both sensors.
        if (deltaTime < 100) {
            return;
        }

        // Saved before any early return, so these hold the degree values left by the last
        // completed reading.
        _lastPitch = _currentPitch;
        _lastRoll  = _currentRoll;

        if( _useRawSensors ) {
            switch( sensor.getType() ) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Values are cloned because the latest accelerometer and magnetometer vectors
                    // are both kept across events; getRotationMatrix returns false when they
                    // cannot yield a matrix, and the reading is then skipped.
                    _accelValues = values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    _magValues = values.clone();
                    break;
            }
            if( _accelValues == null || _magValues == null ) {
                return;
            }
            if( !SensorManager.getRotationMatrix( _rotationMatrix, null, _accelValues, _magValues ) ) {
                return;
            }
        } else {
            // In rotation-vector mode the quaternion is converted straight into the 16-element
            // matrix.
            getRotationMatrixFromVector( _rotationMatrix, values );
        }
        // Remap the device axes to match the current display rotation
        int axisX = SensorManager.AXIS_X, axisY = SensorManager.AXIS_Y;
        // Example: at ROTATION_90 device Y becomes the new X and device -X the new Y, so pitch and
        // roll follow the screen as it is shown.
        switch( _rotation ) {
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
                break;
        }
        SensorManager.remapCoordinateSystem( _rotationMatrix, axisX, axisY, _transformedRotation );
        SensorManager.getOrientation(_transformedRotation, _orientationValues);

        // getOrientation gives azimuth, pitch and roll in radians; pitch is negated, flipping its
        // sign relative to that output.
        _currentPitch = -_orientationValues[1];
        _currentRoll  = _orientationValues[2];
        float absPitch = Math.abs(_currentPitch);
        float absRoll = Math.abs(_currentRoll);
        if (absRoll > RAD_90) {
            absRoll = RAD_90;
        }
        // Above 75 degrees pitch roll is set to 0, between 60 and 75 it is scaled down linearly,
        // and when roll passes 75 degrees with pitch under 30, pitch is set to 0.
        boolean rollInnerThreshold = absPitch > RAD_75;
        boolean pitchOuterThreshold = absPitch > RAD_60;
        boolean pitchInnerThreshold = absPitch < RAD_30;
        boolean rollOuterThreshold = absRoll > RAD_75;

        if ( rollInnerThreshold ) {
            _currentRoll = 0;
        } else if ( pitchOuterThreshold ) {
            // The factor runs from 1 at 60 degrees pitch to 0 at 75, e.g. 0.5 at 67.5. Roll beyond
            // ±90 degrees is scaled around ±180: 170 becomes -10, then -5, then 175 degrees.
            float pitchAdjFactor = 1 - (absPitch - RAD_60) / RAD_15;
            if( _currentRoll < -RAD_90 ) {
                _currentRoll = _currentRoll + RAD_180;
                _currentRoll *= pitchAdjFactor;
                _currentRoll -= RAD_180;
            } else if( _currentRoll > RAD_90 ) {
                _currentRoll = _currentRoll - RAD_180;
                _currentRoll *= pitchAdjFactor;
                _currentRoll += RAD_180;
            } else {
                _currentRoll *= pitchAdjFactor;
            }
        } else if ( rollOuterThreshold && pitchInnerThreshold ) {
            _currentPitch = 0;
        }

        // The first processed reading only sets _lastTime; velocities and stability start with the
        // second.
        if (_lastTime > 0) {
            final float normalizedTime = deltaTime / 1000.0f;

            // _lastRoll and _lastPitch are in degrees, so they are converted to radians before
            // subtracting; a roll change of 0.02 rad over 200 ms gives 0.1 rad/s.
            _rollVelocity = (_currentRoll - (float) Math.toRadians(_lastRoll)) / normalizedTime;
            _pitchVelocity = (_currentPitch - (float) Math.toRadians(_lastPitch)) / normalizedTime;

            // Each axis scores 100 minus 200 times its speed, and the higher score wins: roll 0.1
            // rad/s gives 80, pitch 0.3 gives 40, so stability is 80; negative scores clamp to 0.
            final double roll = 100.0f - Math.abs(_rollVelocity) * 200.0f;
            final double pitch = 100.0f - Math.abs(_pitchVelocity) * 200.0f;

            final double best = Math.max(roll, pitch);

            _currentStability = (int) Math.round(Math.max(best, 0.0));

            _initialized = true;
        }

        // Converted after velocities, so stored angles share degrees with the reference angles.
        _currentPitch = (float) Math.toDegrees(_currentPitch);
        _currentRoll = (float) Math.toDegrees(_currentRoll);

        // Set only after a full reading, so raw readings skipped for missing data do not restart
        // the 100 ms window.
        _lastTime = stamp;
        // Both events are posted after every processed reading, not only when values change.
        _events.produceAll();
    }

    //region Getters/Setters

    public float getCurrentPitch() {
        return _currentPitch;
    }

    public float getCurrentRoll() {
        return _currentRoll;
    }
    //endregion

    // Converts a rotation vector (quaternion) into a 3x3 or 4x4 rotation matrix
    private static void getRotationMatrixFromVector(float[] R, float[] rotationVector)
    {
        // The first three components are the vector part of a unit quaternion; a missing scalar
        // part is derived from unit length, and a negative remainder from rounding is clamped to
        // 0.
        float q1 = rotationVector[0];
        float q2 = rotationVector[1];
        float q3 = rotationVector[2];
        float q0;

        if (rotationVector.length >= 4) {
            q0 = rotationVector[3];
        } else {
            q0 = 1 - q1*q1 - q2*q2 - q3*q3;
            q0 = (q0 > 0) ? (float) Math.sqrt(q0) : 0;
        }

        // Quaternion-to-rotation-matrix terms, each already doubled.
        float sq_q1 = 2 * q1 * q1;
        float sq_q2 = 2 * q2 * q2;
        float sq_q3 = 2 * q3 * q3;
        float q1_q2 = 2 * q1 * q2;
        float q3_q0 = 2 * q3 * q0;
        float q1_q3 = 2 * q1 * q3;
        float q2_q0 = 2 * q2 * q0;
        float q2_q3 = 2 * q2 * q3;
        float q1_q0 = 2 * q1 * q0;

        // Fills a row-major 3x3 matrix, or a 4x4 one with zero translation; any other length
        // leaves R untouched.
        if(R.length == 9) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;

            R[3] = q1_q2 + q3_q0;
            R[4] = 1 - sq_q1 - sq_q3;
            R[5] = q2_q3 - q1_q0;

            R[6] = q1_q3 - q2_q0;
            R[7] = q2_q3 + q1_q0;
            R[8] = 1 - sq_q1 - sq_q2;

        } else if(R.length == 16) {
            R[0] = 1 - sq_q2 - sq_q3;
            R[1] = q1_q2 - q3_q0;
            R[2] = q1_q3 + q2_q0;
            R[3] = 0.0f;

            R[4] = q1_q2 + q3_q0;
            R[5] = 1 - sq_q1 - sq_q3;
            R[6] = q2_q3 - q1_q0;
            R[7] = 0.0f;

            R[8] = q1_q3 - q2_q0;
            R[9] = q2_q3 + q1_q0;
            R[10] = 1 - sq_q1 - sq_q2;
            R[11] = 0.0f;

            R[14] = R[13] = R[12] = 0.0f;
            R[15] = 1.0f;
        }
    }

    /**
     * Holds every bus subscription and producer, reading and writing the outer fields directly.
     */
    private class Events {

        @Subscribe
        public void onSurfaceChangedEvent(final BusEvents.SurfaceChangedEvent evt) {

            // Sensors run only while a surface exists.
            if (evt.hasSurface) {
                start();
            } else {
                stop();
            }
        }

        @Subscribe
        public void onRotationChangedEvent(final BusEvents.DisplayOrientationChangedEvent evt) {
            // Used at the next reading's axis remap.
            _rotation = evt.rotation;
        }

        @Subscribe
        public void onStabilityDelayChangedEvent(final BusEvents.StabilityDelayChangedEvent evt) {
            int delay = evt.delay;
            // Accepts 0 to 100; anything else throws KmcRuntimeException and keeps the old
            // threshold.
            if (delay >= 0 && delay <= 100) {
                _stabilityThreshold = delay;
            } else {
                throw new KmcRuntimeException( ErrorInfo.KMC_UI_INVALID_STABILITY_DELAY_ARGUMENT );
            }
        }

        @Produce
        public BusEvents.LevelChangedEvent produceLevelChanged() {
            // Angles are degree offsets from the reference, while velocities stay in radians per
            // second.
            return new BusEvents.LevelChangedEvent(isLevel(),
                                                   _currentPitch - _referencePitch,
                                                   _currentRoll - _referenceRoll,
                                                   _pitchVelocity,
                                                   _rollVelocity);
        }

        @Produce
        public BusEvents.StabilityChangedEvent produceStabilityChanged() {
            return new BusEvents.StabilityChangedEvent(isStable(), (int)_currentStability);
        }

        @Subscribe
        public void onDeviceDeclinationPitchEvent(final BusEvents.DeviceDeclinationPitchEvent evt) {
            int declination = evt.deviceDeclinationPitch;
            // Out-of-range values throw and keep the old reference pitch.
            if (declination >= -180 && declination <= 180) {
                _referencePitch = declination;
            } else {
                throw new KmcRuntimeException( ErrorInfo.KMC_UI_INVALID_DECLINATION_ARGUMENT );
            }
        }

        @Subscribe
        public void onDeviceDeclinationRollEvent(final BusEvents.DeviceDeclinationRollEvent evt) {
            int declination = evt.deviceDeclinationRoll;
            // Same range and failure rule as the pitch reference.
            if (declination >= -180 && declination <= 180) {
                _referenceRoll = declination;
            } else {
                throw new KmcRuntimeException( ErrorInfo.KMC_UI_INVALID_DECLINATION_ARGUMENT );
            }
        }

        @Subscribe
        public void onThresholdPitchChanged(final BusEvents.PitchThresholdChangedEvent evt) {
            int threshold = evt.threshold;
            // A value of 45 turns the pitch check off in isLevel.
            if (threshold >= 0 && threshold <= 45) {
                _thresholdPitch = threshold;
            } else {
                throw new KmcRuntimeException( ErrorInfo.KMC_UI_INVALID_THRESHOLD_ARGUMENT );
            }
        }

        @Subscribe
        public void onThresholdRollChanged(final BusEvents.RollThresholdChangedEvent evt) {
            int threshold = evt.threshold;
            if (threshold >= 0 && threshold <= 45) {
                _thresholdRoll = threshold;
            } else {
                throw new KmcRuntimeException( ErrorInfo.KMC_UI_INVALID_THRESHOLD_ARGUMENT );
            }
        }

        public void produceAll()
        {
            // Posts through the producer methods, so posted and produced values are built the same
            // way.
            _bus.post(produceLevelChanged());
            _bus.post(produceStabilityChanged());
        }

    }
}
