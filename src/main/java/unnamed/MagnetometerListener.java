/*
 * Turns magnetometer events into pitch, roll and a compass bearing. Each reading passes through
 * the service's compassFilter. Once the filter reports filled, the reading may widen the
 * calibration bounds while calibrating, and is normalised against those bounds into
 * service.offsets. The platform SensorManager then combines the offsets with the latest
 * accelValues from AccelerometerListener into a rotation matrix and azimuth. The result is sent
 * under the same throttle timestamp the accelerometer listener uses, and any exception along the
 * way is caught and only logged.
 */
package unnamed;

import android.hardware.SensorManager;
import android.util.Log;

import java.util.Locale;

final class MagnetometerListener implements SensorListener
{
    private SmartWatchService service;
    
    MagnetometerListener(SmartWatchService parent)
    {
        service = parent;
    }

    @Override
    public final void onSensorEvent(WatchSensorEvent event)
    {
        try
        {
            if (DebugFlags.enabled) Log.d("Nxt", "Listener: Magnetometer sensor Event");
            float[] vals = event.getValues();
            String xRaw = String.format("%.1f", vals[0]);
            String yRaw = String.format("%.1f", vals[1]);
            String zRaw = String.format("%.1f", vals[2]);
            if (DebugFlags.enabled) Log.d("Nxt", "Listener: xraw=" + xRaw + ", yraw=" + yRaw + ", zraw=" + zRaw);

            // Only the filtered values are used below; the raw ones are just logged.
            float[] fData = service.compassFilter.filter(vals);
            float x = fData[0];
            float y = fData[1];
            float z = fData[2];

            // Until the filter reports filled, events are dropped with no calibration and no
            // output.
            if (service.compassFilter.filled)
            {
                // Record the max/min if calibrating
                if (service.calibrating)
                {
                    // Zero doubles as "unset". Right after setCalibrating(true) zeroes all six
                    // bounds, the first filtered reading sets both the max and the min of each
                    // axis.
                    if (x > service.magnetMaxX || service.magnetMaxX == 0)
                    {
                        service.magnetMaxX = x;
                    }
                    if (x < service.magnetMinX || service.magnetMinX == 0)
                    {
                        service.magnetMinX = x;
                    }
                    if (y > service.magnetMaxY || service.magnetMaxY == 0)
                    {
                        service.magnetMaxY = y;
                    }
                    if (y < service.magnetMinY || service.magnetMinY == 0)
                    {
                        service.magnetMinY = y;
                    }
                    if (z > service.magnetMaxZ || service.magnetMaxZ == 0)
                    {
                        service.magnetMaxZ = z;
                    }
                    if (z < service.magnetMinZ || service.magnetMinZ == 0)
                    {
                        service.magnetMinZ = z;
                    }
                }

                // Calculate the ranges from the min/max
                float magnetRangeX = (service.magnetMaxX - service.magnetMinX) / 2;
                // Each range is half the span and each midpoint is its centre. Bounds of 20 and
                // -30 on x give a range of 25 and a midpoint of -5. A reading of 10 then
                // normalises to (10 + 5) / 25 = 0.6, and readings at the bounds map to ±1.
                float magnetRangeY = (service.magnetMaxY - service.magnetMinY) / 2;
                float magnetRangeZ = (service.magnetMaxZ - service.magnetMinZ) / 2;
                if (DebugFlags.enabled) Log.d("Nxt", "Range: x=" + String.format("%.1f", magnetRangeX) + ", y=" + String.format("%.1f", magnetRangeY) + ", z=" + String.format("%.1f", magnetRangeZ));

                // Calculate the actual midpoints from the min/max
                float xMid = (service.magnetMaxX + service.magnetMinX) / 2;
                float yMid = (service.magnetMaxY + service.magnetMinY) / 2;
                float zMid = (service.magnetMaxZ + service.magnetMinZ) / 2;
                if (DebugFlags.enabled) Log.d("Nxt", "Midpoints: xmid=" + String.format("%.1f", xMid) + ", ymid=" + String.format("%.1f", yMid) + ", zmid=" + String.format("%.1f", zMid));

                // Normalise each axis against its midpoint and range
                service.offsets[0] = (x - xMid) / magnetRangeX;
                service.offsets[1] = (y - yMid) / magnetRangeY;
                service.offsets[2] = (z - zMid) / magnetRangeZ;

                if (DebugFlags.enabled) Log.d("Nxt", "Offsets: x=" + String.format("%.2f", service.offsets[0]) + ", y=" + String.format("%.2f", service.offsets[1]) + ", z=" + String.format("%.2f", service.offsets[2]));

                // Both matrices are fresh for each event; the second receives the inclination
                // matrix, which is not read afterwards.
                float[] rotationMatrix = new float[9];
                float[] tempMatrix = new float[9];
                
                // getRotationMatrix returns false when it cannot derive a matrix from the two
                // vectors, and then nothing is logged or sent for this event.
                if (SensorManager.getRotationMatrix(rotationMatrix, tempMatrix, service.accelValues, service.offsets))
                {
                    float orientation[] = new float[3];
                    SensorManager.getOrientation(rotationMatrix, orientation);

                    // Convert the azimuth from radians to degrees in the range 0-360
                    float azim = (float) Math.toDegrees(orientation[0]);
                    // Adding 360 before the modulo moves negative angles into range: -90 becomes
                    // 270.
                    azim = ((azim + 360) % 360);

                    // List out the offsets
                    String dispOffsX = String.format("%.1f", service.offsets[0]);
                    String dispOffsY = String.format("%.1f", service.offsets[1]);
                    String dispOffsZ = String.format("%.1f", service.offsets[2]);
                    String dispAzim = String.format("%.1f", azim);
                    if (DebugFlags.enabled) Log.d("Nxt", "Listener: x=" + dispOffsX + ", y=" + dispOffsY + ", z=" + dispOffsZ + ", azim=" + dispAzim);

                    // Calculate the pitch and roll (in degrees) - pitch as Y and roll as X
                    double pitchD = service.accelValues[1];
                    double rollD = service.accelValues[0];

                    // Unlike AccelerometerListener the factor here is positive, so the same stored
                    // y of -4.0 gives a pitch of -36.0.
                    pitchD = (pitchD / 10) * 90;
                    rollD = (rollD / 10) * 90;
                    if (DebugFlags.enabled) Log.d("Nxt", "Pitch=" + String.format("%.1f", pitchD) + ", Roll=" + String.format("%.1f", rollD));

                    // Only fire off callbacks if we have timed out...
                    if ((service.callbackName != null) && (System.currentTimeMillis() - service.lastAccelSendTime > service.minSendInterval))
                    {
                        // Then fire callbacks if we have them...
                        String json = "{pitch:" + pitchD + ",roll:" + rollD + ",bearing:" + String.format(Locale.ROOT, "%.1f", 360 - azim) + "}";
                        // Only the callback route sends here. The timestamp below is updated even
                        // when routeToCallback is false, so the throttle advances either way.
                        if (service.routeToCallback) service.dispatchToCallback(28, service.callbackName + "(" + json + ")", 0, 0);
                        service.lastAccelSendTime = System.currentTimeMillis();
                    }
                }

            }
        }
        catch (Exception e)
        {
            // Every exception ends the event quietly, and later events are still handled.
            if (DebugFlags.enabled) Log.d(SmartWatchService.TAG, "Exception reading sensors");
        }
    }
}
