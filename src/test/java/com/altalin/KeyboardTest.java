/*
 * Checks the app's own on-screen keyboard on three screens. A field is touched through Keys.touch,
 * the screen's single KeyboardView is returned, and keys are pressed by code into its action
 * listener. The typed helper lists what a shown keyboard can type, so each field's key set is
 * compared as one sorted string.
 */
package com.altalin;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The app's keyboard (cryptoKeyboard on a screen's KeyboardView): touching a field shows it,
 * keys type, delete, cancel and done work; Binary's fields each get their own keys.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private static KeyboardView touch(Activity activity, int fieldId) {
        // Touching the field makes it the keyboard's target and shows the keyboard; the same
        // KeyboardView serves every field of the screen, with its keys swapped per field.
        Keys.touch(activity.findViewById(fieldId));
        return activity.findViewById(R.id.keyboardview);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The characters the shown keyboard types, sorted. */
    private static String typed(KeyboardView kView) {
        StringBuilder chars = new StringBuilder();
        // Only codes from 1 to 54999 count as typed characters; negative codes and codes from
        // 55000 up, such as the -3, -5 and 55005 pressed below, are control keys and are left out.
        // Sorting makes the result independent of key order.
        for (Keyboard.Key key : kView.getKeyboard().getKeys())
            if (0 < key.codes[0] && 55000 > key.codes[0]) chars.append((char) key.codes[0]);
        char[] sorted = chars.toString().toCharArray();
        Arrays.sort(sorted);
        return new String(sorted);
    }

    @Test
    public void typingOnWeightKeysDeleteCancelDone() {
        Weight a = Robolectric.buildActivity(Weight.class).setup().get();
        KeyboardView kView = touch(a, R.id.edTxtKg);
        assertEquals(View.VISIBLE, kView.getVisibility());
        assertEquals("-.0123456789", typed(kView));
        Keys.press(kView, '2');
        Keys.press(kView, '5');
        // As the assertion shows, -5 removes the last character, so "25" becomes "2".
        Keys.press(kView, -5);
        assertEquals("2", text(a, R.id.edTxtKg));
        // A -3 empties the field.
        Keys.press(kView, -3);
        assertEquals("", text(a, R.id.edTxtKg));
        Keys.press(kView, '3');
        // A 55005 keeps the typed 3 and hides the keyboard.
        Keys.press(kView, 55005);
        assertEquals("3", text(a, R.id.edTxtKg));
        assertEquals(View.GONE, kView.getVisibility());
    }

    @Test
    public void touchingAFieldTakesTheKeysBackFromACheckbox() {
        SeaVolume a = Robolectric.buildActivity(SeaVolume.class).setup().get();
        touch(a, R.id.edTextUSAGallon); // once touched, it shows the keyboard when it takes focus
        KeyboardView kView = touch(a, R.id.edTextLitres);
        Keys.type(kView, "100");
        // Unchecking and re-checking moves focus to US gallons, so litres must be touched again to
        // get the keys back.
        a.findViewById(R.id.checkBoxUSAGallon).performClick();
        a.findViewById(R.id.checkBoxUSAGallon).performClick(); // re-checking focuses US gallons
        Keys.press(touch(a, R.id.edTextLitres), -3); // cancel clears the touched field
        Keys.type(kView, "5");
        assertEquals("5", text(a, R.id.edTextLitres));
        assertEquals("1.321", text(a, R.id.edTextUSAGallon)); // 5 * 0.2641722 = 1.3209
    }

    @Test
    public void binaryHexAndRomanFieldsGetTheirOwnKeys() {
        Binary a = Robolectric.buildActivity(Binary.class).setup().get();
        // The binary field offers only the two binary digits.
        assertEquals("01", typed(touch(a, R.id.edTxt2)));
        assertEquals("0123456789ABCDEF", typed(touch(a, R.id.edTxt16)));
        assertEquals("CDILMVX", typed(touch(a, R.id.edTxtRom)));
    }
}
