package com.altalin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Personal cards (sizes.java, layout card) driven from the Hats screen's menu: save a typed head
 * girth into a new card, fill the screen from a saved person, open a person and delete her. The
 * card keeps its state in static fields, which survive between tests, so each test starts with a
 * male adult in cm and no picker open.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

	@Before
	public void freshCard() {
		sizes.measures = sizes.metric;
		sizes.sex = sizes.male;
		sizes.age = sizes.anAdult;
		sizes.mode = sizes.mode_nothing;
		sizes.alert = null;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The menu item as the screen's toolbar shows it. */
	private static MenuItem item(Hats a, int id) {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/** Stores a person as the card's Save does (sizes.saveEntry writes through sqlDatabase). */
	private static void store(String name, int sex, float hat) {
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, name, sizes.metric, sex, sizes.anAdult, 0, hat, 0, 0, 0, 0, 0));
	}

	@Test
	public void saveFromScreenThenFavouritesListsThePerson() {
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		assertFalse(item(a, R.id.action_favorit).isVisible());   // nobody saved

		Keys.touch(a.findViewById(R.id.edTextLength));
		Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), "57");
		a.onOptionsItemSelected(item(a, R.id.action_save));
		// a new card, opened on the hat row with the screen's 57 cm
		assertTrue(sizes.alert.isShowing());
		assertEquals("57.0 cm", ((TextView) sizes.alert.findViewById(R.id.hat_size)).getText().toString());
		assertEquals(View.GONE, sizes.alert.findViewById(R.id.ibSave).getVisibility());
		((EditText) sizes.alert.findViewById(R.id.edit_name)).setText("Ann");
		sizes.alert.findViewById(R.id.ibSave).performClick();
		assertFalse(sizes.alert.isShowing());

		assertTrue(item(a, R.id.action_favorit).isVisible());
		a.onOptionsItemSelected(item(a, R.id.action_favorit));
		LinearLayout list = (LinearLayout) ((ViewGroup) a.findViewById(sizes.idSubmenuView)).getChildAt(0);
		assertEquals("Ann", ((TextView) list.getChildAt(0)).getText().toString());
		List<Entry> saved = sizes.getListOfPersons(a);
		assertEquals(1, saved.size());
		assertEquals(57f, saved.get(0).getHat(), 0f);
	}

	@Test
	public void autoFillsTheScreenFromTheSavedPerson() {
		store("Bob", sizes.male, 58);
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		assertTrue(item(a, R.id.action_auto).isVisible());
		a.onOptionsItemSelected(item(a, R.id.action_auto));
		// row {"58", "L", "7\u00bc", "7\u00bc", "58"}
		assertEquals("58.0", text(a, R.id.edTextLength));
		assertEquals("L", text(a, R.id.edTextEurope));
		assertEquals("58.0", text(a, R.id.edTextRussia));
	}

	@Test
	public void deleteFromTheOpenedCard() {
		store("Cid", sizes.female, 58);
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		a.onOptionsItemSelected(item(a, R.id.action_favorit));
		LinearLayout list = (LinearLayout) ((ViewGroup) a.findViewById(sizes.idSubmenuView)).getChildAt(0);
		list.getChildAt(0).performClick();
		// her card, with her own values (choosing a sex resets them; opening must not)
		assertEquals("Cid", ((EditText) sizes.alert.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("58.0 cm", ((TextView) sizes.alert.findViewById(R.id.hat_size)).getText().toString());
		assertEquals(View.VISIBLE, sizes.alert.findViewById(R.id.bosomLayout).getVisibility());
		sizes.alert.findViewById(R.id.ibDelete).performClick();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, sizes.getListOfPersons(a).size());
		assertFalse(item(a, R.id.action_favorit).isVisible());
	}
}
