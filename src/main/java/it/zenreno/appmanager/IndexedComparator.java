/*
 * Orders File objects when kind is 0 and ActivityInfo objects for any other kind, using
 * CustomUtils comparators. Elements of the wrong type for the chosen kind fail with
 * ClassCastException.
 */
package it.zenreno.appmanager;

import android.content.pm.ActivityInfo;

import java.io.File;
import java.util.Comparator;

public final class IndexedComparator implements Comparator {
    public final int kind;

    public IndexedComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        switch (kind) {
            case 0: return CustomUtils.compareFileNames((File) arg0, (File) arg1);
            default: return CustomUtils.compareActivityNames((ActivityInfo)arg0, (ActivityInfo)arg1);
        }
    }
}
