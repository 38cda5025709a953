/*
 * Robolectric tests that drive the main Altalin activity and check which screen it opens and what
 * that screen shows. One test picks a group, then the request menu item; it expects the postView
 * activity to start and its WebView to load a search for that group. Another test clicks the last
 * link in the info text and expects the same viewer to load the privacy page. A third test passes
 * an exception to ExceptionHandler and expects warningAbout to show it. That screen ignores Back
 * and closes only from its button. The loadedUrl helper builds the viewer from each captured
 * intent.
 */
package com.altalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest
{
	@Before
	public void allGroup()
	{
		// Altalin.currentMode is static, so it outlives each test; resetting it here keeps one
		// test's group choice from leaking into the next.
		Altalin.currentMode=Altalin.allMenu;
	}

	private static String loadedUrl(Intent intent)
	{
		postView view=Robolectric.buildActivity(postView.class, intent).setup().get();
		// The shadow records what the WebView was told to load, so this reads the requested URL
		// without any network access.
		return shadowOf((WebView)view.findViewById(R.id.WView)).getLastLoadedUrl();
	}

	@Test
	public void questionItemSearchesForTheGroup()
	{
		Altalin main=Robolectric.buildActivity(Altalin.class).setup().get();
		main.findViewById(Altalin.seaMenu+1).performClick();
		// Idling the main looper runs any work posted by the click before the menu item is used.
		ShadowLooper.idleMainLooper();
		shadowOf(main).clickMenuItem(R.id.action_request);
		Intent intent=shadowOf(main).getNextStartedActivity();
		assertEquals(postView.class, shadowOf(intent).getIntentClass());
		assertTrue(loadedUrl(intent).startsWith("https://www.google.ru/search?q=What is Sea?&"));
	}

	@Test
	public void privacyLinkOpensItsPage()
	{
		Altalin main=Robolectric.buildActivity(Altalin.class).setup().get();
		Spanned info=(Spanned)((TextView)main.findViewById(R.id.info)).getText();
		ClickableSpan[] links=info.getSpans(0, info.length(), ClickableSpan.class);
		// The last clickable span in the info text is the privacy link this test expects.
		links[links.length-1].onClick(main.findViewById(R.id.info));
		Intent intent=shadowOf(main).getNextStartedActivity();
		assertEquals("https://www.example.com/privacy", loadedUrl(intent));
	}

	@Test
	public void uncaughtErrorShowsTheMessageScreen()
	{
		Altalin main=Robolectric.buildActivity(Altalin.class).setup().get();
		new ExceptionHandler(main).uncaughtException(Thread.currentThread(), new IllegalStateException("broken"));
		Intent intent=shadowOf(main).getNextStartedActivity();
		warningAbout warning=Robolectric.buildActivity(warningAbout.class, intent).setup().get();
		String text=((TextView)warning.findViewById(R.id.textView)).getText().toString();
		assertTrue(text.contains("java.lang.IllegalStateException: broken"));

		// Back must be refused and must not start finishing the screen; only the button below
		// closes it.
		assertFalse(warning.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(warning.isFinishing());
		warning.findViewById(R.id.button).performClick();
		assertTrue(warning.isFinishing());
	}
}
