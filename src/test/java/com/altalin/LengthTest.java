package com.altalin;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Length: a value typed on the app's keyboard converts into the other rows; Cancel and Done end
 * the input through Length.endInput; Gold shows its typing error with Length.initializeOfSnackbar.
 */
@RunWith(RobolectricTestRunner.class)
public class LengthTest {

    private static void touch(Activity activity, int fieldId) {
        Keys.touch(activity.findViewById(fieldId));
    }

    private static void keys(Activity activity, int... codes) {
        KeyboardView kView = activity.findViewById(R.id.keyboardview);
        for (int code : codes) Keys.press(kView, code);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void oneKilometreInMilesYardsFeetInches() {
        Length a = Robolectric.buildActivity(Length.class).setup().get();
        a.findViewById(R.id.rdButtonKlm).performClick();
        touch(a, R.id.edTxtMetres);
        keys(a, '1');
        assertEquals("km", text(a, R.id.tvMetres));
        // 1000 m / 1609.344, / 0.9144, / 0.3048, / 0.0254
        assertEquals("0.62", text(a, R.id.edTxtMiles));
        assertEquals("1093.61", text(a, R.id.edTxtYards));
        assertEquals("3280.84", text(a, R.id.edTxtFoots));
        assertEquals("39370.08", text(a, R.id.edTxtInches));
    }

    @Test
    public void doneAndCancelEndTheInput() {
        Length a = Robolectric.buildActivity(Length.class).setup().get();
        touch(a, R.id.edTxtMetres);
        // The field's watcher skips a lone 0; Done recomputes the rows from it.
        keys(a, '0');
        assertEquals("", text(a, R.id.edTxtInches));
        keys(a, 55005);
        assertEquals("0", text(a, R.id.edTxtInches));
        // Cancel empties the field and the rows and hides the keyboard.
        touch(a, R.id.edTxtMetres);
        keys(a, '5', -3);
        assertEquals("", text(a, R.id.edTxtMetres));
        assertEquals("", text(a, R.id.edTxtInches));
        assertEquals(View.GONE, a.findViewById(R.id.keyboardview).getVisibility());
    }

    @Test
    public void goldShowsItsErrorInASnackbarWhoseActionRefocusesTheField() {
        Gold a = Robolectric.buildActivity(Gold.class).setup().get();
        touch(a, R.id.edTxtPrs);
        keys(a, '1', '5', '0'); // a purity of 100 % or more is an error
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.invalidSize), text(a, android.support.design.R.id.snackbar_text));
        EditText prs = a.findViewById(R.id.edTxtPrs);
        a.findViewById(R.id.edTxtCarat).requestFocus();
        assertFalse(prs.hasFocus());
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(prs.hasFocus());
    }
}
