// Stand-in for the outside ToastCompat library, which cannot be had here: it wraps a Toast and
// shows it with the view, duration and gravity set on it.
package com.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastCompat {
    private final Toast toast;

    public ToastCompat(Context context, Toast base) {
        toast = base;
    }

    public void setView(View view) {
        toast.setView(view);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        toast.show();
    }
}
