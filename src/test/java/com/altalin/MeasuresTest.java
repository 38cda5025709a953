/*
 * Each test builds a fresh screen, touches a row so the keyboard types into it, presses keys
 * through the Keys helper, and compares the other rows with values worked out in the comment above
 * the assertions. Conversions run as each key is pressed, with no Done key, so the rows are read
 * right after typing. Radio buttons, checkboxes and the clear button are clicked directly, and
 * their effect on rows already filled is checked without retyping. Pressure's prefix is also
 * static, but each pressure test sets it by clicking its radio button.
 */
package com.altalin;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The measures and scale-notation screens (Weight, Volume, Sq, Pressure, Temperature, Density,
 * Binary), driven as a user would: touch a row, type on the screen's own keyboard, read the other
 * rows. Expected values come from the screens' own constants, rounded as MyStr.roundDecimals does.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasuresTest {

    @Before
    public void defaultUnits() { // the screens keep their unit in static fields
        // Each screen goes back to its base unit, so a unit chosen in one test cannot change the
        // factors another test expects.
        Weight.submode = Weight.submode_kg;
        Volume.submode = Volume.submode_l;
        Sq.submode = Sq.submode_metre;
        Density.submode = Density.submode_kg;
    }

    private static void touch(Activity a, int id) {
        Keys.touch(a.findViewById(id));
    }

    private static void type(Activity a, String keys) {
        Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), keys);
    }

    private static String text(Activity a, int id) {
        // Casts to EditText, so every id read here must be an editable row.
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void weightKilogramsShowInEveryOtherRow() {
        Weight a = Robolectric.buildActivity(Weight.class).setup().get();
        touch(a, R.id.edTxtKg);
        type(a, "2");
        // 2 / 0.028349 oz, that / 16 lb, 2 / 6.35029318 st, 2 / 0.00006479891 grains (64.79891 mg)
        assertEquals("70.55", text(a, R.id.edTxtOz));
        assertEquals("4.41", text(a, R.id.edTxtPounds));
        assertEquals("0.31", text(a, R.id.edTxtStones));
        // The grains row keeps three decimals, 30864.717, while pounds and stones show two.
        assertEquals("30864.717", text(a, R.id.edTxtGrains));
    }

    @Test
    public void weightGrainsShowInKilograms() {
        Weight a = Robolectric.buildActivity(Weight.class).setup().get();
        touch(a, R.id.edTxtGrains);
        type(a, "15432.358");
        assertEquals("1.0", text(a, R.id.edTxtKg)); // 15432.358 * 64.79891 mg = 1 kg
    }

    @Test
    public void volumeLitresShowOnTheUkLiquidScale() {
        Volume a = Robolectric.buildActivity(Volume.class).setup().get();
        touch(a, R.id.edTxtLitres);
        type(a, "2");
        // UK litres per unit: 1 / 1.76 a pint, 1.1365 a quart, 4.54609 a gallon, 36.3687 a bushel,
        // 0.0284 a fluid ounce
        assertEquals("3.52", text(a, R.id.edTxtPints));
        // 2 * 1.76 = 3.52 pints; 2 / 1.1365 = 1.7598 shows as 1.76 quarts, and 2 / 4.54609 =
        // 0.4399 as 0.44 gallons.
        assertEquals("1.76", text(a, R.id.edTxtQuart));
        assertEquals("0.44", text(a, R.id.edTxtGallons));
        // 2 / 36.3687 = 0.05499 shows as 0.055, and 2 / 0.0284 = 70.4225 as 70.423.
        assertEquals("0.055", text(a, R.id.edTxtBushels));
        assertEquals("70.423", text(a, R.id.edTxtOz));
    }

    @Test
    public void volumeUkGallonIsFourUkQuarts() {
        Volume a = Robolectric.buildActivity(Volume.class).setup().get();
        touch(a, R.id.edTxtGallons);
        type(a, "1");
        // the imperial gallon is 4.54609 l: 4.54609 / 1.1365 = 4.0001 quarts, 4.54609 * 1.76 pints
        assertEquals("4.546", text(a, R.id.edTxtLitres));
        assertEquals("4.0", text(a, R.id.edTxtQuart));
        // 4.54609 * 1.76 = 8.0011, shown as 8.001.
        assertEquals("8.001", text(a, R.id.edTxtPints));
    }

    @Test
    public void volumeUsaDryScaleChangesFactorsAndRows() {
        Volume a = Robolectric.buildActivity(Volume.class).setup().get();
        touch(a, R.id.edTxtLitres);
        type(a, "2");
        // On the starting UK liquid scale the barrels row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.layoutBarrels).getVisibility());
        a.findViewById(R.id.rbUsa).performClick();
        // After both clicks the rows are recomputed from the 2 l already typed.
        a.findViewById(R.id.rbBulk).performClick();
        // US dry litres per unit: 1 / 1.816 a pint, 1.101 a quart, 4.405 a gallon, 115.628 a barrel
        assertEquals("3.632", text(a, R.id.edTxtPints));
        assertEquals("1.817", text(a, R.id.edTxtQuart));
        assertEquals("0.454", text(a, R.id.edTxtGallons));
        assertEquals("0.017", text(a, R.id.edTxtBarrels));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBarrels).getVisibility());
        // The ounces row hides on the dry scale.
        assertEquals(View.GONE, a.findViewById(R.id.layoutOz).getVisibility());
    }

    @Test
    public void volumeOuncesTypedBeforeBulkKeepTheirLitres() {
        Volume a = Robolectric.buildActivity(Volume.class).setup().get();
        touch(a, R.id.edTxtOz);
        type(a, "10");
        // The bulk switch comes after typing, so the rows are recomputed from the 0.284 l that the
        // ounces gave.
        a.findViewById(R.id.rbBulk).performClick();
        // 10 UK fl oz * 0.0284 l = 0.284 l, * 1.76 = 0.5 UK pints
        assertEquals("0.284", text(a, R.id.edTxtLitres));
        assertEquals("0.5", text(a, R.id.edTxtPints));
    }

    @Test
    public void volumeUncheckingBushelsEmptiesTheRow() {
        Volume a = Robolectric.buildActivity(Volume.class).setup().get();
        touch(a, R.id.edTxtLitres);
        type(a, "2");
        // Unchecking the bushels row empties it while the litres stay typed.
        a.findViewById(R.id.checkBoxBushels).performClick();
        assertEquals("", text(a, R.id.edTxtBushels));
    }

    @Test
    public void sqInchesShowInEveryOtherRowAfterTouchingAnotherRow() {
        Sq a = Robolectric.buildActivity(Sq.class).setup().get();
        // a user moving from inches to feet and back: inches must take the input again
        touch(a, R.id.edTxtInches);
        touch(a, R.id.edTxtFoots);
        touch(a, R.id.edTxtInches);
        type(a, "15500.03");
        // 15500.03 / 1550.003 = 10 m², times 10.76391 ft² and 1.19599 yd², over 4046.86 acres
        assertEquals("15500.03", text(a, R.id.edTxtInches));
        assertEquals("10.0", text(a, R.id.edTxtMetres));
        assertEquals("107.639", text(a, R.id.edTxtFoots));
        assertEquals("11.96", text(a, R.id.edTxtYards));
        // 10 / 4046.86 = 0.00247, shown as 0.002.
        assertEquals("0.002", text(a, R.id.edTxtAcres));
    }

    @Test
    public void sqQuestionNamesSquareKilometres() {
        Sq a = Robolectric.buildActivity(Sq.class).setup().get();
        // Choosing square kilometres before touching the metres row makes the question name that
        // unit.
        a.findViewById(R.id.rdButtonSqKm).performClick();
        touch(a, R.id.edTxtMetres);
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_request);
        assertEquals("What is square kilometres?", item.getTitle().toString());
    }

    @Test
    public void pressureMercuryShowsInEveryOtherRowAfterTouchingAnotherRow() {
        Pressure a = Robolectric.buildActivity(Pressure.class).setup().get();
        a.findViewById(R.id.rdButtonNothing).performClick(); // the prefix outlasts the screen
        touch(a, R.id.edTextMercury);
        touch(a, R.id.edTextPascal);
        touch(a, R.id.edTextMercury);
        type(a, "760");
        // 1 bar = 100000 Pa / 133.322 Pa a mm = 750.062 mm, so 760 / 750.062 = 1.01325 bar;
        // 10.1974 m of water and 0.9869 atm a bar
        assertEquals("760", text(a, R.id.edTextMercury));
        // 760 / 750.062 = 1.01325, shown as 1.013.
        assertEquals("1.013", text(a, R.id.edTextBar));
        // 1.01325 * 10.1974 = 10.3325, shown as 10.333.
        assertEquals("10.333", text(a, R.id.edTextWater));
        // 1.01325 * 0.9869 = 0.99998, which rounds to 1.0.
        assertEquals("1.0", text(a, R.id.edTextAtmosphere));
    }

    @Test
    public void pressureMilliPrefixReadsMillibar() {
        Pressure a = Robolectric.buildActivity(Pressure.class).setup().get();
        // The milli prefix makes the bar row read millibar.
        a.findViewById(R.id.rdButtonMilli).performClick();
        touch(a, R.id.edTextBar);
        type(a, "500");
        // 500 mbar = 0.5 bar = 50000 Pa
        assertEquals("50000.0", text(a, R.id.edTextPascal));
    }

    @Test
    public void pressureKiloPrefixShowsOnlyInTheBarRow() {
        Pressure a = Robolectric.buildActivity(Pressure.class).setup().get();
        a.findViewById(R.id.rdButtonKilo).performClick();
        touch(a, R.id.edTextPascal);
        type(a, "300000");
        // 300000 Pa = 3 bar = 0.003 kbar; the other rows from 3 bar: * 750.062, 10.1974, 0.9869
        assertEquals("0.003", text(a, R.id.edTextBar));
        // 3 * 750.062 = 2250.186, 3 * 10.1974 = 30.592 and 3 * 0.9869 = 2.961; only the bar row
        // uses the kilo prefix.
        assertEquals("2250.186", text(a, R.id.edTextMercury));
        assertEquals("30.592", text(a, R.id.edTextWater));
        assertEquals("2.961", text(a, R.id.edTextAtmosphere));
    }

    @Test
    public void pressureQuestionNamesTheFocusedUnitAndOpensPostView() {
        Pressure a = Robolectric.buildActivity(Pressure.class).setup().get();
        // No prefix, so the question names plain bar.
        a.findViewById(R.id.rdButtonNothing).performClick();
        touch(a, R.id.edTextBar);
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_request);
        assertEquals("What is bar?", item.getTitle().toString());
        // Selecting the item starts postView, carrying the same question in its "request" extra.
        a.onOptionsItemSelected(item);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(postView.class.getName(), intent.getComponent().getClassName());
        assertEquals("What is bar?", intent.getCharSequenceExtra("request").toString());
    }

    @Test
    public void temperatureReaumurShowsInEveryOtherRowAfterTouchingKelvin() {
        Temperature a = Robolectric.buildActivity(Temperature.class).setup().get();
        touch(a, R.id.edTxtR);
        // Touching K between two touches of R checks that the Réaumur row takes the input back.
        touch(a, R.id.edTxtK);
        touch(a, R.id.edTxtR);
        type(a, "80");
        // 80 °Ré * 1.25 = 100 °C; 100 * 1.8 + 32 °F; 100 + 273.15 K
        assertEquals("80", text(a, R.id.edTxtR));
        // 80 * 1.25 = 100 °C, shown as 100.0.
        assertEquals("100.0", text(a, R.id.edTxtC));
        assertEquals("212.0", text(a, R.id.edTxtF));
        assertEquals("373.15", text(a, R.id.edTxtK));
    }

    @Test
    public void temperatureTypedDecimalsStayInTheirRow() {
        Temperature a = Robolectric.buildActivity(Temperature.class).setup().get();
        touch(a, R.id.edTxtC);
        type(a, "36.6");
        // 36.6 * 1.8 + 32 °F, 36.6 + 273.15 K, 36.6 * 0.8 °Ré
        assertEquals("36.6", text(a, R.id.edTxtC));
        // 36.6 * 1.8 + 32 = 97.88, 36.6 + 273.15 = 309.75 and 36.6 * 0.8 = 29.28.
        assertEquals("97.88", text(a, R.id.edTxtF));
        assertEquals("309.75", text(a, R.id.edTxtK));
        assertEquals("29.28", text(a, R.id.edTxtR));
        // Clear empties the rows, so the Fahrenheit value typed next starts from nothing.
        a.findViewById(R.id.buttonClear).performClick();
        touch(a, R.id.edTxtF);
        type(a, "98.6");
        // (98.6 - 32) / 1.8 = 37 °C
        assertEquals("98.6", text(a, R.id.edTxtF));
        assertEquals("37.0", text(a, R.id.edTxtC));
    }

    @Test
    public void temperatureSeekBarSetsItsRow() {
        Temperature a = Robolectric.buildActivity(Temperature.class).setup().get();
        // Touching the bar makes it the source for the other rows.
        touch(a, R.id.seekBarF);
        ((SeekBar) a.findViewById(R.id.seekBarF)).setProgress(612); // the bar runs -400..400 °F
        // 212 °F: (212 - 32) / 1.8 °C, (212 + 459.67) * 5 / 9 K, 100 °C * 0.8 °Ré
        assertEquals("212.0", text(a, R.id.edTxtF));
        assertEquals("100.0", text(a, R.id.edTxtC));
        assertEquals("373.15", text(a, R.id.edTxtK));
        assertEquals("80.0", text(a, R.id.edTxtR));
    }

    @Test
    public void temperatureSeekBarAfterALoneMinus() {
        Temperature a = Robolectric.buildActivity(Temperature.class).setup().get();
        touch(a, R.id.edTxtC);
        // A lone minus is not a number yet, so the Celsius row holds unparsable text when the bar
        // takes over.
        type(a, "-");
        // The Celsius bar starts at -200, so progress 225 sets 225 - 200 = 25 °C and replaces the
        // minus.
        touch(a, R.id.seekBarC);
        ((SeekBar) a.findViewById(R.id.seekBarC)).setProgress(225); // the bar runs -200..200 °C
        // 25 °C * 1.8 + 32 °F
        assertEquals("25.0", text(a, R.id.edTxtC));
        assertEquals("77.0", text(a, R.id.edTxtF));
    }

    @Test
    public void temperatureClearEmptiesEveryRowAfterASeekBar() {
        Temperature a = Robolectric.buildActivity(Temperature.class).setup().get();
        touch(a, R.id.seekBarF);
        ((SeekBar) a.findViewById(R.id.seekBarF)).setProgress(612);
        // Clear after a bar move must empty every row and move the Fahrenheit bar back to its
        // middle.
        a.findViewById(R.id.buttonClear).performClick();
        for (int id : new int[]{R.id.edTxtC, R.id.edTxtF, R.id.edTxtK, R.id.edTxtR})
            assertEquals("", text(a, id));
        assertEquals(400, ((SeekBar) a.findViewById(R.id.seekBarF)).getProgress()); // 0 °F
    }

    @Test
    public void densityPoundsPerCubicFootShowInEveryOtherRow() {
        Density a = Robolectric.buildActivity(Density.class).setup().get();
        touch(a, R.id.edTxtFoot);
        type(a, "62.428");
        // 62.428 lb/ft³ = 1 kg/l = 1000 kg/m³; 1686 lb/yd³, 10.02 lb and 160.4 oz a UK gallon,
        // 0.578 oz/in³
        assertEquals("1000.0", text(a, R.id.edTxtKg));
        assertEquals("1686.0", text(a, R.id.edTxtYard));
        assertEquals("10.02", text(a, R.id.edTxtGallon));
        assertEquals("0.578", text(a, R.id.edTxtInch));
        assertEquals("160.4", text(a, R.id.edTxtOunceGallon));
        // Switching to the US gallon recomputes only the gallon rows from the typed value.
        a.findViewById(R.id.rbUsa).performClick();
        // a US gallon: 8.345 lb, 133.526 oz
        assertEquals("8.345", text(a, R.id.edTxtGallon));
        assertEquals("133.526", text(a, R.id.edTxtOunceGallon));
    }

    @Test
    public void densityUncheckingInchEmptiesTheRow() {
        Density a = Robolectric.buildActivity(Density.class).setup().get();
        touch(a, R.id.edTxtFoot);
        type(a, "62.428");
        // Unchecking the inch row empties it while the foot row stays typed.
        a.findViewById(R.id.checkBoxInch).performClick();
        assertEquals("", text(a, R.id.edTxtInch));
    }

    @Test
    public void binaryDecimalShowsInTheOtherThree() {
        Binary a = Robolectric.buildActivity(Binary.class).setup().get();
        touch(a, R.id.edTxt10);
        type(a, "1994");
        // 1994 = 1024 + 512 + 256 + 128 + 64 + 8 + 2 gives 11111001010, and 7 * 256 + 12 * 16 + 10
        // gives 7CA.
        assertEquals("11111001010", text(a, R.id.edTxt2));
        assertEquals("7CA", text(a, R.id.edTxt16));
        assertEquals("MCMXCIV", text(a, R.id.edTxtRom));
    }

    @Test
    public void binaryUncheckingAnotherRowKeepsTheTypedRowConverting() {
        Binary a = Robolectric.buildActivity(Binary.class).setup().get();
        touch(a, R.id.edTxt10);
        type(a, "7");
        a.findViewById(R.id.checkBox16).performClick(); // hex off, decimal still typed in
        // Touching decimal again returns the input to it after the checkbox click.
        touch(a, R.id.edTxt10);
        Keys.press((KeyboardView) a.findViewById(R.id.keyboardview), -3); // the clear key
        type(a, "12");
        // 12 converts to 1100 and XII while the hex row stays off.
        assertEquals("1100", text(a, R.id.edTxt2));
        assertEquals("XII", text(a, R.id.edTxtRom));
    }

    @Test
    public void binaryWrongRomanGivesItsError() {
        Binary a = Robolectric.buildActivity(Binary.class).setup().get();
        touch(a, R.id.edTxtRom);
        type(a, "IIIIIIV"); // six I taken off before V: the parser's total is -1, its error mark
        EditText rom = a.findViewById(R.id.edTxtRom);
        assertEquals(a.getString(R.string.wrongRom), rom.getError().toString());
        // On a Roman error the decimal row is left empty.
        assertEquals("", text(a, R.id.edTxt10));
    }

    @Test
    public void binaryRomanLetterAfterTheDashesGivesItsError() {
        Binary a = Robolectric.buildActivity(Binary.class).setup().get();
        touch(a, R.id.edTxt10);
        type(a, "13000"); // above 12000 the Roman row reads "---"
        touch(a, R.id.edTxtRom);
        EditText rom = a.findViewById(R.id.edTxtRom);
        rom.setSelection(3); // the cursor after the dashes, where a touch at their end puts it
        type(a, "I"); // "---I" is no Roman number
        assertEquals(a.getString(R.string.wrongRom), rom.getError().toString());
        assertEquals("", text(a, R.id.edTxt10));
    }

    @Test
    public void binaryDecimalWithALeadingZeroOnAHardwareKeyboard() {
        Binary a = Robolectric.buildActivity(Binary.class).setup().get();
        touch(a, R.id.edTxt10);
        for (int code : new int[]{android.view.KeyEvent.KEYCODE_0, android.view.KeyEvent.KEYCODE_5}) { // 05
            // Key events go through the activity, as a hardware keyboard's would, not through the
            // KeyboardView.
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        }
        // The leading zero of 05 is dropped: decimal 5 is 101 in binary and V in Roman.
        assertEquals("101", text(a, R.id.edTxt2)); // decimal 5
        assertEquals("V", text(a, R.id.edTxtRom));
    }
}
