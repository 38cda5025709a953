/*
 * Drives the size screens through Robolectric as a user would. Persons are written with
 * sizes.saveEntry before a screen is built, and each screen is created with setup(). Input arrives
 * through the Keys helper, and toolbar actions are fired by passing the toolbar's own MenuItem to
 * onOptionsItemSelected. The card dialog is reached through the static sizes.alert, and stored
 * persons are read back with sizes.getListOfPersons, so the assertions check both what the dialog
 * shows and what reached the database. Favourites and auto-fill lists are found as the first child
 * of the view with id sizes.idSubmenuView, one row per child.
 */
package com.altalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal cards (sizes.java, layout card) driven from the size screens' menus: save a typed size
 * into a new card, fill the screen from a saved person, open a person, change and delete her. The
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
		// Clearing the dialog reference means any later sizes.alert access sees only a card opened
		// in the current test, never one left over from an earlier test.
		sizes.alert = null;
	}

	/**
	 * Casts the found view, so the id must name a TextView or a subclass such as EditText; the
	 * text comes back as a String so it compares equal to literals.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The menu item as the screen's toolbar shows it. */
	private static MenuItem item(android.app.Activity a, int id) {
		// Reads the item from the toolbar's menu, the same object the screen shows and hides, so
		// isVisible reflects the screen's own choice; findItem gives null for an id the menu
		// lacks, and the caller would then fail with a NullPointerException.
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
	}

	/** Stores a person as the card's Save does (sizes.saveEntry writes through sqlDatabase). */
	private static void store(String name, int sex, float hat) {
		// Only the hat value is set; the other measures are 0, the unit is metric and the age
		// adult, so a screen that reads the hat size has exactly this one value to fill from.
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, name, sizes.metric, sex, sizes.anAdult, 0, hat, 0, 0, 0, 0, 0));
	}

	@Test
	public void saveFromScreenThenFavouritesListsThePerson() {
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		// This holds only while the database has no person, as the later count of one saved record
		// also assumes.
		assertFalse(item(a, R.id.action_favorit).isVisible());   // nobody saved

		// The touch makes the length field the keyboard's target, so the typed keys land there and
		// not in another row.
		Keys.touch(a.findViewById(R.id.edTextLength));
		Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), "57");
		// Save opens the card from what the screen currently holds, with the hat row starting on
		// the typed value.
		a.onOptionsItemSelected(item(a, R.id.action_save));
		// a new card, opened on the hat row with the screen's 57 cm
		assertTrue(sizes.alert.isShowing());
		assertEquals("57.0 cm", ((TextView) sizes.alert.findViewById(R.id.hat_size)).getText().toString());
		// Save stays hidden while the card has no name; the name set next is what makes saving
		// possible.
		assertEquals(View.GONE, sizes.alert.findViewById(R.id.ibSave).getVisibility());
		((EditText) sizes.alert.findViewById(R.id.edit_name)).setText("Ann");
		// Clicking Save both stores the record and dismisses the dialog, which the next assertion
		// checks.
		sizes.alert.findViewById(R.id.ibSave).performClick();
		assertFalse(sizes.alert.isShowing());

		// The favourites item turns visible on the already built screen once a person exists, with
		// no restart of the activity.
		assertTrue(item(a, R.id.action_favorit).isVisible());
		a.onOptionsItemSelected(item(a, R.id.action_favorit));
		// The submenu view holds one LinearLayout whose children are the list's rows, first stored
		// person first.
		LinearLayout list = (LinearLayout) ((ViewGroup) a.findViewById(sizes.idSubmenuView)).getChildAt(0);
		assertEquals("Ann", ((TextView) list.getChildAt(0)).getText().toString());
		List<Entry> saved = sizes.getListOfPersons(a);
		assertEquals(1, saved.size());
		// The stored hat is compared with zero tolerance, so the typed 57 must reach the record as
		// exactly 57 cm, with no unit conversion on the way.
		assertEquals(57f, saved.get(0).getHat(), 0f);
	}

	@Test
	public void autoFillsTheScreenFromTheSavedPerson() {
		// Stored before the screen is built, so the screen already knows a person exists when it
		// sets up its menu.
		store("Bob", sizes.male, 58);
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		// With one stored person, auto fills straight from that record; with two, as a later test
		// shows, it opens a list instead.
		assertTrue(item(a, R.id.action_auto).isVisible());
		a.onOptionsItemSelected(item(a, R.id.action_auto));
		// row {"58", "L", "7\u00bc", "7\u00bc", "58"}
		assertEquals("58.0", text(a, R.id.edTextLength));
		// The length field gets the stored cm value with one decimal place, the Europe field the
		// row's letter, and the Russia field repeats the cm number.
		assertEquals("L", text(a, R.id.edTextEurope));
		assertEquals("58.0", text(a, R.id.edTextRussia));
	}

	@Test
	public void deleteFromTheOpenedCard() {
		store("Cid", sizes.female, 58);
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		a.onOptionsItemSelected(item(a, R.id.action_favorit));
		LinearLayout list = (LinearLayout) ((ViewGroup) a.findViewById(sizes.idSubmenuView)).getChildAt(0);
		// Clicking the stored person's row opens her card in sizes.alert rather than filling the
		// screen.
		list.getChildAt(0).performClick();
		// her card, with her own values (choosing a sex resets them; opening must not)
		assertEquals("Cid", ((EditText) sizes.alert.findViewById(R.id.edit_name)).getText().toString());
		assertEquals("58.0 cm", ((TextView) sizes.alert.findViewById(R.id.hat_size)).getText().toString());
		// The bust row shows because the card took the female sex from the record while opening
		// it.
		assertEquals(View.VISIBLE, sizes.alert.findViewById(R.id.bosomLayout).getVisibility());
		sizes.alert.findViewById(R.id.ibDelete).performClick();
		// Delete asks for confirmation first; the cast assumes the latest dialog is that question
		// and is an AlertDialog.
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running pending main-looper work lets the deletion and the menu refresh finish before
		// the list and the menu are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, sizes.getListOfPersons(a).size());
		// With the list empty again, the favourites item hides, the same state a screen shows
		// before any save.
		assertFalse(item(a, R.id.action_favorit).isVisible());
	}

	@Test
	public void autoFillsAFreshClothesAndTrousersScreen() {
		// One record with height 180, chest 96 and waist 86 serves both screens built below; each
		// screen picks the measure its own table needs.
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, "Dan", sizes.metric, sizes.male, sizes.anAdult, 180, 0, 96, 0, 86, 0, 0));
		Clothes c = Robolectric.buildActivity(Clothes.class).setup().get();
		c.onOptionsItemSelected(item(c, R.id.action_auto));
		// chest 96 is Europe 96 / 2 = 48: men's row {"XL", "48", "42", "42", "54"}
		assertEquals("XL", text(c, R.id.edTextGeneral));
		assertEquals("42.0", text(c, R.id.edTextUK));
		assertEquals("54.0", text(c, R.id.edTextRussia));
		// A second screen built in the same test finds the same stored record; here the waist, not
		// the chest, chooses the row.
		Trousers t = Robolectric.buildActivity(Trousers.class).setup().get();
		t.onOptionsItemSelected(item(t, R.id.action_auto));
		// waist 86: men's row {"86", "44", "48", "87", "10", "50", "34W", "L"}
		assertEquals("L", text(t, R.id.edTextStandard));
		assertEquals("44", text(t, R.id.edTextFrance));
		assertEquals("50", text(t, R.id.edTextRussia));
	}

	/** Fills a fresh screen, switched to inches, from the saved person. */
	private static <T extends Activity> T fillInInches(Class<T> screen) {
		T a = Robolectric.buildActivity(screen).setup().get();
		// The unit switch must come before the fill, so the auto action converts from the record's
		// metric values, dividing by 2.54 and keeping one decimal.
		a.findViewById(R.id.rdButtonInches).performClick();
		a.onOptionsItemSelected(item(a, R.id.action_auto));
		return a;
	}

	@Test
	public void autoFillInInchesGivesTheWholeLength() {
		// Hat 58, bust 90 and waist 86 sit on the one record, so each of the three screens below
		// reads its own measure from it.
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, "Eve", sizes.metric, sizes.female, sizes.anAdult, 170, 58, 0, 90, 86, 0, 0));
		Hats h = fillInInches(Hats.class);
		assertEquals("22.8", text(h, R.id.edTextLength));   // 58 / 2.54 = 22.83
		Body_cloth b = fillInInches(Body_cloth.class);
		assertEquals("35.4", text(b, R.id.edTextLength));   // bust 90 / 2.54 = 35.43
		Trousers t = fillInInches(Trousers.class);
		assertEquals("33.9", text(t, R.id.edTextLength));   // waist 86 / 2.54 = 33.86
	}

	@Test
	public void cardSavedFromClothesIsMetric() {
		Clothes a = Robolectric.buildActivity(Clothes.class).setup().get();
		Keys.touch(a.findViewById(R.id.edTextEurope));
		Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), "48");
		// Save here doubles the Europe size into a chest in cm and opens the card on the chest
		// row.
		a.onOptionsItemSelected(item(a, R.id.action_save));
		// opened on the chest row: Europe 48 is 48 * 2 = 96 cm, in cm (men 76..128) and mm (0..9)
		assertTrue(((RadioButton) sizes.alert.findViewById(R.id.metric)).isChecked());
		// The whole-centimetre picker; its maximum of 128 is the men's upper bound, matching the
		// male sex set in freshCard.
		NumberPicker cm = (NumberPicker) sizes.alert.findViewById(R.id.numberPickerChest);
		assertEquals(96, cm.getValue());
		assertEquals(128, cm.getMaxValue());
		// The second chest picker counts millimetres, 0 to 9, the metric step below a centimetre.
		assertEquals(9, ((NumberPicker) sizes.alert.findViewById(R.id.numberPickerCNext)).getMaxValue());
		((EditText) sizes.alert.findViewById(R.id.edit_name)).setText("Dan");
		sizes.alert.findViewById(R.id.ibSave).performClick();
		// The record keeps the metric unit the card was opened with.
		assertEquals(sizes.metric, sizes.getListOfPersons(a).get(0).getMeasures());
	}

	@Test
	public void cardSavedFromClothesWithEuropeOffHoldsTheChest() {
		Clothes a = Robolectric.buildActivity(Clothes.class).setup().get();
		// The Europe checkbox is clicked once before typing; the chest must still come from the
		// Europe column of the row that the UK value selects.
		a.findViewById(R.id.checkBoxEurope).performClick();
		Keys.touch(a.findViewById(R.id.edTextUK));
		Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), "42");
		a.onOptionsItemSelected(item(a, R.id.action_save));
		// UK 42 is men's row {"XL", "48", "42", "42", "54"}: Europe 48, a chest of 48 * 2 = 96 cm
		assertEquals(96, ((NumberPicker) sizes.alert.findViewById(R.id.numberPickerChest)).getValue());
	}

	@Test
	public void newCardOnTheWaistWaitsForAName() {
		// With a person stored the list is not empty, and its last row is the one that opens a new
		// card.
		store("Lee", sizes.male, 58);
		Trousers a = Robolectric.buildActivity(Trousers.class).setup().get();
		a.onOptionsItemSelected(item(a, R.id.action_favorit));
		LinearLayout list = (LinearLayout) ((ViewGroup) a.findViewById(sizes.idSubmenuView)).getChildAt(0);
		// The last child is taken, so the new-card row is reached however many persons are listed.
		list.getChildAt(list.getChildCount() - 1).performClick();
		// a new card, opened on the waist pickers: as on every other row, Save needs a name first
		assertEquals(View.GONE, sizes.alert.findViewById(R.id.ibSave).getVisibility());
	}

	@Test
	public void changingSexKeepsThePerson() {
		// The record is imperial and male, so the test can check that changing sex neither resets
		// the unit nor creates a second record.
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, "Fay", sizes.imperial, sizes.male, sizes.anAdult, 0, 58, 0, 0, 0, 0, 0));
		Hats a = Robolectric.buildActivity(Hats.class).setup().get();
		a.onOptionsItemSelected(item(a, R.id.action_favorit));
		LinearLayout list = (LinearLayout) ((ViewGroup) a.findViewById(sizes.idSubmenuView)).getChildAt(0);
		list.getChildAt(0).performClick();
		// Choosing female on the opened card changes the sex while keeping the loaded name.
		sizes.alert.findViewById(R.id.female).performClick();
		// her name stays, so the changed card can be saved; renamed, it updates her own record
		assertEquals(View.VISIBLE, sizes.alert.findViewById(R.id.ibSave).getVisibility());
		((EditText) sizes.alert.findViewById(R.id.edit_name)).setText("Fey");
		sizes.alert.findViewById(R.id.ibSave).performClick();
		List<Entry> saved = sizes.getListOfPersons(a);
		// A single record after saving means the renamed card updated the existing row rather than
		// inserting a new one.
		assertEquals(1, saved.size());
		assertEquals("Fey", saved.get(0).getName());
		assertEquals(sizes.female, saved.get(0).getSex());
		assertEquals(sizes.imperial, saved.get(0).getMeasures());
	}

	/** Opens the main screen's sizes group, its favourites, and the list's row at index (-1: last). */
	private static void favouriteFromMain(int index) {
		// Builds the main screen rather than a size screen, so the card is reached through the
		// sizes group of the main menu.
		Altalin main = Robolectric.buildActivity(Altalin.class).setup().get();
		// A group button's id is its group constant plus one.
		main.findViewById(Altalin.sizeMenu + 1).performClick();
		main.onOptionsItemSelected(item(main, R.id.action_favorit));
		LinearLayout list = (LinearLayout) ((ViewGroup) main.findViewById(sizes.idSubmenuView)).getChildAt(0);
		// A negative index picks the last row, the one that opens a new card in these tests.
		list.getChildAt(index < 0 ? list.getChildCount() - 1 : index).performClick();
		// Clicking the height entry leaves the card showing its height pickers for the caller to
		// read.
		sizes.alert.findViewById(R.id.tall).performClick();
	}

	@Test
	public void newCardFromTheMainScreenKeepsItsMetricUnit() {
		store("Hal", sizes.male, 58);
		// An index of -1 opens a new card on the height row.
		favouriteFromMain(-1);
		// "metric" is checked: the height pickers run in cm (men 158..230) and tenths
		assertTrue(((RadioButton) sizes.alert.findViewById(R.id.metric)).isChecked());
		NumberPicker cm = (NumberPicker) sizes.alert.findViewById(R.id.numberPickerTall);
		NumberPicker tenths = (NumberPicker) sizes.alert.findViewById(R.id.numberPickerTNext);
		assertEquals(230, cm.getMaxValue());
		assertEquals(9, tenths.getMaxValue());
		cm.setValue(180);
		tenths.setValue(5);
		// Setting picker values in code does not fire the listener, so the test calls the stored
		// listener itself; the card then combines 180 cm and 5 tenths into 180.5 cm.
		shadowOf(cm).getOnValueChangeListener().onValueChange(cm, 176, 180);
		assertEquals("180.5 cm", ((TextView) sizes.alert.findViewById(R.id.tall_size)).getText().toString());
		((EditText) sizes.alert.findViewById(R.id.edit_name)).setText("Ida");
		sizes.alert.findViewById(R.id.ibSave).performClick();
		// Index 1, because the person stored first stays at index 0 and the new record follows it.
		Entry ida = sizes.getListOfPersons(RuntimeEnvironment.getApplication()).get(1);
		assertEquals("Ida", ida.getName());
		assertEquals(sizes.metric, ida.getMeasures());
		// The height is compared within a thousandth, allowing for float rounding of 180.5.
		assertEquals(180.5f, ida.getTall(), 0.001f);

		// Reopening the second row loads the saved height back into the pickers.
		favouriteFromMain(1);
		cm = (NumberPicker) sizes.alert.findViewById(R.id.numberPickerTall);
		// The whole-centimetre picker returns to 180, and its range is still the metric one.
		assertEquals(180, cm.getValue());
		assertEquals(230, cm.getMaxValue());
	}

	/** Types into a field of a fresh screen, as a user would, then fills it from the saved person. */
	private static <T extends Activity> T fillAfterTyping(Class<T> screen, int fieldId, String typed) {
		T a = Robolectric.buildActivity(screen).setup().get();
		// Each caller types a value that differs from the stored person's, so the checks show that
		// the fill replaced the typed field and its conversions.
		Keys.touch(a.findViewById(fieldId));
		Keys.type((KeyboardView) a.findViewById(R.id.keyboardview), typed);
		a.onOptionsItemSelected(item(a, R.id.action_auto));
		return a;
	}

	@Test
	public void autoFillAfterTypingInAnotherFieldConverts() {
		// Foot 24 and palm 19 feed the shoes, socks and gloves screens; hat 58 and bust 90 feed
		// hats and body clothes.
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, "Joy", sizes.metric, sizes.female, sizes.anAdult, 170, 58, 0, 90, 70, 24, 19));
		// women's row {"24", "37.5", "4.5", "7", "36.5"}
		Shoes s = fillAfterTyping(Shoes.class, R.id.edTextEurope, "40");
		// The typed Europe 40 is replaced by the women's row for a 24 cm foot, so Europe reads
		// 37.5.
		assertEquals("24.0", text(s, R.id.edTextLength));
		assertEquals("37.5", text(s, R.id.edTextEurope));
		assertEquals("36.5", text(s, R.id.edTextRussia));
		// row {"58", "L", "7\u00bc", "7\u00bc", "58"}
		Hats h = fillAfterTyping(Hats.class, R.id.edTextRussia, "55");
		assertEquals("L", text(h, R.id.edTextEurope));
		assertEquals("58.0", text(h, R.id.edTextRussia));
		// row {"19", "M", "7.5", "7.5", "7.5"}
		Gloves g = fillAfterTyping(Gloves.class, R.id.edTextRussia, "9");
		assertEquals("M", text(g, R.id.edTextEurope));
		assertEquals("7.5", text(g, R.id.edTextRussia));
		// row {"24", "M", "39.5", "9", "25"}
		Socks k = fillAfterTyping(Socks.class, R.id.edTextUSA, "11");
		assertEquals("M", text(k, R.id.edTextEurope));
		assertEquals("39.5", text(k, R.id.edTextUK));
		// row {"90", "70", "32", "85", "2", "S", "E"}
		Body_cloth b = fillAfterTyping(Body_cloth.class, R.id.edTextEurope, "85");
		assertEquals("S", text(b, R.id.edTextGeneral));
		// The bust of 90 picks the row, and the Europe field shows that row's second value, 70.
		assertEquals("70.0", text(b, R.id.edTextEurope));
	}

	@Test
	public void autoFillPickedFromTheListAfterTypingConverts() {
		// Two stored persons make auto open the list instead of filling directly.
		store("Lea", sizes.female, 56);
		store("Max", sizes.male, 58);
		Hats h = fillAfterTyping(Hats.class, R.id.edTextRussia, "55");
		LinearLayout list = (LinearLayout) ((ViewGroup) h.findViewById(sizes.idSubmenuView)).getChildAt(0);
		// Index 1 is the second person stored, the one with hat 58.
		list.getChildAt(1).performClick();
		// Max's 58: row {"58", "L", "7\u00bc", "7\u00bc", "58"}
		assertEquals("58.0", text(h, R.id.edTextLength));
		assertEquals("L", text(h, R.id.edTextEurope));
		assertEquals("58.0", text(h, R.id.edTextRussia));
	}

	@Test
	public void autoFillInInchesGivesTheWholeFootAndPalm() {
		// Foot and palm are both 31, so every screen below shows 31 / 2.54 = 12.2 in its length
		// field.
		sizes.saveEntry(RuntimeEnvironment.getApplication(),
				new Entry(-1, "Kim", sizes.metric, sizes.male, sizes.anAdult, 190, 0, 0, 0, 0, 31, 31));
		Shoes s = fillInInches(Shoes.class);
		// 31 / 2.54 = 12.20; men's row {"31", "47", "12", "13", "45"}
		assertEquals("12.2", text(s, R.id.edTextLength));
		assertEquals("47.0", text(s, R.id.edTextEurope));
		assertEquals("12.0", text(s, R.id.edTextUK));
		assertEquals("13.0", text(s, R.id.edTextUSA));
		assertEquals("45.0", text(s, R.id.edTextRussia));
		// Socks read the foot and gloves the palm; only the length field is checked for them.
		Socks k = fillInInches(Socks.class);
		assertEquals("12.2", text(k, R.id.edTextLength));
		Gloves g = fillInInches(Gloves.class);
		assertEquals("12.2", text(g, R.id.edTextLength));
	}
}
