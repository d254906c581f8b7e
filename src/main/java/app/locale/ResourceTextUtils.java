/*
 * Static helpers that turn the app's resources into display text and wrap platform calls that
 * differ between SDK levels. At the core, expandTags scans text for {@type/...} tags and replaces
 * each one with a resolved value: a resource, a theme color, a reformatted date or a day/night
 * choice. getFormattedString and buildText pass formatted string resources back through
 * expandTags, so tags inside a string resource are expanded in turn, and each nesting level uses
 * the next argument array. Other helpers check a launcher app for per-app locales, read a
 * locale-config XML into a sorted list, reduce HTML to plain text and name a language. The static
 * useGroupMethod flag is shared by every suppressLayout call.
 */
package app.locale;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.icu.text.CaseMap;
import android.icu.util.ULocale;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.LocaleListCompat;

import app.util.AppUtils;

import it.zenreno.appmanager.R;
import it.zenreno.appmanager.model.HtmlUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ResourceTextUtils {

    public static CharSequence[] languageTags;
    public static CharSequence[] languageLabels;
    public static CharSequence[] localeStrings;

    /**
     * Looks up the package, queries every launcher activity with GET_META_DATA and lets
     * LocaleConfigChecker decide. A package that is not installed returns false before the query
     * runs.
     */
    public static boolean isAppLocaleSupported(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return LocaleConfigChecker.supportsAppLocales(context, packageManager.getApplicationInfo(packageName, 0), packageManager.queryIntentActivities(LocaleConfigChecker.launcherIntent, PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both branches drop all spans and keep only the text. Below API 24, HtmlTagHandler is passed
     * in so that list tags still produce bulleted lines.
     */
    public static String fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return HtmlUtils.toSpanned(html).toString();
        }
        return Html.fromHtml(html, null, new HtmlTagHandler()).toString();
    }

    /**
     * Resolves a theme attribute, given by name in the app's package, to a "#" hex string,
     * following references. For example, data 0xFF3366CC gives "ff3366cc", whose alpha pair is cut
     * to give "#3366cc". Hex text with fewer than 8 digits is kept whole. An empty name, an
     * unknown attribute, an unresolved attribute or any exception returns "".
     */
    public static String resolveColorAttr(Context context, String name) {
        String color = "";
        if (name == null || name.isEmpty()) {
            return color;
        }
        try {
            int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
            if (attrId == 0) {
                return color;
            }
            TypedValue typedValue = new TypedValue();
            if (context.getTheme().resolveAttribute(attrId, typedValue, true)) {
                String hexString = Integer.toHexString(typedValue.data);
                if (hexString.length() == 8) {
                    hexString = hexString.substring(2, 8);
                }
                return "#" + hexString;
            }
            return color;
        } catch (Exception e) {
            return color;
        }
    }

    /**
     * On API 24 and above, ICU names the full language tag in displayLocale; fa, ro and zh use
     * dialect names instead. The first letter is then capitalized. From API 29, title-casing
     * treats the whole name as one word and, with noLowercase, leaves the rest unchanged. On API
     * 24 to 28, the first code point is uppercased; offsetByCodePoints keeps a surrogate pair
     * intact. Below API 24, displayLocale is ignored and the rest is lowercased, so "english
     * (United States)" becomes "English (united states)".
     */
    public static String getDisplayLanguageName(Locale locale, Locale displayLocale) {
        String name;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 24) {
            ULocale uLocale = ULocale.forLocale(displayLocale);
            String language = locale.getLanguage();
            if ("fa".equals(language) || "ro".equals(language) || "zh".equals(language)) {
                name = ULocale.getDisplayNameWithDialect(locale.toLanguageTag(), uLocale);
            } else {
                name = ULocale.getDisplayName(locale.toLanguageTag(), uLocale);
            }
            if (name.isEmpty()) {
                return name;
            }
            if (sdkInt >= 29) {
                return CaseMap.toTitle().wholeString().noLowercase().apply(displayLocale, null, name);
            }
            int offsetByCodePoints = name.offsetByCodePoints(0, 1);
            return name.substring(0, offsetByCodePoints).toUpperCase(displayLocale) + name.substring(offsetByCodePoints);
        }
        String displayName = locale.getDisplayName();
        if (displayName.length() <= 1) {
            return displayName;
        }
        return displayName.substring(0, 1).toUpperCase() + displayName.substring(1).toLowerCase();
    }

    /**
     * Builds prefix + text + middle + suffix, each present piece of tags expanded separately; text
     * itself is not expanded. The single null argument array means nested string tags are read
     * with plain getString. With all three pieces null, text is returned unchanged.
     */
    public static String buildText(Context context, String text, String prefixTags, String middleTags, String suffixTags) {
        if (prefixTags != null || middleTags != null || suffixTags != null) {
            text = (prefixTags != null ? "" + expandTags(context, prefixTags, new Object[][]{null}) : "") + text;
            if (middleTags != null) {
                text = text + expandTags(context, middleTags, new Object[][]{null});
            }
            if (suffixTags != null) {
                return text + expandTags(context, suffixTags, new Object[][]{null});
            }
        }
        return text;
    }

    /**
     * Returns -1 for an empty list. A null list throws NullPointerException with the message
     * "<this>".
     */
    public static int lastIndex(AbstractList list) {
        Objects.requireNonNull(list, "<this>");
        return list.size() - 1;
    }

    /**
     * Formats the string with the first argument array, or reads it plainly when there is no array
     * or the first one is null.
     */
    public static String getFormattedString(Context context, int resId, Object[]... formatArgs) {
        String text;
        Arrays.deepToString(formatArgs);
        if (formatArgs.length == 0) {
            text = context.getString(resId);
        } else {
            Object[] firstArgs = formatArgs[0];
            text = firstArgs != null ? context.getString(resId, firstArgs) : context.getString(resId);
        }
        // Passes the remaining arrays on, so nested string tags consume them level by level. For
        // example, arrays {a, b, c} format this string with a and hand {b, c} to expandTags. With
        // one array or none, nested strings are read unformatted.
        if (formatArgs.length > 1) {
            return expandTags(context, text, Arrays.copyOfRange(formatArgs, 1, formatArgs.length));
        }
        return expandTags(context, text);
    }

    /** Replaces every {@type/...} tag in the text with the value it names in the app's resources. */
    public static String expandTags(Context context, String text, Object[]... formatArgs) {
        int percent;
        String hexString;
        // Matching runs over the original text while replacements accumulate in result.
        // String.replace swaps every copy of a tag at its first match, so later matches of the
        // same tag change nothing. A tag that cannot be resolved stays in the output as written.
        String result = text;
        // A tag runs from "{@" to the first "}", so tags cannot nest or contain "}".
        Pattern compile = Pattern.compile("\\{@[^\\}]*\\}");
        Matcher matcher = compile.matcher(text);
        while (matcher.find()) {
            String group = matcher.group(0);
            String type = null;
            String tag;
            if (group != null) {
                // After the braces are stripped, a tag reads "@type/rest".
                tag = group.replace("{", "").replace("}", "");
            } else {
                tag = null;
            }
            if (tag != null) {
                // The type is the text between "@" and the first "/", lowercased;
                // "@Drawable/icon.50" gives "drawable". Each tag must contain a "/", because
                // without one substring(1, -1) throws. An unknown type leaves the tag in place.
                type = tag.substring(1, tag.indexOf("/")).toLowerCase();
            }
            if (type != null) {
                switch (type) {
                    // "{@attr.color/name}" becomes the theme color as "#rrggbb" (see
                    // resolveColorAttr). An empty result leaves the tag.
                    case "attr.color":
                        int attrSlash = tag.indexOf("/");
                        if (attrSlash != -1) {
                            String attrColor = resolveColorAttr(context, tag.substring(attrSlash + 1));
                            if (!attrColor.isEmpty()) {
                                result = result.replace(group, attrColor);
                                break;
                            }
                        }
                        break;
                    case "string":
                        // The whole tag text is passed as the resource name. A found string is
                        // formatted and expanded through getFormattedString, which forwards any
                        // argument arrays, so its own tags are replaced too. An unknown id leaves
                        // the tag.
                        int stringId = context.getResources().getIdentifier(tag, "string", context.getPackageName());
                        if (stringId != 0) {
                            if (formatArgs.length > 0) {
                                result = result.replace(group, getFormattedString(context, stringId, formatArgs));
                            } else {
                                result = result.replace(group, getFormattedString(context, stringId));
                            }
                        }
                        break;
                    case "drawable":
                        // Form "{@drawable/name.scale}". The name is cut from index 1 up to the
                        // first ".", so "@drawable/icon.50" gives "drawable/icon" with scale "50".
                        // A scale that parses as a number is clamped to 0–100. Any other scale is
                        // looked up as an integer resource, clamped the same way, and a missing or
                        // unreadable one falls back to 100; an empty scale also means 100. A tag
                        // without a "." is left unchanged.
                        int drawableDot = tag.indexOf(".");
                        if (drawableDot != -1) {
                            String drawableName = tag.substring(1, drawableDot);
                            String scaleText = tag.substring(drawableDot + 1);
                            if (!scaleText.isEmpty()) {
                                try {
                                    percent = Integer.parseInt(scaleText);
                                    if (percent < 0) {
                                        percent = 0;
                                    }
                                    if (percent > 100) {
                                        percent = 100;
                                    }
                                } catch (Exception e) {
                                    percent = -1;
                                }
                                if (percent < 0) {
                                    int integerId = context.getResources().getIdentifier(scaleText, "integer", context.getPackageName());
                                    if (integerId != 0) {
                                        try {
                                            percent = context.getResources().getInteger(integerId);
                                            if (percent < 0) {
                                                percent = 0;
                                            }
                                            if (percent > 100) {
                                                percent = 100;
                                            }
                                        } catch (Exception e) {
                                            percent = -1;
                                        }
                                    } else {
                                        percent = -1;
                                    }
                                    if (percent < 0) {
                                        percent = 100;
                                    }
                                }
                            } else {
                                percent = 100;
                            }
                            int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                            if (drawableId != 0) {
                                try {
                                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, context.getTheme());
                                    if (drawable != null) {
                                        int intrinsicWidth = drawable.getIntrinsicWidth();
                                        int intrinsicHeight = drawable.getIntrinsicHeight();
                                        // The tag becomes HTML size attributes scaled with integer
                                        // division. For example, a 48×32 drawable at 50 percent
                                        // gives width="24" height="16". A null drawable or an
                                        // exception leaves the tag.
                                        result = result.replace(group, "width=\"" + ((intrinsicWidth * percent) / 100) + "\" height=\"" + ((intrinsicHeight * percent) / 100) + "\"");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    case "string.nightmode":
                        // Form "{@string.nightmode/dayText/nightText}". The text up to the second
                        // "/" is the day choice and the rest is the night choice, so the night
                        // text may itself contain "/". The texts are inserted literally, not
                        // looked up. When AppUtils.getThemeDataValue returns 0, the day text is
                        // used.
                        int nightSlash = tag.indexOf("/");
                        if (nightSlash >= 0) {
                            String nightValues = tag.substring(nightSlash + 1);
                            int valueSlash = nightValues.indexOf("/");
                            if (valueSlash >= 0) {
                                String dayText = nightValues.substring(0, valueSlash);
                                String nightText = nightValues.substring(valueSlash + 1);
                                if (AppUtils.getThemeDataValue(context) == 0) {
                                    result = result.replace(group, dayText);
                                    break;
                                } else {
                                    result = result.replace(group, nightText);
                                    break;
                                }
                            }
                        }
                        break;
                    case "string.webkit":
                        int webkitSlash = tag.indexOf("/");
                        if (webkitSlash >= 0) {
                            // Form "{@string.webkit/legacyName.currentName}". Both string
                            // resources must exist. The current text wins only when the WebView
                            // package is known (SDK 26+) with a versionCode at or above the fixed
                            // threshold.
                            // An empty chosen text leaves the tag.
                            String webkitNames = tag.substring(webkitSlash + 1);
                            int webkitDot = webkitNames.indexOf(".");
                            if (webkitDot >= 0) {
                                String legacyName = webkitNames.substring(0, webkitDot);
                                String currentName = webkitNames.substring(webkitDot + 1);
                                int legacyId = context.getResources().getIdentifier(legacyName, "string", context.getPackageName());
                                int currentId = context.getResources().getIdentifier(currentName, "string", context.getPackageName());
                                if (legacyId != 0 && currentId != 0) {
                                    String webkitText = context.getString(legacyId);
                                    String currentText = context.getString(currentId);
                                    PackageInfo webViewPackage = Build.VERSION.SDK_INT >= 26 ? WebView.getCurrentWebViewPackage() : null;
                                    if (webViewPackage != null && webViewPackage.versionCode >= 278512410) {
                                        webkitText = currentText;
                                    }
                                    if (!webkitText.isEmpty()) {
                                        result = result.replace(group, webkitText);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case "date":
                        // Form "{@date/day/month/year.languageTag,style}", where the date is
                        // parsed as dd/MM/yyyy and the first "." ends it. The optional number
                        // after "," is a DateFormat style, from 0 (FULL) to 3 (SHORT); it defaults
                        // to 1 (LONG) and also stays 1 when it does not parse. The date is
                        // re-rendered in the locale's own format, and a parse failure leaves the
                        // tag.
                        int dateSlash = tag.indexOf("/");
                        if (dateSlash >= 0) {
                            String dateSpec = tag.substring(dateSlash + 1);
                            int dateDot = dateSpec.indexOf(".");
                            if (dateDot != -1) {
                                String dateText = dateSpec.substring(0, dateDot);
                                String localeTag = dateSpec.substring(dateDot + 1);
                                int styleComma = localeTag.indexOf(",");
                                int dateStyle = 1;
                                if (styleComma != -1) {
                                    String dateStyleText = localeTag.substring(styleComma + 1);
                                    localeTag = localeTag.substring(0, styleComma);
                                    try {
                                        dateStyle = Integer.parseInt(dateStyleText);
                                    } catch (Exception e) {
                                    }
                                }
                                // Below API 21, Locale.forLanguageTag does not exist, so the
                                // default locale serves both the parsing and the output.
                                Locale locale = Build.VERSION.SDK_INT >= 21 ? Locale.forLanguageTag(localeTag) : Locale.getDefault();
                                DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", locale);
                                try {
                                    Date date = simpleDateFormat.parse(dateText);
                                    if (date != null) {
                                        String formatted = DateFormat.getDateInstance(dateStyle, locale).format(date);
                                        result = result.replace(group, formatted);
                                        break;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        break;
                    case "array":
                        // Form "{@array/name.index}", where the name is "array/name" from index 1.
                        // The index must parse as a non-negative int. An index at or past the
                        // array's length leaves the tag, as do an empty index and an unknown
                        // array.
                        int arrayDot = tag.indexOf(".");
                        if (arrayDot != -1) {
                            String arrayName = tag.substring(1, arrayDot);
                            String indexText = tag.substring(arrayDot + 1);
                            if (!indexText.isEmpty()) {
                                int arrayId = context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
                                if (arrayId != 0) {
                                    String[] stringArray = context.getResources().getStringArray(arrayId);
                                    int parseInt = Integer.parseInt(indexText);
                                    if (parseInt < stringArray.length) {
                                        result = result.replace(group, stringArray[parseInt]);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case "color":
                        // Form "{@color/name.flag}" or "{@color/name}", with the color inserted as
                        // its resource text. When the flag is "1" and the text has 9 characters,
                        // the alpha pair is dropped, so "#80FF0000" becomes "#FF0000". Unlike the
                        // other types, an unknown color replaces the tag with an empty string.
                        int colorDot = tag.indexOf(".");
                        if (colorDot != -1) {
                            String colorName = tag.substring(1, colorDot);
                            String colorFlag = tag.substring(colorDot + 1);
                            int colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
                            if (colorId != 0) {
                                hexString = context.getString(colorId);
                                if (colorFlag.equalsIgnoreCase("1") && hexString.length() == 9) {
                                    hexString = hexString.substring(0, 1).concat(hexString.substring(3));
                                }
                            } else {
                                hexString = "";
                            }
                        } else {
                            int plainColorId = context.getResources().getIdentifier(tag, "color", context.getPackageName());
                            hexString = plainColorId != 0 ? context.getString(plainColorId) : "";
                        }
                        // Runs for every color tag, so a missing color erases the tag rather than
                        // keeping it.
                        result = result.replace(group, hexString);
                        break;
                    case "dimen":
                        // Without a ".", the whole tag names the dimension and its text is
                        // converted. Values in dp, dip or sp become pixels by multiplying by the
                        // display density and rounding half up. For example, "15dp" at density 1.5
                        // gives 22.5 + 0.5, truncated to "23px"; sp uses the same density. A "%"
                        // value is truncated to a whole percent, so "50.7%" becomes "50%". Any
                        // other unit leaves the tag.
                        int dimenDot = tag.indexOf(".");
                        if (dimenDot == -1) {
                            int dimenId = context.getResources().getIdentifier(tag, "dimen", context.getPackageName());
                            if (dimenId != 0) {
                                String dimenText = context.getString(dimenId);
                                if (!dimenText.toLowerCase().contains("dip") && !dimenText.toLowerCase().contains("dp") && !dimenText.toLowerCase().contains("sp")) {
                                    if (dimenText.toLowerCase().contains("%")) {
                                        result = result.replace(group, ((int) Float.parseFloat(dimenText.toLowerCase().replaceAll("%", ""))) + "%");
                                        break;
                                    }
                                } else {
                                    String number = dimenText.toLowerCase().replaceAll("([a-z])", "");
                                    int pixels = (int) (Float.parseFloat(number) * context.getResources().getDisplayMetrics().density + 0.5f);
                                    result = result.replace(group, pixels + "px");
                                    break;
                                }
                            }
                        } else {
                            String dimenName = tag.substring(1, dimenDot);
                            String dimenFlag = tag.substring(dimenDot + 1);
                            int namedDimenId = context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
                            // With a "." and the flag "1", the raw dimension text is inserted
                            // unconverted. Any other flag leaves the tag.
                            if (namedDimenId != 0 && dimenFlag.equalsIgnoreCase("1")) {
                                result = result.replace(group, context.getString(namedDimenId));
                                break;
                            }
                        }
                        break;
                    case "style":
                        int styleHash = tag.indexOf("#");
                        if (styleHash != -1) {
                            String styleName = tag.substring(1, styleHash);
                            if (!tag.substring(styleHash + 1).isEmpty()) {
                                int styleId = context.getResources().getIdentifier(styleName, "style", context.getPackageName());
                                if (styleId != 0) {
                                    TypedValue typedValue = new TypedValue();
                                    Resources.Theme theme = context.getTheme();
                                    theme.resolveAttribute(R.attr.htmlTagStyle, typedValue, true);
                                    TypedArray attributes = context.obtainStyledAttributes(styleId, new int[]{android.R.attr.background});
                                    int resourceId = attributes.getResourceId(0, android.R.color.black);
                                    attributes.recycle();
                                }
                            }
                        }
                        break;
                    case "imgdaynight":
                        // Form "{@imgdaynight/dayValue,nightValue}", split at the first comma and
                        // inserted literally. It is chosen by the same theme check as
                        // string.nightmode, and an empty chosen value leaves the tag.
                        int imgSlash = tag.indexOf("/");
                        if (imgSlash >= 0) {
                            String imgValues = tag.substring(imgSlash + 1);
                            int imgComma = imgValues.indexOf(",");
                            if (imgComma >= 0) {
                                String dayImage = imgValues.substring(0, imgComma);
                                String nightImage = imgValues.substring(imgComma + 1);
                                if (AppUtils.getThemeDataValue(context) != 0) {
                                    dayImage = nightImage;
                                }
                                if (!dayImage.isEmpty()) {
                                    result = result.replace(group, dayImage);
                                    break;
                                }
                            }
                        }
                        break;
                    case "integer":
                        // The whole tag names an integer resource, inserted in decimal. A lookup
                        // or read failure leaves the tag.
                        int integerResId = context.getResources().getIdentifier(tag, "integer", context.getPackageName());
                        if (integerResId != 0) {
                            try {
                                String integerText = String.valueOf(context.getResources().getInteger(integerResId));
                                if (!integerText.isEmpty()) {
                                    result = result.replace(group, integerText);
                                    break;
                                }
                            } catch (Exception e) {
                                break;
                            }
                        }
                        break;
                }
            }
        }
        // result is text with every resolvable tag replaced. Text without tags comes back
        // unchanged.
        return result;
    }

    public static void findParentView(EditorInfo editorInfo, InputConnection inputConnection, TextView textView) {
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = textView.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * Skips to the first start tag, which must be locale-config, or else an XmlPullParserException
     * is thrown; an empty document throws "No start tag found". It then collects the android:name
     * of each locale element that is a direct child. Other child elements are skipped together
     * with their descendants. Returns the names sorted in natural string order.
     */
    public static ArrayList readLocaleConfig(XmlResourceParser xmlResourceParser, Resources resources) throws IOException, XmlPullParserException {
        int next;
        do {
            next = xmlResourceParser.next();
            if (next == XmlPullParser.START_TAG) {
                break;
            }
        } while (next != XmlPullParser.END_DOCUMENT);
        if (next == XmlPullParser.START_TAG) {
            if (!xmlResourceParser.getName().equals("locale-config")) {
                throw new XmlPullParserException("Unexpected start tag: found " + xmlResourceParser.getName() + ", expected locale-config");
            }
            // Records the root's depth, so direct children are the start tags found at depth + 1.
            int depth = xmlResourceParser.getDepth();
            AttributeSet attributeSet = Xml.asAttributeSet(xmlResourceParser);
            ArrayList arrayList = new ArrayList();
            while (true) {
                int event = xmlResourceParser.next();
                // An END_TAG at the root's own depth ends the list.
                if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && xmlResourceParser.getDepth() == depth)) {
                    break;
                } else if (event == XmlPullParser.START_TAG && xmlResourceParser.getDepth() == depth + 1) {
                    if ("locale".equals(xmlResourceParser.getName())) {
                        // The AttributeSet wraps the parser, so it reads the attributes of the
                        // element the parser is currently on.
                        TypedArray attributes = resources.obtainAttributes(attributeSet, new int[]{android.R.attr.name});
                        arrayList.add(attributes.getString(0));
                        attributes.recycle();
                    } else {
                        // Skip the unknown element and all of its children.
                        int childDepth = xmlResourceParser.getDepth();
                        int skipEvent;
                        do {
                            skipEvent = xmlResourceParser.next();
                            if (skipEvent == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                        } while (skipEvent != XmlPullParser.END_TAG || xmlResourceParser.getDepth() > childDepth);
                    }
                }
            }
            // Sorts the collected names in place, so callers get them in natural string order
            // rather than document order.
            Collections.sort(arrayList);
            StringBuilder sb = new StringBuilder();
            Iterator iterator = arrayList.iterator();
            if (iterator.hasNext()) {
                while (true) {
                    sb.append((CharSequence) iterator.next());
                    if (!iterator.hasNext()) {
                        break;
                    }
                    sb.append(",");
                }
            }
            String.valueOf(LocaleListCompat.forLanguageTags(sb.toString()));
            return arrayList;
        }
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Finds the latest end time among the animators; for example, delays and durations (100, 300)
     * and (0, 250) give 400. The caller's list is changed: a spacer lasting that long is inserted
     * at index 0 before playTogether runs. An empty list gets a spacer of 0 ms.
     */
    public static void playAnimatorsTogether(AnimatorSet animatorSet, ArrayList arrayList) {
        int size = arrayList.size();
        long maxEnd = 0;
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) arrayList.get(i);
            maxEnd = Math.max(maxEnd, animator.getStartDelay() + animator.getDuration());
        }
        // An empty animator that spans the whole set keeps its total duration.
        ValueAnimator spacer = ValueAnimator.ofInt(0, 0);
        spacer.setDuration(maxEnd);
        arrayList.add(0, spacer);
        animatorSet.playTogether(arrayList);
    }

    /**
     * Uses the framework tooltip from API 26 and TooltipCompat below it.
     */
    public static void setTooltipText(View view, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(charSequence);
            return;
        }
        TooltipCompat.setTooltipText(view, charSequence);
    }

    /**
     * From API 29 the call is made directly. Below that it is attempted only while useGroupMethod
     * is true. The first NoSuchMethodError clears the flag, and every later call on a lower SDK
     * then does nothing.
     */
    public static void suppressLayout(ViewGroup viewGroup, boolean z) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(z);
        } else if (useGroupMethod) {
            try {
                viewGroup.suppressLayout(z);
            } catch (NoSuchMethodError unused) {
                useGroupMethod = false;
            }
        }
    }

    /**
     * Throws the Throwable held by a kotlin Result failure, even a checked one, without declaring
     * it. Any other object returns normally.
     */
    public static final void throwCause(Object obj) {
        try {
            if (obj instanceof kotlin.Result.Failure) {
                throw ((kotlin.Result.Failure) obj).exception;
            }
        } catch (Throwable th) {
            // rethrow's type parameter is inferred as an unchecked type here, so a checked
            // Throwable passes the compiler. The throw keyword is never reached, because rethrow
            // itself throws.
            throw rethrow(th);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged and unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Tag handler for Html.fromHtml below API 24, which knows no list tags: each list item starts
     * a new line with a bullet, and the end of a list ends the line.
     */
    public static final class HtmlTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, android.text.Editable output, XMLReader xmlReader) {
            if (opening && tag.equalsIgnoreCase("li")) {
                // Starts a new line only when text already exists and does not already end with a
                // line break, so a list at the start of the output opens no blank line.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                output.append("\u2022 ");
            } else if (!opening && (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol"))) {
                output.append("\n");
            }
        }
    }

    /**
     * Shared by every ViewGroup and thread. Once cleared by suppressLayout, it stays false for the
     * life of the process.
     */
    public static boolean useGroupMethod = true;

    public abstract int getLayoutMargin(View view, ViewGroup.MarginLayoutParams marginLayoutParams);

    public abstract int getVersion();

    public abstract ViewPropertyAnimator animateProperty(View view, int value);

}
