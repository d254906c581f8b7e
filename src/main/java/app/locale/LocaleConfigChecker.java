/*
 * Decides whether an installed app both appears among the launcher activities the caller supplies
 * and declares a non-empty set of per-app locales. supportsAppLocales first filters the supplied
 * query results with PackageNameMatcher. Only on a match does it read the app's LocaleConfig
 * through a package context created for that app.
 */
package app.locale;

import android.app.LocaleConfig;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.LocaleList;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

public abstract class LocaleConfigChecker {
    /**
     * Intent for the launcher query whose ResolveInfo results callers pass in as the list argument
     * below.
     */
    public static final Intent launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");

    /**
     * Returns true only when some entry in list has the app's package name and LocaleConfig loads
     * with status 0 and a non-empty locale list. Any other outcome yields false, including an
     * unknown package, a failed load or an empty list.
     */
    public static boolean supportsAppLocales(Context context, ApplicationInfo applicationInfo, List list) {
        boolean hasLocales;
        if (list.stream().anyMatch(new PackageNameMatcher(applicationInfo.packageName))) {
            String packageName = applicationInfo.packageName;
            LocaleList supportedLocales = null;
            try {
                LocaleConfig localeConfig = new LocaleConfig(context.createPackageContext(packageName, 0));
                if (localeConfig.getStatus() == 0) {
                    supportedLocales = localeConfig.getSupportedLocales();
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (supportedLocales != null) {
                hasLocales = !supportedLocales.isEmpty();
            } else {
                if (context != null) {
                    String value = Settings.Global.getString(context.getContentResolver(), "settings_app_locale_opt_in_enabled");
                    if (!TextUtils.isEmpty(value)) {
                        Boolean.parseBoolean(value);
                    }
                }
                hasLocales = false;
            }
            if (hasLocales) {
                return true;
            }
        }
        return false;
    }
}
