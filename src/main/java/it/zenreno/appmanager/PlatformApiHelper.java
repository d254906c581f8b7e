package it.zenreno.appmanager;

import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Wrappers around platform calls.
 */
public abstract class PlatformApiHelper {

    public static boolean hasEthernetTransport(NetworkCapabilities arg0) {
        // 3 is NetworkCapabilities.TRANSPORT_ETHERNET.
        return arg0.hasTransport(3);
    }

    public static boolean hasCellularTransport(NetworkCapabilities arg0) {
        // 0 is NetworkCapabilities.TRANSPORT_CELLULAR.
        return arg0.hasTransport(0);
    }

    public static Uri createDocument(ContentResolver arg0, Uri arg1, String arg2) throws FileNotFoundException {
        // A generic MIME type, so the provider does not derive an extension from it.
        return DocumentsContract.createDocument(arg0, arg1, "*/*", arg2);
    }

    public static Map queryUsageStats(UsageStatsManager arg0, long arg1) {
        // A start time of 0 covers all recorded history up to arg1.
        return arg0.queryAndAggregateUsageStats((long) 0, arg1);
    }

    public static void clearImageTint(ImageView arg0) {
        arg0.setImageTintList(null);
    }

    public static boolean hasWifiTransport(NetworkCapabilities arg0) {
        // 1 is NetworkCapabilities.TRANSPORT_WIFI.
        return arg0.hasTransport(1);
    }
}
