/*
 * Converts a glove size between hand length (cm or inches), a letter size, and UK, USA and Russian
 * numbers, using one fixed lookup table. Each of the five fields has a checkbox that enables it.
 * Touching a field makes it currentInput and shows a custom on-screen keyboard. Every edit to
 * currentInput then runs onDoIt: it resets the shared size fields, Convert finds the table row for
 * the typed text, and setValues writes that row into the other enabled fields. When no row
 * matches, setValues clears those fields instead. The action bar can save the length, load a saved
 * person's palm value, or open saved cards through the sizes helper.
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

public class Gloves extends AppCompatActivity 
{
	/**
	 * Empty text written into the Europe field when it is cleared, and the letter size of the last
	 * table row, which has none.
	 */
	private static String blanc = "";
	//	advertise
	private AdView mAdView = null;
    /**
     * Built once in onCreate and passed to loadAd only when the AdView exists in the layout.
     */
    public static AdRequest adRequest = null;    
	private KeyboardView kView = null;
	/**
	 * A new instance is built on every ACTION_DOWN in a numeric field, replacing the previous one;
	 * finish drops the reference.
	 */
	private cryptoKeyboard keyboard = null;
	
	private KeyboardView kViewEu = null;
	private cryptoKeyboard keyboardEurope = null;
	//	input units
	private Toolbar toolbar;
	private EditText inputLength;
	private EditText inputUK;
	private EditText inputUSA;
	private EditText inputRussia;
	private EditText inputEurope;
	private CheckBox checkLength, checkEurope, checkUK, checkUSA, checkRussia;
	/**
	 * -1 means no value; setValues shows a length only when the value is above zero.
	 */
	float flCm = -1, flIn = -1;
	String strEurope = blanc;
	/**
	 * -1 means unset; onDoIt sets 0 for unchecked units, and setValues treats both as no value
	 * because it only shows values above zero.
	 */
	float flUK = -1, flUSA = -1, flRussia = -1; 
	//	descriptions
	private TextView tvLength, tvUK, tvUSA, tvRussia, tvEurope;
	private RadioButton rdButtonCm, rdButtonInches;
	private RadioGroup rgLength;
	/**
	 * Each row holds [length in cm, letter size, UK, USA, Russia] as strings, in ascending length
	 * order; Convert picks the column that matches currentInput.
	 */
	private ArrayList<String[]> sizesTotal = new ArrayList<String[]>();
	/**
	 * The field whose text drives the conversion; setValues never overwrites it, and the text
	 * watchers only react to edits in it.
	 */
	EditText currentInput = null;
	/**
	 * Text written into the numeric fields when they are cleared.
	 */
	String strInitial = "";
	//	for auto
	private Entry entryCurrent = null;
	/**
	 * Palm value of the chosen person, taken as centimetres.
	 */
	private float autoValue;
	/**
	 * Kept so that the sizes helper calls in onOptionsItemSelected get the same menu.
	 */
	private Menu mainMenu = null;
	private Context context;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.size_gloves);
	    context = this;
	    // ------------------ ADVERTISING
	    mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null)
        {
        	adRequest = new AdRequest.Builder().build();
        	if (adRequest != null)
        	{
        		mAdView.loadAd(adRequest);
        	}
        }    
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_gloves);		
	    kView = (android.inputmethodservice.KeyboardView)findViewById(R.id.keyboardview);
	    kViewEu = (KeyboardView)findViewById(R.id.keyboardviewEu);	    
	    //	prohibit built in keyboard
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The table must be filled before any listener can call Convert.
		LoadArrayList();
		rdButtonCm = (RadioButton)findViewById(R.id.rdButtonCm);
		rdButtonInches = (RadioButton)findViewById(R.id.rdButtonInches);
		rgLength = (RadioGroup)findViewById(R.id.rdGroupLength);
		// The listeners created here read checkLength, inputLength and the other fields when they
		// run, so those fields can be assigned further down in onCreate.
		rgLength.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup rg, int idChecked) 
			{
				String strLength = inputLength.getText().toString();
				switch (idChecked) 
				{
					case R.id.rdButtonInches:
						// Empty text changes only the unit label; text that is not a number is
						// left as it is, because the parse error is swallowed.
						if (!"".equals(strLength))
						{
							try
							{
								// Example: 19 cm gives 19 / 2.54 ≈ 7.48 inches, shown to one
								// decimal by MyStr.roundDecimals. The setText can also fire the
								// field's watcher, which converts again.
								flIn = (float)((Float.parseFloat(strLength) / 2.54));				
								inputLength.setText(MyStr.roundDecimals(flIn,1));
							}
							catch(NumberFormatException e)
							{
							} 
						}
						tvLength.setText(getString(R.string.inches));
						break;
					case R.id.rdButtonCm:
						if (!"".equals(strLength))
						{
							try
							{
								// Example: 7.5 inches gives 19.05 cm before rounding to one
								// decimal.
								flCm = (float)((Float.parseFloat(strLength) * 2.54));				
								inputLength.setText(MyStr.roundDecimals(flCm,1));
							}
							catch(NumberFormatException e)
							{
							} 							
						}
						tvLength.setText(getString(R.string.cm));
						break;
				}
				//	re-convert all other units
				if (checkLength.isChecked())
				{
				    // If the length field is off, the else branch clicks its checkbox instead;
				    // that click enables the field and converts through the checkbox listener.
				    onDoIt(inputLength);
				}
				else
				{
					checkLength.performClick();
				}
			}
		});
		checkLength = (CheckBox)findViewById(R.id.checkBoxLength);
		// Toggles the length field. When it is turned off, focus moves to the first enabled field
		// in a fixed order and the field is cleared. Each checkbox below does the same with its
		// own rotated order.
		checkLength.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				inputLength.setEnabled(checkLength.isChecked());
				if (inputLength.isEnabled())
				{
					inputLength.requestFocus();
					rgLength.setEnabled(true);
					onDoIt(v);
				}
				else
				{
					rgLength.setEnabled(false);
					if (inputEurope.isEnabled())
					{
						inputEurope.requestFocus();
					}
					else if (inputUK.isEnabled())
					{
						inputUK.requestFocus();
					}
					else if (inputUSA.isEnabled())
					{
						inputUSA.requestFocus();
					}
					else if (inputRussia.isEnabled())
					{
						inputRussia.requestFocus();
					}										
					// Clearing fires the field's watcher; it converts again only if this field is
					// still currentInput.
					inputLength.setText(strInitial);
				}
			}
		});
		inputLength = (EditText)findViewById(R.id.edTextLength);
		// The length field starts as currentInput, so the first onDoIt or setValues works from it.
		currentInput = inputLength;
		inputLength.setText(strInitial);
		// Numeric fields get the numeral-keyboard touch listener; only Europe gets the letter-size
		// one.
		inputLength.setOnTouchListener(new onNumeralTouchListener());
		
		// Every field gets its own watcher, but a watcher acts only while its field is
		// currentInput.
		inputLength.addTextChangedListener(new textChangeWatcher(inputLength));
		checkEurope = (CheckBox)findViewById(R.id.checkBoxEurope);
		checkEurope.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				inputEurope.setEnabled(checkEurope.isChecked());
				if (inputEurope.isEnabled())
				{
					inputEurope.requestFocus();
					onDoIt(v);
				}
				else
				{
					if (inputUK.isEnabled())
					{
						inputUK.requestFocus();
					}
					else if (inputUSA.isEnabled())
					{
						inputUSA.requestFocus();
					}
					else if (inputRussia.isEnabled())
					{
						inputRussia.requestFocus();
					}									
					else if (inputLength.isEnabled())
					{
						inputLength.requestFocus();
					}
					inputEurope.setText(blanc);
				}
			}
		});
		inputEurope = (EditText)findViewById(R.id.edTextEurope);
		// Europe takes letter sizes, so it uses the letter keyboard instead of the numeral one.
		inputEurope.setOnTouchListener(new onEuropeTouchListener());
		inputEurope.addTextChangedListener(new textChangeWatcher(inputEurope));
		checkUK = (CheckBox)findViewById(R.id.checkBoxUK);
		checkUK.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				inputUK.setEnabled(checkUK.isChecked());
				if (inputUK.isEnabled())
				{
					inputUK.requestFocus();
					onDoIt(v);
				}
				else
				{
					if (inputUSA.isEnabled())
					{
						inputUSA.requestFocus();
					}
					else if (inputRussia.isEnabled())
					{
						inputRussia.requestFocus();
					}									
					else if (inputLength.isEnabled())
					{
						inputLength.requestFocus();
					}
					else if (inputEurope.isEnabled())
					{
						inputEurope.requestFocus();
					}
					inputUK.setText(strInitial);
				}
			}
		});
		inputUK = (EditText)findViewById(R.id.edTextUK);
		
		inputUK.setOnTouchListener(new onNumeralTouchListener());
		inputUK.addTextChangedListener(new textChangeWatcher(inputUK));
		checkUSA = (CheckBox)findViewById(R.id.checkBoxUSA);
		checkUSA.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				inputUSA.setEnabled(checkUSA.isChecked());
				if (inputUSA.isEnabled())
				{
					inputUSA.requestFocus();
					onDoIt(v);
				}
				else
				{
					if (inputRussia.isEnabled())
					{
						inputRussia.requestFocus();
					}									
					else if (inputLength.isEnabled())
					{
						inputLength.requestFocus();
					}
					else if (inputEurope.isEnabled())
					{
						inputEurope.requestFocus();
					}
					else if (inputUK.isEnabled())
					{
						inputUK.requestFocus();
					}
					inputUSA.setText(strInitial);
				}
			}
		});
		inputUSA = (EditText)findViewById(R.id.edTextUSA);		
		inputUSA.setOnTouchListener(new onNumeralTouchListener());
		inputUSA.addTextChangedListener(new textChangeWatcher(inputUSA));		
		checkRussia = (CheckBox)findViewById(R.id.checkBoxRussia);
		checkRussia.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				inputRussia.setEnabled(checkRussia.isChecked());
				if (inputRussia.isEnabled())
				{
					inputRussia.requestFocus();
					onDoIt(v);
				}
				else
				{
					if (inputLength.isEnabled())
					{
						inputLength.requestFocus();
					}
					else if (inputEurope.isEnabled())
					{
						inputEurope.requestFocus();
					}
					else if (inputUK.isEnabled())
					{
						inputUK.requestFocus();
					}
					else if (inputUSA.isEnabled())
					{
						inputUSA.requestFocus();
					}
					inputRussia.setText(strInitial);
				}
			}
		});
		inputRussia = (EditText)findViewById(R.id.edTextRussia);		
		inputRussia.setOnTouchListener(new onNumeralTouchListener());
		inputRussia.addTextChangedListener(new textChangeWatcher(inputRussia));
		//	descriptions
		tvLength = (TextView)findViewById(R.id.tvLength);
		tvLength.setClickable(true);
		// Tapping a label enables its field through the checkbox's own listener; tapping it again
		// never turns the field off.
		tvLength.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if (!checkLength.isChecked())
				{
					checkLength.performClick();
				}
			}
		});
		tvEurope = (TextView)findViewById(R.id.tvEurope);
		tvEurope.setClickable(true);
		tvEurope.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if (!checkEurope.isChecked())
				{
					checkEurope.performClick();
				}
			}
		});
		tvUK = (TextView)findViewById(R.id.tvUK);
		tvUK.setClickable(true);
		tvUK.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if (!checkUK.isChecked())
				{
					checkUK.performClick();
				}
			}
		});
		tvUSA = (TextView)findViewById(R.id.tvUSA);
		tvUSA.setClickable(true);
		tvUSA.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if (!checkUSA.isChecked())
				{
					checkUSA.performClick();
				}
			}
		});
		tvRussia = (TextView)findViewById(R.id.tvRussia);
		tvRussia.setClickable(true);
		tvRussia.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				if (!checkRussia.isChecked())
				{
					checkRussia.performClick();
				}
			}
		});		
		// Colours the labels to match the checkbox states. cryptoKeyboard.strError is static, so
		// if it is still set from an earlier conversion, this call clears the fields instead.
		setValues();
	}
	/**
	 * Drops both keyboard references and asks for garbage collection before the activity finishes.
	 */
	@Override
	public void finish()
	{
		if (keyboard != null)
		{
			keyboard = null;
		}
		if (keyboardEurope != null)
		{
			keyboardEurope = null;
		}
		System.gc();
		super.finish();
	}
	@Override
	protected void onDestroy() 
	{
    	super.onDestroy();
    	// The ad view from this layout is destroyed together with the activity.
    	if (mAdView != null)
    	{
    		mAdView.destroy();
    	}
    }	
	/* Button back was pressed
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// Back first closes a visible keyboard, then an open sizes.alert, then the view with id
		// sizes.idSubmenuView in upperLayout. Only when none of these is present does the activity close.
		if ((keyboard != null) && (keyboard.isKeyboardVisible()))
		{
			keyboard.hideKeyboard();
		}
		else if ((keyboardEurope != null) && (keyboardEurope.isKeyboardVisible()))
		{
			keyboardEurope.hideKeyboard();
		}		
		else
		{
			try
			{
				// An IllegalArgumentException from the alert check or dismiss is ignored, and
				// handling moves on to the submenu check. The return stops the same press from
				// also closing the activity.
				if ((sizes.alert != null) && (sizes.alert.isShowing()))
				{
					sizes.alert.dismiss();
					return;
				}
			}
			catch(IllegalArgumentException e)
			{
			}
			ViewGroup groupLayout = (ViewGroup)findViewById(R.id.upperLayout);
			// The submenu view is looked up inside upperLayout and removed from it; only when it
			// is absent does the default back handling run.
			if ((groupLayout != null) && (groupLayout.findViewById(sizes.idSubmenuView) != null))
			{
				groupLayout.removeView(groupLayout.findViewById(sizes.idSubmenuView));				
			}
			else
			{
				super.onBackPressed();
			}
		}
	}
	/*
	 *	Action bar items 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sizes, menu);
		// Kept so that the save, auto and favourites actions can pass the menu to the sizes
		// helper.
		mainMenu = menu;
	    List<Entry> entries = sizes.getListOfPersons(context);
	    // Favourites are offered only when saved persons exist, and auto only when
	    // sizes.needSizesPersons returns entries for mode_palm. The same mode is passed to
	    // getToSave and setSubmenu.
	    if ((entries != null) && (entries.size() > 0))
	    {
	    	menu.findItem(R.id.action_favorit).setVisible(true);
    	    List<Entry> sizesPalm = sizes.needSizesPersons(context, sizes.mode_palm);
    	    if ((sizesPalm != null) && (sizesPalm.size() > 0))
    	    {
    	    	menu.findItem(R.id.action_auto).setVisible(true);
    	    }
    	    else
    	    {
    	    	menu.findItem(R.id.action_auto).setVisible(false);
    	    }
	    }
	    else
	    {
    	    menu.findItem(R.id.action_auto).setVisible(false);
    	    menu.findItem(R.id.action_favorit).setVisible(false);
	    }
	    
		return true;
	}
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		LinearLayout layout;
		int id = item.getItemId();

		// The home arrow closes the activity through the overridden finish, so the keyboards are
		// released.
		if (android.R.id.home == id)
		{
            finish();
		}
		else if (R.id.action_favorit == id)
		{
			// Opens the saved cards for the palm measurement inside upperLayout.
			sizes.openAllCards(context, (ViewGroup)findViewById(R.id.upperLayout), false, mainMenu, 
					R.id.palm);
		} 
		else if (R.id.action_save == id)
		{
			// Length is enabled before saving because flCm is what gets stored.
			if (!checkLength.isChecked())
			{
				checkLength.performClick();
			}
			// Passes metric or imperial according to the selected radio button, two zero values,
			// and flCm. flCm holds the centimetre length of the last matched row, or -1 after a
			// failed match.
			sizes.getToSave(context, (ViewGroup)findViewById(R.id.upperLayout), mainMenu, 
					sizes.mode_palm,
					(R.id.rdButtonCm == rgLength.getCheckedRadioButtonId()) ? sizes.metric : sizes.imperial,
							0,0,
							flCm
						);
		} 
		else if (R.id.action_auto == id)
		{
			// The returned layout lists the people to choose from. With exactly two children, the
			// first entry from needSizesPersons is used directly; otherwise each child becomes a
			// clickable name.
			layout = sizes.setSubmenu(context,(ViewGroup)findViewById(R.id.upperLayout),false,sizes.mode_palm);
			if (layout != null)
			{
				if (2 == layout.getChildCount())
				{
					if (findViewById(sizes.idSubmenuView) != null)
					{
						((ViewGroup)findViewById(R.id.upperLayout)).removeView
						(findViewById(sizes.idSubmenuView));				
					}					
					List<Entry> entries = sizes.needSizesPersons(context, sizes.mode_palm);
					// Takes the first person that sizes.needSizesPersons returns for palm mode.
					entryCurrent = entries.get(0);
					// getPalm is shown unchanged in cm mode and divided by 2.54 otherwise, so it
					// is treated as a cm value.
					autoValue = entryCurrent.getPalm();
					// currentInput is set before setText, so the length field's watcher treats the
					// new text as input and converts it.
					currentInput = inputLength;
					if (rdButtonCm.isChecked())
					{
						flCm = autoValue;
						inputLength.setText("" + flCm);								
					}
					else
					{
						// Example: a palm of 19 gives 19 / 2.54 ≈ 7.48 inches, rounded by
						// sizes.rounding to one place.
						flIn = sizes.rounding(autoValue / 2.54, 1);
						inputLength.setText("" + flIn);
					}
					currentInput.requestFocus();
					// If the length field was off, enabling it here runs onDoIt through the
					// checkbox listener.
					if (!checkLength.isChecked())
					{
						checkLength.performClick();
					}
					// Shows which saved person the length came from, anchored to the length field.
					new MyToast(context, context.getString(R.string.auto) + " " + entryCurrent.getName(), 2000).
					MakeToast(currentInput);
				}
				else
				{
					// Each child's text is a person's name. Clicking it closes the submenu and
					// loads that person's palm value the same way as the single-person branch.
					for (int i = 0; i < layout.getChildCount(); i++)
					{
						TextView tvPerson = (TextView)layout.getChildAt(i);
						tvPerson.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view) 
							{
								if (findViewById(sizes.idSubmenuView) != null)
								{
									((ViewGroup)findViewById(R.id.upperLayout)).removeView
									(findViewById(sizes.idSubmenuView));				
								}					
								String strNick = ((TextView)view).getText().toString();
								// Finds the person by exact name in the saved list; the break
								// stops at the first match.
								if ((strNick != null) && (strNick.length() > 0))
								{
									List<Entry> listEntries = sizes.getListOfPersons(context);
									for (Entry entry : listEntries)
									{
										if (strNick.equals(entry.getName()))
										{
											if (strNick.equals(entry.getName()))
											{
												entryCurrent = entry;
												autoValue = entryCurrent.getPalm();
												currentInput = inputLength;
												if (rdButtonCm.isChecked())
												{
													flCm = autoValue;
													inputLength.setText("" + flCm);								
												}
												else
												{
													flIn = sizes.rounding(autoValue / 2.54, 1);
													inputLength.setText("" + flIn);
												}
												currentInput.requestFocus();
												if (!checkLength.isChecked())
												{
													checkLength.performClick();
												}
											}
											break;
										}
									}
								}
							}
						});
					}
				}
			}
		} 
		return true;
	}	
	 /**
	  * Lengths are centimetres. UK, USA and Russia share the same numbers in every row. Four or
	  * more X are written as a count, for example "4XL".
	  */
	 protected void LoadArrayList()
	 {
		 sizesTotal.add(new String[] {"15.2",  "XXS",  "6",     "6",   "6"});
		 sizesTotal.add(new String[] {"16.5",  "XS",   "6.5",   "6.5", "6.5"});
		 sizesTotal.add(new String[] {"17.8",  "S",    "7",     "7",   "7"});
		 sizesTotal.add(new String[] {"19",    "M",    "7.5",   "7.5", "7.5"});
		 sizesTotal.add(new String[] {"20.3",  "L",    "8",     "8",   "8"});
		 sizesTotal.add(new String[] {"21.6",  "XL",   "8.5",   "8.5", "8.5"});
		 sizesTotal.add(new String[] {"22.9",  "XXL",  "9",     "9",   "9"});
		 sizesTotal.add(new String[] {"24",    "XXXL", "9.5",   "9.5", "9.5"});
		 sizesTotal.add(new String[] {"25",    "4XL",  "10",    "10",  "10"});
		 sizesTotal.add(new String[] {"26.5",  "5XL",  "10.5",  "10.5", "10.5"});
		 sizesTotal.add(new String[] {"27",    "6XL",  "11",    "11",  "11"});
		 sizesTotal.add(new String[] {"28",    "7XL",  "11.5",  "11.5", "11.5"});
		 // This last row has no letter size, so a letter search never lands on it, and a match on
		 // it leaves the Europe field empty.
		 sizesTotal.add(new String[] {"30.5",  blanc,  "12",    "12",  "12"});
	  }	
	/**
	 * Clears all inputs except the given one
	 * @param v
	 */
	public void onClear(View v)
	{
		// Leaving v untouched keeps the user's text. The other fields' watchers ignore the
		// clearing, because their fields are not currentInput.
		flCm = -1; flIn = -1; flUK = -1; flUSA = -1; flRussia = -1; 
		if (v != inputLength)
		{
			inputLength.setText(strInitial);
		}
		if (v != inputEurope)
		{
			inputEurope.setText(blanc);
		}
		if (v != inputUK)
		{
			inputUK.setText(strInitial);
		}
		if (v != inputUSA)
		{
			inputUSA.setText(strInitial);
		}
		if (v != inputRussia)
		{
			inputRussia.setText(strInitial);
		}		
	}
	/**
	 * Finds the table row matching the current input and fills all units from it
	 */
	public void Convert()
	{
		// Without currentInput there is nothing to read, and the shared fields and strError stay
		// as they were.
		if (currentInput != null)
		{
			int currentId = currentInput.getId();
			String strSizeNeeded = currentInput.getText().toString();
			if ((strSizeNeeded != null) && (strSizeNeeded.length() > 0))
			{
				float sizeNeeded = -1;
				// Letter sizes are never parsed, so for Europe sizeNeeded stays at -1 and only
				// string equality can match.
				if (R.id.edTextEurope != currentId)
				{
					try
					{
						sizeNeeded = Float.parseFloat(strSizeNeeded);
					}
					catch(NumberFormatException e)
					{
						sizeNeeded = -1;
					}
				}
				// Inch input is turned into centimetres, because the table's length column is in
				// cm. Example: "7.5" becomes about 19.05. The rewritten string no longer equals
				// any table entry, so only the numeric tests can match.
				if ((R.id.edTextLength == currentId) && (rdButtonInches.isChecked()))
				{
					//	recalculate to cm
					sizeNeeded *= 2.54;
					strSizeNeeded = "" + sizeNeeded;
				}
				if (R.id.edTextEurope == currentId)
				{
					//	four or more leading X are written as a count, e.g. "4XL"
					int i = 0;
					// Counts the leading X characters. Example: "XXXXL" gives i = 4.
					for ( ; i < strSizeNeeded.length(); i++)
					{
						if ('X' == strSizeNeeded.charAt(i))
						{
							continue;
						}
						break;
					}
					// Example: "XXXXL" becomes "4XL". "XXXL" has only three X and is left alone.
					if (4 <= i)
					{
						strSizeNeeded = "" + i + "X" + strSizeNeeded.substring(i);
					}
					// Turns "3XL" into "XXXL" and "2XL" into "XX"-form, so the count spelling and
					// the X spelling match the same table entry.
					if (strSizeNeeded.startsWith("3X"))
					{
						strSizeNeeded = "XXX" + strSizeNeeded.substring(2);
					}
					else if (strSizeNeeded.startsWith("2X"))
					{
						strSizeNeeded = "XX" + strSizeNeeded.substring(2);
					}						
				}
				int nearst = -1;
				// An exact match, by string or by parsed value, ends the search at once. Otherwise
				// a row whose value gives the same MyStr.roundDecimals(…, 0) string as the input
				// is remembered, and later such rows replace earlier ones. Example: UK "8" equals
				// the L row exactly.
				for (int i = 0; i < sizesTotal.size(); i++)
				{
					String strSize = null;
					switch (currentId)
					{
					case R.id.edTextUK:
						strSize = sizesTotal.get(i)[2];	
						break;
					case R.id.edTextUSA:
						strSize = sizesTotal.get(i)[3];	
						break;
					case R.id.edTextRussia:
						strSize = sizesTotal.get(i)[4];	
						break;
					case R.id.edTextLength:
						strSize = sizesTotal.get(i)[0];	
						break;
					case R.id.edTextEurope:
						strSize = sizesTotal.get(i)[1];	
						break;
					}
					float flSize = -1;
					// The letter column is not parsed; flSize stays -1, which also switches off
					// the rounding test for Europe.
					if (R.id.edTextEurope != currentId)
					{
						try
						{
							flSize = Float.parseFloat(strSize);
						}
						catch(NumberFormatException e)
						{
							flSize = -1;
						}
					}
					if (strSize.equals(strSizeNeeded) || ((-1 != flSize) && (sizeNeeded == flSize)))
					{
						nearst = i;
						break;
					}
					else if ((-1 != flSize) && (MyStr.roundDecimals(sizeNeeded,0).equals(MyStr.roundDecimals(flSize,0))))
					{
						nearst = i;
					}
				}
				// With no matching row, strError is set so that setValues clears every field
				// except the one being typed in; the values reset by onDoIt are kept.
				if (-1 == nearst)
				{
					if ((strSizeNeeded.length() > 0) && (!strSizeNeeded.equals(blanc)))
					{
						cryptoKeyboard.strError = getString(R.string.invalidSize);
					}
					else
					{
						cryptoKeyboard.strError = null;
					}
					return;
				}
				// Copies the matched row into the shared fields. On a match this also replaces the
				// zeros that onDoIt set for unchecked units; setValues checks the checkboxes
				// itself.
				strEurope = sizesTotal.get(nearst)[1];
				flUK = flUSA = flRussia = -1;
				flCm = flIn = -1;
				try
				{
					flUK = Float.parseFloat(sizesTotal.get(nearst)[2]);
					flUSA = Float.parseFloat(sizesTotal.get(nearst)[3]);
					flRussia = Float.parseFloat(sizesTotal.get(nearst)[4]);
					flCm = Float.parseFloat(sizesTotal.get(nearst)[0]);
					// Inches are derived from the row's centimetres. Example: M at 19 cm gives
					// about 7.48.
					flIn = (float)(flCm / 2.54);
					cryptoKeyboard.strError = null;
				}
				catch(NumberFormatException e)
				{
				}
			}
			else
			{
				cryptoKeyboard.strError = null;
			}
		}
	}
	/**
	 * Resets the values, converts the current input and shows the result
	 * @param v
	 */
	public void onDoIt(View v) 
	{
		// Resetting first means a failed match never leaves values from an earlier conversion on
		// screen.
		if (currentInput != null)
		{
			flCm = -1; flIn = -1;
			strEurope = blanc;
			flUK = -1; flUSA = -1; flRussia = -1;
			if (!checkEurope.isChecked())
			{
				strEurope = blanc;
			}
			// Zero, like -1, is never shown, because setValues requires values above zero.
			if (!checkUK.isChecked())
			{
				flUK = 0;
			}
			if (!checkUSA.isChecked())
			{
				flUSA = 0;
			}
			if (!checkRussia.isChecked())
			{
				flRussia = 0;
			}
			Convert();
			setValues();
		}
	}
	private void setValues()
	{
		// strError is the static message left by Convert. When it is set, only currentInput keeps
		// its text.
		if (cryptoKeyboard.strError != null)
		{
			onClear(currentInput);
		}
		else
		{
			// Error markers are cleared on all five fields before the new values are written.
			inputLength.setError(null);
			inputEurope.setError(null);
			inputUK.setError(null);
			inputUSA.setError(null);
			inputRussia.setError(null);
			// Enabled fields get the accent label colour, disabled ones gray. A field is filled
			// only if its checkbox is on and its value is valid; otherwise it is emptied.
			if (checkLength.isChecked())
			{
				if ((0.000000 < flCm) && (rdButtonCm.isChecked()))
				{
					// currentInput is skipped, so the user's text and cursor are kept. Writing to
					// it would also fire its watcher, which would convert again.
					if (currentInput != inputLength) inputLength.setText(MyStr.roundDecimals(flCm,1));
				}
				else if ((0.000000 < flIn) && (rdButtonInches.isChecked()))
				{
					if (currentInput != inputLength) inputLength.setText(MyStr.roundDecimals(flIn,1));
				}
				else
				{
					inputLength.setText(strInitial);
				}
				tvLength.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				tvLength.setTextColor(Color.GRAY);
			}
			// An empty strEurope, such as from the last table row, empties the Europe field.
			if ((checkEurope.isChecked()) && (strEurope != null) && (strEurope.length() > 0))
			{
				if (currentInput != inputEurope) inputEurope.setText(strEurope);
				tvEurope.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				inputEurope.setText(blanc);
				tvEurope.setTextColor(Color.GRAY);
			}
			if ((checkUK.isChecked()) && (0.000000 < flUK))
			{
				if (currentInput != inputUK) inputUK.setText(MyStr.roundDecimals(flUK,1));
				tvUK.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				inputUK.setText(strInitial);
				tvUK.setTextColor(Color.GRAY);
			}				
			if ((checkUSA.isChecked()) && (0.000000 < flUSA))
			{
				if (currentInput != inputUSA) inputUSA.setText(MyStr.roundDecimals(flUSA,1));
				tvUSA.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				inputUSA.setText(strInitial);
				tvUSA.setTextColor(Color.GRAY);
			}		
			if ((checkRussia.isChecked()) && (0.000000 < flRussia))
			{
				if (currentInput != inputRussia) inputRussia.setText(MyStr.roundDecimals(flRussia,1));
				tvRussia.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				inputRussia.setText(strInitial);
				tvRussia.setTextColor(Color.GRAY);
			}		
		}		
	}
	/**	
	 * Select appropriate frame
	 * @param et
	 */
	private void makeFrame(EditText et)
	{
		// Installs fresh touch listeners on all five fields on every call; Europe always gets the
		// letter listener and the others the numeral one.
		inputLength.setOnTouchListener(new onNumeralTouchListener());
		inputEurope.setOnTouchListener(new onEuropeTouchListener());
		inputUK.setOnTouchListener(new onNumeralTouchListener());
		inputUSA.setOnTouchListener(new onNumeralTouchListener());
		inputRussia.setOnTouchListener(new onNumeralTouchListener());
		// Only the label of the touched field gets the text_space background; an id outside the
		// five cases changes no label.
		int id = et.getId();
		switch (id)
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
				break;
		}
	}
	/**
	 * 	
	 * 	Europe input uses the custom letter-size keyboard
	 *
	 */
	public class onEuropeTouchListener implements View.OnTouchListener
	{
		/* (non-Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// This runs for every touch event, so onDoIt runs on each one. The keyboard is rebuilt
			// only on ACTION_DOWN.
			boolean handled = false;
			EditText et = (EditText)v;
			if (et != null)
			{
				// The touched field becomes currentInput before any conversion, so Convert reads
				// the letter column.
				currentInput = et;
				et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				makeFrame(et);
				// If Europe is off, the checkbox click enables the field and converts; otherwise
				// the conversion is rerun directly.
				if (!checkEurope.isChecked())
				{
					checkEurope.performClick();
				}
				else
				{
				    onDoIt(v);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{	
					String strText = et.getText().toString();
					if ((blanc).equals(strText))
					{
						et.setText("");
					}
					if ((keyboard != null) && (keyboard.isKeyboardVisible()))
					{
						keyboard.hideKeyboard();
					}
					// The numeral keyboard is hidden first, so only one custom keyboard shows. A
					// new letter keyboard from alertKeyboard.iXxls is then bound to this field.
					keyboardEurope = new cryptoKeyboard(null, kViewEu,
							alertKeyboard.getXmlForKeyboard(alertKeyboard.iXxls, kViewEu));
					if (keyboardEurope != null)
					{
						keyboardEurope.registerEditText(-1, et);
						keyboardEurope.showKeyboard(et);
						handled = true;
					}
				}
			}
			// true only after the keyboard was shown on ACTION_DOWN; other touch events are
			// reported as not handled.
			return handled;
		}
	}	
	/**
	 * 	
	 * 	Numeral inputs use the custom numeral keyboard
	 *
	 */
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements View.OnTouchListener
	{
		/* (non-Javadoc)
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
		 */
		@SuppressLint("InflateParams")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean handled = false;
			EditText et = (EditText)v;
			if (et != null)
			{
				currentInput = et;
				et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
				makeFrame(et);
				// Maps the touched field to its checkbox; it stays -1 if the field id is not one
				// of the five.
				int inputId = -1;
				switch (v.getId())
				{
					case R.id.edTextLength:
						inputId = R.id.checkBoxLength;
						break;
					case R.id.edTextEurope:
						inputId = R.id.checkBoxEurope;
						break;
					case R.id.edTextUK:
						inputId = R.id.checkBoxUK;
						break;
					case R.id.edTextUSA:
						inputId = R.id.checkBoxUSA;
						break;
					case R.id.edTextRussia:
						inputId = R.id.checkBoxRussia;
						break;					
				}
				// An unchecked checkbox is clicked, which enables the field and converts through
				// its listener; otherwise onDoIt runs directly.
				if (-1 != inputId)
				{
					CheckBox chBox = (CheckBox)findViewById(inputId);
					if ((chBox != null) && (!chBox.isChecked()))
					{
						chBox.performClick();
					}
					else
					{
					    onDoIt(v);
					}
				}
				else
				{
					onDoIt(v);
				}
				// The letter keyboard is hidden before a new numeral keyboard from
				// alertKeyboard.iNumeral is bound to this field.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{	
					if ((keyboardEurope != null) && (keyboardEurope.isKeyboardVisible()))
					{
						keyboardEurope.hideKeyboard();
					}
					keyboard = new cryptoKeyboard(null, kView,
							alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
					if (keyboard != null)
					{
						keyboard.registerEditText(-1, et);
						keyboard.showKeyboard(et);
						handled = true;
					}
				}
			}
			return handled;
		}
	}	
	/*
	 * Re-converts when the text of the current input changes
	 */
	public class textChangeWatcher implements TextWatcher
	{
		/**
		 * Text before the latest edit; afterTextChanged compares against it so that an unchanged
		 * text triggers nothing.
		 */
		private String previousText = null;
		private EditText etForWatcher = null;
		public textChangeWatcher(EditText et) 
		{
			etForWatcher = et;
			// Starts from the field's text at creation, before any edit.
			previousText = etForWatcher.getText().toString();
		}
		/* (non-Javadoc)
		 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		/* (non-Javadoc)
		 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// Records the text before each change, including changes made by setText elsewhere.
			previousText = s.toString();
		}
		/* (non-Javadoc)
		 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
		 */
		@Override
		public void afterTextChanged(Editable editable)
		{
			// The cursor position is saved before onDoIt and restored after the conversion;
			// setValues leaves this field's text as typed.
			int sel = etForWatcher.getSelectionEnd();
			// Only the field being typed in converts. Edits that setValues or onClear make to
			// other fields are ignored, which stops one conversion from setting off others.
			if ((etForWatcher == currentInput) && (!editable.toString().equals(previousText)))
			{
				onDoIt(etForWatcher);
				// The converted text becomes the new baseline before the saved cursor position is
				// restored.
				previousText = editable.toString();
				etForWatcher.setSelection(sel);
			}
		}
	}
}
