/*
 * Static wrappers around single framework calls: transport checks on NetworkCapabilities, document
 * creation through DocumentsContract, aggregated usage statistics and clearing an ImageView tint.
 * Each method forwards its arguments and returns the framework result, so errors and null handling
 * are those of the wrapped call.
 */
package it.zenreno.appmanager;

import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.util.Map;

public abstract class PlatformApiHelper {

    public static boolean hasEthernetTransport(NetworkCapabilities capabilities) {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    public static boolean hasCellularTransport(NetworkCapabilities capabilities) {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static Uri createDocument(ContentResolver resolver, Uri parentDocumentUri, String displayName) throws FileNotFoundException {
        return DocumentsContract.createDocument(resolver, parentDocumentUri, "*/*", displayName);
    }

    public static Map queryUsageStats(UsageStatsManager usageStatsManager, long endTime) {
        // A start time of 0 covers all recorded history up to endTime.
        return usageStatsManager.queryAndAggregateUsageStats(0, endTime);
    }

    public static void clearImageTint(ImageView imageView) {
        // A null tint list removes any tint, so the image is drawn in its own colors.
        imageView.setImageTintList(null);
    }

    public static boolean hasWifiTransport(NetworkCapabilities capabilities) {
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
