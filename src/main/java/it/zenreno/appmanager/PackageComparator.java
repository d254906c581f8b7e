package it.zenreno.appmanager;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.documentfile.provider.DocumentFile;

import java.util.Comparator;

/**
 * Kind 0 needs a PackageManager argument and ActivityInfo elements. Any other kind needs a String
 * argument and DocumentFile elements.
 */
public final class PackageComparator implements Comparator {
    public final int kind;
    public final Object argument;

    public PackageComparator(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        switch (kind) {
            case 0: return CustomUtils.compareActivityLabels((PackageManager) argument, (ActivityInfo)arg0, (ActivityInfo)arg1);
            default: return CustomUtils.compareDocumentFiles((String) argument, (DocumentFile)arg0, (DocumentFile)arg1);
        }
    }
}
