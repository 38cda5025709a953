package com.altalin;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Sea, car and jewellery screens: a value typed on the app's keyboard into one row shows its
 * conversion in the others. Expected values are worked out by hand from each screen's constants
 * and MyStr.roundDecimals (which writes whole numbers as "10.0") or read from its table.
 */
@RunWith(RobolectricTestRunner.class)
public class SeaJewelleryTest {

    /** Touches the field, as a finger would, and types the text on the screen's keyboard. */
    private static void type(Activity activity, int fieldId, String text) {
        Keys.touch(activity.findViewById(fieldId));
        Keys.type((KeyboardView) activity.findViewById(R.id.keyboardview), text);
    }

    @Before
    public void openedFromTheAllGroup() {
        // SeaSpeed hides knots in the car group, SeaPetrol counts sea miles in the sea group
        Altalin.currentMode = Altalin.allMenu;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void seaLengthInMetres() {
        SeaLength a = Robolectric.buildActivity(SeaLength.class).setup().get();
        a.findViewById(R.id.rdButtonM).performClick();
        type(a, R.id.edTextKlm, "1852");
        assertEquals("m", text(a, R.id.tvKlm));
        // 1.852 km * 0.5399569444 and / 0.1852; 1.852 * 0.6214 = 1.1508
        assertEquals("1.0", text(a, R.id.edTextSeaMiles));
        assertEquals("10.0", text(a, R.id.edTextCables));
        assertEquals("1.151", text(a, R.id.edTextMiles));
    }

    @Test
    public void seaSpeedFromKmPerHour() {
        SeaSpeed a = Robolectric.buildActivity(SeaSpeed.class).setup().get();
        type(a, R.id.edTextKlm, "100");
        assertEquals("62.14", text(a, R.id.edTextMiles));   // 100 * 0.6214
        assertEquals("53.9", text(a, R.id.edTextSeaMiles)); // 100 * 0.539
    }

    @Test
    public void seaPetrolFromLitres() {
        SeaPetrol a = Robolectric.buildActivity(SeaPetrol.class).setup().get();
        type(a, R.id.edTextLitres, "10");
        // 10 / 0.62137111 = 16.0934; / 4.546 = 3.5401; 10 / 3.7854 / 0.62137111 = 4.2515
        assertEquals("16.093", text(a, R.id.edTextMiles));
        assertEquals("3.54", text(a, R.id.edTextGBGallon));
        assertEquals("4.251", text(a, R.id.edTextUSAGallon));
    }

    @Test
    public void seaVolumeFromUkGallons() {
        SeaVolume a = Robolectric.buildActivity(SeaVolume.class).setup().get();
        type(a, R.id.edTextGBGallon, "1");
        // 1 / 0.2199688 = 4.5461 litres; * 0.2641722 = 1.2010 US gallons
        assertEquals("4.546", text(a, R.id.edTextLitres));
        assertEquals("1.201", text(a, R.id.edTextUSAGallon));
    }

    @Test
    public void gradientFromDegrees() {
        Gradient a = Robolectric.buildActivity(Gradient.class).setup().get();
        type(a, R.id.edTextDegrees, "10");
        assertEquals("17.633", text(a, R.id.edTextGradient)); // 100 * tan(10°) = 17.6327
    }

    @Test
    public void gradientFromPercent() {
        Gradient a = Robolectric.buildActivity(Gradient.class).setup().get();
        type(a, R.id.edTextGradient, "100");
        assertEquals("45.0", text(a, R.id.edTextDegrees)); // atan(100 / 100) = 45°
    }

    @Test
    public void ringSizeFromUkLetter() {
        RingSizes a = Robolectric.buildActivity(RingSizes.class).setup().get();
        type(a, R.id.edTextUK, "H");
        // the table's row 14.4 mm: Japan 5, UK H, USA 3½, Russia 14½
        assertEquals("14.4", text(a, R.id.edTextDiameter));
        assertEquals("5", text(a, R.id.edTextJapan));
        assertEquals("3\u00BD", text(a, R.id.edTextUSA));
        assertEquals("14\u00BD", text(a, R.id.edTextRussia));
    }

    @Test
    public void ringSizeFromRussianHalf() {
        RingSizes a = Robolectric.buildActivity(RingSizes.class).setup().get();
        type(a, R.id.edTextRussia, "19\u00BD");
        // the table's row 19.5 mm: Japan 19, UK T, USA 9¾, Russia 19½
        assertEquals("19.5", text(a, R.id.edTextDiameter));
        assertEquals("19", text(a, R.id.edTextJapan));
        assertEquals("T", text(a, R.id.edTextUK));
        assertEquals("9\u00BE", text(a, R.id.edTextUSA));
    }

    @Test
    public void goldFromPercent() {
        Gold a = Robolectric.buildActivity(Gold.class).setup().get();
        type(a, R.id.edTxtPrs, "75");
        assertEquals("18.0", text(a, R.id.edTxtCarat));   // 24 * 75 / 100
        assertEquals("750.0", text(a, R.id.edTxtMetric)); // 75 * 10
    }

    @Test
    public void goldUncheckingAnotherRowKeepsTheTypedRowConverting() {
        Gold a = Robolectric.buildActivity(Gold.class).setup().get();
        type(a, R.id.edTxtCarat, "18");
        a.findViewById(R.id.checkBoxMetric).performClick(); // metric off, carats still typed in
        Keys.touch(a.findViewById(R.id.edTxtCarat));
        Keys.press((KeyboardView) a.findViewById(R.id.keyboardview), -3); // the clear key
        Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), "9");
        assertEquals("37.5", text(a, R.id.edTxtPrs)); // 9 / 24 * 100
    }

    @Test
    public void goldRejectsCaratsAbove24() {
        Gold a = Robolectric.buildActivity(Gold.class).setup().get();
        type(a, R.id.edTxtCarat, "25");
        Keys.press((KeyboardView) a.findViewById(R.id.keyboardview), 55005); // the done key
        // 25 carats are 104.2 %, and a purity of 100 % or more is no size
        assertEquals(a.getString(R.string.invalidSize), ((EditText) a.findViewById(R.id.edTxtCarat)).getError().toString());
    }

    @Test
    public void seaLengthOpensWithoutGoldsError() {
        Gold g = Robolectric.buildActivity(Gold.class).setup().get();
        type(g, R.id.edTxtCarat, "25"); // no size: Gold sets its error
        g.finish();
        SeaLength a = Robolectric.buildActivity(SeaLength.class).setup().get();
        type(a, R.id.edTextKlm, "5");
        Keys.press((KeyboardView) a.findViewById(R.id.keyboardview), 55005); // the done key
        assertNull(((EditText) a.findViewById(R.id.edTextKlm)).getError());
    }

    @Test
    public void jewelryWeightFromDiameter() {
        JewelryWeight a = Robolectric.buildActivity(JewelryWeight.class).setup().get();
        type(a, R.id.edTxtDiameter, "6.5");
        assertEquals("1.089", text(a, R.id.edTxtCarat)); // 6.5^3 * 0.65 * 0.0061 = 1.0889
    }

    @Test
    public void jewelryWeightInInches() {
        JewelryWeight a = Robolectric.buildActivity(JewelryWeight.class).setup().get();
        type(a, R.id.edTxtDiameter, "6.5");
        a.findViewById(R.id.rdButtonInches).performClick();
        assertEquals("0.256", text(a, R.id.edTxtDiameter)); // 6.5 / 25.4 = 0.2559
        // still the 6.5 mm stone, 1.089 ct, within the rounding of 0.256 in
        assertEquals(1.089, Float.parseFloat(text(a, R.id.edTxtCarat)), 0.002);
        Keys.touch(a.findViewById(R.id.edTxtCarat));
        Keys.press((KeyboardView) a.findViewById(R.id.keyboardview), -3); // the clear key
        Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), "1");
        // cbrt(1 / 0.0061 / 0.65) = 6.3186 mm, / 25.4 = 0.2488 in
        assertEquals("0.249", text(a, R.id.edTxtDiameter));
    }

    @Test
    public void seaPetrolLetsGoOfAClosedScreen() {
        ActivityController<SeaPetrol> c = Robolectric.buildActivity(SeaPetrol.class).setup();
        WeakReference<SeaPetrol> closed = new WeakReference<>(c.get());
        c.pause().stop().destroy();
        c = null;
        for (int i = 0; i < 20 && closed.get() != null; i++) System.gc();
        assertNull(closed.get());
    }
}
