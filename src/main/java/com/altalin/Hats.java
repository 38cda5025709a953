/*
 * Converts a hat size typed in one system into the others by looking it up in a fixed table of
 * head circumference in centimetres, European letter, UK, USA and Russian sizes. Touching a field
 * makes it currentInput and shows a custom cryptoKeyboard. Each edit reaches onDoIt through a
 * textChangeWatcher: Convert picks a table row and fills the shared fl* fields and strEurope, then
 * setValues writes them into the other fields. The static cryptoKeyboard.strError, set by Convert,
 * decides whether setValues writes anything. The options menu saves the circumference and can fill
 * it from a stored person through the sizes helpers.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the hat screen. Its conversion state lives in the fields below and is recomputed
 * from currentInput on every edit.
 */
public class Hats extends AppCompatActivity
{
	/**
	 * Text written into the Europe field whenever it is cleared, and the value strEurope is reset
	 * to; Convert and the Europe touch handler compare against it.
	 */
	private static String blanc = "";
	private AdView mAdView = null;
	/**
	 * Built anew in each onCreate before the ad view loads it; being public and static, it is
	 * shared by every instance of the class.
	 */
	public static AdRequest adRequest = null;
	private Toolbar toolbar;    // шапка

	private TextView tvLength;
	private TextView tvUK;
	private TextView tvEurope;
	private TextView tvUSA;
	private TextView tvRussia;

	private RadioGroup rgLength;
	/**
	 * kView hosts the numeric keyboards and kViewEu the Europe letter keyboard. The cryptoKeyboard
	 * objects declared below are rebuilt on every touch-down and nulled in finish.
	 */
	private KeyboardView kView = null, kViewEu = null;
	private cryptoKeyboard keyboard = null, keyboardEurope = null;

	private RadioButton rdButtonCm, rdButtonInches;

	private CheckBox checkLength;
	private CheckBox checkUK;
	private CheckBox checkEurope;
	private CheckBox checkUSA;
	private CheckBox checkRussia;

	private EditText inputLength;
	private EditText inputUK;
	private EditText inputRussia;
	private EditText inputUSA;
	private EditText inputEurope;

	/**
	 * Derived values filled by Convert. -1 marks no value, and setValues writes a number only when
	 * it is above zero.
	 */
	float flCm = -1, flIn = -1;
	String strEurope = blanc;
	float flUK = -1, flUSA = -1, flRussia = -1;
	/**
	 * Lookup table filled once by LoadArrayList. Each row is {cm, European, UK, USA, Russia}, and
	 * Convert picks a row index into it.
	 */
	private ArrayList<String[]> sizesTotal = new ArrayList<String[]>();
	/**
	 * Field the user is editing: Convert reads its text and id, setValues leaves it untouched, and
	 * the text watchers react only to it.
	 */
	EditText currentInput = null;
	/**
	 * Text put into cleared numeric fields and into fields that have no value to show.
	 */
	String strInitial = "";

	private Context context = null;
	/**
	 * Person chosen through the auto-fill menu, together with that person's stored hat value in
	 * autoValue.
	 */
	private Entry entryCurrent = null;
	private float autoValue = 0;

	/**
	 * Kept from onCreateOptionsMenu because the sizes helpers take the menu when favourites or
	 * saving are opened.
	 */
	private Menu mainMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.size_gloves);

		context = this;
		// The ad view is optional in the layout; a request is built and loaded only when it is
		// present.
		mAdView = (AdView)findViewById(R.id.adView);
		if(mAdView != null)
		{
			adRequest = new AdRequest.Builder().build();
			if(adRequest != null)
				mAdView.loadAd(adRequest);
		}

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setIcon(R.drawable.ic_hat);

		TextView tv = (TextView)findViewById(R.id.palmSize);
		tv.setText(R.string.hat_circle);
		kView = (KeyboardView)findViewById(R.id.keyboardview);
		kViewEu = (KeyboardView)findViewById(R.id.keyboardviewEu);

		// не показывать клавиатуру при запуске
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The table must be filled before any listener below can run Convert, and before setValues
		// at the end of onCreate.
		LoadArrayList();

		rgLength = (RadioGroup)findViewById(R.id.rdGroupLength);
		// Switching units converts the text already in the length field in place, then recomputes
		// every other column from it. checkLength and tvLength are read here although they are
		// assigned further down in onCreate, before the user can change the selection.
		rgLength.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup rg, int nCheckedId)
			{
				String strLength = inputLength.getText().toString();
				switch(nCheckedId)
				{
					case R.id.rdButtonInches:
						if( !"".equals(strLength) )
							try
							{
								// Example: "57" cm becomes 57 / 2.54 = 22.44 inches, shown through
								// MyStr.roundDecimals with one decimal. Unparsable text is left as
								// it is and only the unit label changes.
								flIn = (float)(Float.parseFloat(strLength) / 2.54);
								inputLength.setText( MyStr.roundDecimals(flIn, 1) );
							}
							catch( NumberFormatException e){}
						tvLength.setText(getString(R.string.inches));
						break;

					case R.id.rdButtonCm:
						if( !"".equals(strLength) )
							try
							{
								flCm = (float)(Float.parseFloat(strLength) * 2.54);
								inputLength.setText( MyStr.roundDecimals(flCm, 1) );
							}
							catch( NumberFormatException e){}
						tvLength.setText(getString(R.string.cm));
						break;
				}
				// If the length column is already on, recompute at once; otherwise clicking its
				// checkbox enables the field, and that listener runs onDoIt.
				if( checkLength.isChecked() )
					onDoIt(inputLength);
				else
					checkLength.performClick();
			}
		});

		checkLength = (CheckBox)findViewById(R.id.checkBoxLength);
		// Enabling the length column focuses the field and recomputes. Disabling it passes focus
		// to the next enabled field in the order Europe, UK, USA, Russia, then clears the length
		// text. The other four checkboxes follow the same pattern, each starting the focus search
		// from the column after its own.
		checkLength.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputLength.setEnabled( checkLength.isChecked() );
				if( inputLength.isEnabled() )
				{
					inputLength.requestFocus();
					rgLength.setEnabled(true);
					onDoIt(v);
				}
				else
				{
					rgLength.setEnabled(false);
					if( inputEurope.isEnabled() )
						inputEurope.requestFocus();
					else if( inputUK.isEnabled() )
						inputUK.requestFocus();
					else if( inputUSA.isEnabled() )
						inputUSA.requestFocus();
					else if( inputRussia.isEnabled() )
						inputRussia.requestFocus();
					inputLength.setText(strInitial);
				}
			}
		});
		inputLength = (EditText)findViewById(R.id.edTextLength);
		// Length is the starting source field. Its text is set before the watcher is attached, so
		// this first setText does not trigger onDoIt.
		currentInput = inputLength;
		currentInput.setText(strInitial);
		// Length and Russia get the numeral keyboard, UK and USA the num_num keyboard for
		// fractional sizes, and Europe the letter keyboard; makeFrame reinstalls the same mapping.
		inputLength.setOnTouchListener( new onNumeralTouchListener() );
		inputLength.addTextChangedListener( new textChangeWatcher(inputLength) );
		rdButtonCm = (RadioButton)findViewById(R.id.rdButtonCm);
		rdButtonInches = (RadioButton)findViewById(R.id.rdButtonInches);

		checkEurope = (CheckBox)findViewById(R.id.checkBoxEurope);
		checkEurope.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputEurope.setEnabled( checkEurope.isChecked() );
				if( inputEurope.isEnabled() )
				{
					inputEurope.requestFocus();
					onDoIt(v);
				}
				else
				{
					if( inputUK.isEnabled() )
						inputUK.requestFocus();
					else if( inputUSA.isEnabled() )
						inputUSA.requestFocus();
					else if( inputRussia.isEnabled() )
						inputRussia.requestFocus();
					else if( inputLength.isEnabled() )
						inputLength.requestFocus();
					inputEurope.setText(blanc);
				}
			}
		});
		inputEurope = (EditText)findViewById(R.id.edTextEurope);
		inputEurope.setOnTouchListener( new onEuropeTouchListener() );
		inputEurope.addTextChangedListener( new textChangeWatcher(inputEurope) );

		checkUK = (CheckBox)findViewById(R.id.checkBoxUK);
		checkUK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputUK.setEnabled( checkUK.isChecked() );
				if( inputUK.isEnabled() )
				{
					inputUK.requestFocus();
					onDoIt(v);
				}
				else
				{
					if( inputUSA.isEnabled() )
						inputUSA.requestFocus();
					else if( inputRussia.isEnabled() )
						inputRussia.requestFocus();
					else if( inputLength.isEnabled() )
						inputLength.requestFocus();
					else if( inputEurope.isEnabled() )
						inputEurope.requestFocus();
					inputUK.setText(strInitial);
				}
			}
		});
		inputUK = (EditText)findViewById(R.id.edTextUK);
		inputUK.setOnTouchListener( new onNumNumTouchListener() );
		inputUK.addTextChangedListener( new textChangeWatcher(inputUK) );

		checkUSA = (CheckBox)findViewById(R.id.checkBoxUSA);
		checkUSA.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputUSA.setEnabled( checkUSA.isChecked() );
				if( inputUSA.isEnabled() )
				{
					inputUSA.requestFocus();
					onDoIt(v);
				}
				else
				{
					if( inputRussia.isEnabled() )
						inputRussia.requestFocus();
					else if( inputLength.isEnabled() )
						inputLength.requestFocus();
					else if( inputEurope.isEnabled() )
						inputEurope.requestFocus();
					else if( inputUK.isEnabled() )
						inputUK.requestFocus();
					inputUSA.setText(strInitial);
				}
			}
		});
		inputUSA = (EditText)findViewById(R.id.edTextUSA);
		inputUSA.setOnTouchListener( new onNumNumTouchListener() );
		inputUSA.addTextChangedListener( new textChangeWatcher(inputUSA) );

		checkRussia = (CheckBox)findViewById(R.id.checkBoxRussia);
		checkRussia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputRussia.setEnabled( checkRussia.isChecked() );
				if( inputRussia.isEnabled() )
				{
					inputRussia.requestFocus();
					onDoIt(v);
				}
				else
				{
					if( inputLength.isEnabled() )
						inputLength.requestFocus();
					else if( inputEurope.isEnabled() )
						inputEurope.requestFocus();
					else if( inputUK.isEnabled() )
						inputUK.requestFocus();
					else if( inputUSA.isEnabled() )
						inputUSA.requestFocus();
					inputRussia.setText(strInitial);
				}
			}
		});
		inputRussia = (EditText)findViewById(R.id.edTextRussia);
		inputRussia.setOnTouchListener( new onNumeralTouchListener() );
		inputRussia.addTextChangedListener( new textChangeWatcher(inputRussia) );

		tvLength = (TextView)findViewById(R.id.tvLength);
		// Tapping a column label switches its column on when it is off and otherwise does nothing;
		// the four labels that follow work the same way.
		tvLength.setClickable(true);
		tvLength.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if( !checkLength.isChecked() )
					checkLength.performClick();
			}
		});
		tvEurope = (TextView)findViewById(R.id.tvEurope);
		tvEurope.setClickable(true);
		tvEurope.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if( !checkEurope.isChecked() )
					checkEurope.performClick();
			}
		});
		tvUK = (TextView)findViewById(R.id.tvUK);
		tvUK.setClickable(true);
		tvUK.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if( !checkUK.isChecked() )
					checkUK.performClick();
			}
		});
		tvUSA = (TextView)findViewById(R.id.tvUSA);
		tvUSA.setClickable(true);
		tvUSA.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if( !checkUSA.isChecked() )
					checkUSA.performClick();
			}
		});
		tvRussia = (TextView)findViewById(R.id.tvRussia);
		tvRussia.setClickable(true);
		tvRussia.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if( !checkRussia.isChecked() )
					checkRussia.performClick();
			}
		});
		// Paints the initial field texts and label colours. With every fl* still at -1 no number
		// is written, and nothing is painted if cryptoKeyboard.strError is already set.
		setValues();
	} //   onCreate

	@Override
	public void finish()
	{
		// Drops both keyboard objects and requests a garbage collection before the activity
		// closes.
		if(keyboard != null)
			keyboard = null;
		if(keyboardEurope != null)
			keyboardEurope = null;
		System.gc();
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the ad view after the activity's own teardown.
		super.onDestroy();
		if(mAdView != null)
			mAdView.destroy();
	}

	/**
	 * Back closes things in a fixed order: the numeric keyboard, then the Europe keyboard, then
	 * sizes.alert, then the view with id sizes.idSubmenuView inside upperLayout. Only when none of them is
	 * open does the activity itself go back.
	 */
	@Override
	public void onBackPressed()
	{
		if(keyboard != null && keyboard.isKeyboardVisible() )
		{
			keyboard.hideKeyboard();
			return;
		}
		if(keyboardEurope != null && keyboardEurope.isKeyboardVisible() )
			keyboardEurope.hideKeyboard();
		else
		{
			// An IllegalArgumentException while checking or dismissing the alert is swallowed, and
			// Back then goes on to the submenu check.
			try
			{
				if( sizes.alert != null && sizes.alert.isShowing() )
				{
					sizes.alert.dismiss();
					return;
				}
			}
			catch(IllegalArgumentException e){}

			// The submenu is looked up by sizes.idSubmenuView inside upperLayout. Removing it
			// consumes Back; otherwise the activity goes back normally.
			ViewGroup vg = (ViewGroup)findViewById(R.id.upperLayout);
			if( vg != null && vg.findViewById(sizes.idSubmenuView) != null )
				vg.removeView( vg.findViewById(sizes.idSubmenuView) );
			else
				super.onBackPressed();
		}
	}

	/**
	 * Favourites are shown only when sizes.getListOfPersons returns entries. Auto-fill is shown
	 * only when sizes.needSizesPersons(context, sizes.mode_hat) returns entries as well.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.sizes, menu);
		mainMenu = menu;
		// Visibility is recomputed every time the menu is built, from the lists returned by the
		// sizes helpers.
		List<Entry> bodies = sizes.getListOfPersons(context);

		if(bodies != null && bodies.size() > 0)
		{
			menu.findItem(R.id.action_favorit).setVisible(true);
			List<Entry> sizesHat = sizes.needSizesPersons(context, sizes.mode_hat);
			if(sizesHat != null && sizesHat.size() > 0)
				menu.findItem(R.id.action_auto).setVisible(true);
			else
				menu.findItem(R.id.action_auto).setVisible(false);
		}
		else
		{
			menu.findItem(R.id.action_auto).setVisible(false);
			menu.findItem(R.id.action_favorit).setVisible(false);
		}
		return true;
	} // onCreateOptionsMenu

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Home-as-up closes the activity through finish, which also drops the keyboards.
		if(android.R.id.home == id)
			finish();
		else if(R.id.action_favorit == id) // показать избраное
			sizes.openAllCards(context, (ViewGroup)findViewById(R.id.upperLayout), false, mainMenu, R.id.hat);
		else if(R.id.action_save == id) // запомнить
		{
			if( !checkLength.isChecked() )
				checkLength.performClick();
			// The length column is switched on first, which recomputes flCm before it is saved.
			sizes.getToSave(context, (ViewGroup)findViewById(R.id.upperLayout), mainMenu, sizes.mode_hat, R.id.rdButtonCm == rgLength.getCheckedRadioButtonId()? sizes.metric : sizes.imperial, 0, 0, flCm);
		}
		else if(R.id.action_auto == id)  // выбрать хозяина
		{
			    // sizes.setSubmenu returns a layout of person entries. A child count of 2 is
			    // treated as a single person, who is applied at once instead of waiting for a tap.
			    LinearLayout linearLayout = sizes.setSubmenu(context, (ViewGroup)findViewById(R.id.upperLayout), false, sizes.mode_hat);
			    if(linearLayout != null)
			    {
					if(2 == linearLayout.getChildCount())
				    {
				    	// только одна запись
						if( findViewById(sizes.idSubmenuView) != null )
							( (ViewGroup)findViewById(R.id.upperLayout) ).removeView( findViewById(sizes.idSubmenuView) );
				    	List<Entry> entries = sizes.needSizesPersons(context, sizes.mode_hat);
				    	// Takes the first entry of needSizesPersons; that same list being
				    	// non-empty is what makes this menu item visible.
				    	entryCurrent = entries.get(0);
				    	// The stored hat value is taken as centimetres: it goes into flCm as is,
				    	// or divided by 2.54 when inches are selected.
				    	autoValue = entryCurrent.getHat();

						// currentInput is switched to the length field before setText, so its text
						// watcher treats the new value as an edit and runs onDoIt, filling the
						// other columns.
						currentInput = inputLength;
						if( rdButtonCm.isChecked() )
						{
							flCm = autoValue;
							inputLength.setText(flCm +"");
						}
						else
						{
							// Example in inches: a stored 57 becomes 57 / 2.54 = 22.44 before
							// sizes.rounding to one place.
							flIn = sizes.rounding(autoValue / 2.54, 1);
							inputLength.setText(flIn +"");
						}
						currentInput.requestFocus();
						if( !checkLength.isChecked() )
							checkLength.performClick();
						// Announces the auto string and the chosen person's name with MyToast,
						// anchored to currentInput.
						new MyToast(context, context.getString(R.string.auto) +" "+ entryCurrent.getName(), 2000).MakeToast(currentInput);
				    }
				    else
				    {
						// присваиваем обработчики выбора хозяина
						for(int i = 0; i < linearLayout.getChildCount(); i++)
						{
							// Each child of the submenu is cast to TextView; its text is the
							// person's name used for the lookup below.
							TextView textVwEntry = (TextView)linearLayout.getChildAt(i);
							textVwEntry.setOnClickListener( new View.OnClickListener()
							{
								@Override
								public void onClick( View view )
								{
									if( findViewById(sizes.idSubmenuView) != null )
										( (ViewGroup)findViewById(R.id.upperLayout) ).removeView( findViewById(sizes.idSubmenuView) );
									// The tapped name is matched against getListOfPersons by exact
									// equality. The first match is applied the same way as the
									// single-entry case, and no match leaves every field
									// unchanged.
									String strNick = ((TextView)view).getText().toString();

									if (strNick != null && strNick.length() > 0)
									{
										List<Entry> bodies = sizes.getListOfPersons(context);
										for(Entry entry : bodies)
										{
											if( strNick.equals(entry.getName()) )
											{
												if( strNick.equals(entry.getName()) )
												{
													entryCurrent = entry;
													autoValue = entryCurrent.getHat();
													
													currentInput = inputLength;
													if( rdButtonCm.isChecked() )
													{
														flCm = autoValue;
														inputLength.setText(flCm +"");
													}
													else
													{
														flIn = sizes.rounding(autoValue / 2.54, 1);
														inputLength.setText(flIn +"");
													}
													currentInput.requestFocus();
													if( !checkLength.isChecked() )
														checkLength.performClick();
													break;
												}
											}
										}
									} // if (strNick != null && strNick.length() > 0)
								}
							} );
						} // for	
				    }
				}
		}
		return true;
	} // onOptionsItemSelected

	/**
	 * Twelve rows from 54 to 65 cm. The UK and USA columns are identical and the Russian column
	 * repeats the centimetres. European labels repeat (XXL for 60 to 63, 4XL for 64 and 65), so a
	 * European entry resolves to the first row with that label.
	 */
	protected void LoadArrayList()	// cm, European, UK, USA, Russia
	{
		sizesTotal.add( new String[]{"54", "XXS", "6\u00be", "6\u00be", "54"} );
		sizesTotal.add( new String[]{"55", "XS", "6\u215e", "6\u215e", "55"} );
		sizesTotal.add( new String[]{"56", "S", "7", "7", "56"} );
		sizesTotal.add( new String[]{"57", "M", "7\u215b", "7\u215b", "57"} );
		sizesTotal.add( new String[]{"58", "L", "7\u00bc", "7\u00bc", "58"} );
		sizesTotal.add( new String[]{"59", "XL", "7\u215c", "7\u215c", "59"} );
		sizesTotal.add( new String[]{"60", "XXL", "7\u00bd", "7\u00bd", "60"} );
		sizesTotal.add( new String[]{"61", "XXL", "7\u215d", "7\u215d", "61"} );
		sizesTotal.add( new String[]{"62", "XXL", "7\u00be", "7\u00be", "62"} );
		sizesTotal.add( new String[]{"63", "XXL", "7\u215e", "7\u215e", "63"} );
		sizesTotal.add( new String[]{"64", "4XL", "8", "8", "64"} );
		sizesTotal.add( new String[]{"65", "4XL", "8\u215b", "8\u215b", "65"} );
	}

	/**
	 * Resets every derived value to -1 and clears all five fields except v, so the field passed in
	 * keeps what the user typed.
	 */
	public void onClear(View v)
	{
		flCm = -1;
		flIn = -1;
		flUK = -1;
		flUSA = -1;
		flRussia = -1;
		if(v != inputLength)
			inputLength.setText(strInitial);
		if(v != inputEurope)
			inputEurope.setText(blanc);
		if(v != inputUK)
			inputUK.setText(strInitial);
		if(v != inputUSA)
			inputUSA.setText(strInitial);
		if(v != inputRussia)
			inputRussia.setText(strInitial);
	}

	/**
	 * Finds the table row for currentInput's text and loads every column of it into the fl* fields
	 * and strEurope. An exact string or numeric match is taken first. Otherwise a row whose value
	 * rounds to the same whole number is taken, and the search goes on, so a later rounded match
	 * replaces an earlier one. Empty text clears strError. No match sets the invalid-size message
	 * and leaves the fields as onDoIt reset them.
	 */
	public void Convert()
	{
		if(currentInput != null)
		{
			int currentId = currentInput.getId();
			String strSizeNeeded = currentInput.getText().toString();
			if(strSizeNeeded != null && strSizeNeeded.length() > 0)
			{
				float sizeNeeded;
				// European text is not numeric, so -1 stands in for its number and only string
				// comparison applies to it.
				if(R.id.edTextEurope == currentId)
					sizeNeeded = -1;
				else
					sizeNeeded = toFloat(strSizeNeeded);
				// Inches are converted to centimetres before the lookup, since the table's length
				// column is in cm. For example, 22.4 inches gives 56.896, which has no exact row
				// and is matched by the rounded comparison below.
				if(R.id.edTextLength == currentId)
					if(rdButtonInches.isChecked())	// inches
					{
						sizeNeeded = (float)(sizeNeeded * 2.54);
						strSizeNeeded = sizeNeeded +"";
					}

				if(R.id.edTextEurope == currentId)	// 4 и более X -> nX, 3X -> XXX, 2X -> XX
				{
					// Example: "XXXXL" has four leading X, becomes "4XL" and matches the 64 row.
					// "2XL" becomes "XXL", matching the first XXL row at 60. "3XL" becomes "XXXL",
					// which no row carries.
					int i = 0;
					while(i < strSizeNeeded.length() && 'X' == strSizeNeeded.charAt(i))
						i++;
					if(i >= 4)
						strSizeNeeded = i + "X"+ strSizeNeeded.substring(i);
					if( strSizeNeeded.startsWith("3X") )
						strSizeNeeded = "XXX"+ strSizeNeeded.substring(2);
					else if( strSizeNeeded.startsWith("2X") )
						strSizeNeeded = "XX"+ strSizeNeeded.substring(2);
				}

				// Index of the chosen row, -1 while none is found.
				int nearst = -1;
				for(int i = 0; i < sizesTotal.size(); i++)
				{
					String strSize = null;
					// Selects the table column that belongs to the source field, using the row
					// layout {cm, European, UK, USA, Russia}.
					switch(currentId)
					{
						case R.id.edTextUK:     strSize = sizesTotal.get(i)[2]; 	break;
						case R.id.edTextUSA:    strSize = sizesTotal.get(i)[3];    break;
						case R.id.edTextRussia: strSize = sizesTotal.get(i)[4];    break;
						case R.id.edTextLength: strSize = sizesTotal.get(i)[0];    break;
						case R.id.edTextEurope: strSize = sizesTotal.get(i)[1];
					}
					float flSize;
					// UK and USA cells such as 7 and one-eighth go through toFloat, so a size
					// typed as "7 1/8" or "7.125" equals the cell's 7.125 exactly.
					if(R.id.edTextEurope == currentId)
						flSize = -1;
					else
						flSize = toFloat(strSize);
					// An exact string or numeric match ends the search.
					if( strSize.equals(strSizeNeeded) || (-1 != flSize && sizeNeeded == flSize) )
					{
						nearst = i;
						break;
					}
					// A match only after both values are rounded to zero decimals by
					// MyStr.roundDecimals is remembered, but the loop continues. An exact match
					// further down still wins; otherwise the last rounded match is kept.
					if(-1 != flSize && MyStr.roundDecimals(sizeNeeded, 0).equals( MyStr.roundDecimals(flSize, 0) ) )
					{
						nearst = i;
						continue;
					}
				}// for 
				// Any non-empty text that matches no row marks an error, which makes setValues
				// skip writing.
				if(-1 == nearst) // не нашли
				{
					if(strSizeNeeded.length() > 0 && !strSizeNeeded.equals(blanc))
						cryptoKeyboard.strError = getString(R.string.invalidSize);
					else
						cryptoKeyboard.strError = null;
					return;
				}
				
				// заполняем структуру
                strEurope = sizesTotal.get(nearst)[1];
		    	// Every column is reloaded from the one row, so a source typed with rounding is
		    	// replaced by the table's own values in the other fields.
		    	flUK = -1;
		    	flUSA = -1;
		    	flRussia = -1;
		    	flCm = -1;
		    	flIn = -1;
		    	try
		    	{
		    		flUK = toFloat(sizesTotal.get(nearst)[2]);
		    		flUSA = toFloat(sizesTotal.get(nearst)[3]);
		    		// Russian and cm cells are plain numbers and are parsed directly. A
		    		// NumberFormatException leaves the remaining values at -1 and strError as it
		    		// was.
		    		flRussia = Float.parseFloat(sizesTotal.get(nearst)[4]);
		    		flCm = Float.parseFloat(sizesTotal.get(nearst)[0]);
		    		// Inches are derived from the row's centimetres: 57 gives about 22.44.
		    		flIn = (float)(flCm / 2.54);
		    		cryptoKeyboard.strError = null;
		    	}
		    	catch(NumberFormatException e){}
            }
			else
				cryptoKeyboard.strError = null;
        }
	}  // Convert

	/**
	 * Parses a whole number followed by an optional fraction, written either as a single Unicode
	 * fraction sign or as " n/m". The part after the split point is swapped for its decimal, and
	 * the pieces are rejoined and parsed. Null or empty input gives 0, and unparsable input gives
	 * -1. Example: "7 3/8" gives "7" + ".375" = 7.375.
	 */
	public static float toFloat(String strNumber)
	{
		float flNumber;
		if(strNumber != null && strNumber.length() > 0)
		{
			int index;
			// Without a slash the split point is the last character, the only place a single
			// fraction sign can sit. "58" splits into "5" and "8", which matches no fraction and
			// is rejoined unchanged.
			if(-1 != strNumber.indexOf('/'))
				index = strNumber.indexOf('/');
			else
				index = strNumber.length() -1; // т.е. последняя цифра

			String strLeft;
			// For "7 3/8" the slash is at index 3 and the space at 1, so the left part becomes "7"
			// and the right part "3/8".
			if('/' == strNumber.charAt(index) && -1 != strNumber.indexOf(' ') )
			{
				index = strNumber.indexOf(' ') +1;
				strLeft = strNumber.substring(0, index -1);
			}
			else
				strLeft = strNumber.substring(0, index);
			String strRigth = strNumber.substring(index);

			// Thirds and ninths have only a slash form and map to three-decimal approximations
			// such as .333.
			if( strRigth.equals("1/9") )
				strRigth = ".111";
			else if( strRigth.equals("\u215B") || strRigth.equals("1/8") ) // UNICODE= 215B
				strRigth = ".125";
			else if( strRigth.equals("\u00BC") || strRigth.equals("1/4") ) // UNICODE= 00BC
				strRigth = ".25";
			else if( strRigth.equals("1/3") )
				strRigth = ".333";
			else if( strRigth.equals("\u215C") || strRigth.equals("3/8") )
				strRigth = ".375";
			else if( strRigth.equals("\u00BD") || strRigth.equals("1/2") ) // UNICODE= 00BD
				strRigth = ".5";
			else if( strRigth.equals("\u215D") || strRigth.equals("5/8") )
				strRigth = ".625";
			else if( strRigth.equals("2/3") )
				strRigth = ".666";
			else if( strRigth.equals("\u00BE") || strRigth.equals("3/4") ) // UNICODE= 00BE
				strRigth = ".75";
			else if( strRigth.equals("\u215E") || strRigth.equals("7/8") ) // UNICODE= 215E
				strRigth = ".875";
			else if( strRigth.equals("8/9") )
				strRigth = ".888";

			strNumber = strLeft + strRigth;
			// -1 marks text that still does not parse, for example a slash form not listed above.
			flNumber = -1;
			try{flNumber = Float.parseFloat(strNumber);}
			catch(NumberFormatException e){}
		}
		else
			flNumber = 0;
		return flNumber;
	} // toFloat

	/**
	 * Inverse of toFloat. The integer part is counted off by repeated subtraction, and the
	 * remainder is bucketed into the fraction range it falls in. With bUnicode, eighths, quarters
	 * and the half use single fraction signs; otherwise they use a space and n/m. Thirds and
	 * ninths always use the slash form. Example: 7.375 gives "7" plus the three-eighths sign, or
	 * "7 3/8". A remainder under 0.111 adds nothing, so 7.05 gives "7".
	 */
	public static String toString(float flNumber, boolean bUnicode)
	{
		int nCount = 0;
		// Values below 1, including 0 and negatives, leave the count at 0.
		while(1 <= flNumber)
		{
			flNumber--;
			nCount++;
		}
		String strReturn = "";
		strReturn += nCount;

		if( 0.111 <= flNumber && 0.125 > flNumber )
			strReturn += " 1/9";
		else if( 0.125 <= flNumber && 0.25 > flNumber )
			strReturn += bUnicode? "\u215B" : " 1/8"; //"1/8"
		else if( 0.25 <= flNumber && 0.333 > flNumber )
			strReturn += bUnicode? "\u00BC" : " 1/4"; //"1/4"
		else if( 0.333 <= flNumber && 0.375 > flNumber )
			strReturn += " 1/3";
		else if( 0.375 <= flNumber && 0.5 > flNumber )
			strReturn += bUnicode? "\u215C" : " 3/8"; //"3/8"
		else if( 0.5 <= flNumber && 0.625 > flNumber )
			strReturn += bUnicode? "\u00BD" : " 1/2"; //"1/2"
		else if( 0.625 <= flNumber && 0.666 > flNumber )
			strReturn += bUnicode? "\u215D" : " 5/8"; //"5/8"
		else if( 0.666 <= flNumber && 0.75 > flNumber )
			strReturn += " 2/3";
		else if( 0.75 <= flNumber && 0.875 > flNumber )
			strReturn += bUnicode? "\u00BE" : " 3/4"; //"3/4"
		else if( 0.875 <= flNumber && 0.888 > flNumber )
			strReturn += bUnicode? "\u215E" : " 7/8"; //"7/8"
		else if( 0.888 <= flNumber && 1 > flNumber )
			strReturn += " 8/9";
		return strReturn;
	}  // toString

	/**
	 * Recomputes all columns from currentInput: the derived values are reset, Convert refills them
	 * from the table and setValues writes them out. Unchecked UK, USA and Russia columns start at
	 * 0 instead of -1, but a successful Convert overwrites all of them.
	 */
	public void onDoIt(View v)
	{
		if(currentInput != null)
		{
			flCm = -1;
			flIn = -1;
			strEurope = blanc;
			flUK = -1;
			flUSA = -1;
			flRussia = -1;
			if( !checkEurope.isChecked() )
				strEurope = blanc;
			if( !checkUK.isChecked() )
				flUK = 0;
			if( !checkUSA.isChecked() )
				flUSA = 0;
			if( !checkRussia.isChecked() )
				flRussia = 0;
			Convert();
			setValues();
		} // if(currentInput != null)
	}  // onDoIt

	/**
	 * Writes the derived values into every field except currentInput. Nothing happens while
	 * cryptoKeyboard.strError is set. A column shows a value only when its checkbox is on and the
	 * value is positive; otherwise it is cleared. UK and USA use toString with fraction signs,
	 * while length and Russia use MyStr.roundDecimals to one place.
	 */
	private void setValues()
	{
		if(cryptoKeyboard.strError == null)
		{
			inputLength.setError(null);
			inputEurope.setError(null);
			inputUK.setError(null);
			inputUSA.setError(null);
			inputRussia.setError(null);

			// The length column is written only while its checkbox is on; otherwise its text is
			// left alone and its label stays grey. The unit radio buttons pick flCm or flIn.
			if( checkLength.isChecked() && currentInput != inputLength )
			{
				if( 0 < flCm && rdButtonCm.isChecked() )
					inputLength.setText( MyStr.roundDecimals(flCm, 1) );
				else if( 0 < flIn && rdButtonInches.isChecked() )
					inputLength.setText( MyStr.roundDecimals(flIn, 1) );
				else
					inputLength.setText(strInitial);
				tvLength.setTextColor( ContextCompat.getColor(this, R.color.colorAccent) );
			}
			else
				tvLength.setTextColor(Color.GRAY);

			// Europe text is copied as is; a disabled column or an empty strEurope clears the
			// field. Non-source labels get the accent colour even when their column is off.
			if( currentInput != inputEurope )
			{
				if( checkEurope.isChecked() && strEurope != null && strEurope.length() > 0 )
					inputEurope.setText(strEurope);
				else
					inputEurope.setText(blanc);
				tvEurope.setTextColor( ContextCompat.getColor(this, R.color.colorAccent) );
			}
			else
				tvEurope.setTextColor(Color.GRAY);

			if( currentInput != inputUK )
			{
				if( checkUK.isChecked() && 0 < flUK )
					inputUK.setText( toString(flUK, true) );
				else
					inputUK.setText(strInitial);
				tvUK.setTextColor( ContextCompat.getColor(this, R.color.colorAccent) );
			}
			else
				tvUK.setTextColor(Color.GRAY);

			if( currentInput != inputUSA )
			{
				if( checkUSA.isChecked() && 0 < flUSA )
					inputUSA.setText( toString(flUSA, true) );
				else
					inputUSA.setText(strInitial);
				tvUSA.setTextColor( ContextCompat.getColor(this, R.color.colorAccent) );
			}
			else
				tvUSA.setTextColor(Color.GRAY);

			if( currentInput != inputRussia )
			{
				if( checkRussia.isChecked() && 0 < flRussia )
					inputRussia.setText( MyStr.roundDecimals(flRussia, 1) );
				else
					inputRussia.setText(strInitial);
				tvRussia.setTextColor( ContextCompat.getColor(this, R.color.colorAccent) );
			}
			else
				tvRussia.setTextColor(Color.GRAY);
		}
	} // setValues

	/**
	 * Highlights the label of the field being edited with the text_space background and clears the
	 * other four; an id outside the five fields changes no label. It also reinstalls each field's
	 * touch listener, with the same kind each got in onCreate.
	 */
	private void makeFrame(EditText et)
	{
		inputLength.setOnTouchListener( new onNumeralTouchListener() );
		inputEurope.setOnTouchListener( new onEuropeTouchListener() );
		inputUK.setOnTouchListener( new onNumNumTouchListener() );
		inputUSA.setOnTouchListener( new onNumNumTouchListener() );
		inputRussia.setOnTouchListener( new onNumeralTouchListener() );

		switch( et.getId() )
		{
			case R.id.edTextLength:
				tvLength.setBackgroundResource(R.drawable.text_space);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextEurope:
				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(R.drawable.text_space);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextUK:
				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(R.drawable.text_space);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextUSA:
				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(R.drawable.text_space);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextRussia:
				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);	
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(R.drawable.text_space);
		}
	}

	/**
	 * Touch handler for the European field. Every touch event makes the field the source, switches
	 * it to capital letters, frames its label and recomputes, or enables the column first if it
	 * was off. Only ACTION_DOWN hides the numeric keyboard, builds a new letter keyboard over
	 * kViewEu and returns true to consume the event; other actions return false.
	 */
	public class onEuropeTouchListener implements View.OnTouchListener
	{
		@SuppressLint({ "InflateParams","ClickableViewAccessibility" })
		public boolean onTouch(View v, MotionEvent ev)
		{
			EditText et = (EditText)v;
			boolean bReturn = false;
			if(et != null)
			{
				currentInput = et;
				currentInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_NORMAL);
				makeFrame(currentInput);
				if( !checkEurope.isChecked() )
					checkEurope.performClick();
				else
					onDoIt(v);

				if(ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					if( blanc.equals(currentInput.getText().toString()) )
						currentInput.setText("");
					if (keyboard != null)
					{
						if( keyboard.isKeyboardVisible() )
							keyboard.hideKeyboard();
					}
					// A fresh keyboard is created on each touch-down, registered with this field
					// and assigned over the previous keyboardEurope.
					keyboardEurope = new cryptoKeyboard(null, kViewEu, alertKeyboard.getXmlForKeyboard(alertKeyboard.iXxls, kViewEu) );
					if(keyboardEurope != null)
					{
						keyboardEurope.registerEditText(-1, et);
						keyboardEurope.showKeyboard(et);
						bReturn = true;
					}
				}
			}
			return bReturn;
		} // onTouch
	} // class onEuropeTouchListener

	/**
	 * Same flow as the Europe handler for the UK and USA fields, using a decimal input type and
	 * the num_num keyboard in kView. The field's checkbox is clicked when off, and that listener
	 * runs onDoIt; when it is on, onDoIt runs directly, so each touch event recomputes once. Any
	 * other id finds no checkbox and just recomputes.
	 */
	public class onNumNumTouchListener implements View.OnTouchListener
	{
		@SuppressLint({ "InflateParams","ClickableViewAccessibility" })
		public boolean onTouch(View v, MotionEvent ev)
		{
			EditText et = (EditText)v;
			boolean bReturn = false;
			if(et != null)
			{
				currentInput = et;
				currentInput.setInputType( InputType.TYPE_NUMBER_FLAG_DECIMAL );
				makeFrame(currentInput);
				int nCheckBox = -1;
				switch(v.getId())
				{
					case R.id.edTextUK:    nCheckBox = R.id.checkBoxUK;
						break;
					case R.id.edTextUSA:   nCheckBox = R.id.checkBoxUSA;
				}
				if(-1 != nCheckBox)
				{
					CheckBox ch = (CheckBox)findViewById(nCheckBox);
					if( ch != null && !ch.isChecked() )
						ch.performClick();
					else
						onDoIt(v);
				}
				else
					onDoIt(v);

				if(ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (keyboardEurope != null)
					{
						if( keyboardEurope.isKeyboardVisible() )
							keyboardEurope.hideKeyboard();
					}
					keyboard = new cryptoKeyboard(null, kView, R.xml.num_num );
					if(keyboard != null)
					{
						keyboard.registerEditText(-1, et);
						keyboard.showKeyboard(et);
						bReturn = true;
					}
				}
			} // if(et != null)
			return bReturn;
		} // onTouch
	} // class onNumNumTouchListener

	/**
	 * Same flow for the length and Russian fields, with the numeral keyboard layout chosen by
	 * alertKeyboard.getXmlForKeyboard for kView.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements View.OnTouchListener
	{
		@SuppressLint("InflateParams")
		public boolean onTouch(View v, MotionEvent ev)
		{
			EditText et = (EditText)v;
			boolean bReturn = false;
			if(et != null)
			{
				currentInput = et;
				currentInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
				makeFrame(currentInput);
				int nCheckBox = -1;
				switch(v.getId())
				{
					case R.id.edTextLength:    nCheckBox = R.id.checkBoxLength;
						break;
					case R.id.edTextRussia:   nCheckBox = R.id.checkBoxRussia;
				}
				if(-1 != nCheckBox)
				{
					CheckBox ch = (CheckBox)findViewById(nCheckBox);
					if (ch != null && !ch.isChecked())
						ch.performClick();
					else
						onDoIt(v);
				}
				else
					onDoIt(v);

				if(ev.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (keyboardEurope != null)
					{
						if( keyboardEurope.isKeyboardVisible() )
							keyboardEurope.hideKeyboard();
					}
					keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView) );
					if(keyboard != null)
					{
						keyboard.registerEditText(-1, et);
						keyboard.showKeyboard(et);
						bReturn = true;
					}
				}
			}
			return bReturn;
		} // onTouch
	} // class onNumeralTouchListener

	/**
	 * Runs onDoIt when the watched field's text really changes while that field is the source.
	 * Changes setValues makes to the other fields are ignored because those fields are not
	 * currentInput, which keeps one edit from cascading into further recomputations.
	 */
	public class textChangeWatcher implements TextWatcher
	{
		private String str = null;
		private EditText etForWatcher = null;

		public textChangeWatcher(EditText et)
		{
			etForWatcher = et;
			str = etForWatcher.getText().toString();
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{
			// Keeps the text as it was before each change, so afterTextChanged can tell a real
			// change from a setText with the same content.
			str = charSequence.toString();
		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			// The cursor position is read before onDoIt and put back afterwards, keeping the caret
			// where the user was typing.
			int sel = etForWatcher.getSelectionEnd();
			if( etForWatcher == currentInput && !editable.toString().equals(str) )
			{
				onDoIt(etForWatcher);
				str = editable.toString();
				etForWatcher.setSelection(sel);
			}
		}
	}

} // class Hats
