package com.altalin;

import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Types as a user does: touches a field (its touch listener shows the app's keyboard) and presses
 * keys on the screen's KeyboardView, whose listener is cryptoKeyboard's.
 */
public class Keys
{
	public static void touch(View field)
	{
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	public static void press(KeyboardView keyboard, int code)
	{
		try
		{
			Method listener=KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
			listener.setAccessible(true);
			((KeyboardView.OnKeyboardActionListener)listener.invoke(keyboard)).onKey(code, new int[]{code});
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	public static void type(KeyboardView keyboard, String text)
	{
		for(char c: text.toCharArray()) press(keyboard, c);
	}
}
