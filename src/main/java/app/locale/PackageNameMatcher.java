/*
 * Predicate that accepts a ResolveInfo whose activity belongs to one fixed package, used to filter
 * intent query results.
 */
package app.locale;

import android.content.pm.ResolveInfo;

import java.util.function.Predicate;

public final class PackageNameMatcher implements Predicate {
    public final String packageName;

    public PackageNameMatcher(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean test(Object obj) {
        // Any element that is not a ResolveInfo throws ClassCastException.
        return ((ResolveInfo) obj).activityInfo.packageName.equals(packageName);
    }
}
