/*
 * Wraps one Android sensor for scripts. register maps a sensor-type word and a rate word onto
 * SensorManager constants and subscribes. onSensorChanged reads up to three values, applies sign
 * flips or accelerometer-derived pitch and roll, and stores them for the getters and formatValues.
 * If a callback name is set, it also emits a script call once a value has moved by the threshold
 * and the minimum interval has passed. unregister stops delivery. The threshold, interval and
 * callback setters take effect on the next event, whether called before or after register.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.List;

//Simple wrapper for Android sensor API
public final class SensorReader implements SensorEventListener, IBase {
	private Context context;
	private IEvent eventListener;
	private String sensorType;
	private String sensorId;
	private String rate;
	private String label;
	private String callbackName;
	private SensorManager sensorManager;
	/**
	 * Latest values after flips and conversion. They are updated on every event, whether or not
	 * the callback fires.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	/**
	 * Event timestamp converted from nanoseconds to milliseconds.
	 */
	private float lastTimestamp = 0;
	/**
	 * Values last sent to the callback. The threshold compares new readings against these, not
	 * against the previous event, so slow drift still fires once it adds up to the threshold.
	 */
	private float reportedX = 0;
	private float reportedY = 0;
	private float reportedZ = 0;
	/**
	 * Minimum change on any one axis needed to fire the callback.
	 */
	private float threshold = 0.1f;
    /**
     * When false, as set for StepDetector, every event passes the change test and only the
     * interval test applies.
     */
    private boolean thresholdFilter = true;
    /**
     * Compared with wall-clock milliseconds since lastEventTime, and the elapsed time must be
     * strictly greater.
     */
    private float minIntervalMs = 20;
    private long lastEventTime = 0;
    private boolean reserved=false;
    private static String TAG = "Nxt";

    // For Rotation Matrix Reader
    private boolean invertX = false;
    private boolean invertY = false;
    private boolean invertZ = false;
    /**
     * Set by register when Orientation falls back to the accelerometer. register clears it first,
     * so a repeated call starts fresh.
     */
    private boolean usesRotationMatrix = false;
    /**
     * Scratch arrays reused on every event in the rotation-matrix path, so nothing is allocated
     * per reading.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];

    public SensorReader(Context context, IEvent eventListener, String sensorType, String rate) {
		this.context = context;
		this.eventListener = eventListener;
		this.sensorType = sensorType;
		// Lower-cased once so that register's word match ignores case.
		this.rate = rate.toLowerCase();
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
	}

    @Override
    public final void SetId(String str) {
        this.sensorId = str;
    }

    // Get list of sensors available on the device
    public final String listSensors() {
        List<Sensor> sensors;
        String result = "";
        sensors = this.sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            if (result.length() > 0) {
                result = result + ",";
            }
            result = result + sensor.getName();
        }
        return result;
    }

    // Minimum time between OnEvent callbacks
    public final void setMinIntervalMs(float x) {
        this.minIntervalMs = x;
    }

	public final void setLabel(String formatString) {
		this.label = formatString;
	}

	public final void register() {
        this.usesRotationMatrix = false;
		// SENSOR_DELAY_NORMAL is used when no rate word matches.
		int sensor_rate = SensorManager.SENSOR_DELAY_NORMAL;
		// The checks run in order, so "fastest" must be tested before "fast", which is a substring
		// of it. Words match anywhere in the rate, so "very fast" gives SENSOR_DELAY_GAME.
		if (this.rate.indexOf("fastest") >= 0) {
			sensor_rate = SensorManager.SENSOR_DELAY_FASTEST;
        } else if (this.rate.indexOf("fast") >= 0) {
			sensor_rate = SensorManager.SENSOR_DELAY_GAME;
        } else if (this.rate.indexOf("medium") >= 0) {
			sensor_rate = SensorManager.SENSOR_DELAY_UI;
        } else if (this.rate.indexOf("slow") >= 0) {
			sensor_rate = SensorManager.SENSOR_DELAY_NORMAL;
        }

		// Type words match case-insensitively. Any other text is parsed with AppUtils.parseInt and
		// used as a numeric Sensor type constant.
		if (this.sensorType.compareToIgnoreCase("Accelerometer") == 0) {
            // Accelerometer readings have X negated before they are reported.
            invertX = true;
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("MagneticField") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Orientation") == 0) {
            // Orientation readings have Y and Z negated. In the accelerometer fallback,
            // onSensorChanged replaces all three values afterwards, so these flips do not show.
            this.invertY = true;
            this.invertZ = true;
            Sensor sensor;
            // Fall back to the accelerometer when there is no orientation sensor
            sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (DebugFlags.enabled) {
                Log.d(TAG, "Orientation sensor: " + sensor);
            }
            if (sensor != null) {
                this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), sensor_rate);
            } else {
                this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensor_rate);
                this.usesRotationMatrix = true;
            }
        } else if (this.sensorType.compareToIgnoreCase("Light") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Proximity") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Temperature") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("GameRotation") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("GeomagneticRotation") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Gravity") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Gyroscope") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("HeartRate") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Acceleration") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Pressure") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Humidity") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Rotation") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("Motion") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("StepCounter") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), sensor_rate);
        } else if (this.sensorType.compareToIgnoreCase("StepDetector") == 0) {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR), sensor_rate);
            this.thresholdFilter = false;
		} else {
			this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(AppUtils.parseInt(this.sensorType)), sensor_rate);
		}
	}

	public final void setThreshold(float level) {
		this.threshold = level;
	}

    public final void setCallbackName(String s) {
        this.callbackName = s;
    }

	public final void unregister() {
		// Removes this listener from every sensor it was registered for.
		this.sensorManager.unregisterListener(this);
	}

	public final float getLastX() {
		return this.lastX;
	}

	public final float getLastY() {
		return this.lastY;
	}

	public final float getLastZ() {
		return this.lastZ;
	}

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {  }

    @Override
    protected final void finalize() {
	}

	public final String formatValues()
	{
		// Gives "[timestamp,x,y,z]" from the latest stored reading, with zeros before the first
		// event.
		return "[" + this.lastTimestamp + "," + this.lastX + "," + this.lastY + "," + this.lastZ + "]";
	}

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Sensors that report a single value, such as light, give y and z as 0.
        float x = event.values[0];
        float y = 0;
        float z = 0;
        if (event.values.length > 1) {
            y = event.values[1];
        }
        if (event.values.length > 2) {
            z = event.values[2];
        }

        if (invertX)
            x = -x;
        if (invertY)
            y = -y;
        if (invertZ)
            z = -z;

        // Derive orientation from the accelerometer when no orientation sensor exists
        if (usesRotationMatrix) {

            // Uses the raw accelerometer values as gravity, taken before the X flip, together with
            // a fixed constant magnetic vector. Pitch and roll therefore follow gravity, and x is
            // reported as 0.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            geomagnetic[0] = 60;
            geomagnetic[1] = 30;
            geomagnetic[2] = 30;

            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            x = 0;
            // getOrientation fills azimuth, pitch and roll in radians. Pitch and roll are
            // converted to degrees, and pitch is negated.
            y = (float) Math.toDegrees(orientationAngles[1]);
            y = -y;
            z = (float) Math.toDegrees(orientationAngles[2]);
        }

        // With no callback name, values are only stored for polling.
        if (callbackName != null) {
            float dx = Math.abs(x - reportedX);
            float dy = Math.abs(y - reportedY);
            float dz = Math.abs(z - reportedZ);
            // Both tests must pass. With threshold 0.1 and a last reported x of 1.0 (other axes
            // unchanged), a new x of 1.05 is dropped. A new x of 1.12 fires only if more than
            // minIntervalMs have passed since the last call.
            if ((!thresholdFilter || dx >= threshold || dy >= threshold || dz >= threshold) && System.currentTimeMillis() - lastEventTime > minIntervalMs) {
                // The script call text has the form callbackName(x,y,z,ms).
                eventListener.OnEvent(callbackName + "(" + x + "," + y + "," + z + "," + event.timestamp / 1000000 + ")");  // millis
                reportedX = x;
                reportedY = y;
                reportedZ = z;
                lastEventTime = System.currentTimeMillis();
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        lastTimestamp = event.timestamp / 1000000;
    }

}
