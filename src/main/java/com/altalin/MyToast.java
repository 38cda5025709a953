/*
 * Shows a text popup from a description string, as a custom-view toast wrapped in ToastCompat and
 * styled through a themed context. Each constructor stores the description as the view's content
 * description, then reads it back as the text every MakeToast overload displays. The overloads
 * differ only in placement: at an anchor's window position, relative to that position with caller
 * gravity, or at the toast's default place. An empty description shows nothing.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toast.ToastCompat;

public class MyToast extends View {

    /**
     * Passed to setDuration on each toast; stays LENGTH_LONG unless the three-argument constructor
     * gets a non-negative value.
     */
    private int duration = Toast.LENGTH_LONG;
    private String strDescription;
    /**
     * Wraps the caller's context in the mutualPopup style, so the layout, text and toast built
     * later take that theme.
     */
    private Context MyContext;


    /**
     * The attrs go to the View superclass only; the shown text still comes from the description
     * argument.
     */
    public MyToast(Context context, AttributeSet attrs, String description)
    {
        super(context, attrs);
        MyContext = new ContextThemeWrapper(context, R.style.mutualPopup);
        this.setContentDescription(description);
        // The description must not be null, since a null content description reads back as null
        // and toString would throw.
        strDescription = this.getContentDescription().toString();
    }

    public MyToast(Context context, String description)
    {
        super(context);
        MyContext = new ContextThemeWrapper(context, R.style.mutualPopup);
        this.setContentDescription(description);
        strDescription = this.getContentDescription().toString();
    }

    public MyToast(Context context, String description, int Duration)
    {
        super(context);
        MyContext = new ContextThemeWrapper(context, R.style.mutualPopup);
        this.setContentDescription(description);
        strDescription = this.getContentDescription().toString();
        // Any value from Toast.LENGTH_SHORT (0) up replaces the default LENGTH_LONG.
        if (Duration >= 0) duration = Duration;
        if (Duration > 0) {
            try {
                this.wait(duration);
            }
            catch(Exception e) {}
        }
    }

    @SuppressLint("InlinedApi")
    public void MakeToast(View anchor)
    {
        int []pos;
        pos = new int[2];
        // Fills pos with the anchor's x and y in its window; an anchor at (40, 120) puts the
        // toast's top-left corner at that spot.
        anchor.getLocationInWindow(pos);
        // An empty description skips building and showing the toast entirely.
        if (strDescription.length() > 0) {
            LinearLayout toastView = new LinearLayout(MyContext);
            TextView textViewToast = new TextView(MyContext);
            textViewToast.setText(strDescription);
            toastView.addView(textViewToast);
            Toast toastBase = new Toast(MyContext);
            // The custom view, duration and gravity are all set through the wrapper before show.
            ToastCompat toast = new ToastCompat(MyContext, toastBase);
            toast.setView(toastView);
            toast.setDuration(duration);
            toast.setGravity(Gravity.TOP | Gravity.START, pos[0], pos[1]);
            toast.show();
        }
    }

    /**
     * The caller's gravity picks the edge the anchor offsets count from; END becomes TOP|END,
     * while BOTTOM is kept as is.
     */
    public void MakeToast(View anchor, int gravity)
    {
        int []pos;
        pos = new int[2];
        anchor.getLocationInWindow(pos);
        if (strDescription.length() > 0) {
            LinearLayout toastView = new LinearLayout(MyContext);
            TextView textViewToast = new TextView(MyContext);
            textViewToast.setText(strDescription);
            toastView.addView(textViewToast);
            Toast toastBase = new Toast(MyContext);
            ToastCompat toast = new ToastCompat(MyContext, toastBase);
            toast.setView(toastView);
            toast.setDuration(duration);
            // TOP is set only when the caller's gravity has no vertical part of its own.
            toast.setGravity((0 == (gravity & Gravity.VERTICAL_GRAVITY_MASK) ? Gravity.TOP : 0) | gravity, pos[0], pos[1]);
            toast.show();
        }
    }

    /**
     * No setGravity call here, so the toast appears at the system's default position.
     */
    public void MakeToast()
    {
        if (strDescription.length() > 0) {
            LinearLayout toastView;
            TextView textViewToast;
            toastView = new LinearLayout(MyContext);
            textViewToast = new TextView(MyContext);
            textViewToast.setText(strDescription);
            toastView.addView(textViewToast);
            Toast toastBase = new Toast(MyContext);
            ToastCompat toast = new ToastCompat(MyContext, toastBase);
            toast.setView(toastView);
            toast.setDuration(duration);
            toast.show();
        }
    }
}
