/*
 * Each test builds a fresh size activity, touches a field with Keys.touch, types through the
 * KeyboardView that serves that field, and reads the other rows back as text. Numeric fields take
 * R.id.keyboardview, while letter fields use their screen's own letter keyboard (keyboardviewGen,
 * keyboardviewEu, keyboardviewGeneral), so the keyboard id passed must match the field. Conversion
 * tests stop after the last character, because conversion already happens as keys are typed.
 * Invalid-size tests append DONE, because the error appears only once Done is pressed. No state is
 * shared: nothing here sets Altalin.currentMode, and every activity is built anew.
 */
package com.altalin;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Size screens: a size read from the screen's own table, typed on the app's keyboard into one
 * row, shows the same table row in the others; a size not in the table leaves the code's
 * invalid-size error on the field when Done is pressed. MyStr.roundDecimals writes whole numbers
 * as "42.0".
 */
@RunWith(RobolectricTestRunner.class)
public class SizesTest {

    /** cryptoKeyboard's Done key (code 55005): it puts cryptoKeyboard.strError on the field. */
    private static final String DONE = "\uD6DD";

    /** Touches the field, as a finger would, and types the text on the given keyboard. */
    private static void type(Activity activity, int fieldId, int keyboardId, String text) {
        // Touching first makes this field the target of the keys rather than whichever field was
        // touched before.
        Keys.touch(activity.findViewById(fieldId));
        Keys.type((KeyboardView) activity.findViewById(keyboardId), text);
    }

    /**
     * Rows are compared as displayed strings, so the formatting ("40.0" versus "40") is part of
     * each expectation.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This needs an error on the field: getError() returns null when none is set, and the toString
     * call would then throw.
     */
    private static void assertInvalidSize(Activity activity, int fieldId) {
        assertEquals(activity.getString(R.string.invalidSize),
                ((EditText) activity.findViewById(fieldId)).getError().toString());
    }

    @Test
    public void clothesWomenLetterSize() {
        Clothes a = Robolectric.buildActivity(Clothes.class).setup().get();
        // The women's button is clicked before typing so that M is looked up in the women's rows.
        a.findViewById(R.id.rdButtonF).performClick();
        // The letter field takes its letters from its own keyboard, keyboardviewGen, not from the
        // numeric one.
        type(a, R.id.edTextGeneral, R.id.keyboardviewGen, "M");
        // women's row {"M", "40", "10", "12", "46"}
        assertEquals("40.0", text(a, R.id.edTextEurope));
        assertEquals("10.0", text(a, R.id.edTextUK));
        assertEquals("12.0", text(a, R.id.edTextUSA));
        assertEquals("46.0", text(a, R.id.edTextRussia));
    }

    @Test
    public void clothesInvalidSize() {
        Clothes a = Robolectric.buildActivity(Clothes.class).setup().get();
        type(a, R.id.edTextEurope, R.id.keyboardview, "99" + DONE);
        assertInvalidSize(a, R.id.edTextEurope);
        // No row matched 99, so the letter row is left empty instead of being filled.
        assertEquals("", text(a, R.id.edTextGeneral));
    }

    @Test
    public void clothesLetterSizeOnAHardwareKeyboard() {
        Clothes a = Robolectric.buildActivity(Clothes.class).setup().get();
        View general = a.findViewById(R.id.edTextGeneral);
        Keys.touch(general);
        for (int key : new int[]{KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_L}) {
            // Each letter is sent as a down and an up event with shift held, so it arrives as a
            // capital. The events go straight to the view, past the app's keyboard.
            general.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, KeyEvent.META_SHIFT_ON));
            general.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0, KeyEvent.META_SHIFT_ON));
        }
        // "XXXXL" is rewritten as the shorter "4XL": men's row {"4XL", "58", "52", "52", "64"}
        assertEquals("4XL", text(a, R.id.edTextGeneral));
        assertEquals("58.0", text(a, R.id.edTextEurope));
    }

    @Test
    public void shoesWomenUsaSize() {
        Shoes a = Robolectric.buildActivity(Shoes.class).setup().get();
        // The women's table is chosen first; in it, USA 8 is the row quoted below.
        a.findViewById(R.id.rdButtonF).performClick();
        type(a, R.id.edTextUSA, R.id.keyboardview, "8");
        // women's row {"25", "38.5", "5.5", "8", "37.5"}
        assertEquals("25.0", text(a, R.id.edTextLength));
        assertEquals("38.5", text(a, R.id.edTextEurope));
        assertEquals("5.5", text(a, R.id.edTextUK));
        assertEquals("37.5", text(a, R.id.edTextRussia));
    }

    @Test
    public void shoesInvalidSize() {
        Shoes a = Robolectric.buildActivity(Shoes.class).setup().get();
        // 60 appears in no Europe entry of the table, so Done marks the field.
        type(a, R.id.edTextEurope, R.id.keyboardview, "60" + DONE);
        assertInvalidSize(a, R.id.edTextEurope);
    }

    @Test
    public void halfSizesKeepWhatWasTyped() {
        Shoes s = Robolectric.buildActivity(Shoes.class).setup().get();
        s.findViewById(R.id.rdButtonF).performClick();
        type(s, R.id.edTextEurope, R.id.keyboardview, "38.5");
        // women's row {"25", "38.5", "5.5", "8", "37.5"}; "38" on the way is the row before
        assertEquals("38.5", text(s, R.id.edTextEurope));
        assertEquals("25.0", text(s, R.id.edTextLength));
        assertEquals("5.5", text(s, R.id.edTextUK));
        Gloves g = Robolectric.buildActivity(Gloves.class).setup().get();
        type(g, R.id.edTextRussia, R.id.keyboardview, "8.5");
        // row {"21.6", "XL", "8.5", "8.5", "8.5"}
        assertEquals("8.5", text(g, R.id.edTextRussia));
        assertEquals("21.6", text(g, R.id.edTextLength));
        assertEquals("XL", text(g, R.id.edTextEurope));
        Socks k = Robolectric.buildActivity(Socks.class).setup().get();
        type(k, R.id.edTextUK, R.id.keyboardview, "41.5");
        // row {"26.5", "L", "41.5", "10", "27"}
        assertEquals("41.5", text(k, R.id.edTextUK));
        assertEquals("26.5", text(k, R.id.edTextLength));
        assertEquals("L", text(k, R.id.edTextEurope));
    }

    @Test
    public void glovesUkSize() {
        Gloves a = Robolectric.buildActivity(Gloves.class).setup().get();
        type(a, R.id.edTextUK, R.id.keyboardview, "8");
        // row {"20.3", "L", "8", "8", "8"}
        assertEquals("20.3", text(a, R.id.edTextLength));
        assertEquals("L", text(a, R.id.edTextEurope));
        // Typed in UK, the equal USA and Russia values come back reformatted as "8.0". Compare
        // hatsEuropeXXXXL, where the UK value is shown as the table's "8".
        assertEquals("8.0", text(a, R.id.edTextUSA));
        assertEquals("8.0", text(a, R.id.edTextRussia));
    }

    @Test
    public void glovesInvalidSize() {
        Gloves a = Robolectric.buildActivity(Gloves.class).setup().get();
        type(a, R.id.edTextUK, R.id.keyboardview, "3" + DONE);
        assertInvalidSize(a, R.id.edTextUK);
    }

    @Test
    public void hatsUkFractionSize() {
        Hats a = Robolectric.buildActivity(Hats.class).setup().get();
        // The label on the Hats screen is checked to be the hat_circle string.
        assertEquals(a.getString(R.string.hat_circle), text(a, R.id.palmSize));
        // The fraction is typed as the single character U+00BC, as stored in the table, not as
        // "1/4".
        type(a, R.id.edTextUK, R.id.keyboardview, "7\u00bc");
        // row {"58", "L", "7¼", "7¼", "58"}
        assertEquals("58.0", text(a, R.id.edTextLength));
        assertEquals("L", text(a, R.id.edTextEurope));
        assertEquals("7\u00bc", text(a, R.id.edTextUSA));
        assertEquals("58.0", text(a, R.id.edTextRussia));
    }

    @Test
    public void hatsEuropeXXXXL() {
        Hats a = Robolectric.buildActivity(Hats.class).setup().get();
        // The Europe field of Hats takes letters from keyboardviewEu.
        type(a, R.id.edTextEurope, R.id.keyboardviewEu, "XXXXL");
        // four X are read as "4XL", the spelling of row {"64", "4XL", "8", "8", "64"}
        assertEquals("64.0", text(a, R.id.edTextLength));
        // The UK value is shown as the table text "8", not "8.0", unlike the numbers in the other
        // rows.
        assertEquals("8", text(a, R.id.edTextUK));
    }

    @Test
    public void hatsInvalidSize() {
        Hats a = Robolectric.buildActivity(Hats.class).setup().get();
        type(a, R.id.edTextRussia, R.id.keyboardview, "70" + DONE);
        assertInvalidSize(a, R.id.edTextRussia);
    }

    @Test
    public void socksFootLength() {
        Socks a = Robolectric.buildActivity(Socks.class).setup().get();
        // A foot length that exactly equals a row's length picks that row.
        type(a, R.id.edTextLength, R.id.keyboardview, "24");
        // row {"24", "M", "39.5", "9", "25"}
        assertEquals("M", text(a, R.id.edTextEurope));
        assertEquals("39.5", text(a, R.id.edTextUK));
        assertEquals("9.0", text(a, R.id.edTextUSA));
        assertEquals("25.0", text(a, R.id.edTextRussia));
    }

    @Test
    public void socksInvalidSize() {
        Socks a = Robolectric.buildActivity(Socks.class).setup().get();
        // 30 matches no length row, so Done leaves the invalid-size error on the field.
        type(a, R.id.edTextLength, R.id.keyboardview, "30" + DONE);
        assertInvalidSize(a, R.id.edTextLength);
    }

    @Test
    public void braBust() {
        Body_cloth a = Robolectric.buildActivity(Body_cloth.class).setup().get();
        // One bust length fills both the letter size and the split European band and cup shown
        // below.
        type(a, R.id.edTextLength, R.id.keyboardview, "90");
        // row {"90", "70", "32", "85", "2", "S", "E"}
        assertEquals("S", text(a, R.id.edTextGeneral));
        assertEquals("70.0", text(a, R.id.edTextEurope));
        // The cup letter from the row's last column goes to prefix_eu, separate from the European
        // band number.
        assertEquals("E", text(a, R.id.prefix_eu));
        assertEquals("32.0", text(a, R.id.edTextUK));
        assertEquals("85.0", text(a, R.id.edTextFRA));
        assertEquals("2.0", text(a, R.id.edTextItaly));
    }

    @Test
    public void braLetterSizeXXXXL() {
        Body_cloth a = Robolectric.buildActivity(Body_cloth.class).setup().get();
        // The letter field of Body_cloth takes its own keyboard, keyboardviewGeneral.
        type(a, R.id.edTextGeneral, R.id.keyboardviewGeneral, "XXXXL");
        // four X are read as "4XL": its first row {"112", "100", "44", "115", "8", "4XL", "A"}
        assertEquals("112.0", text(a, R.id.edTextLength));
        assertEquals("100.0", text(a, R.id.edTextEurope));
        assertEquals("A", text(a, R.id.prefix_eu));
    }

    @Test
    public void braLetterSizeWithABustInInches() {
        Body_cloth a = Robolectric.buildActivity(Body_cloth.class).setup().get();
        // Inches are chosen before typing so that 36 is read as inches, not centimetres.
        a.findViewById(R.id.rdButtonInches).performClick();
        type(a, R.id.edTextLength, R.id.keyboardview, "36");
        Keys.touch(a.findViewById(R.id.edTextGeneral));
        KeyboardView letters = (KeyboardView) a.findViewById(R.id.keyboardviewGeneral);
        // Code -3 is passed as the Cancel key.
        Keys.press(letters, -3);   // cryptoKeyboard's Cancel empties the letter that the bust gave
        Keys.type(letters, "S" + DONE);
        // every S row reads {.., "70", "32", "85", "2", "S", ..}, and a bust of 36 in (91.44 cm) fits S
        assertEquals("70.0", text(a, R.id.edTextEurope));
        // An S typed after an inch bust must not raise the invalid-size error.
        assertNull(((EditText) a.findViewById(R.id.edTextGeneral)).getError());
    }

    @Test
    public void braInvalidSize() {
        Body_cloth a = Robolectric.buildActivity(Body_cloth.class).setup().get();
        // 50 fits no bust row, so Done marks the length field.
        type(a, R.id.edTextLength, R.id.keyboardview, "50" + DONE);
        assertInvalidSize(a, R.id.edTextLength);
    }

    @Test
    public void trousersWaist() {
        Trousers a = Robolectric.buildActivity(Trousers.class).setup().get();
        type(a, R.id.edTextLength, R.id.keyboardview, "86");
        // men's row {"86", "44", "48", "87", "10", "50", "34W", "L"}; 32 is the height code
        assertEquals("L", text(a, R.id.edTextStandard));
        assertEquals("34", text(a, R.id.edTextAmericanStandard));
        // The American length field holds 32, a value not in the quoted row; the other fields come
        // from the row's columns.
        assertEquals("32", text(a, R.id.edTextAmericanL));
        assertEquals("44", text(a, R.id.edTextFrance));
        assertEquals("50", text(a, R.id.edTextRussia));
    }

    @Test
    public void trousersWaistBetweenRowsTakesTheNextLarger() {
        Trousers a = Robolectric.buildActivity(Trousers.class).setup().get();
        // 70 lies below the first men's row at 72.3, and that first row is shown. A waist between
        // rows takes the next larger one.
        type(a, R.id.edTextLength, R.id.keyboardview, "70");
        // below the first men's row {"72.3", ..., "28W", "XS"}
        assertEquals("XS", text(a, R.id.edTextStandard));
        assertEquals("28", text(a, R.id.edTextAmericanStandard));
    }

    @Test
    public void trousersInvalidSize() {
        Trousers a = Robolectric.buildActivity(Trousers.class).setup().get();
        // 130 is past the men's rows, so Done marks the waist field.
        type(a, R.id.edTextLength, R.id.keyboardview, "130" + DONE);
        assertInvalidSize(a, R.id.edTextLength);
    }
}
