/*
 * Application subclass that holds process-wide static state and device identity helpers. onCreate
 * stores the instance, opens the StreamDatabase kept in preferences, sets ENABLE_SUBTITLES to TRUE
 * when it is empty, and initialises PRDownloader. Every helper that goes through getInstance or
 * getAppContext relies on onCreate having run first. The serial and MAC helpers cache the first
 * value found in the "sp" shared preferences, so later calls return that stored value rather than
 * a fresh reading.
 */
package com.torrolia.cobragold;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MyApplication
extends Application
{
    /**
     * Opened in onCreate and used across the app to read and write meta values. It is null before
     * onCreate runs.
     */
    public static StreamDatabase preferences;
    /**
     * Set in onCreate. getInstance and getAppContext both return through it.
     */
    private static MyApplication instance;
    public static Context activityContext;
    public static MasterActivity masterActivity;
    public static int selectedCategoryId=-1;
    public static int selectedChannelsCategoryId=-1;
    public static boolean osdMessageShown;
    public static int defaultPlayer;

    public static Context getAppContext()
    {
        return instance.getApplicationContext ();
    }

    /**
     * Builds a 15-digit string: "35" followed by the last decimal digit of the length of each of
     * 13 Build fields, in a fixed order. For example, a BOARD of "board12" (7 characters) adds 7,
     * and a 12-character HOST adds 2. Only lengths count, so different devices can produce the
     * same id.
     */
    public static String getBuildDeviceId()
    {
        String deviceId =
            "35" + (Build.BOARD.length () % 10) + (Build.BRAND.length () % 10) + (Build.CPU_ABI.length () % 10) + (Build.DEVICE.length () % 10) + (Build.DISPLAY.length () % 10) + (Build.HOST.length () % 10) + (Build.ID.length () % 10) + (Build.MANUFACTURER.length () % 10) + (Build.MODEL.length () % 10) + (Build.PRODUCT.length () % 10) + (Build.TAGS.length () % 10) + (Build.TYPE.length () % 10) + (Build.USER.length () % 10);
        return deviceId;
    }

    /**
     * The first value found is cached in "sp" under "SN" and returned on every later call. API 26
     * and up use ANDROID_ID; older versions use Build.SERIAL unless it is UNKNOWN, and either path
     * falls back to getBuildDeviceId. "NULL00000" is returned without being stored.
     */
    public static String getSerialNumber()
    {
        String serial = getInstance ().getSharedPreferences ("sp", MODE_APPEND).getString ("SN", null);
        if( serial!=null )
            return serial;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            ContentResolver contentResolver = getAppContext ().getContentResolver ();

            serial = Settings.Secure.getString (contentResolver, Settings.Secure.ANDROID_ID);
            if( serial==null )
            {
                serial = getBuildDeviceId ();
            }
        }
        else
        {
            if( Build.SERIAL.equals (Build.UNKNOWN) )
            {
                serial = getBuildDeviceId ();
            }
            else
            {
                serial = Build.SERIAL;
            }
            if( serial==null )
            {
                return "NULL00000";
            }
        }
        getInstance ().getSharedPreferences ("sp", MODE_APPEND).edit ().putString ("SN", serial).apply ();
        return serial;
    }

    public static MyApplication getInstance()
    {
        return instance;
    }

    /**
     * Walks the network interfaces. With a name, only an interface matching it (case ignored) is
     * used; with null, the first one listed is used. The hardware address is formatted as
     * upper-case hex pairs, so bytes 00 1A 2B 3C 4D 5E give "00:1A:2B:3C:4D:5E". It returns ""
     * when no interface matches, the match has no hardware address, or any exception is thrown.
     */
    public static String getInterfaceMacAddress(String interfaceName)
    {
        try
        {
            List< NetworkInterface > interfaces = Collections.list (NetworkInterface.getNetworkInterfaces ());
            for(NetworkInterface intf : interfaces)
            {
                if (interfaceName != null)
                {
                    if (!intf.getName ().equalsIgnoreCase (interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress ();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder ();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append (String.format ("%02X:", mac[idx]));
                // Removes the trailing colon the loop leaves. This is skipped for a zero-length
                // address.
                if (buf.length () > 0)
                    buf.deleteCharAt (buf.length () - 1);
                return buf.toString ();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    public static String getDefaultIpAddress()
    {
        return "000.000.000.000";
    }

    /**
     * Tries eth0 first and switches to wlan0 when eth0 gives "" or one fixed address, then reads
     * the chosen interface again. A value already stored under "MAC" in "sp" takes precedence.
     * Otherwise the live value, even "", is stored and returned, so the first result stays for all
     * later calls.
     */
    public static String getStoredMacAddress()
    {
        String mac_address = null;

        String connectedTo = "eth0";

        String macAddress = "";
        macAddress = MyApplication.getInterfaceMacAddress (connectedTo);
        if( macAddress.isEmpty () || macAddress.equals ("02:03:05:07:34:2A") )
            connectedTo = "wlan0";
        else
            connectedTo = "eth0";

        macAddress = MyApplication.getInterfaceMacAddress (connectedTo);

        mac_address = getInstance ().getSharedPreferences ("sp", MODE_APPEND).getString ("MAC", null);
        if( mac_address!=null )
            return mac_address;
        else
            getInstance ().getSharedPreferences ("sp", MODE_APPEND).edit ().putString ("MAC", macAddress).apply ();
        return macAddress;
    }

    /**
     * Reads the MAC address from the current Wi-Fi connection info, taken from the application
     * context's WifiManager.
     */
    public static String getWifiMacAddress()
    {
        @SuppressLint("WifiManagerLeak")
        WifiManager wifiMgr = (WifiManager) getAppContext ().getApplicationContext ().getSystemService (Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo ();
        String mac = wifiInfo.getMacAddress ();
        return mac;
    }

    /**
     * Uses the same interface lookup, hex formatting and "" fallbacks as getInterfaceMacAddress.
     */
    public static String getInterfaceMacAddressAlt(String interfaceName)
    {
        try
        {
            List< NetworkInterface > interfaces = Collections.list (NetworkInterface.getNetworkInterfaces ());
            for(NetworkInterface intf : interfaces)
            {
                if (interfaceName != null)
                {
                    if (!intf.getName ().equalsIgnoreCase (interfaceName))
                        continue;
                }
                byte[] mac = intf.getHardwareAddress ();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder ();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append (String.format ("%02X:", mac[idx]));
                if (buf.length () > 0)
                    buf.deleteCharAt (buf.length () - 1);
                return buf.toString ();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * along the way gives false.
     */
    public static boolean isNetworkConnected()
    {
        boolean status = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) getAppContext ().getSystemService (CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo ();
            if( netInfo!=null && netInfo.isConnected () )
            {
                status = true;
            }
            else
            {
                status = false;
            }
        } catch (Exception e)
        {
            status = false;
        }
        return status;
    }

    @Override
    public void onCreate()
    {
        super.onCreate ();
        // instance is assigned first, before the database and downloader are set up in the rest of
        // this method.
        instance = this;

        preferences = new StreamDatabase (getApplicationContext ());

        // An empty value means the key has never been set, so only then is TRUE inserted. A stored
        // value such as FALSE survives restarts.
        if( preferences.getMetaValue ("ENABLE_SUBTITLES").length ()==0 )
        {
            preferences.insertMeta ("ENABLE_SUBTITLES", "TRUE");
        }

        com.downloader.PRDownloader.initialize (getApplicationContext ());
    }

}
