package sorting;

import java.util.Comparator;

import it.zenreno.appmanager.SettingsFragmentMain;

/**
 * Comparators chosen by kind. Kind 5 orders the language rows of SettingsFragmentMain by label;
 * any other kind (6: the stored selections of CenteredTitleMultiSelectRecyclerListPreference)
 * compares Strings in their natural order. The elements must match the kind, or compare throws
 * ClassCastException.
 */
public final class ComparatorFactory implements Comparator {
    public final int kind;

    public ComparatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 5:
                return SettingsFragmentMain.compareLocaleEntries((SettingsFragmentMain.LocaleEntry) first, (SettingsFragmentMain.LocaleEntry) second);
            default:
                return ((String) first).compareTo((String) second);
        }
    }
}
