/*
 * Tests the main menu screen, Altalin. A group button has the id of its group constant plus one,
 * the icons in a group have ids from 200 up, and a click starts a converter activity whose class
 * Robolectric's shadow records. Group clicks change the static Altalin.currentMode, so the @Before
 * puts it back to the all group before each test.
 */
package com.altalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	@Before
	public void allGroup()
	{
		// Without this, a group chosen in one test would carry into the next, and the starting
		// count of 21 icons would not hold.
		Altalin.currentMode=Altalin.allMenu;
	}

	private static int icons(Altalin main)
	{
		// Each child of convertor_menu is a row whose children are icons, so the icon count sums
		// the rows' child counts.
		LinearLayout rows=(LinearLayout)main.findViewById(R.id.convertor_menu);
		int count=0;
		for(int i=0;i<rows.getChildCount();i++) count+=((ViewGroup)rows.getChildAt(i)).getChildCount();
		return count;
	}

	private static Class<?> open(Altalin main, int group, int icon)
	{
		// Clicks the group, then icon number icon at id 200 + icon; for example, measuresMenu with
		// 3 clicks measuresMenu + 1, then 203.
		main.findViewById(group+1).performClick();
		main.findViewById(200+icon).performClick();
		// getNextStartedActivity consumes the intent, so each call sees only the start its own
		// click caused, and it returns null when nothing started.
		Intent started=shadowOf(main).getNextStartedActivity();
		return started==null? null: shadowOf(started).getIntentClass();
	}

	@Test
	public void groupsShowTheirIconsAndAnIconOpensItsConverter()
	{
		Altalin main=Robolectric.buildActivity(Altalin.class).setup().get();
		assertEquals(7, ((ViewGroup)main.findViewById(R.id.table_menu)).getChildCount());
		assertEquals(21, icons(main));

		main.findViewById(Altalin.measuresMenu+1).performClick();
		// Idling lets the posted snackbar appear before its text is read.
		ShadowLooper.idleMainLooper();
		assertEquals(7, icons(main));
		View snackbar=main.findViewById(android.support.design.R.id.snackbar_text);
		assertEquals(main.getString(R.string.measures), ((TextView)snackbar).getText().toString());

		main.findViewById(201).performClick();
		assertEquals(Weight.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());

		// The scale group starts Binary straight from its group button, with no icon click.
		main.findViewById(Altalin.scaleMenu+1).performClick();
		assertEquals(Binary.class, shadowOf(shadowOf(main).getNextStartedActivity()).getIntentClass());
	}

	@Test
	public void oneIconIdOpensEachGroupsOwnConverter()
	{
		Altalin main=Robolectric.buildActivity(Altalin.class).setup().get();
		assertEquals(Length.class, open(main, Altalin.allMenu, 0));
		assertEquals(Sq.class, open(main, Altalin.measuresMenu, 3));
		assertEquals(Body_cloth.class, open(main, Altalin.sizeMenu, 3));
		assertEquals(SeaVolume.class, open(main, Altalin.seaMenu, 3));
		assertEquals(Gradient.class, open(main, Altalin.carMenu, 3));
		assertEquals(JewelryWeight.class, open(main, Altalin.jewelryMenu, 2));
		assertEquals(Trousers.class, open(main, Altalin.allMenu, 14));
		// Index 20 is the last of the 21 icons counted in the all group.
		assertEquals(JewelryWeight.class, open(main, Altalin.allMenu, 20));
	}

	@Test
	public void onlineTheOtherProductLinkIsShownAndOpens()
	{
		Altalin main=Robolectric.buildActivity(Altalin.class).setup().get();
		TextView product=(TextView)main.findViewById(R.id.another_product);
		assertEquals(View.VISIBLE, product.getVisibility());
		assertEquals(main.getString(R.string.newProductLink), product.getText().toString());
		product.performClick();
		assertEquals(Uri.parse(main.getString(R.string.newProductLink)), shadowOf(main).getNextStartedActivity().getData());
	}
}
