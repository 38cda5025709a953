/*
 * Static helpers for the custom keyboard and device checks. Mode constants pick a keyboard layout
 * XML, and editViewKeyboard builds a cryptoKeyboard for a field from that layout. The other
 * helpers hide the system soft keyboard, estimate the screen size, check the network and recognise
 * markup text. editViewKeyboard keeps each keyboard it builds in a static field, replacing the
 * previous one.
 */
package com.altalin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/******************************************************************************
 * Утилиты для клавиатуры
 ******************************************************************************
 */
public class alertKeyboard
{
    /**
     * Mode codes for getXmlForKeyboard; each picks one layout, and a value with no branch of its
     * own, iNumeral included, gets the numeral-only layout.
     */
    public static int iHex = 0;        // Hex - 16-ричная система исчисления
    public static int iRom = 1;        // Rom - Римская система исчисленя
    public static int iNumeral=2;      // Numeral - цифровая клавиатура
    public static int iBinary = 3;     // Binary  - 2-ичная система исчисления
    public static int iXxls = 4;       // Xxls
    public static int iPrefix = 5;     // Prefix  - префиксы единиц измерения
    public static int iNumLettre = 6;  // NumLettre - цифры и буквы
    public static int iMode = -1;

    private static cryptoKeyboard keyboard = null;
    private static PopupWindow popup       = null;

    /**
     * Keys are held weakly by the WeakHashMap, and values through WeakReference, so a found
     * reference can return null once its Drawable is collected.
     */
    final static Map<String, WeakReference<Drawable>> mDrawableCache =
            Collections.synchronizedMap(new WeakHashMap<String, WeakReference<Drawable>>());

    /**
     * Dismisses the static popup, if one is set, when an instance is finalized.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();
        if (null != popup) { popup.dismiss(); }
    }

    /** Присоединить клавиатуру к указанному EditView */
    public static cryptoKeyboard editViewKeyboard(Context context, View v, KeyboardView kView, int iMode)
    {
        // With an activity behind the context, the keyboard is built from the activity and kView's
        // id; otherwise from the context and the view itself. v must be an EditText, or the cast
        // throws ClassCastException.
        Activity parentActivity = MyStr.unwrap(context);
        int xml = getXmlForKeyboard(iMode, kView);
        if (null != parentActivity)
            keyboard = new cryptoKeyboard(parentActivity, kView.getId(), xml);
        else
            keyboard = new cryptoKeyboard(context, kView, xml);

        keyboard.registerEditText(-1, (EditText)v);

        return keyboard;
    }

    /** Получить xml файл клавиатуры */
    public static int getXmlForKeyboard(int iMode, KeyboardView kView)
    {
        // Example: iBinary (3) gives R.xml.binary, while iNumeral (2) and -1 match no branch and
        // get R.xml.numeral_only.
        int xml;
        if (iPrefix == iMode)       xml = R.xml.prefix;
        else
        if (iXxls == iMode)         xml = R.xml.xxls;
        else
        if (iBinary == iMode)       xml = R.xml.binary;
        else
        if (iRom == iMode)          xml = R.xml.rom;
        else
        if (iHex == iMode)          xml = R.xml.hex;
        else
        if (iNumLettre == iMode)    xml = R.xml.num_lettre;
        else                        xml = R.xml.numeral_only;

        return xml;
    }

    /**
     * Copies the list into an array in the same order; a null or empty list gives null rather than
     * an empty array.
     */
    public static String[] cases(ArrayList<String> variants)
    {
        String[] strCases = null;
        if ((null != variants) && (!variants.isEmpty()))
        {
            strCases = new String[variants.size()];
            for (int i = 0; i < variants.size(); i++)
            {
                strCases[i] = variants.get(i);
            }
        }
        return strCases;
    }


    public static void hideSoftwareKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = activity.getCurrentFocus();
        // Without a focused view, a new View that is not attached to any window is used, so
        // getWindowToken has a receiver.
        if (null == v) { v = new View(activity); }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Takes the screen diagonal in inches from the pixel counts and densities and treats 6 or more
     * as a tablet; any throwable gives false. Example: 1080×1920 at 420 dpi on both axes gives
     * about 2.571 and 4.571 inches, a diagonal of about 5.25, so false.
     */
    public static boolean isTablet(Activity activity)
    {
        boolean boolRet = false;
        try
        {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi,2);
            double y = Math.pow(dm.heightPixels / dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);
            boolRet = (6 <= screenInches);
        }
        catch(Throwable t) { boolRet = false; }
        return boolRet;
    }

    /**
     * True only when an active network exists and is both available and connected; no active
     * network, or any throwable, gives false.
     */
    public static boolean isNetworkConnectionEnabled(Context context)
    {
        boolean boolRet = false;
        try {

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolRet = (null != networkInfo) && (networkInfo.isAvailable()) && (networkInfo.isConnected());
        } catch (Throwable t) { boolRet = false; }
            return boolRet;
    }

    /** Проверить входную строку - является ли она HTML/XML текстом - <html>...</html>*/
    public static boolean isHTMLText(String strMessage)
    {
        // matches() must cover the whole string, so the pattern is padded with [\S\s]*, which also
        // crosses line breaks. Example: "x\n<html lang=en>hi</html>" is true. The tags and
        // prefixes are case-sensitive, and the prefixes count only at the very start, with no
        // leading whitespace. A null string throws NullPointerException.
        return (strMessage.matches("[\\S\\s]*\\<html[\\S\\s]*\\>[\\S\\s]*\\<\\/html[\\S\\s]*\\>[\\S\\s]*")) ||
                (strMessage.startsWith("<!DOCTYPE")) || (strMessage.startsWith("<![CDATA[")) || (strMessage.startsWith("<?xml"));
    }
}
