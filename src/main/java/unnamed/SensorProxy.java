/*
 * Routes sensor start, stop and setting calls from a script to the smartwatch service. When a
 * service instance exists in this process, the calls go to it directly. Otherwise start and stop
 * are packed into Messages carrying a Bundle and sent through WatchServiceClient's shared
 * messenger. Each constructor copies the instance into a static field, so the static methods act
 * only after some proxy has been built.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

/**
 * Starts and stops sensors either on the SmartWatchService instance or, if there is none, through
 * WatchServiceClient's service messenger.
 */
public final class SensorProxy
{
    /**
     * Shared by all proxies and overwritten by each constructor; null selects the message path.
     */
    private static SmartWatchService watchService;

    private WatchServiceClient service;
    private String type;
    private String label;    
    private String callback; 
    private String options;
    private static String logTag = "Nxt";
    

    public SensorProxy(WatchServiceClient service, String type, String options)
    {
    	if (DebugFlags.enabled)
    		Log.d(logTag, "Creating SwSensor...");
    	
        this.service = service;
        this.type = type;
        // A null options string throws here.
        this.options = options.toLowerCase();
        
        SensorProxy.watchService = SmartWatchService.instance;
    }

    public final void setLabel(String name)
    {
        this.label = name;
    }

    public final void setCallback(String functionName)
    {
    	// With a direct service, the name is stored on that shared service and applies to all of
    	// its sensors; otherwise it is kept here and sent with the next start message.
    	if (SensorProxy.watchService != null)    	
            SensorProxy.watchService.callbackName = functionName;
        else
        	this.callback = functionName;
    }

    public final void startSensor()
    {	
    	if (SensorProxy.watchService != null)
    		SensorProxy.watchService.startSensor(this.type);
        else
        {
            if (DebugFlags.enabled)
            	Log.d(logTag, "Sending 'startsensor' message: type=" + this.type + " cb=" +  this.callback);
            
        	// SmartWatchService.handleMessage reads codes 30 and 31 as start and stop sensor.
        	Message msg = Message.obtain(null, 30, 0, 0);

        	Bundle data = new Bundle();
            data.putString("type", this.type);
            data.putString("callback", this.callback);
            msg.setData(data);

            try {
                // With no messenger yet, the message is dropped without any error.
                if (WatchServiceClient.serviceMessenger != null) WatchServiceClient.serviceMessenger.send(msg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

    }

    public final void stopSensor()
    {   
        // The direct path stops every sensor of the service, while the message path names only
        // this proxy's type.
        if (SensorProxy.watchService != null)
        	SensorProxy.watchService.stopSensors();
        else
        {
            if (DebugFlags.enabled)
            	Log.d(logTag, "Sending 'stopsensor' message");
            	
            Message msg = Message.obtain(null, 31, 0, 0);

            Bundle data = new Bundle();
            data.putString("type", this.type);
            msg.setData(data);

            try {
                if (WatchServiceClient.serviceMessenger != null) WatchServiceClient.serviceMessenger.send(msg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

    }
    

    public static boolean isActive()
    {
        // Reports the service's compass calibration state, or false when no service instance was
        // captured.
        return SensorProxy.watchService != null ? SensorProxy.watchService.hasCompassCalibration() : false;
    }

    public static void setEnabled(boolean activate)
    {
        if (SensorProxy.watchService != null)
            SensorProxy.watchService.setCalibrating(activate);
    }

    public static void setValue(float intervalMs)
    {
        // Stored as the service's minimum send interval; ignored when there is no service.
        if (SensorProxy.watchService != null)
            SensorProxy.watchService.minSendInterval = intervalMs;
    }
}
