package com.ec.ke.shen;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.ec.union.ecu.spg.tool.EPTool;

import java.util.Locale;
import java.util.TimeZone;

/**
 * What the device tells about itself; "" where it tells an app nothing (a permission that is not
 * granted, or an identifier that the platform no longer hands out).
 */
public class DeviceInfo {
    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDisplayBuild() {
        return Build.DISPLAY;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAndroidId(Context context) {
        return EPTool.getAndroidID(context);
    }

    public static String getDeviceId(Context context) {
        return EPTool.getImei(context);
    }

    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("HardwareIds")
    public static String getMacAddress(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? "" : orEmpty(info.getMacAddress());
    }

    public static String getWifiName(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? "" : orEmpty(info.getSSID());
    }

    @SuppressWarnings("deprecation")
    public static String getWifiIpAddress(Context context) {
        WifiInfo info = connectionInfo(context);
        return info == null ? "" : Formatter.formatIpAddress(info.getIpAddress());
    }

    // The Wi-Fi connection's details, or null where the device gives an app none.
    @SuppressWarnings("deprecation")
    private static WifiInfo connectionInfo(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getLatitude(Context context) {
        Location location = lastLocation(context);
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public static String getLongitude(Context context) {
        Location location = lastLocation(context);
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    @SuppressWarnings("MissingPermission")
    private static Location lastLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (Exception e) {
            // no location permission
        }
        return null;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDensityDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getOrientation(Context context) {
        return String.valueOf(context.getResources().getConfiguration().orientation);
    }

    /**
     * Free memory in bytes.
     */
    public static String getAvailableMemory(Context context) {
        return String.valueOf(memoryInfo(context).availMem);
    }

    /**
     * Total memory in bytes.
     */
    public static String getTotalMemory(Context context) {
        return String.valueOf(memoryInfo(context).totalMem);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static int toPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
