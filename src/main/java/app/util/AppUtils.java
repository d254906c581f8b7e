/*
 * Static helpers for an Android app, plus an abstract instance part with an alignment code.
 * Preference getters and setters keep integer choices within the length of a string-array
 * resource. applySystemBars and applySystemBarInsets read those choices and apply them to the
 * window, toolbar, app bar and navigation views; applySystemBarInsets calls applySystemBars on
 * each of its paths. Other helpers build HTML for the About screen, size and tint views, read and
 * write single-value XML tags, locate emoji font data, and compare rectangles for directional
 * focus. The reflection lookups are cached in static fields.
 */
package app.util;

import app.locale.ResourceTextUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.os.ext.SdkExtensions;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.text.method.TransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.activity.OnBackPressedDispatcherOwner;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.graphics.Insets;
import androidx.customview.poolingcontainer.PoolingContainer;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.flatbuffer.MetadataList;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.savedstate.SavedStateRegistryOwner;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.search.SearchBar;
import com.google.android.material.textfield.TextInputLayout;

import it.zenreno.appmanager.AboutActivity;
import it.zenreno.appmanager.R;
import it.zenreno.appmanager.SettingsActivity;
import it.zenreno.appmanager.SettingsFragmentMain;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static members need no instance. Each instance carries only the alignment code, which toString
 * reads, and subclasses supply the abstract members that follow the static helpers.
 */
public abstract class AppUtils {
    public static Field sDrawableCacheField;
    public static boolean sDrawableCacheFieldLoaded;
    /**
     * The class lookup runs at most once. The Loaded flag is set even when the class is not found,
     * so the lookup is not repeated and this field stays null.
     */
    public static Class sThemedResourceCacheClass;
    public static boolean sThemedCacheClassLoaded;
    /**
     * The field is fetched from the cached class once and made accessible. As with the class, the
     * Loaded flag records that the attempt was made, even after NoSuchFieldException.
     */
    public static Field sUnthemedEntriesField;
    public static boolean sUnthemedFieldLoaded;
    public static Field sResourcesImplField;
    public static boolean sResourcesImplFieldLoaded;
    /**
     * Set together with sIsTagEnabledMethod by the reflective path of isTraceTagEnabled. After
     * that first reflective success, the cached pair is reused on every later call.
     */
    public static long sTraceTagApp;
    public static Method sIsTagEnabledMethod;
    /**
     * Read by toString. Only the value 14 changes its output.
     */
    public final int alignment;

    public AppUtils(int i) {
        this.alignment = i;
    }

    /**
     * Builds the memory and storage HTML section. The heading colour comes from getColorString.
     * The RAM rows use getMemoryInfo, which queries the system again on each call. Entry 0 of
     * getExternalFilesDirs(null) is treated as internal storage and entry 1 as external storage. A
     * failing or missing entry gives an empty value instead of an exception. Sizes go through
     * formatBytes; for example, 1536 bytes shows as "1.50 KB".
     */
    public static String getMemoryAndStorageHtml(AboutActivity aboutActivity) {
        StringBuilder sb = new StringBuilder("<br><h1><font color=");
        sb.append(AboutInfo.getColorString(aboutActivity, "web_chapter_text_color", "#7058AD"));
        sb.append(">Memory</font></h1>");
        AboutInfo.appendItem(sb, "RAM Total", formatBytes(getMemoryInfo(aboutActivity).totalMem));
        AboutInfo.appendItem(sb, "RAM Available", formatBytes(getMemoryInfo(aboutActivity).availMem));
        AboutInfo.appendItem(sb, "RAM Used", formatBytes(getMemoryInfo(aboutActivity).totalMem - getMemoryInfo(aboutActivity).availMem));
        // The external rows are shown only when a second files directory exists, is non-null, and
        // reports a non-negative free space without throwing.
        File[] externalFilesDirs = aboutActivity.getExternalFilesDirs(null);
        boolean hasExternal;
        if (externalFilesDirs.length > 1) {
            try {
                File file = externalFilesDirs[1];
                hasExternal = file != null && file.getFreeSpace() >= 0L;
            } catch (Exception unused) {
                hasExternal = false;
            }
        } else {
            hasExternal = false;
        }
        // The array is fetched again for each row. Every internal row guards against an empty
        // array and a null entry 0, and falls back to an empty value.
        File[] externalFilesDirs2 = aboutActivity.getExternalFilesDirs(null);
        String str = "";
        String formatBytes;
        if (externalFilesDirs2.length > 0) {
            try {
                File file = externalFilesDirs2[0];
                formatBytes = file != null ? formatBytes(file.getTotalSpace()) : "";
            } catch (Exception unused) {
                formatBytes = "";
            }
        } else {
            formatBytes = "";
        }
        AboutInfo.appendItem(sb, "Storage Internal Total Size", formatBytes);
        File[] externalFilesDirs3 = aboutActivity.getExternalFilesDirs(null);
        String formatBytes2;
        if (externalFilesDirs3.length > 0) {
            try {
                File file = externalFilesDirs3[0];
                formatBytes2 = file != null ? formatBytes(file.getFreeSpace()) : "";
            } catch (Exception unused) {
                formatBytes2 = "";
            }
        } else {
            formatBytes2 = "";
        }
        AboutInfo.appendItem(sb, "Storage Internal Available Size", formatBytes2);
        File[] externalFilesDirs4 = aboutActivity.getExternalFilesDirs(null);
        String formatBytes3;
        if (externalFilesDirs4.length > 0) {
            try {
                File file = externalFilesDirs4[0];
                if (file != null) {
                    // Used space is total minus free space. A negative result leaves the row blank
                    // instead of printing a negative size.
                    long used = file.getTotalSpace() - externalFilesDirs4[0].getFreeSpace();
                    formatBytes3 = used >= 0L ? formatBytes(used) : "";
                } else {
                    formatBytes3 = "";
                }
            } catch (Exception unused) {
                formatBytes3 = "";
            }
        } else {
            formatBytes3 = "";
        }
        AboutInfo.appendItem(sb, "Storage Internal Used Size", formatBytes3);
        // Without a usable second directory, the three external size rows are replaced by a single
        // "External Memory Available : No" row.
        if (hasExternal) {
            File[] externalFilesDirs5 = aboutActivity.getExternalFilesDirs(null);
            String formatBytes4;
            if (externalFilesDirs5.length > 1) {
                try {
                    File file = externalFilesDirs5[1];
                    formatBytes4 = file != null ? formatBytes(file.getTotalSpace()) : "";
                } catch (Exception unused) {
                    formatBytes4 = "";
                }
            } else {
                formatBytes4 = "";
            }
            AboutInfo.appendItem(sb, "Storage External Total Size", formatBytes4);
            File[] externalFilesDirs6 = aboutActivity.getExternalFilesDirs(null);
            String formatBytes5;
            if (externalFilesDirs6.length > 1) {
                try {
                    File file = externalFilesDirs6[1];
                    formatBytes5 = file != null ? formatBytes(file.getFreeSpace()) : "";
                } catch (Exception unused) {
                    formatBytes5 = "";
                }
            } else {
                formatBytes5 = "";
            }
            AboutInfo.appendItem(sb, "Storage External Available Size", formatBytes5);
            File[] externalFilesDirs7 = aboutActivity.getExternalFilesDirs(null);
            if (externalFilesDirs7.length > 1) {
                try {
                    File file = externalFilesDirs7[1];
                    if (file != null) {
                        // External used space is computed like the internal one, from entry 1. str
                        // starts empty, so a null entry, a negative difference or an exception all
                        // leave that row blank.
                        long used = file.getTotalSpace() - externalFilesDirs7[1].getFreeSpace();
                        if (used >= 0L) {
                            str = formatBytes(used);
                        }
                    }
                } catch (Exception unused) {
                }
            }
            AboutInfo.appendItem(sb, "Storage External Used Size", str);
        } else {
            AboutInfo.appendItem(sb, "External Memory Available", "No");
        }
        // Lists the standard folders that exist on the volume holding entry 0. This needs
        // getStorageRoots to return as many roots as there are directories, so each root lines up
        // with its directory.
        File[] externalFilesDirs8 = aboutActivity.getExternalFilesDirs(null);
        if (externalFilesDirs8.length > 0) {
            try {
                if (externalFilesDirs8[0] != null) {
                    String[] roots = AboutInfo.getStorageRoots(aboutActivity);
                    if (externalFilesDirs8.length == roots.length) {
                        for (int i = 0; i < roots.length; i++) {
                            // A root qualifies only if it is shorter than the directory path and a
                            // prefix of it. For example, "/storage/emulated/0" qualifies for
                            // "/storage/emulated/0/Android/data/x/files". The first qualifying
                            // root ends the search, even if none of its folders exist.
                            if (roots[i].length() < externalFilesDirs8[0].getPath().length()
                                    && externalFilesDirs8[0].getPath().startsWith(roots[i])) {
                                StringBuilder sb2 = new StringBuilder();
                                int i3 = 0;
                                while (true) {
                                    String[] folderNames = AboutInfo.FOLDER_NAMES;
                                    // The bound 13 equals the length of FOLDER_NAMES and
                                    // FOLDER_TITLES, so index i3 picks a matching name and title.
                                    if (i3 >= 13) {
                                        break;
                                    }
                                    String folderName = folderNames[i3];
                                    File file = new File(roots[i], folderName);
                                    if (file.exists()) {
                                        AboutInfo.appendListItem(sb2, AboutInfo.FOLDER_TITLES[i3], file.getPath());
                                    }
                                    file.getPath();
                                    file.exists();
                                    i3++;
                                }
                                // An empty list adds nothing, so the "Storage Internal Folders"
                                // label appears only with at least one existing folder.
                                if (sb2.length() > 0) {
                                    sb2.insert(0, "<ul>");
                                    StringBuilder append = sb2.append("</ul>");
                                    sb.append("<b>");
                                    sb.append("Storage Internal Folders");
                                    sb.append("</b> : ");
                                    sb.append(append);
                                }
                                break;
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
        // Same folder listing for the volume holding entry 1. It runs only when the external rows
        // were shown.
        if (hasExternal) {
            File[] externalFilesDirs9 = aboutActivity.getExternalFilesDirs(null);
            if (externalFilesDirs9.length > 1) {
                try {
                    if (externalFilesDirs9[1] != null) {
                        String[] roots2 = AboutInfo.getStorageRoots(aboutActivity);
                        if (externalFilesDirs9.length == roots2.length) {
                            for (int i6 = 0; i6 < roots2.length; i6++) {
                                if (roots2[i6].length() < externalFilesDirs9[1].getPath().length()
                                        && externalFilesDirs9[1].getPath().startsWith(roots2[i6])) {
                                    StringBuilder sb3 = new StringBuilder();
                                    int i8 = 0;
                                    while (true) {
                                        String[] folderNames2 = AboutInfo.FOLDER_NAMES;
                                        if (i8 >= 13) {
                                            break;
                                        }
                                        String folderName2 = folderNames2[i8];
                                        File file2 = new File(roots2[i6], folderName2);
                                        if (file2.exists()) {
                                            AboutInfo.appendListItem(sb3, AboutInfo.FOLDER_TITLES[i8], file2.getPath());
                                        }
                                        file2.getPath();
                                        file2.exists();
                                        i8++;
                                    }
                                    if (sb3.length() > 0) {
                                        sb3.insert(0, "<ul>");
                                        StringBuilder append2 = sb3.append("</ul>");
                                        sb.append("<b>");
                                        sb.append("Storage External Folders");
                                        sb.append("</b> : ");
                                        sb.append(append2);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception unused2) {
                }
            }
        }
        // Returns the assembled HTML. No exception from the storage queries reaches the caller,
        // because each block catches its own.
        return String.valueOf(sb);
    }

    /**
     * The resource dimension is converted to pixels and cast to int, so 12.7 px becomes 12. A
     * missing resource or any other exception returns the given default.
     */
    public static int getDimensionOrDefault(Context context, int dimenId, int defaultValue) {
        try {
            defaultValue = (int) context.getResources().getDimension(dimenId);
        } catch (Exception unused) {
        }
        return defaultValue;
    }

    /**
     * Writes a bold label, " : " and the array joined by ", ". For example, {"arm64-v8a",
     * "armeabi-v7a"} becomes "arm64-v8a, armeabi-v7a". Every '[' and ']' is removed, including any
     * inside the values. An empty label or a null or empty array writes nothing.
     */
    public static void appendArrayRow(StringBuilder sb, String label, String[] values) {
        if (!label.isEmpty() && values != null && values.length > 0) {
            sb.append("<b>");
            sb.append(label);
            sb.append("</b> : ");
            sb.append(Arrays.toString(values).replace("[", "").replace("]", ""));
            sb.append("<br>");
        }
    }

    /**
     * Writes the row only when the label is non-empty and the value is non-null and non-empty.
     * buildDeviceInfoHtml relies on this to drop Build fields that are unset. Label and value are
     * inserted as given.
     */
    public static void appendRow(StringBuilder sb, String label, String value) {
        if (!label.isEmpty() && value != null && !value.isEmpty()) {
            sb.append("<b>");
            sb.append(label);
            sb.append("</b> : ");
            sb.append(value);
            sb.append("<br>");
        }
    }

    /**
     * Scales dp by the display density and rounds half up. For example, 5 dp at density 2.75 gives
     * 13.75 + 0.5 = 14.25, which becomes 14 px.
     */
    public static int dpToPx(int i, Context context) {
        return (int) (((float) i) * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Returns the requested column of the first row as a string. It returns null when there is no
     * row, when the value is SQL NULL, or when the query throws; the failure is logged as a
     * warning.
     */
    public static String queryDocumentColumn(Context context, Uri uri, String str) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String string;
        try {
            cursor = contentResolver.query(uri, new String[]{str}, null, null, null);
            // If query returns a null cursor, moveToFirst throws. The catch below sees cursor ==
            // null and returns null.
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                string = null;
            } else {
                string = cursor.getString(0);
            }
        } catch (Exception e3) {
            Log.w("DocumentFile", "Failed query: " + e3);
            if (cursor == null) {
                return null;
            }
            // On the failure path, a checked exception from close is ignored and null is returned.
            // A RuntimeException from close propagates instead.
            try {
                cursor.close();
                return null;
            } catch (RuntimeException e4) {
                throw e4;
            } catch (Exception unused3) {
                return null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (RuntimeException e5) {
                    throw e5;
                } catch (Exception unused4) {
                }
            }
            throw th;
        }
        // On success the cursor is closed before returning. A RuntimeException from close again
        // propagates, so the caller gets an exception instead of the value.
        try {
            cursor.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception unused) {
        }
        return string;
    }

    /**
     * The int stored under the dark navigation bar colour key. applySystemBars uses it only when
     * the dark navigation bar enabled flag is set and the theme value is above 0.
     */
    public static int getDarkNavigationBarColor(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_DARK_NAVIGATION_BAR_COLOR_KEY), android.R.color.transparent);
    }

    /** Locates the emoji metadata table inside a font file and wraps it as a flatbuffer table. */
    public static MetadataList readEmojiMetadata(MappedByteBuffer buffer) throws IOException {
        // duplicate() gives the reader its own position and byte order, so the caller's buffer
        // position is not moved. Header fields are read big-endian.
        ByteBuffer readBuffer = buffer.duplicate();
        readBuffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) readBuffer).position(readBuffer.position() + 4);
        // The table count is an unsigned 16-bit value after the first four bytes. More than 100
        // tables is rejected before any table records are scanned.
        int tableCount = readBuffer.getShort() & 0xffff;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) readBuffer).position(readBuffer.position() + 6);
        int groupIndex = 0;
        int tableIndex = 0;
        long metaOffset;
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1L;
                break;
            }
            int tag = readBuffer.getInt();
            ((Buffer) readBuffer).position(readBuffer.position() + 4);
            metaOffset = readBuffer.getInt() & 0xffffffffL;
            ((Buffer) readBuffer).position(readBuffer.position() + 4);
            // The scan stops at the first record whose tag equals this constant, leaving
            // metaOffset at that table's file offset. If no record matches, metaOffset is set to
            // -1.
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1L) {
            // The current position plus this difference lands exactly on metaOffset. For example,
            // at position 76 with metaOffset 5000, skip is 4924 and the new position is 5000.
            int skip = (int) (metaOffset - readBuffer.position());
            ((Buffer) readBuffer).position(readBuffer.position() + skip);
            ((Buffer) readBuffer).position(readBuffer.position() + 12);
            // After 12 header bytes of that table comes an unsigned count of 12-byte entries: tag,
            // data offset and an unused length.
            long groupCount = readBuffer.getInt() & 0xffffffffL;
            while (groupIndex < groupCount) {
                int tag = readBuffer.getInt();
                long dataOffset = readBuffer.getInt() & 0xffffffffL;
                readBuffer.getInt();
                // Only entries with either of these two tags are used. The first such entry wins,
                // and any other tag is skipped.
                if (1164798569 != tag && 1701669481 != tag) {
                    groupIndex++;
                    continue;
                }
                ((Buffer) readBuffer).position((int) (dataOffset + metaOffset));
                MetadataList metadataList = new MetadataList();
                readBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // The flatbuffer data is little-endian. The absolute getInt reads the root offset
                // without moving the position, and the table starts that many bytes further on.
                int rootOffset = readBuffer.getInt(readBuffer.position());
                int tablePosition = readBuffer.position() + rootOffset;
                // The table reads its vtable below the table start, by the int stored there.
                metadataList.__init(tablePosition, readBuffer);
                return metadataList;
            }
        }
        // Reached when there is no matching table or no matching entry, so a caller sees the same
        // IOException as for too many tables.
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Read by applySystemBars only when the light navigation bar enabled flag is set and the theme
     * value is exactly 0.
     */
    public static int getLightNavigationBarColor(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_COLOR_KEY), android.R.color.transparent);
    }

    /**
     * Gives the button a fixed tint equal to the list's colour for the combined drawable state:
     * the layout's states first, then the button's. Nothing happens without a drawable or with a
     * null or non-stateful list. The wrapped drawable is mutated so the tint does not spread to
     * other users of the same drawable.
     */
    public static void applyEndIconTint(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList colorStateList) {
        Drawable drawable = checkableImageButton.getDrawable();
        if (checkableImageButton.getDrawable() != null && colorStateList != null && colorStateList.isStateful()) {
            int[] drawableState = textInputLayout.getDrawableState();
            int[] drawableState2 = checkableImageButton.getDrawableState();
            int length = drawableState.length;
            int[] copyOf = Arrays.copyOf(drawableState, drawableState.length + drawableState2.length);
            System.arraycopy(drawableState2, 0, copyOf, length, drawableState2.length);
            int colorForState = colorStateList.getColorForState(copyOf, colorStateList.getDefaultColor());
            Drawable mutate = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTintList(mutate, ColorStateList.valueOf(colorForState));
            checkableImageButton.setImageDrawable(mutate);
        }
    }

    public static int getDarkStatusBarColor(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_DARK_STATUS_BAR_COLOR_KEY), android.R.color.transparent);
    }

    /**
     * Applies window-level bar settings and removes system-window fitting from the search bar,
     * toolbar and app bar. Under enforced edge-to-edge, a decor insets listener then pads the
     * content. Otherwise, on SDK 30 and above, the coordinator fits system windows and the
     * navigation view gets margins sized like the system bars.
     */
    public static void applySystemBarInsets(AppCompatActivity supportActivityBase, int coordinatorId, int appBarId, int navigationViewId, int searchBarId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(supportActivityBase);
        String string = supportActivityBase.getString(R.string.PREF_HIDETOOLBAR_SETTING_KEY);
        int navigationBarHeight = 0;
        // The boolean stored under PREF_HIDETOOLBAR_SETTING_KEY, default false. While it is false,
        // the toolbar scroll flags are cleared and the app bar stops lifting on scroll.
        boolean liftOnScrollEnabled = preferences.getBoolean(string, false);
        boolean skipSystemWindowFit = PreferenceManager.getDefaultSharedPreferences(supportActivityBase)
                .getBoolean(supportActivityBase.getString(R.string.PREF_USE_FULLSCREEN_MODE_KEY), false);
        // This path runs only when both the device and the target SDK are 35 or higher and the
        // window exists. It returns early, so the code below is skipped.
        if (isEdgeToEdgeRequired(supportActivityBase)) {
            Window window = supportActivityBase.getWindow();
            if (window != null) {
                applySystemBars(supportActivityBase);
                View toolbar = supportActivityBase.findViewById(R.id.toolbar_actionbar);
                if (toolbar != null && !liftOnScrollEnabled) {
                    resetToolbarInsets(toolbar);
                }
                SearchBar searchBar = (SearchBar) supportActivityBase.findViewById(searchBarId);
                if (searchBar != null) {
                    searchBar.setFitsSystemWindows(false);
                }
                View appBar = supportActivityBase.findViewById(appBarId);
                if (appBar != null) {
                    applyAppBarInsets(appBar, liftOnScrollEnabled);
                }
                NavigationView navigationView = (NavigationView) supportActivityBase.findViewById(navigationViewId);
                // Only the first header stops fitting system windows. A navigation view with no
                // header is left as it is.
                if (navigationView != null && navigationView.getHeaderCount() > 0) {
                    View childAt = navigationView.getHeaderView(0);
                    if (childAt != null) {
                        childAt.setFitsSystemWindows(false);
                    }
                }
                // From here the content padding follows the insets that reach the decor view, and
                // they are consumed there.
                ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), AppUtils::applyDecorInsets);
                return;
            }
        }
        applySystemBars(supportActivityBase);
        SearchBar searchBar = (SearchBar) supportActivityBase.findViewById(searchBarId);
        if (searchBar != null) {
            searchBar.setFitsSystemWindows(false);
        }
        View toolbar = supportActivityBase.findViewById(R.id.toolbar_actionbar);
        if (toolbar != null && !liftOnScrollEnabled) {
            resetToolbarInsets(toolbar);
        }
        // Below SDK 30 the non-edge path stops after the search bar and toolbar. The coordinator,
        // navigation view and app bar are not touched.
        if (Build.VERSION.SDK_INT >= 30) {
            // With the boolean stored under PREF_USE_FULLSCREEN_MODE_KEY set, the coordinator does
            // not fit system windows and the navigation view gets no margins.
            if (!skipSystemWindowFit) {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) supportActivityBase.findViewById(coordinatorId);
                if (coordinatorLayout != null) {
                    coordinatorLayout.setFitsSystemWindows(true);
                }
            }
            NavigationView navigationView = (NavigationView) supportActivityBase.findViewById(navigationViewId);
            if (navigationView != null) {
                navigationView.setFitsSystemWindows(true);
                if (navigationView.getHeaderCount() > 0) {
                    View childAt = navigationView.getHeaderView(0);
                    if (childAt != null) {
                        childAt.setFitsSystemWindows(false);
                    }
                }
                if (!skipSystemWindowFit) {
                    // getIdentifier returns 0 when the platform has no such dimen. In that case
                    // the height stays 0 and that margin is left unchanged.
                    int identifier = supportActivityBase.getResources().getIdentifier("status_bar_height", "dimen", "android");
                    int dimensionPixelSize = identifier != 0 ? supportActivityBase.getResources().getDimensionPixelSize(identifier) : 0;
                    int identifier2 = supportActivityBase.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (identifier2 != 0) {
                        navigationBarHeight = supportActivityBase.getResources().getDimensionPixelSize(identifier2);
                    }
                    ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
                    // Margins are set only for CoordinatorLayout params. Each margin is replaced
                    // only by a positive bar height.
                    if (layoutParams != null && layoutParams instanceof CoordinatorLayout.LayoutParams) {
                        ViewGroup.MarginLayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                        if (dimensionPixelSize > 0) {
                            params.topMargin = dimensionPixelSize;
                        }
                        if (navigationBarHeight > 0) {
                            params.bottomMargin = navigationBarHeight;
                        }
                        navigationView.setLayoutParams(params);
                    }
                }
            }
            View appBar = supportActivityBase.findViewById(appBarId);
            if (appBar != null) {
                applyAppBarInsets(appBar, liftOnScrollEnabled);
            }
        }
    }

    /**
     * Read by applySystemBars for a theme value of 0 when the light status bar enabled flag is
     * set.
     */
    public static int getLightStatusBarColor(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_LIGHT_STATUS_BAR_COLOR_KEY), android.R.color.transparent);
    }

    /**
     * Finishes the given activity first, then starts SettingsActivity through the fragment. The
     * flags clear the task, so the new settings screen becomes the task root.
     */
    public static void openSettingsAndFinish(FragmentActivity g, SettingsFragmentMain settingsFragmentMain) {
        Intent intent = new Intent(g, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        g.finish();
        settingsFragmentMain.startActivity(intent);
    }

    /**
     * Reads the stored dark navigation contrast mode. A value outside 0 to (number of
     * system_bar_modes entries − 1) becomes 0. For example, with three entries a stored 5 reads as
     * 0.
     */
    public static int getDarkNavContrastMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_DARK_NAV_CONTRAST_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Light counterpart of getDarkNavContrastMode, with the same bounds and the same 0 fallback.
     */
    public static int getLightNavContrastMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_LIGHT_NAV_CONTRAST_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Stores the owner in the view's keyed tags under R.id.view_insets_tag. A null view throws
     * NullPointerException with the message "<this>".
     */
    public static final void setBackPressedDispatcherOwnerTag(View view, OnBackPressedDispatcherOwner owner) {
        Objects.requireNonNull(view, "<this>");
        view.setTag(R.id.view_insets_tag, owner);
    }

    /**
     * Dark status bar contrast mode. applySystemBars uses it on SDK 29 and above when the theme
     * value is not 0.
     */
    public static int getDarkStatusContrastMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_DARK_STATUS_CONTRAST_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Same tag rule as setBackPressedDispatcherOwnerTag, under its own key.
     */
    public static final void setSavedStateRegistryOwnerTag(View view, SavedStateRegistryOwner owner) {
        Objects.requireNonNull(view, "<this>");
        view.setTag(R.id.view_insets_listener_tag, owner);
    }

    /**
     * Light status bar contrast mode, clamped like the other system_bar_modes getters.
     */
    public static int getLightStatusContrastMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_LIGHT_STATUS_CONTRAST_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Picks the wide layout when the alternate layout is on and either system bars are managed or
     * the screen is wide enough. For example, with the default minimum of 800 dp, a 900 dp screen
     * gets the wide layout and a 411 dp screen gets the narrow one, unless system bars are
     * managed.
     */
    public static void setContentViewForWidth(AppCompatActivity supportActivityBase, int layoutId, int wideLayoutId) {
        if (isAlternateLayoutEnabled(supportActivityBase)) {
            if (isSystemBarsEnabled(supportActivityBase)) {
                supportActivityBase.setContentView(wideLayoutId);
            } else if (getScreenWidthDp(supportActivityBase) >= getAlternateLayoutMinWidth(supportActivityBase)) {
                supportActivityBase.setContentView(wideLayoutId);
            } else {
                supportActivityBase.setContentView(layoutId);
            }
        } else {
            supportActivityBase.setContentView(layoutId);
        }
    }

    /**
     * The index is stored under PREF_PREFERENCE_PALETTE_INDEX_KEY but bounded by the length of
     * badge_positions; setBadgePositionIndex writes the same key. Out-of-range values read as 0.
     */
    public static int getBadgePositionIndex(Context context) {
        int max = context.getResources().getStringArray(R.array.badge_positions).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.PREF_PREFERENCE_PALETTE_INDEX_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /** Widens narrow dialogs and tightens the button bar when two or more buttons are shown. */
    public static void adjustDialogLayout(Context context, AlertDialog dialog) {
        // Below 600 dp the window is widened to match the parent, with height wrapping the
        // content.
        if (context != null && dialog != null && getScreenWidthDp(context) < 600) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        if (dialog != null) {
            View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ViewParent parent;
            int visibleButtons;
            // Counts the buttons that are not GONE. The parent is taken from the first visible
            // one, checking positive, then negative, then neutral.
            if (positiveButton != null && positiveButton.getVisibility() != View.GONE) {
                parent = positiveButton.getParent();
                visibleButtons = 1;
            } else {
                parent = null;
                visibleButtons = 0;
            }
            View negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null && negativeButton.getVisibility() != View.GONE) {
                if (parent == null) {
                    parent = negativeButton.getParent();
                }
                visibleButtons++;
            }
            View neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (neutralButton != null && neutralButton.getVisibility() != View.GONE) {
                if (parent == null) {
                    parent = neutralButton.getParent();
                }
                visibleButtons++;
            }
            // For example, with positive and negative buttons visible in a LinearLayout with 12 px
            // side padding at density 2, dpToPx(5) is 10. Both sides exceed 10, so both become 10,
            // and the spacer is hidden.
            if (visibleButtons >= 2 && parent != null && parent instanceof LinearLayout) {
                View buttonBar = (LinearLayout) parent;
                int padding = dpToPx(5, dialog.getContext());
                int paddingStart = buttonBar.getPaddingStart();
                int paddingEnd = buttonBar.getPaddingEnd();
                // Padding is reduced only when both the start and end padding are larger. If
                // either side is already 5 dp or less, the padding stays unchanged.
                if (paddingStart > padding && paddingEnd > padding) {
                    buttonBar.setPadding(padding, buttonBar.getPaddingTop(), padding, buttonBar.getPaddingBottom());
                }
                View spacer = buttonBar.findViewById(R.id.spacer);
                if (spacer != null) {
                    spacer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Minimum screen width in dp for the wide layout. The default is 800, and stored values are
     * clamped to 0..100000, so −5 reads as 0.
     */
    public static int getAlternateLayoutMinWidth(Context context) {
        int i = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.pref_key_alternate_searchbar_breakingpoint), 800);
        if (i < 0) {
            i = 0;
        }
        return i > 100000 ? 100000 : i;
    }

    /**
     * Shows the dialog when it is not showing yet (its buttons exist only once shown), then adjusts
     * its layout, again after the message view is laid out.
     */
    public static void setupDialogLayout(Context context, AlertDialog dialog) {
        if (context != null && dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            adjustDialogLayout(context, dialog);
            // With no message view, no listener is added.
            View view = dialog.findViewById(android.R.id.message);
            if (view != null) {
                // The listener removes itself on its first layout pass, so the adjustment runs
                // once more after layout, not on every pass.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(view, dialog, context));
            }
        }
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public static boolean isCustomizationEnabled(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.PREF_CUSTOMIZATION_ENABLED_KEY), false);
    }

    /**
     * Bounded by the length of navigation_label_modes. applyNavigationBarLabels maps the result to
     * a label visibility mode.
     */
    public static int getNavigationStyleIndex(Context context) {
        int max = context.getResources().getStringArray(R.array.navigation_label_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.PREF_PREFERENCE_NAVIGATION_STYLE_INDEX_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Only an AppBarLayout is changed. Its status bar foreground takes the colorSurface of the
     * view's theme. With z false, lift-on-scroll and its target view are cleared.
     */
    public static void applyAppBarInsets(View view, boolean z) {
        if (view instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) view;
            appBarLayout.setStatusBarForegroundColor(MaterialColors.getColor(appBarLayout, R.attr.colorSurface));
            appBarLayout.setFitsSystemWindows(false);
            if (!z) {
                appBarLayout.setLiftOnScroll(false);
                appBarLayout.setLiftOnScrollTargetView(null);
            }
        }
    }

    /**
     * When true, setContentViewForWidth picks the wide layout whatever the screen width. Defaults
     * to false.
     */
    public static boolean isSystemBarsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_MANAGE_SYSTEM_BARS_ENABLED_KEY), false);
    }

    /**
     * Only on SDK 21 and 22 the button gets an oval ripple with a 4 dp radius. Other SDKs keep
     * their background.
     */
    public static void applyRippleBackground(CheckableImageButton checkableImageButton) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 21 && sdk <= 22) {
            Context context = checkableImageButton.getContext();
            int radius = dpToPx(4, checkableImageButton.getContext());
            boolean rippleSupported = RippleUtils.USE_FRAMEWORK_RIPPLE;
            checkableImageButton.setBackground(RippleUtils.createOvalRippleLollipop(context, radius));
        }
    }

    /**
     * The default comes from R.bool.dark_mode_default, or false if that resource cannot be read. A
     * stored preference overrides it.
     */
    public static boolean isDarkModeEnabled(Context context) {
        boolean z;
        try {
            z = context.getResources().getBoolean(R.bool.dark_mode_default);
        } catch (Exception unused) {
            z = false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_DARK_MODE_KEY), z);
    }

    /**
     * Same pattern as isDarkModeEnabled, except the fallback is true when
     * R.bool.dynamic_mode_default cannot be read.
     */
    public static boolean isDynamicModeEnabled(Context context) {
        boolean z;
        try {
            z = context.getResources().getBoolean(R.bool.dynamic_mode_default);
        } catch (Exception unused) {
            z = true;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.PREF_DYNAMIC_MODE_KEY), z);
    }

    /**
     * Focusable when there is a click listener or a long-click listener. Clickable and pressable
     * only with a click listener, long-clickable only with a long-click listener. The
     * accessibility importance follows the focusable result.
     */
    public static void updateClickableState(CheckableImageButton checkableImageButton, View.OnLongClickListener onLongClickListener) {
        boolean hasOnClickListeners = checkableImageButton.hasOnClickListeners();
        boolean z2 = false;
        boolean z = onLongClickListener != null;
        if (hasOnClickListeners || z) {
            z2 = true;
        }
        checkableImageButton.setFocusable(z2);
        checkableImageButton.setClickable(hasOnClickListeners);
        checkableImageButton.setPressable(hasOnClickListeners);
        checkableImageButton.setLongClickable(z);
        checkableImageButton.setImportantForAccessibility(z2 ? 1 : 2);
    }

    /**
     * Stored interval with a default of 60 and no clamping.
     */
    public static int getUpdateIntervalSeconds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.PREF_DYNAMIC_MODE_UPDATE_INTERVAL_KEY), 60);
    }

    public static void applyNavigationBarLabels(NavigationBarView navigationBar, AppCompatActivity supportActivityBase) {
        // Index 0 maps to labeled, 1 to selected and 2 to unlabeled. getNavigationStyleIndex clamps
        // the index, so no other value reaches here.
        int navigationStyleIndex = getNavigationStyleIndex(supportActivityBase);
        if (navigationStyleIndex != 0) {
            if (navigationStyleIndex != 1) {
                if (navigationStyleIndex == 2) {
                    navigationBar.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_UNLABELED);
                }
            } else {
                navigationBar.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_SELECTED);
            }
        } else {
            navigationBar.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        }
        // The index is read again here. Index 2 (unlabeled) uses the narrower minimum-width dimen,
        // and the other indexes use the standard one; the dimension is truncated to whole pixels.
        int minimumWidth = (int) (getNavigationStyleIndex(supportActivityBase) == 2
                ? supportActivityBase.getResources().getDimension(R.dimen.navigation_item_min_width_unlabeled)
                : supportActivityBase.getResources().getDimension(R.dimen.navigation_item_min_width));
        navigationBar.setMinimumWidth(minimumWidth);
    }

    /**
     * Defaults to false. setContentViewForWidth needs it true before any wide layout is chosen.
     */
    public static boolean isAlternateLayoutEnabled(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(activity.getString(R.string.PREF_ALTERNATE_LAYOUT_ENABLED_KEY), false);
    }

    /**
     * Removes every tab and sets the text only if its measured width is strictly below i pixels.
     * On false the TextView is left unchanged.
     */
    public static boolean fitTextWidth(String str, TextView textView, int i) {
        String replace = str.replace("\t", "");
        if (textView.getPaint().measureText(replace) < i) {
            textView.setText(replace);
            return true;
        }
        return false;
    }

    /**
     * Dark navigation bar appearance mode. applySystemBars uses it on SDK 27 and above when the
     * theme value is not 0.
     */
    public static int getDarkNavigationBarMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_DARK_NAVIGATION_BAR_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Out-of-range input is stored as 0, not rejected, using the same bounds as the getter.
     * apply() writes asynchronously.
     */
    public static void setDarkNavContrastMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_DARK_NAV_CONTRAST_MODE_KEY), value);
        editor.apply();
    }

    /**
     * Returns 0 for a null context or when no display or window manager is available.
     */
    public static int getScreenWidthDp(Context context) {
        if (context == null) {
            return 0;
        }
        int widthPixels;
        int densityDpi;
        // SDK 30 and above use the real metrics of the context's display. Older SDKs use the
        // default display's metrics from the window manager.
        if (Build.VERSION.SDK_INT >= 30) {
            Display display = ContextCompat.getDisplayOrDefault(context);
            if (display == null) {
                return 0;
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            widthPixels = displayMetrics.widthPixels;
            densityDpi = displayMetrics.densityDpi;
        } else {
            String.valueOf(context.getResources().getDisplayMetrics());
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return 0;
            }
            DisplayMetrics displayMetrics2 = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics2);
            widthPixels = displayMetrics2.widthPixels;
            densityDpi = displayMetrics2.densityDpi;
        }
        // Width in dp is pixels divided by dpi, times 160. For example, 1080 px at 420 dpi gives
        // about 411 dp.
        return (int) ((float) widthPixels / densityDpi * 160.0F);
    }

    /**
     * Light navigation bar appearance mode, clamped like the other system_bar_modes getters.
     */
    public static int getLightNavigationBarMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Clamps and stores the light navigation contrast mode the way setDarkNavContrastMode does.
     */
    public static void setLightNavContrastMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_LIGHT_NAV_CONTRAST_MODE_KEY), value);
        editor.apply();
    }

    /**
     * Always wraps and mutates the current drawable. A null or non-stateful list is applied as is.
     * A stateful list is reduced to one colour for the combined layout and button state, as in
     * applyEndIconTint. A null mode leaves the tint mode unchanged.
     */
    public static void applyIconTint(TextInputLayout textInputLayout, CheckableImageButton checkableImageButton, ColorStateList colorStateList, PorterDuff.Mode mode) {
        Drawable drawable = checkableImageButton.getDrawable();
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable).mutate();
            if (colorStateList == null || !colorStateList.isStateful()) {
                DrawableCompat.setTintList(drawable, colorStateList);
            } else {
                int[] drawableState = textInputLayout.getDrawableState();
                int[] drawableState2 = checkableImageButton.getDrawableState();
                int length = drawableState.length;
                int[] copyOf = Arrays.copyOf(drawableState, drawableState.length + drawableState2.length);
                System.arraycopy(drawableState2, 0, copyOf, length, drawableState2.length);
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorStateList.getColorForState(copyOf, colorStateList.getDefaultColor())));
            }
            if (mode != null) {
                DrawableCompat.setTintMode(drawable, mode);
            }
        }
        // The image is replaced only when wrapping produced a different object, which avoids
        // resetting an unchanged drawable.
        if (checkableImageButton.getDrawable() != drawable) {
            checkableImageButton.setImageDrawable(drawable);
        }
    }

    /**
     * Dark status bar appearance mode. applySystemBars uses it on SDK 23 and above when the theme
     * value is not 0.
     */
    public static int getDarkStatusBarMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_DARK_STATUS_BAR_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Clamps and stores the dark status bar contrast mode.
     */
    public static void setDarkStatusContrastMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_DARK_STATUS_CONTRAST_MODE_KEY), value);
        editor.apply();
    }

    /** Focus search: whether rect1 is a better candidate than rect2 when moving from source. */
    public static boolean isBetterFocusCandidate(int i, Rect rect, Rect rect2, Rect rect3) {
        // rect is the source, rect2 the first candidate and rect3 the second. rect2 can win here
        // only if it overlaps the source on the minor axis and rect3 does not.
        boolean isOverlapInDirection = isOverlapInDirection(i, rect, rect2);
        boolean isOverlapInDirection2 = isOverlapInDirection(i, rect, rect3);
        if (isOverlapInDirection2 || !isOverlapInDirection) {
            return false;
        }
        // rect2 wins outright unless rect3 lies entirely beyond the source in the direction. For
        // FOCUS_LEFT that is when the source's left edge is smaller than rect3's right edge. Any
        // other direction throws.
        if (i == View.FOCUS_LEFT) {
            if (rect.left < rect3.right) {
                return true;
            }
        } else if (i == View.FOCUS_UP) {
            if (rect.top < rect3.bottom) {
                return true;
            }
        } else if (i == View.FOCUS_RIGHT) {
            if (rect.right > rect3.left) {
                return true;
            }
        } else if (i == View.FOCUS_DOWN) {
            if (rect.bottom > rect3.top) {
                return true;
            }
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // Horizontal moves stop here. The overlapping rect2 beats a fully-beyond rect3.
        if (i == View.FOCUS_LEFT || i == View.FOCUS_RIGHT) {
            return true;
        }
        // For vertical moves, rect2 still wins if its gap is smaller than the source-to-rect3
        // distance measured to rect3's far edge. For FOCUS_UP: source top 500, rect3 top 300,
        // rect2 gap 150; 150 < 200, so true.
        int majorAxisDistance = getMajorAxisDistance(i, rect, rect2);
        int farEdge;
        int nearEdge;
        if (i == View.FOCUS_LEFT) {
            farEdge = rect.left;
            nearEdge = rect3.left;
        } else if (i == View.FOCUS_UP) {
            farEdge = rect.top;
            nearEdge = rect3.top;
        } else if (i == View.FOCUS_RIGHT) {
            farEdge = rect3.right;
            nearEdge = rect.right;
        } else if (i == View.FOCUS_DOWN) {
            farEdge = rect3.bottom;
            nearEdge = rect.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        // Math.max(1, …) keeps the right side at least 1, so a zero gap still beats a rect3 whose
        // far edge is level with the source.
        return majorAxisDistance < Math.max(1, farEdge - nearEdge);
    }

    /**
     * Light status bar appearance mode, clamped like the other system_bar_modes getters.
     */
    public static int getLightStatusBarMode(Activity activity) {
        int max = activity.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int i = PreferenceManager.getDefaultSharedPreferences(activity).getInt(activity.getString(R.string.PREF_LIGHT_STATUS_BAR_MODE_KEY), 0);
        return i >= 0 && i <= max ? i : 0;
    }

    /**
     * Clamps and stores the light status bar contrast mode.
     */
    public static void setLightStatusContrastMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_LIGHT_STATUS_CONTRAST_MODE_KEY), value);
        editor.apply();
    }

    /**
     * Horizontal moves compare vertical spans and vertical moves compare horizontal spans. Edges
     * that touch count as overlap. For example, a source spanning top 0 to bottom 100 and a
     * candidate spanning top 100 to bottom 150 overlap for FOCUS_LEFT.
     */
    public static boolean isOverlapInDirection(int i, Rect rect, Rect rect2) {
        if (i == View.FOCUS_LEFT || i == View.FOCUS_RIGHT) {
            return rect2.bottom >= rect.top && rect2.top <= rect.bottom;
        } else if (i == View.FOCUS_UP || i == View.FOCUS_DOWN) {
            return rect2.right >= rect.left && rect2.left <= rect.right;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * Bounded by badge_positions and stored under the same palette-index key that
     * getBadgePositionIndex reads.
     */
    public static void setBadgePositionIndex(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.badge_positions).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_PREFERENCE_PALETTE_INDEX_KEY), value);
        editor.apply();
    }

    /**
     * Bounded by navigation_label_modes. Out-of-range input is stored as 0, which
     * applyNavigationBarLabels maps to labeled.
     */
    public static void setNavigationStyleIndex(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.navigation_label_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_PREFERENCE_NAVIGATION_STYLE_INDEX_KEY), value);
        editor.apply();
    }

    /**
     * Writes the same key that isDarkModeEnabled reads.
     */
    public static void setDarkModeEnabled(Context context, boolean z) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(context.getString(R.string.PREF_DARK_MODE_KEY), z);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        edit.apply();
    }

    /** Notifies pooling-container listeners of the view and all its descendants. */
    public static final void processViewTags(View view) {
        Objects.requireNonNull(view, "<this>");
        PoolingContainer.callPoolingContainerOnRelease(view);
    }

    /**
     * On SDK 31 and above, with the "UseThemeDynamicColors" preference set, returns colorAccent
     * from the platform DayNight device theme. Otherwise returns colorSecondary from the context's
     * theme. Color.GRAY is the fallback when the attribute has no colour.
     */
    public static int getSecondaryThemeColor(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        TypedArray typedArray;
        if (sdk >= 31 && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("UseThemeDynamicColors", false)) {
            typedArray = context.obtainStyledAttributes(android.R.style.Theme_DeviceDefault_DayNight,
                    new int[]{android.R.attr.colorAccent});
        } else {
            // Below SDK 21 the attribute id is looked up by name in the app's package.
            int[] attrs = {sdk >= 21 ? R.attr.colorSecondary
                    : context.getResources().getIdentifier("colorSecondary", "attr", context.getPackageName())};
            typedArray = context.getTheme().obtainStyledAttributes(attrs);
        }
        int color = typedArray.getColor(0, Color.GRAY);
        // The TypedArray is recycled after the single read.
        typedArray.recycle();
        return color;
    }

    public static void setDarkNavigationBarMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_DARK_NAVIGATION_BAR_MODE_KEY), value);
        editor.apply();
    }

    public static void setLightNavigationBarMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_MODE_KEY), value);
        editor.apply();
    }

    public static void setDarkStatusBarMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_DARK_STATUS_BAR_MODE_KEY), value);
        editor.apply();
    }

    public static void setLightStatusBarMode(FragmentActivity g, int i) {
        int max = g.getResources().getStringArray(R.array.system_bar_modes).length - 1;
        int value = i < 0 || i > max ? 0 : i;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(g).edit();
        editor.putInt(g.getString(R.string.PREF_LIGHT_STATUS_BAR_MODE_KEY), value);
        editor.apply();
    }

    /**
     * Maps 0 to FIT_XY, 1 to FIT_START, 2 to FIT_CENTER, 3 to FIT_END, 5 to CENTER_CROP and 6 to
     * CENTER_INSIDE. Every other value, including 4 and negatives, maps to CENTER.
     */
    public static ImageView.ScaleType toScaleType(int i) {
        if (i == 0) {
            return ImageView.ScaleType.FIT_XY;
        }
        if (i == 1) {
            return ImageView.ScaleType.FIT_START;
        }
        if (i == 2) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        if (i == 3) {
            return ImageView.ScaleType.FIT_END;
        }
        if (i == 5) {
            return ImageView.ScaleType.CENTER_CROP;
        }
        if (i != 6) {
            return ImageView.ScaleType.CENTER;
        }
        return ImageView.ScaleType.CENTER_INSIDE;
    }

    /**
     * Underscores are removed from the tag name, matching writeBooleanTag. The value is read only
     * when exactly one element matches and its text is non-empty; "TRUE" or "true" gives true and
     * any other text gives false. Zero or several matches return the default.
     */
    public static boolean getXmlBoolean(Document document, String str, boolean z) {
        ArrayList arrayList = new ArrayList<>();
        // normalize merges adjacent text nodes, so getTextContent returns the full text of an
        // element.
        document.getDocumentElement().normalize();
        NodeList elementsByTagName = document.getElementsByTagName(str.replace("_", ""));
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            arrayList.add(elementsByTagName.item(i).getTextContent());
        }
        return (arrayList.size() != 1 || ((String) arrayList.get(0)).isEmpty()) ? z : ((String) arrayList.get(0)).equalsIgnoreCase("true");
    }

    /**
     * Applies the stored appearance, colour and contrast choices to the window, using the light
     * preferences when the theme value is 0 and the dark ones otherwise. Appearance modes mean: 0
     * follows the theme attribute, 1 forces false, 2 forces true. Each block needs a minimum SDK.
     */
    public static void applySystemBars(FragmentActivity g) {
        Window window = g.getWindow();
        if (window != null) {
            int i = Build.VERSION.SDK_INT;
            if (i >= 30) {
                // On SDK 30 and above the window stops fitting decor to system windows, so the
                // content draws behind the bars and the insets code handles spacing.
                WindowCompat.setDecorFitsSystemWindows(window, false);
            }
            boolean isEdgeToEdgeRequired = isEdgeToEdgeRequired(g);
            View decorView = g.getWindow().getDecorView();
            // The compat controller picks the insets API of the running SDK.
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
            // A value of −1 from getThemeDataValue selects the dark modes here. The colour
            // overrides below, however, need exactly 0 for light or a value above 0 for dark, so
            // −1 falls through to the theme colours.
            int themeDataValue = getThemeDataValue(g);
            if (i >= 23) {
                int statusBarMode = themeDataValue == 0 ? getLightStatusBarMode(g) : getDarkStatusBarMode(g);
                if (statusBarMode == 0) {
                    int[] attrs = {android.R.attr.windowLightStatusBar};
                    TypedArray typedArray = g.getTheme().obtainStyledAttributes(attrs);
                    boolean z = typedArray.getBoolean(0, false);
                    typedArray.recycle();
                    controller.setAppearanceLightStatusBars(z);
                } else if (statusBarMode == 1) {
                    controller.setAppearanceLightStatusBars(false);
                } else if (statusBarMode == 2) {
                    controller.setAppearanceLightStatusBars(true);
                }
            }
            if (i >= 27) {
                int navigationBarMode = themeDataValue == 0 ? getLightNavigationBarMode(g) : getDarkNavigationBarMode(g);
                if (navigationBarMode == 0) {
                    int[] attrs = {android.R.attr.windowLightNavigationBar};
                    TypedArray typedArray = g.getTheme().obtainStyledAttributes(attrs);
                    boolean z = typedArray.getBoolean(0, false);
                    typedArray.recycle();
                    controller.setAppearanceLightNavigationBars(z);
                } else if (navigationBarMode == 1) {
                    controller.setAppearanceLightNavigationBars(false);
                } else if (navigationBarMode == 2) {
                    controller.setAppearanceLightNavigationBars(true);
                }
            }
            // Bar colours are set only when edge-to-edge is not enforced. A stored colour is used
            // only when its enabled flag is on; otherwise the theme's statusBarColor or
            // navigationBarColor is used, with a fixed fallback.
            if (i >= 21 && !isEdgeToEdgeRequired) {
                if (themeDataValue == 0 && PreferenceManager.getDefaultSharedPreferences(g).getBoolean(g.getString(R.string.PREF_LIGHT_STATUS_BAR_ENABLED_KEY), false)) {
                    window.setStatusBarColor(getLightStatusBarColor(g));
                } else if (themeDataValue > 0 && PreferenceManager.getDefaultSharedPreferences(g).getBoolean(g.getString(R.string.PREF_DARK_STATUS_BAR_ENABLED_KEY), false)) {
                    window.setStatusBarColor(getDarkStatusBarColor(g));
                } else {
                    int[] attrs = {android.R.attr.statusBarColor};
                    TypedArray typedArray = g.getTheme().obtainStyledAttributes(attrs);
                    int color = typedArray.getColor(0, -8355712);
                    typedArray.recycle();
                    window.setStatusBarColor(color);
                }
                if (themeDataValue == 0 && PreferenceManager.getDefaultSharedPreferences(g).getBoolean(g.getString(R.string.PREF_LIGHT_NAVIGATION_BAR_ENABLED_KEY), false)) {
                    window.setNavigationBarColor(getLightNavigationBarColor(g));
                } else if (themeDataValue > 0 && PreferenceManager.getDefaultSharedPreferences(g).getBoolean(g.getString(R.string.PREF_DARK_NAVIGATION_BAR_ENABLED_KEY), false)) {
                    window.setNavigationBarColor(getDarkNavigationBarColor(g));
                } else {
                    int[] attrs = {android.R.attr.navigationBarColor};
                    TypedArray typedArray = g.getTheme().obtainStyledAttributes(attrs);
                    int color = typedArray.getColor(0, -8355712);
                    typedArray.recycle();
                    window.setNavigationBarColor(color);
                }
            }
            // Contrast enforcement uses the same 0/1/2 rule as the appearance modes. The status
            // bar and navigation bar are read from separate preference keys.
            if (i >= 29) {
                int statusContrastMode = themeDataValue == 0 ? getLightStatusContrastMode(g) : getDarkStatusContrastMode(g);
                if (statusContrastMode == 0) {
                    int[] attrs = {android.R.attr.enforceStatusBarContrast};
                    TypedArray typedArray = g.getTheme().obtainStyledAttributes(attrs);
                    boolean z = typedArray.getBoolean(0, false);
                    typedArray.recycle();
                    window.setStatusBarContrastEnforced(z);
                } else if (statusContrastMode == 1) {
                    window.setStatusBarContrastEnforced(false);
                } else if (statusContrastMode == 2) {
                    window.setStatusBarContrastEnforced(true);
                }
                int navContrastMode = themeDataValue == 0 ? getLightNavContrastMode(g) : getDarkNavContrastMode(g);
                if (navContrastMode == 0) {
                    int[] attrs = {android.R.attr.enforceNavigationBarContrast};
                    TypedArray typedArray = g.getTheme().obtainStyledAttributes(attrs);
                    boolean z = typedArray.getBoolean(0, false);
                    typedArray.recycle();
                    window.setNavigationBarContrastEnforced(z);
                } else if (navContrastMode == 1) {
                    window.setNavigationBarContrastEnforced(false);
                } else if (navContrastMode == 2) {
                    window.setNavigationBarContrastEnforced(true);
                }
            }
        }
    }

    /**
     * Finds the first content provider answering the emoji font action whose application flags
     * have the lowest bit set. It builds a font request from that provider's authority, package
     * and signing certificates. The result is null when no provider matches or its package cannot
     * be found.
     */
    public static FontRequestEmojiCompatConfig createEmojiFontConfig(Context context) {
        DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper helper = Build.VERSION.SDK_INT >= 28 ? new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28() : new DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper();
        PackageManager packageManager = context.getPackageManager();
        Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider");
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        Iterator<ResolveInfo> it = packageManager.queryIntentContentProviders(intent, 0).iterator();
        ProviderInfo providerInfo = null;
        while (it.hasNext()) {
            ProviderInfo candidate = it.next().providerInfo;
            if (candidate == null) {
                continue;
            }
            ApplicationInfo applicationInfo = candidate.applicationInfo;
            if (applicationInfo != null && (applicationInfo.flags & 1) == 1) {
                providerInfo = candidate;
                break;
            }
        }
        FontRequest fontRequest;
        if (providerInfo != null) {
            try {
                String str = providerInfo.authority;
                String str2 = providerInfo.packageName;
                Signature[] signatures = helper.getSigningSignatures(packageManager, str2);
                ArrayList arrayList = new ArrayList<>();
                int length = signatures.length;
                for (int i = 0; i < length; i++) {
                    arrayList.add(signatures[i].toByteArray());
                }
                // All signatures go into a single certificate set, so the request has one entry
                // that lists every signature.
                List certificates = Collections.singletonList(arrayList);
                fontRequest = new FontRequest(str, str2, "emojicompat-emoji-font", certificates);
            } catch (PackageManager.NameNotFoundException e) {
                Log.wtf("emoji2.text.DefaultEmojiConfig", e);
                fontRequest = null;
            }
        } else {
            fontRequest = null;
        }
        return fontRequest != null ? new FontRequestEmojiCompatConfig(context, fontRequest) : null;
    }

    /**
     * Reads a single integer tag using the same matching rules as getXmlBoolean. Text that does
     * not parse, such as "12a", keeps the default.
     */
    public static int getXmlInt(Document document, String str, int i) {
        ArrayList arrayList = new ArrayList<>();
        document.getDocumentElement().normalize();
        NodeList elementsByTagName = document.getElementsByTagName(str.replace("_", ""));
        for (int i2 = 0; i2 < elementsByTagName.getLength(); i2++) {
            arrayList.add(elementsByTagName.item(i2).getTextContent());
        }
        if (arrayList.size() == 1 && !((String) arrayList.get(0)).isEmpty()) {
            try {
                i = Integer.parseInt((String) arrayList.get(0));
            } catch (Exception unused) {
            }
        }
        return i;
    }

    /**
     * MaterialToolbar is checked first because it is also a Toolbar. A MaterialToolbar stops
     * fitting system windows and, inside an AppBarLayout, loses its scroll flags and interpolator.
     * Another Toolbar only has its scroll flags cleared.
     */
    public static void resetToolbarInsets(View view) {
        if (view instanceof MaterialToolbar) {
            MaterialToolbar materialToolbar = (MaterialToolbar) view;
            materialToolbar.setFitsSystemWindows(false);
            ViewGroup.LayoutParams layoutParams = materialToolbar.getLayoutParams();
            if (layoutParams instanceof AppBarLayout.LayoutParams) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) layoutParams;
                materialToolbar.setFitsSystemWindows(false);
                params.setScrollFlags(0);
                params.setScrollInterpolator(null);
            }
        } else if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            if (params != null) {
                params.setScrollFlags(0);
            }
        }
    }

    /**
     * Empties the unthemed entries of the given ThemedResourceCache through reflection. Any
     * missing class, missing field, inaccessible value or null array ends the call without
     * changes; only the errors are logged.
     */
    public static void flushThemedResourceCache(Object obj) {
        if (!sThemedCacheClassLoaded) {
            try {
                sThemedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e);
            }
            sThemedCacheClassLoaded = true;
        }
        Class cls = sThemedResourceCacheClass;
        if (cls == null) {
            return;
        }
        if (!sUnthemedFieldLoaded) {
            try {
                Field declaredField = cls.getDeclaredField("mUnthemedEntries");
                sUnthemedEntriesField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e2) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e2);
            }
            sUnthemedFieldLoaded = true;
        }
        Field field = sUnthemedEntriesField;
        if (field == null) {
            return;
        }
        LongSparseArray longSparseArray = null;
        try {
            longSparseArray = (LongSparseArray) field.get(obj);
        } catch (IllegalAccessException e3) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e3);
        }
        if (longSparseArray != null) {
            longSparseArray.clear();
        }
    }

    /**
     * Whether rect2 lies beyond the source rect in the direction. For FOCUS_LEFT, rect2 must start
     * further left, and the source's right edge must stick out past rect2's or the source must
     * begin at or past rect2's right edge. For example, source left 200 right 300 with rect2 left
     * 50 right 150 is a candidate.
     */
    public static boolean isCandidate(int i, Rect rect, Rect rect2) {
        if (i == View.FOCUS_LEFT) {
            int right = rect.right;
            int right2 = rect2.right;
            return (right > right2 || rect.left >= right2) && rect.left > rect2.left;
        }
        if (i == View.FOCUS_UP) {
            int bottom = rect.bottom;
            int bottom2 = rect2.bottom;
            return (bottom > bottom2 || rect.top >= bottom2) && rect.top > rect2.top;
        }
        if (i == View.FOCUS_RIGHT) {
            int left = rect.left;
            int left2 = rect2.left;
            return (left < left2 || rect.right <= left2) && rect.right < rect2.right;
        }
        if (i == View.FOCUS_DOWN) {
            int top = rect.top;
            int top2 = rect2.top;
            return (top < top2 || rect.bottom <= top2) && rect.bottom < rect2.bottom;
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * Needs exactly one tab. Both halves must each measure strictly below i pixels; they are then
     * shown on two lines. For example, "Storage\tInternal" becomes "Storage\nInternal". Anything
     * else leaves the text unchanged and returns false.
     */
    public static boolean fitTwoLineText(String str, TextView textView, int i) {
        String[] split = str.split("\t");
        if (split.length != 2) {
            return false;
        }
        String first = split[0];
        String second = split[1];
        if (Math.max(textView.getPaint().measureText(first), textView.getPaint().measureText(second)) < i) {
            textView.setText(first + "\n" + second);
            return true;
        }
        return false;
    }

    /**
     * Divides by 1024 until the value is below 1024 and picks the matching unit. For example,
     * 5368709120 gives "5.00 GB". The decimal separator follows the default locale. A long input
     * never goes past EB, the unit where Long.MAX_VALUE lands.
     */
    public static String formatBytes(double d) {
        String[] strArr = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int i = 0;
        while (i < 9 && d >= 1024.0d) {
            d /= 1024.0d;
            i++;
        }
        return String.format("%.2f", Double.valueOf(d)) + " " + strArr[i];
    }

    /**
     * Zero input type means no text input is configured; any other type counts.
     */
    public static boolean hasInputType(EditText editText) {
        return editText.getInputType() != 0;
    }

    /**
     * Until the reflective method is cached, Trace.isEnabled is tried first. If that method or
     * class is missing, the app trace tag and isTagEnabled are looked up once by reflection and
     * reused afterwards. An exception thrown by isTagEnabled itself is rethrown unwrapped when it
     * is a RuntimeException. Other reflection failures are logged and give false.
     */
    public static boolean isTraceTagEnabled() {
        boolean enabled = false;
        try {
            if (sIsTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
        }
        try {
            if (sIsTagEnabledMethod == null) {
                sTraceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                sIsTagEnabledMethod = Trace.class.getMethod("isTagEnabled", long.class);
            }
            enabled = (Boolean) sIsTagEnabledMethod.invoke(null, sTraceTagApp);
        } catch (Exception e) {
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
        }
        return enabled;
    }

    /**
     * One row per Build field. appendRow drops unset or empty values, and the SDK checks keep
     * fields away from platforms that lack them.
     */
    public static StringBuilder buildDeviceInfoHtml(AboutActivity aboutActivity) {
        StringBuilder sb = new StringBuilder();
        appendRow(sb, "Board", Build.BOARD);
        appendRow(sb, "Bootloader", Build.BOOTLOADER);
        appendRow(sb, "Brand", Build.BRAND);
        appendRow(sb, "CPU_ABI", Build.CPU_ABI);
        appendRow(sb, "CPU_ABI2", Build.CPU_ABI2);
        appendRow(sb, "Device", Build.DEVICE);
        appendRow(sb, "Display", Build.DISPLAY);
        appendRow(sb, "Fingerprint", Build.FINGERPRINT);
        appendRow(sb, "Hardware", Build.HARDWARE);
        appendRow(sb, "Host", Build.HOST);
        appendRow(sb, "ID", Build.ID);
        appendRow(sb, "Manufacturer", Build.MANUFACTURER);
        appendRow(sb, "Model", Build.MODEL);
        int i2 = Build.VERSION.SDK_INT;
        if (i2 > 30) {
            appendRow(sb, "ODM_SKU", Build.ODM_SKU);
        }
        appendRow(sb, "Product", Build.PRODUCT);
        if (i2 > 30) {
            appendRow(sb, "SKU", Build.SKU);
            appendRow(sb, "SOC Manufacturer", Build.SOC_MANUFACTURER);
            appendRow(sb, "SOC Model", Build.SOC_MODEL);
        }
        if (i2 >= 21) {
            appendArrayRow(sb, "Supported 32 bit Abis", Build.SUPPORTED_32_BIT_ABIS);
            appendArrayRow(sb, "Supported 64 bit Abis", Build.SUPPORTED_64_BIT_ABIS);
            appendArrayRow(sb, "Supported Abis", Build.SUPPORTED_ABIS);
        }
        appendRow(sb, "Tags", Build.TAGS);
        long j = Build.TIME;
        Date date = new Date(j);
        boolean isToday = DateUtils.isToday(j);
        // Build.TIME is shown as a time only when it falls on today, and as a medium date and time
        // otherwise.
        appendRow(sb, "Time", isToday ? DateFormat.getTimeInstance(DateFormat.MEDIUM).format(date) : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(date));
        appendRow(sb, "Type", Build.TYPE);
        appendRow(sb, "User", Build.USER);
        if (i2 >= 23) {
            appendRow(sb, "Version Base OS", Build.VERSION.BASE_OS);
        }
        appendRow(sb, "Version Codename", Build.VERSION.CODENAME);
        appendRow(sb, "Version Incremental", Build.VERSION.INCREMENTAL);
        if (i2 >= 23) {
            appendRow(sb, "Version Preview SDK Int", String.valueOf(Build.VERSION.PREVIEW_SDK_INT));
        }
        appendRow(sb, "Version Release", Build.VERSION.RELEASE);
        if (i2 >= 30) {
            appendRow(sb, "Version Release/Codename", Build.VERSION.RELEASE_OR_CODENAME);
        }
        if (i2 >= 33) {
            appendRow(sb, "Version Release or Preview Display", Build.VERSION.RELEASE_OR_PREVIEW_DISPLAY);
        }
        // Stays −1 unless SDK 33 or above reports an extension version whose key equals SDK_INT;
        // that row is skipped while the value is negative.
        int extensionVersion = -1;
        if (i2 >= 33) {
            Map<Integer, Integer> allExtensionVersions = SdkExtensions.getAllExtensionVersions();
            for (Map.Entry<Integer, Integer> entry : allExtensionVersions.entrySet()) {
                if (entry.getKey().intValue() == Build.VERSION.SDK_INT) {
                    extensionVersion = entry.getValue().intValue();
                    break;
                }
            }
        }
        if (extensionVersion >= 0) {
            appendRow(sb, "Version SDK Extension", String.valueOf(extensionVersion));
        }
        appendRow(sb, "Version SDK Integer", String.valueOf(Build.VERSION.SDK_INT));
        String str = "";
        // Finds the VERSION_CODES constant whose value equals SDK_INT. When several constants
        // share the value, the last one visited wins. If none match, str stays empty and appendRow
        // drops the row.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(Build.VERSION_CODES.class) == Build.VERSION.SDK_INT) {
                    str = field.getName();
                }
            } catch (IllegalAccessException | IllegalArgumentException e) { // a public field that is not an int
            }
        }
        appendRow(sb, "Version SDK Name", str);
        if (Build.VERSION.SDK_INT >= 23) {
            appendRow(sb, "Version Security Patch", Build.VERSION.SECURITY_PATCH);
        }
        // The WebView provider package is known to the platform from SDK 26.
        PackageInfo webViewPackage = Build.VERSION.SDK_INT >= 26 ? WebView.getCurrentWebViewPackage() : null;
        if (webViewPackage != null) {
            String str2 = webViewPackage.versionName;
            if (str2 != null && !str2.isEmpty()) {
                appendRow(sb, "WebView Version", str2);
            }
        }
        return sb;
    }

    /**
     * Reads one attribute from the platform activity animation style. Returns −1 when the style
     * does not define it.
     */
    public static int getActivityAnimationResource(int attr, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[]{attr});
        int resourceId = typedArray.getResourceId(0, -1);
        typedArray.recycle();
        return resourceId;
    }

    /**
     * Returns the resolved data of appThemeNightMode in the context's theme. Returns −1 when there
     * is no theme or the attribute is not set; applySystemBars treats 0 as light.
     */
    public static int getThemeDataValue(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme() != null) {
            boolean resolveAttribute = context.getTheme().resolveAttribute(R.attr.appThemeNightMode, typedValue, true);
            int data = typedValue.data;
            if (resolveAttribute) {
                return data;
            }
        }
        return -1;
    }

    /**
     * True only on a device at SDK 35 or above, for an app that also targets 35 or above.
     */
    public static boolean isEdgeToEdgeRequired(Activity activity) {
        int targetSdkVersion = activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
        return Build.VERSION.SDK_INT >= 35 && targetSdkVersion >= 35;
    }

    /** Screen height plus the navigation bar height when the real display is taller. */
    public static int getRealScreenHeight(AboutActivity aboutActivity) {
        int heightPixels = aboutActivity.getResources().getDisplayMetrics().heightPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) aboutActivity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int usableHeight = displayMetrics.heightPixels;
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int realHeight = displayMetrics.heightPixels;
        return heightPixels + (realHeight > usableHeight ? realHeight - usableHeight : 0);
    }

    /**
     * Gap between the source's leading edge and the candidate's facing edge, never negative. For
     * example, FOCUS_LEFT with source left 200 and candidate right 150 gives 50; overlapping rects
     * give 0.
     */
    public static int getMajorAxisDistance(int i, Rect rect, Rect rect2) {
        int near;
        int far;
        if (i == View.FOCUS_LEFT) {
            near = rect.left;
            far = rect2.right;
        } else if (i == View.FOCUS_UP) {
            near = rect.top;
            far = rect2.bottom;
        } else if (i == View.FOCUS_RIGHT) {
            near = rect2.left;
            far = rect.right;
        } else if (i == View.FOCUS_DOWN) {
            near = rect2.top;
            far = rect.bottom;
        } else {
            throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, near - far);
    }

    /**
     * Delegates to AppCompatResources, which can also inflate vector drawables on older platforms.
     */
    public static Drawable getDrawable(Context context, int i) {
        return AppCompatResources.getDrawable(context, i);
    }

    /**
     * Each call creates a fresh MemoryInfo and queries the system again.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(AboutActivity aboutActivity) {
        ActivityManager activityManager = (ActivityManager) aboutActivity.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Writes <tag>true</tag> or <tag>false</tag> with underscores removed from the name, so
     * getXmlBoolean can read the same tag back. An IOException is ignored.
     */
    public static void writeBooleanTag(XmlSerializer xmlSerializer, String str, boolean z) {
        try {
            String replace = str.replace("_", "");
            xmlSerializer.startTag(null, replace);
            xmlSerializer.text(String.valueOf(z));
            xmlSerializer.endTag(null, replace);
        } catch (IOException unused) {
        }
    }

    /**
     * Loads the platform emoji consistency set by reflection. Returns an empty set when the class
     * or method is missing, the result is null, or any element is not an int[].
     */
    public static Set loadEmojiConsistencySet() {
        try {
            Object invoke = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet").invoke(null);
            if (invoke == null) {
                return Collections.emptySet();
            }
            Set set = (Set) invoke;
            for (Object next : set) {
                if (!(next instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;
        } catch (Throwable unused) {
            return Collections.emptySet();
        }
    }

    /**
     * Distance between the centres on the axis across the move. For FOCUS_UP, centres at x 150 and
     * x 230 give 80.
     */
    public static int getMinorAxisDistance(int i, Rect rect, Rect rect2) {
        if (i == View.FOCUS_UP || i == View.FOCUS_DOWN) {
            int center = rect.width() / 2 + rect.left;
            return Math.abs(center - (rect2.width() / 2 + rect2.left));
        }
        if (i == View.FOCUS_LEFT || i == View.FOCUS_RIGHT) {
            int center = rect.height() / 2 + rect.top;
            return Math.abs(center - (rect2.height() / 2 + rect2.top));
        }
        throw new IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
    }

    /**
     * Integer counterpart of writeBooleanTag, matching the tag name that getXmlInt looks up.
     */
    public static void writeIntTag(XmlSerializer xmlSerializer, String str, int i) {
        try {
            String replace = str.replace("_", "");
            xmlSerializer.startTag(null, replace);
            xmlSerializer.text(String.valueOf(i));
            xmlSerializer.endTag(null, replace);
        } catch (IOException unused) {
        }
    }

    /**
     * Decor insets listener under enforced edge-to-edge: the content view is padded by the system
     * bars, the display cutout and the keyboard, and the insets end there.
     */
    private static WindowInsetsCompat applyDecorInsets(View decorView, WindowInsetsCompat insets) {
        // The bars, the display cutout and the keyboard are merged side by side, taking the larger
        // inset on each side. For example, a status bar top of 80 and a cutout top of 100 give a
        // top padding of 100.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                | WindowInsetsCompat.Type.ime());
        View content = decorView.findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        }
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Adjusts the dialog once more after its message view is laid out, then stops listening.
     */
    public static final class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * The watched message view, the dialog and the context are held so the same
         * adjustDialogLayout call can run again after layout.
         */
        private final View view;
        private final AlertDialog dialog;
        private final Context context;

        public DialogLayoutListener(View view, AlertDialog dialog, Context context) {
            this.view = view;
            this.dialog = dialog;
            this.context = context;
        }

        @Override
        public void onGlobalLayout() {
            // Removing the listener before adjusting means the padding change cannot start an
            // endless layout loop.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adjustDialogLayout(context, dialog);
        }
    }

    /**
     * HTML pieces of the memory and storage section of the About screen.
     */
    public static final class AboutInfo {
        /** The standard shared folders of a storage volume, checked by getMemoryAndStorageHtml. */
        public static final String[] FOLDER_NAMES = {"Music", "Podcasts", "Ringtones", "Alarms", "Notifications",
                "Pictures", "Movies", "Download", "DCIM", "Documents", "Audiobooks", "Recordings", "Screenshots"};
        /**
         * Same order as FOLDER_NAMES: each title labels the folder at its index. Only "Downloads"
         * differs from its folder name.
         */
        public static final String[] FOLDER_TITLES = {"Music", "Podcasts", "Ringtones", "Alarms", "Notifications",
                "Pictures", "Movies", "Downloads", "DCIM", "Documents", "Audiobooks", "Recordings", "Screenshots"};

        private AboutInfo() {
        }

        /**
         * The theme colour attribute of that name, else the colour resource of that name, as
         * "#rrggbb"; the default when neither exists.
         */
        public static String getColorString(Context context, String name, String defaultColor) {
            // ResourceTextUtils is tried first, and a non-empty result is used as is.
            String color = ResourceTextUtils.resolveColorAttr(context, name);
            if (!color.isEmpty()) {
                return color;
            }
            int colorId = context.getResources().getIdentifier(name, "color", context.getPackageName());
            if (colorId != 0) {
                // The alpha byte is masked off, so 0x80112233 becomes "#112233".
                return String.format("#%06x", ContextCompat.getColor(context, colorId) & 0xffffff);
            }
            return defaultColor;
        }

        /** One "label : value" line; unlike appendRow it is written even for an empty value. */
        public static void appendItem(StringBuilder sb, String label, String value) {
            sb.append("<b>");
            sb.append(label);
            sb.append("</b> : ");
            sb.append(value);
            sb.append("<br>");
        }

        /** One list entry, for use between "<ul>" and "</ul>". */
        public static void appendListItem(StringBuilder sb, String title, String path) {
            sb.append("<li><b>");
            sb.append(title);
            sb.append("</b> : ");
            sb.append(path);
            sb.append("</li>");
        }

        /**
         * The root of the volume of each app-specific external files directory, in the same
         * order: the part of the path before "/Android/". An unmounted volume gives null.
         */
        public static String[] getStorageRoots(Context context) {
            // For example, "/storage/emulated/0/Android/data/x/files" gives "/storage/emulated/0".
            // A path without "/Android/" after the first character is kept whole.
            File[] dirs = context.getExternalFilesDirs(null);
            String[] roots = new String[dirs.length];
            for (int i = 0; i < dirs.length; i++) {
                if (dirs[i] != null) {
                    String path = dirs[i].getPath();
                    int androidIndex = path.indexOf("/Android/");
                    roots[i] = androidIndex > 0 ? path.substring(0, androidIndex) : path;
                }
            }
            return roots;
        }
    }

    /**
     * Default no-op hooks and fixed return values: dragging is off, and the range and scroll range
     * are 0 unless a subclass overrides them.
     */
    public void onChildStateChanged(View view, int i) {
    }

    public void onDetach() {
    }

    /**
     * Returns the given position unchanged; the second argument is ignored.
     */
    public int clampViewPositionHorizontal(int i, int i2) {
        return i;
    }

    public boolean canDragTarget() {
        return false;
    }

    public int getViewDragRange(View view) {
        return 0;
    }

    public int getScrollRange() {
        return 0;
    }

    /**
     * Only alignment 14 gives "Alignment:" followed by getLabel(). Every other value uses Object's
     * default form.
     */
    @Override
    public String toString() {
        switch (this.alignment) {
            case 14:
                return "Alignment:" + getLabel();
            default:
                return super.toString();
        }
    }

    public void onScrolled(int i, int i2) {
    }

    public void onLayoutChanged() {
    }

    /**
     * The remaining members are abstract. Only getLabel is called within this class, from
     * toString.
     */
    public abstract int getItemCount();

    public abstract void setTargetPosition(int i);

    public abstract int getFirstVisiblePosition();

    public abstract void layoutChild(View view, int i, int i2);

    public abstract int getLastVisiblePosition();

    public abstract void flingChild(View view, float f, float f2);

    public abstract int getChildPosition(View view);

    public abstract int measureHeader(CoordinatorLayout coordinatorLayout);

    public abstract void setClipped(boolean z);

    public abstract void setSmoothScroll(boolean z);

    public abstract int getItemWidth();

    public abstract int getMarginEnd(ViewGroup.MarginLayoutParams params);

    public abstract int getChildSize(View view, ViewGroup.MarginLayoutParams params);

    public abstract float getOffsetRatio(int i);

    public abstract int getMeasuredSize();

    public abstract int getChildEnd(View view, int i);

    public abstract int getChildHeight(View view, int i);

    public abstract boolean isDismissed(View view, float f);

    public abstract int clampChildOffset(View view, int i, int i2);

    public abstract boolean isScrollable();

    public abstract void scrollToNext();

    public abstract void scrollToPrevious();

    public abstract boolean isFlinging(float f);

    public abstract int getMarginStart(ViewGroup.MarginLayoutParams params);

    public abstract boolean isChildVisible(View view);

    public abstract boolean isChildDraggable(View view, int i);

    public abstract boolean isPointInside(float f, float f2);

    public abstract void setMarginStart(ViewGroup.MarginLayoutParams params, int i);

    public abstract String getLabel();

    public abstract void setMargins(ViewGroup.MarginLayoutParams params, int i, int i2);

    public abstract TransformationMethod applyTransformation(TransformationMethod transformationMethod);

    public abstract int getSelectedPosition();

    public abstract InputFilter[] filterInputs(InputFilter[] inputFilterArr);

    public abstract int getChildStart(View view, int i);

    public abstract void onError(Throwable th);
}
