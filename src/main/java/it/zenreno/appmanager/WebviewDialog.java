/*
 * Shows an HTML message in an AlertDialog whose WebView text size can be changed by pinch, double
 * tap, the dialog's "+"/"-" buttons or optional floating buttons, and expands {@type/name}
 * resource placeholders in that HTML. performAlertDialogMessageWebview builds the WebView and
 * dialog and keeps the WebView and its settings in fields. Buttons and double tap go through
 * setZoomindex, which saves the percent to default shared preferences, applies it and keeps
 * mScaleFactor in step; pinch applies and saves directly. The saved percent is read back when the
 * next dialog opens. setUseFABzoomButtons only has an effect if called before the dialog is built.
 */
package it.zenreno.appmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;
import androidx.preference.PreferenceManager;

import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebviewDialog
{
    /**
     * Current WebView text zoom in percent, the value applied to webSet and saved to preferences.
     */
    private int zoomindex = 100;
    /**
     * Percent restored by double tap and the reset button, computed when the dialog is built as
     * the resource offset plus the WebView's starting text zoom.
     */
    private int zoomdefaultindex = 100;
    /**
     * Pinch accumulator kept at ten times zoomindex (zoomindex / mScaleIndex), so a zoom of 100
     * gives 1000; the initial 3.5 is replaced once the dialog is built with zoom buttons on.
     */
    private float mScaleFactor = 3.5f;
    /**
     * Converts mScaleFactor to a zoom percent: 1000 * 0.1 = 100.
     */
    private final float mScaleIndex = 0.1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector gestureDetector;
    private WebView webView;
    private WebSettings webSet;
    private final String transparentColor = "";
    private final boolean useZoomButtons = true;
    private final boolean useFullWindowWidth = true;
    private boolean useFABzoomButtons = true;

    /**
     * Returns the stored zoom percent, or -1 when none is stored or context is null, which callers
     * treat as "use the default".
     */
    private int getPreferenceZoomIndex(Context context)
    {
        int saved_zoomindex = -1;

        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            saved_zoomindex = settings.getInt(context.getString(R.string.help_zoom_index), saved_zoomindex);
        }

        return saved_zoomindex;
    }

    /**
     * Uses apply(), so the write is queued in the background and the in-memory preference is
     * updated at once.
     */
    private void setPreferenceZoomIndex(Context context, int new_zoomindex)
    {
        if (context != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(context.getString(R.string.help_zoom_index), new_zoomindex);
            editor.apply();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void performAlertDialogMessageWebview(Context context, String textToShow, String title)
    {
        String stringStr;

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors multiply, so a pinch to 1.2x from a zoom of 100 turns 1000 into
                // 1200, giving a zoom of 120.
                mScaleFactor *= detector.getScaleFactor();

                // Don't let the object get too small or too large.
                mScaleFactor = Math.max(350f, Math.min(mScaleFactor, 3050f));

                float newindex = mScaleFactor * mScaleIndex;

                zoomindex = (int) newindex;
                webSet.setTextZoom(zoomindex);
                // Pinch saves the percent directly instead of calling setZoomindex, so
                // mScaleFactor keeps its unrounded accumulated value between scale events.
                savePreferenceZoomIndex(WebviewDialog.this, context, zoomindex);

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
           @Override
            public boolean onDoubleTap(MotionEvent event) {
               // Double tap goes through setZoomindex, so the default percent is also saved and
               // mScaleFactor resynced.
               applyZoomIndex(WebviewDialog.this, context, zoomdefaultindex);

               return true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View myView = inflater.inflate(R.layout.webview_dialog, null);
        MyDebug.Log_d("___myView___", String.valueOf(myView));

        // Inizializzazione pulsanti zoom
        FloatingActionButton fabZoomIn = myView.findViewById(R.id.fabZoomIn);
        FloatingActionButton fabZoomOut = myView.findViewById(R.id.fabZoomOut);
        FloatingActionButton fabZoomDefault = myView.findViewById(R.id.fabZoomDefault);

        // The floating buttons are optional in the layout; when any of the three is missing, none
        // are set up or hidden.
        if (fabZoomIn != null && fabZoomOut != null && fabZoomDefault != null) {
            int dpiWidth = AppUtils.getScreenWidthDp(context);
            int dpiHeight = Utils.GetDeviceDPHeight(context);

            // Floating buttons are shown only on screens wider and taller than 350 dp, and only if
            // setUseFABzoomButtons(false) was not called beforehand.
            if (dpiWidth > 350 && dpiHeight > 350 && useFABzoomButtons) {
                TooltipCompat.setTooltipText(fabZoomIn, context.getString(R.string.menu_zoom_in));
                TooltipCompat.setTooltipText(fabZoomOut, context.getString(R.string.menu_zoom_out));
                TooltipCompat.setTooltipText(fabZoomDefault, context.getString(R.string.menu_zoom_def));

                fabZoomIn.setOnClickListener(v -> zoomIn(this, context, v));
                fabZoomOut.setOnClickListener(v -> zoomOut(this, context, v));
                fabZoomDefault.setOnClickListener(v -> resetZoom(this, context, v));
            } else {
                fabZoomIn.setVisibility(View.GONE);
                fabZoomOut.setVisibility(View.GONE);
                fabZoomDefault.setVisibility(View.GONE);
            }
        }

        webView = myView.findViewById(R.id.webview_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setScrollbarFadingEnabled(false);
        // Clearing the cache with true also removes disk-cached files, so content from an earlier
        // dialog is not reused.
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MyDebug.Log_d("__shouldOverrideUrlLoading request__", view + " - " + request.getUrl());

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        // NEW_TASK lets startActivity work when the WebView's context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                        MyDebug.Log_d("__shouldOverrideUrlLoading Ex__", e.toString());
                    }
                }

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MyDebug.Log_d("__shouldOverrideUrlLoading url__", view + " - " + url);

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    MyDebug.Log_d("__shouldOverrideUrlLoading Ex__", e.toString());
                }

                return true;
            }
        });

        webSet = webView.getSettings();
        // JavaScript, content and file access, network loads and geolocation are turned off, so
        // the HTML shows only as static markup with local resources.
        webSet.setJavaScriptEnabled(false);
        webSet.setUseWideViewPort(false);
        webSet.setAllowContentAccess(false);
        webSet.setAllowFileAccess(false);
        webSet.setBlockNetworkLoads(true);
        webSet.setGeolocationEnabled(false);

        // Placeholders must be resolved before loading, since the WebView receives only the final
        // HTML string.
        stringStr = getStringStr(context, textToShow);

        webView.loadDataWithBaseURL("file:///android_res/drawable/", stringStr, "text/html", "utf-8", null);

        if (useZoomButtons) {
            int sizeIndex = context.getResources().getInteger(R.integer.zoominHelpIndex);
            MyDebug.Log_d("____size____", String.valueOf(sizeIndex));
            // With a resource offset of 20 and the WebView's starting text zoom of 100, the
            // default becomes 120.
            zoomdefaultindex = sizeIndex + webSet.getTextZoom();
            int saved_zoomindex = getPreferenceZoomIndex(context);
            // A stored percent wins over the default; -1 (nothing stored) falls through to the
            // default.
            if (saved_zoomindex > 0) {
                zoomindex = saved_zoomindex;
                webSet.setTextZoom(zoomindex);
            }
            else {
                zoomindex = zoomdefaultindex;
                // When the offset is 0 or less the default percent is not applied.
                if (sizeIndex > 0)
                    webSet.setTextZoom(zoomindex);
            }
            // Resyncs the pinch accumulator with the chosen percent, e.g. 120 gives 1200, so the
            // first pinch starts from the visible size.
            mScaleFactor = zoomindex / mScaleIndex;

            webView.setOnTouchListener((view, event) -> {
                mScaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // Returning false lets the WebView still receive each touch for scrolling and link
                // taps after the gesture detectors see it.
                return false;
            });
        }

        builder.setTitle(title);

        builder.setView(myView);

        // cancelable dialog with an info icon
        builder.setCancelable(true);
        // When zoom buttons are on, this positive button is replaced by "+" right after create().
        builder.setPositiveButton(android.R.string.yes, WebviewDialog::ignoreDialogClick);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        AlertDialog alertDialog = builder.create();

        if (useZoomButtons) {
            // Null listeners are placeholders; the real zoom listeners are set on the button views
            // after show().
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "+", (DialogInterface.OnClickListener) null);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "-", (DialogInterface.OnClickListener) null);
        }
        // show() must come before getWindow().setLayout and getButton, since the dialog's buttons
        // are only created when it is shown.
        alertDialog.show();

        if (useFullWindowWidth) {
            Window window = alertDialog.getWindow();
            if (window != null) {
                int dpiWidth = AppUtils.getScreenWidthDp(context);
                MyDebug.Log_d("__dpiWidth__", String.valueOf(dpiWidth));
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                    MyDebug.Log_d("__getWidth__", String.valueOf(displayMetrics.widthPixels));
                    // Screens over 900 dp wide get a content-sized dialog; narrower ones make it
                    // as wide as the screen.
                    window.setLayout((dpiWidth > 900) ? WindowManager.LayoutParams.WRAP_CONTENT : WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        if (transparentColor.length() > 0) {
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor(transparentColor)));
            }
        }

        if (useZoomButtons) {
            final View cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // Setting the listener on the button view itself replaces the dialog's own click
            // handling, so "-" and "+" change the zoom without closing the dialog.
            cancelButton.setOnClickListener(v -> zoomOutDialog(this, context, v));

            final View okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setOnClickListener(v -> zoomInDialog(this, context, v));

            TooltipCompat.setTooltipText(cancelButton, context.getString(R.string.menu_zoom_out));
            TooltipCompat.setTooltipText(okButton, context.getString(R.string.menu_zoom_in));

            cancelButton.setContentDescription(context.getString(R.string.menu_zoom_out));
            okButton.setContentDescription(context.getString(R.string.menu_zoom_in));
        }
    }

    /**
     * Formats the string resource with the first argument group, then expands placeholders inside
     * the result with the remaining groups. For example, with groups {"a"} and {"b"} the resource
     * is formatted with "a" and nested string placeholders are formatted with "b".
     */
    private static String getStringInt(Context context, int resid, Object[]... formatArgs)
    {
        String text;

        if (formatArgs.length == 0) {
            text = context.getString(resid);
        }
        else {
            text = context.getString(resid, formatArgs[0]);
        }

        if (formatArgs.length > 1) {
            Object[][] strs = Arrays.copyOfRange(formatArgs, 1, formatArgs.length);
            return getStringStr(context, text, strs);
        }

        return getStringStr(context, text);
    }

    // Replaces the {@type/name} resource placeholders in the text with the resource values
    @SuppressLint("DiscouragedApi")
    public static String getStringStr(Context context, String text, Object[]... formatArgs)
    {
        String sResId = null;
        String resType = null;
        String message = text;
        // Matches each {@...} run up to the first closing brace, e.g. "{@color/accent.1}".
        Pattern regex = Pattern.compile("\\{@[^\\}]*\\}");
        Matcher m = regex.matcher(text);
        while (m.find()) {
            int resId = 0;
            sResId = m.group(0);
            if (sResId != null) {
                MyDebug.Log_d("_____S______", sResId);
                sResId = sResId.replace("{", "").replace("}", "");
            }

            if (sResId != null) {
                // Takes the text between "@" and the first "/" as the type, so "@Color/accent"
                // gives "color"; a placeholder without "/" makes substring throw.
                resType = sResId.substring(1, sResId.indexOf("/")).toLowerCase();
            }

            MyDebug.Log_d("__RESID___", "resId = " + resId + " - sResId = " + sResId + " - resType = " + resType);

            if (resType != null) {
                int pos, formattedValue;
                String subsrc, subdest, pixValueStr, arrayItem, colorHex;
                String[] arr;

                switch (resType) {
                    case "string":
                        // Looked up without its "@" ("string/foo"), a name every resource table
                        // resolves, as the suffixed forms below do.
                        resId = context.getResources().getIdentifier(sResId.substring(1), resType, context.getPackageName());
                        if (resId != 0) {
                            if (formatArgs.length > 0)
                                text = getStringInt(context, resId, formatArgs);
                            else
                                text = getStringInt(context, resId);
                            // String.replace swaps every occurrence, so a repeated placeholder is
                            // filled on its first match and later matches find nothing left to
                            // replace.
                            message = message.replace(m.group(0), text);
                        }
                        break;
                    case "color":
                        // R.color.nome.1 -> se riceve .1 rimuove il canale alfa da un colore #AARRGGBB
                        pos = sResId.indexOf(".");
                        if (pos != -1) {
                            // For "@color/accent.1" the resource name is "color/accent" and the
                            // suffix "1".
                            subsrc = sResId.substring(1, pos);
                            subdest = sResId.substring(pos + 1);

                            resId = context.getResources().getIdentifier(subsrc, resType, context.getPackageName());
                            colorHex = "";
                            if (resId != 0) {
                                colorHex = context.getString(resId);
                                MyDebug.Log_d("__COLOR___", "resId = " + resId + " -> sResId = " + sResId + " -> resType = " + resType + " -> colorHex = " + colorHex);
                                // A color read as a string of the form #AARRGGBB is nine
                                // characters; dropping characters 1 and 2 keeps "#" and the RGB
                                // part, e.g. "#80FF0000" becomes "#FF0000".
                                if (subdest.equalsIgnoreCase("1") && colorHex.length() == 9) {
                                    pixValueStr = colorHex.substring(0, 1);
                                    colorHex = pixValueStr.concat(colorHex.substring(3));
                                }
                            }
                            // An unknown color name replaces the placeholder with an empty string.
                            message = message.replace(m.group(0), colorHex);
                        }
                        else {
                            resId = context.getResources().getIdentifier(sResId.substring(1), resType, context.getPackageName());
                            colorHex = "";
                            if (resId != 0) {
                                colorHex = context.getString(resId);
                                MyDebug.Log_d("__COLOR___", "resId = " + resId + " -> sResId = " + sResId + " -> resType = " + resType + " -> colorHex = " + colorHex);
                            }
                            message = message.replace(m.group(0), colorHex);
                        }
                        break;
                    case "dimen":
                        // R.dimen.testo.1 -> se riceve .1 ritorna il valore così com'è, altrimenti converte dip / dp / sp in pixel
                        pos = sResId.indexOf(".");
                        if (pos != -1) {
                            subsrc = sResId.substring(1, pos);
                            subdest = sResId.substring(pos + 1);

                            resId = context.getResources().getIdentifier(subsrc, resType, context.getPackageName());
                            // With the ".1" suffix the dimension is inserted exactly as the
                            // resource string reads, without unit conversion.
                            if (resId != 0 && subdest.equalsIgnoreCase("1")) {
                                pixValueStr = context.getString(resId);

                                message = message.replace(m.group(0), pixValueStr);
                            }
                        }
                        else {
                            resId = context.getResources().getIdentifier(sResId.substring(1), resType, context.getPackageName());
                            if (resId != 0) {
                                pixValueStr = context.getString(resId);

                                if (pixValueStr.toLowerCase().contains("dip") || pixValueStr.toLowerCase().contains("dp") || pixValueStr.toLowerCase().contains("sp")) {
                                    // Strips the unit letters and scales by screen density with
                                    // rounding: "16.0dip" at density 2.0 gives (int)(32 + 0.5) =
                                    // 32, inserted as "32px".
                                    pixValueStr = pixValueStr.toLowerCase().replaceAll("([a-z])", "");
                                    final float scale = context.getResources().getDisplayMetrics().density;
                                    formattedValue = (int) ((Float.parseFloat(pixValueStr) * scale) + 0.5f);
                                    MyDebug.Log_d("___PIXELS____", String.valueOf(formattedValue));
                                    pixValueStr = formattedValue + "px";
                                    message = message.replace(m.group(0), pixValueStr);
                                }
                                else if (pixValueStr.toLowerCase().contains("%")) {
                                    // Percent values are truncated to an integer, so "50.5%"
                                    // becomes "50%".
                                    formattedValue = (int) Float.parseFloat(pixValueStr.toLowerCase().replaceAll("%", ""));
                                    pixValueStr = formattedValue + "%";
                                    message = message.replace(m.group(0), pixValueStr);
                                }
                            }
                        }
                        break;
                    case "array":
                        pos = sResId.indexOf(".");
                        if (pos != -1) {
                            subsrc = sResId.substring(1, pos);
                            subdest = sResId.substring(pos + 1);

                            if (subdest.length() > 0) {
                                resId = context.getResources().getIdentifier(subsrc, resType, context.getPackageName());
                                if (resId != 0) {
                                    arr = context.getResources().getStringArray(resId);

                                    // The suffix is a zero-based index, so "@array/names.2"
                                    // inserts the third item; an index past the end leaves the
                                    // placeholder unchanged.
                                    formattedValue = Integer.parseInt(subdest);
                                    if (formattedValue < arr.length) {
                                        arrayItem = arr[formattedValue];

                                        MyDebug.Log_d("__ARRAY___", resId + " - " + sResId + " - " + resType + " - " + subsrc + " - " + subdest + " - " + arrayItem);

                                        message = message.replace(m.group(0), arrayItem);
                                    }
                                }
                            }
                        }
                        break;
                    case "style":
                        // R.style.TextAppearance_AppCompat_Button#textColor
                        // R.style.TextAppearance_AppCompat_Button#background
                        pos = sResId.indexOf("#");
                        if (pos != -1) {
                            subsrc = sResId.substring(1, pos);
                            subdest = sResId.substring(pos + 1);

                            if (subdest.length() > 0) {
                                resId = context.getResources().getIdentifier(subsrc, resType, context.getPackageName());
                                MyDebug.Log_d("__STYLE1___", resId + " - " + sResId + " - " + resType + " - " + subsrc + " - " + subdest);
                                if (resId != 0) {
                                    TypedValue typedValueStyle = new TypedValue();
                                    Resources.Theme currentThemeStyle = context.getTheme();

                                    currentThemeStyle.resolveAttribute(R.attr.imageButtonStyle, typedValueStyle, true);

                                    int sdbtnStyle = typedValueStyle.data;

                                    MyDebug.Log_d("__TypedValue__", typedValueStyle + " - " + sdbtnStyle + " - " + currentThemeStyle);

                                    TypedArray ta = context.obtainStyledAttributes(resId, new int[]{ android.R.attr.background });

                                    MyDebug.Log_d("__TypedArray ta__", ta.length() + " - " + ta);

                                    int backgroundResId = ta.getResourceId(0, android.R.color.black);

                                    MyDebug.Log_d("__colorStateList__", backgroundResId + " - " + Color.alpha(backgroundResId) + "." + Color.red(backgroundResId) + "." + Color.green(backgroundResId) + "." + Color.blue(backgroundResId));

                                    ta.recycle();
                                }
                            }
                        }

                        break;
                }
            }
        }

        return message;
    }

    public static void ignoreDialogClick(DialogInterface dialog, int id)
    {
        // Nothing to do, the dialog closes by itself
    }

    /**
     * Static wrappers like this one let lambdas and outside callers run the private zoom steps on
     * a given instance.
     */
    public static void zoomOutDialog(WebviewDialog webviewDialog, Context context, View webview) {
        webviewDialog.zoomOutDialogStep(context, webview);
    }

    private void zoomOutDialogStep(Context context, View webview) {
        int newIndex = zoomindex;
        // Steps down by 5 only from 40 or more, so the smallest reachable zoom is 35.
        if (newIndex >= 40) {
            newIndex -= 5;
            setZoomindex(context, newIndex);
        }
    }

    public static void zoomInDialog(WebviewDialog webviewDialog, Context context, View webview) {
        webviewDialog.zoomInDialogStep(context, webview);
    }

    private void zoomInDialogStep(Context context, View webview) {
        int newIndex = zoomindex;
        // Steps up by 5 only from 300 or less, so the largest reachable zoom is 305.
        if (newIndex <= 300) {
            newIndex += 5;
            setZoomindex(context, newIndex);
        }
    }

    public static void resetZoom(WebviewDialog webviewDialog, Context context, View webview) {
        webviewDialog.resetZoomStep(context, webview);
    }

    private void resetZoomStep(Context context, View webview) {
        setZoomindex(context, zoomdefaultindex);
    }

    public static void zoomOut(WebviewDialog webviewDialog, Context context, View webview) {
        webviewDialog.zoomOutStep(context, webview);
    }

    private void zoomOutStep(Context context, View webview) {
        int newIndex = zoomindex;
        if (newIndex >= 40) {
            newIndex -= 5;
            setZoomindex(context, newIndex);
        }
    }

    public static void zoomIn(WebviewDialog webviewDialog, Context context, View webview) {
        webviewDialog.zoomInStep(context, webview);
    }

    private void zoomInStep(Context context, View webview) {
        int newIndex = zoomindex;

        if (newIndex <= 300) {
            newIndex += 5;
            setZoomindex(context, newIndex);
        }
    }

    public static float getScaleFactor(WebviewDialog webviewDialog) {
        return webviewDialog.mScaleFactor;
    }

    /**
     * Only changes the field; the WebView is not re-zoomed and nothing is saved.
     */
    public static void setScaleFactor(WebviewDialog webviewDialog, float scaleFactor) {
        webviewDialog.mScaleFactor = scaleFactor;
    }

    /**
     * Only changes the field; unlike applyZoomIndex it neither applies nor saves the value.
     */
    public static void setZoomIndex(WebviewDialog webviewDialog, int zoomIndex) {
        webviewDialog.zoomindex = zoomIndex;
    }

    public static WebSettings getWebSet(WebviewDialog webviewDialog) {
        return webviewDialog.webSet;
    }

    public static int getZoomIndex(WebviewDialog webviewDialog) {
        return webviewDialog.zoomindex;
    }

    public static int getZoomDefaultIndex(WebviewDialog webviewDialog) {
        return webviewDialog.zoomdefaultindex;
    }

    public static void savePreferenceZoomIndex(WebviewDialog webviewDialog, Context context, int zoomIndex) {
        webviewDialog.setPreferenceZoomIndex(context, zoomIndex);
    }

    public static void applyZoomIndex(WebviewDialog webviewDialog, Context context, int zoomindex) {
        webviewDialog.setZoomindex(context, zoomindex);
    }

    /**
     * Needs webSet and webView, so it only works after performAlertDialogMessageWebview has built
     * the dialog. Saving first means the new percent is stored even though the zoom is applied to
     * the view afterwards.
     */
    private void setZoomindex(Context context, int newIndex) {
        setPreferenceZoomIndex(context, newIndex);
        zoomindex = newIndex;
        MyDebug.Log_d("____zoomindex____", String.valueOf(zoomindex));
        // Keeps the pinch accumulator at ten times the zoom, so a later pinch continues from this
        // value.
        mScaleFactor = newIndex / mScaleIndex;
        webSet.setTextZoom(zoomindex);
        webView.computeScroll();
    }

    public void setUseFABzoomButtons(boolean newValue) {
        useFABzoomButtons = newValue;
    }
}
