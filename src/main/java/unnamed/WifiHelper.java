/*
 * Static lookups of the current Wi-Fi connection's MAC address, SSID and signal strength, each
 * read through WifiManager.getConnectionInfo, plus an id kept for event callbacks.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lanrino.ioioscript.IBase;

public final class WifiHelper implements IBase
{
    private String id;

    public static String getMacAddress(Context context)
    {
        try
        {
            WifiManager wim = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wi = wim.getConnectionInfo();
            return wi.getMacAddress();
        }
        catch ( Exception e )
        {
            // Ignore and return null.
        }
        // Any exception while reading the MAC address makes the method return null.
        return null;
    }

    public static String getSsid(Context context){
        WifiManager wim = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wi = wim.getConnectionInfo();
        // Unlike getMacAddress, getSsid and getRssi2 catch nothing, so their exceptions reach the
        // caller.
        return wi.getSSID();
    }

    public static int getRssi2(Context context){
        WifiManager wim = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wi = wim.getConnectionInfo();
        // The value is the received signal strength in dBm, as reported by WifiInfo.
        return wi.getRssi();
    }

    /**
     * Set the id for event callbacks.
     */
    @Override
    public void SetId(String id)
    {
        this.id = id;
    }


}
