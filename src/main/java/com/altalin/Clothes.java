/*
 * Converts a clothing size between a letter size and Europe, UK, USA and Russia numbers, using
 * fixed tables for men, women and children in which each row holds one size in all five systems.
 * Touching a field makes it currentInput and shows a custom letter or numeric keyboard. Each edit
 * reaches onDoIt through textChangeWatcher: onDoIt clears the shared fl values, Convert finds the
 * matching row in currentValues and loads it, and setValues writes the results into the fields
 * whose checkbox is ticked. The gender radio buttons swap currentValues, and in child mode USA
 * takes letters. The options menu loads and stores people's chest sizes through the sizes helper,
 * using getChestInCm and setEntry to convert between a chest value and Europe.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class Clothes extends AppCompatActivity
{
	private AdView mAdView = null;
	/**
	 * Public and static; onCreate assigns it only when the layout contains an AdView.
	 */
	public static AdRequest adRequest = null;

	/**
	 * Written into letter fields when there is no letter result, and used as the marker for an
	 * empty table cell; Convert never parses a cell equal to it.
	 */
	private static String blanc = "";
	
	private Toolbar toolbar;

	private KeyboardView kView = null;
	private KeyboardView kViewGen = null;
	private cryptoKeyboard keyboard = null;
	private cryptoKeyboard keyboardGen = null;

	private boolean bChild = false;
	/**
	 * Letter size of the last matched row, or blanc when nothing matched; setValues shows it in
	 * General and, in child mode, in USA.
	 */
	private String strGen = blanc;
	/**
	 * Text given to numeric fields that have no value or whose checkbox is off.
	 */
	private String strInitial = "";

	/**
	 * Each row is {General, Europe, UK, USA, Russia}, filled once by LoadArrayLists and ordered
	 * from smallest to largest.
	 */
	private ArrayList<String[]> sizesMenTotal = new ArrayList<String[]>();
	private ArrayList<String[]> sizesWimenTotal = new ArrayList<String[]>();
	private ArrayList<String[]> sizesChildrenTotal = new ArrayList<String[]>();
		
	/**
	 * Results shared by Convert, setValues and getChestInCm; -1 means no value, and setValues only
	 * shows values above zero.
	 */
	float flGen 	= -1.0f;
	float flEurope 	= -1.0f;
	float flUK 		= -1.0f;
	float flUSA 	= -1.0f;
	float flRussia 	= -1.0f;

	/**
	 * Person last applied through the auto menu; setEntry copies its chest size into autoValue.
	 */
	private Entry entryCurrent = null;
	private float autoValue = 0;

	private CheckBox checkGeneral;
	private CheckBox checkEurope;
	private CheckBox checkUK;
	private CheckBox checkUSA;
	private CheckBox checkRussia;

	/**
	 * Table that Convert searches; onGender picks it, and it starts as the men's table.
	 */
	ArrayList<String[]> currentValues = null;

	private EditText inputGeneral;
	private EditText inputEurope;
	private EditText inputUK;
	private EditText inputUSA;
	private EditText inputRussia;

	private TextView tvEurope;
	private TextView tvUK;
	private TextView tvUSA;
	private TextView tvRussia;

	/**
	 * Field whose text Convert reads; the touch listeners and setEntry set it, and
	 * textChangeWatcher reacts only to edits in this field.
	 */
	EditText currentInput = null;

	private RadioButton rdButtonCh;

	private Context context = null;

	private Menu mainMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.size_clothes);
		context = this;

		// AdMod
		mAdView = (AdView) findViewById(R.id.adView);
		if (mAdView != null)
		{
			adRequest = new AdRequest.Builder().build();
			if (adRequest != null)
				mAdView.loadAd(adRequest);
		}
		// AdMod

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_clothes);

		kView = (KeyboardView)findViewById(R.id.keyboardview);
		kViewGen = (KeyboardView)findViewById(R.id.keyboardviewGen);

		// The system keyboard stays hidden because the fields type through the cryptoKeyboard
		// views kView and kViewGen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		LoadArrayLists();
		currentValues = sizesMenTotal;

		checkGeneral = (CheckBox) findViewById(R.id.checkBoxGeneral);
		// The checkbox listeners use input fields that are assigned further down; this works
		// because clicks can only arrive after onCreate has assigned them.
		checkGeneral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ticking enables the field and recomputes from currentInput, which fills the
				// newly enabled field; unticking moves focus to the next enabled field in the
				// cycle General, Europe, UK, USA, Russia, then resets the text.
				inputGeneral.setEnabled(checkGeneral.isChecked());
				if (inputGeneral.isEnabled())
				{
					inputGeneral.requestFocus();
					onDoIt(v);
				} else
				{
					if (inputEurope.isEnabled())
						inputEurope.requestFocus();
					else if (inputUK.isEnabled())
						inputUK.requestFocus();
					else if (inputUSA.isEnabled())
						inputUSA.requestFocus();
					else if (inputRussia.isEnabled())
						inputRussia.requestFocus();
					// Unlike the numeric fields, General gets strGen back rather than strInitial.
					inputGeneral.setText(strGen);
				}
			}
		});
		inputGeneral = (EditText)findViewById(R.id.edTextGeneral);
		// General is the conversion source until another field is touched.
		currentInput = inputGeneral;
		inputGeneral.setText(strGen);
		inputGeneral.setOnTouchListener(new onGeneralTouchListener());
		inputGeneral.addTextChangedListener(new textChangeWatcher(inputGeneral));

		rdButtonCh = (RadioButton) findViewById(R.id.rdButtonCh);
		// Child mode starts from the radio button's state in the layout, and that state decides
		// below whether USA gets the letter or the numeric keyboard.
		bChild = rdButtonCh.isChecked();

		checkEurope = (CheckBox) findViewById(R.id.checkBoxEurope);
		checkEurope.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputEurope.setEnabled(checkEurope.isChecked());
				if (inputEurope.isEnabled())
				{
					inputEurope.requestFocus();
					onDoIt(v);
				} else
				{
					if (inputUK.isEnabled())
						inputUK.requestFocus();
					else if (inputUSA.isEnabled())
						inputUSA.requestFocus();
					else if (inputRussia.isEnabled())
						inputRussia.requestFocus();
					else if (inputGeneral.isEnabled())
						inputGeneral.requestFocus();
					inputEurope.setText(strInitial);
				}
			}
		});
		inputEurope = (EditText)findViewById(R.id.edTextEurope);

		inputEurope.setOnTouchListener(new onNumeralTouchListener());
		inputEurope.addTextChangedListener(new textChangeWatcher(inputEurope));

		checkUK = (CheckBox) findViewById(R.id.checkBoxUK);
		checkUK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputUK.setEnabled(checkUK.isChecked());
				if (inputUK.isEnabled())
				{
					inputUK.requestFocus();
					onDoIt(v);
				} else
				{
					if (inputUSA.isEnabled())
						inputUSA.requestFocus();
					else if (inputRussia.isEnabled())
						inputRussia.requestFocus();
					else if (inputGeneral.isEnabled())
						inputGeneral.requestFocus();
					else if (inputEurope.isEnabled())
						inputEurope.requestFocus();
					inputUK.setText(strInitial);
				}
			}
		});
		inputUK = (EditText)findViewById(R.id.edTextUK);

		inputUK.setOnTouchListener(new onNumeralTouchListener());
		inputUK.addTextChangedListener(new textChangeWatcher(inputUK));

		checkUSA = (CheckBox) findViewById(R.id.checkBoxUSA);
		checkUSA.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputUSA.setEnabled(checkUSA.isChecked());
				if (inputUSA.isEnabled())
				{
					inputUSA.requestFocus();
					onDoIt(v);
				} else
				{
					if (inputRussia.isEnabled())
						inputRussia.requestFocus();
					else if (inputGeneral.isEnabled())
						inputGeneral.requestFocus();
					else if (inputEurope.isEnabled())
						inputEurope.requestFocus();
					else if (inputUK.isEnabled())
						inputUK.requestFocus();
					inputUSA.setText(strInitial);
				}
			}
		});
		inputUSA = (EditText)findViewById(R.id.edTextUSA);
		// Child USA sizes are letters, so that field needs the letter keyboard.
		if (bChild)
			inputUSA.setOnTouchListener(new onGeneralTouchListener());
		else
			inputUSA.setOnTouchListener(new onNumeralTouchListener());
		inputUSA.addTextChangedListener(new textChangeWatcher(inputUSA));

		checkRussia = (CheckBox) findViewById(R.id.checkBoxRussia);
		checkRussia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputRussia.setEnabled(checkRussia.isChecked());
				if (inputRussia.isEnabled())
				{
					inputRussia.requestFocus();
					onDoIt(v);
				} else
				{
					if (inputGeneral.isEnabled())
						inputGeneral.requestFocus();
					else if (inputEurope.isEnabled())
						inputEurope.requestFocus();
					else if (inputUK.isEnabled())
						inputUK.requestFocus();
					else if (inputUSA.isEnabled())
						inputUSA.requestFocus();
					inputRussia.setText(strInitial);
				}
			}
		});
		inputRussia = (EditText)findViewById(R.id.edTextRussia);

		inputRussia.setOnTouchListener(new onNumeralTouchListener());
		inputRussia.addTextChangedListener(new textChangeWatcher(inputRussia));

		tvEurope = (TextView) findViewById(R.id.tvEurope);
		// Tapping a label ticks its checkbox through performClick, which runs the listener above;
		// an already ticked box is left alone, so a label tap never unticks it.
		tvEurope.setClickable(true);
		tvEurope.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!checkEurope.isChecked())
					checkEurope.performClick();
			}
		});

		tvUK = (TextView) findViewById(R.id.tvUK);
		tvUK.setClickable(true);
		tvUK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!checkUK.isChecked())
					checkUK.performClick();
			}
		});

		tvUSA = (TextView) findViewById(R.id.tvUSA);
		tvUSA.setClickable(true);
		tvUSA.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!checkUSA.isChecked())
					checkUSA.performClick();
			}
		});

		tvRussia = (TextView) findViewById(R.id.tvRussia);
		tvRussia.setClickable(true);
		tvRussia.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!checkRussia.isChecked())
					checkRussia.performClick();
			}
		});

		// With every fl value at -1 and strGen blank, this first pass empties the fields and greys
		// the labels, unless a conversion error is still pending in cryptoKeyboard.strError.
		setValues();
	}

	/**
	 * Fills the three tables. Row order matters: Convert takes the first row whose text matches
	 * exactly, and otherwise the last row whose number compares equal. Rows are appended, so a
	 * second call would duplicate every row.
	 */
	protected void LoadArrayLists()
	{
//	General	Europe	UK			USA			Russia
		// Men
		sizesMenTotal.add(new String [] {"XXS","38",	"32",		"32",	"44"} );
		sizesMenTotal.add(new String [] {"XS", "40",	"34",		"34",	"46"} );
		sizesMenTotal.add(new String [] {"S",  "42",	"36",		"36",	"48"} );
		sizesMenTotal.add(new String [] {"M",  "44",	"38",		"38",	"50"} );
		sizesMenTotal.add(new String [] {"L",  "46",	"40",		"40",	"52"} );
		sizesMenTotal.add(new String [] {"XL", "48",	"42",		"42",	"54"} );
		sizesMenTotal.add(new String [] {"XXL","50",	"44",		"44",	"56"} );
		sizesMenTotal.add(new String [] {"XXXL","52",	"46",		"46",	"58"} );
		// Three rows share XXXL, and a letter search stops at the first of them (Europe 52). These
		// later rows can only be reached from a numeric column.
		sizesMenTotal.add(new String [] {"XXXL","54",	"48",		"48",	"60"} );
		sizesMenTotal.add(new String [] {"XXXL","56",	"50",		"50",	"62"} );
		sizesMenTotal.add(new String [] {"4XL","58",	"52",		"52",	"64"} );
		sizesMenTotal.add(new String [] {"4XL","60",	"54",		"54",	"66"} );
		// UK and USA agree in every men's row. The jump from 54 to 60 leaves gaps, so a UK 56
		// matches no row and sets the invalid size error.
		sizesMenTotal.add(new String [] {"5XL","62",	"60",		"60",	"68"} );
		sizesMenTotal.add(new String [] {"5XL","64",	"62",		"62",	"70"} );
//	   General, Europe,	UK,		USA,	Russia
		// Wimen
		sizesWimenTotal.add(new String[] {"XXS","34",	blanc ,		"6",  	"40"} );
		// The UK cell is blanc in the two smallest rows, so for XXS and XS flUK stays -1 and the
		// UK field shows strInitial.
		sizesWimenTotal.add(new String[] {"XS", "36",	blanc ,		 "8",  	"42"} );
		sizesWimenTotal.add(new String[] {"S",  "38",	"8",		 "10",  "44"} );
		sizesWimenTotal.add(new String[] {"M",  "40",	"10",		 "12",  "46"} );
		sizesWimenTotal.add(new String[] {"L",  "42",	"12",		 "14",  "48"} );
		sizesWimenTotal.add(new String[] {"XL", "44",	"14",		 "16",  "50"} );
		sizesWimenTotal.add(new String[] {"XXL",  "46",	"16",		 "18",  "52"} );
		sizesWimenTotal.add(new String[] {"XXXL",  "48",	"18",		 "20",  "54"} );
		sizesWimenTotal.add(new String[] {"4XL",  "50",	"20",		 "22",  "56"} );
		sizesWimenTotal.add(new String[] {"5XL",  "52",	"22",		 "24",  "58"} );
//	General,  Europe, 	UK,	USA,	Russia
		// Children
		sizesChildrenTotal.add(new String [] {"XXS","110","4", "XXS", "30"} );
		// UK and Russia values repeat across rows. A UK "6" typed exactly stops at this XS row.
		// Text that matches only through the rounded comparison ends on the last row with UK 6 (S,
		// Europe 128).
		sizesChildrenTotal.add(new String [] {"XS", "116","6", "XS", "32"} );
		sizesChildrenTotal.add(new String [] {"S",  "122","6", "S" , "32"} );
		sizesChildrenTotal.add(new String [] {"S",  "128","6", "S", "34"} );
		sizesChildrenTotal.add(new String [] {"S",  "134","8", "S", "36"} );
		sizesChildrenTotal.add(new String [] {"M",  "140","8", "M", "36"} );
		sizesChildrenTotal.add(new String [] {"M",  "146","10", "M", "38"} );
		sizesChildrenTotal.add(new String [] {"M",  "152","12", "M", "40"} );
		sizesChildrenTotal.add(new String [] {"L",  "158","14", "L", "42"} );
		sizesChildrenTotal.add(new String [] {"XL", "164","16", "XL", "44"} );
		sizesChildrenTotal.add(new String [] {"XXL", "168","18", "XXL", "46"} );
	}

	@Override
	public void finish()
	{
		// Drops both keyboard references and requests a garbage collection before the normal
		// finish.
		if(keyboard!=null)
			keyboard = null;
		if(keyboardGen!=null)
			keyboardGen = null;
		System.gc();

		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Releases the ad view after the base class teardown.
		super.onDestroy();
		// AdMod
		if (mAdView != null)
			mAdView.destroy();
		// AdMod
	}

	@Override
	public void onBackPressed()
	{
		if(keyboard!=null && keyboard.isKeyboardVisible())
			keyboard.hideKeyboard();
		else
			if(keyboardGen!=null && keyboardGen.isKeyboardVisible())
				keyboardGen.hideKeyboard();
			else
			{
				// An IllegalArgumentException from checking or dismissing the dialog is ignored,
				// and handling goes on to the submenu view.
				try
				{
					// Order of back handling: numeric keyboard, letter keyboard, sizes.alert, the
					// view with id sizes.idSubmenuView, then the default.
					if(sizes.alert != null && sizes.alert.isShowing())
					{
						sizes.alert.dismiss();
						return;
					}
				}
				catch (IllegalArgumentException e)
				{}

				// When the submenu is open, a back press only closes it; super.onBackPressed runs
				// only when no submenu is shown.
				final ViewGroup groupLayout = (ViewGroup)findViewById(R.id.upperLayout);
				if(groupLayout != null && groupLayout.findViewById(sizes.idSubmenuView)!=null)
					groupLayout.removeView(groupLayout.findViewById(sizes.idSubmenuView));
				else
					super.onBackPressed();
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sizes, menu);
		// Kept for sizes.openAllCards and sizes.getToSave, which receive it.
		mainMenu = menu;

		// The favourites item is shown whenever at least one person is stored.
		List<Entry> entries = sizes.getListOfPersons(context);
		if(entries!=null && entries.size() > 0)
		{
			menu.findItem(R.id.action_favorit).setVisible(true);

			// Auto-fill is offered only when some stored person has sizes for mode_chest, the same
			// mode passed to setSubmenu and getToSave.
			List<Entry> sizesChest = sizes.needSizesPersons(context, sizes.mode_chest);
			if(sizesChest!=null && sizesChest.size() > 0)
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


		// Returning true shows the menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The view with id sizes.idSubmenuView inside upperLayout is removed before any menu action is
		// handled.
		if(findViewById(sizes.idSubmenuView)!=null)
			((ViewGroup)findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));

		if(android.R.id.home == id)
		{
			// The up arrow finishes the activity instead of navigating to a parent.
			finish();
		}
		else if(R.id.action_favorit == id)
		{
			sizes.openAllCards(context, (ViewGroup)findViewById(R.id.upperLayout), false, mainMenu, R.id.chest);
		}
		else if(R.id.action_save == id)
		{
			// Число в Еврепе есть?
			if(!checkGeneral.isChecked())
				checkGeneral.performClick();
			// flGen is derived from the chest size; when Europe is off, its click turns it on and
			// fills flEurope first.
			if(0.0f>=flGen)
			{
				if(!checkEurope.isChecked())
					checkEurope.performClick();
				{
					RadioGroup rg = ((RadioGroup)findViewById(R.id.rdGroup));
					// onDoIt resets flGen to -1, so the value saved is usually recomputed here.
					// Example: adult Europe 50 gives a chest of 50 and flGen 100; child Europe 140
					// gives 70, which is saved as is.
					flGen = (rg.getCheckedRadioButtonId() == R.id.rdButtonCh) ? getChestInCm() : getChestInCm()*2;
				}
			}
			// Any button other than female is saved as male, the child button included.
			RadioGroup rg = ((RadioGroup)findViewById(R.id.rdGroup));
			// The same sex and age codes that setEntry reads back from an Entry.
			sizes.getToSave(context, (ViewGroup)findViewById(R.id.upperLayout), mainMenu, sizes.mode_chest, sizes.metric, (R.id.rdButtonF == rg.getCheckedRadioButtonId()) ? sizes.female : sizes.male, (R.id.rdButtonCh == rg.getCheckedRadioButtonId()) ? sizes.aChild : sizes.anAdult, flGen);
		}
		else if(R.id.action_auto == id)
		{
			// When the returned layout has exactly two children, the first person from
			// needSizesPersons is applied at once. Otherwise each child is treated as a TextView
			// holding a name and gets a click listener.
			final LinearLayout layout = sizes.setSubmenu(context, (ViewGroup)findViewById(R.id.upperLayout), false, sizes.mode_chest);
			if(layout != null)
			{
				if(2 == layout.getChildCount())
				{
					if(findViewById(sizes.idSubmenuView)!=null)
						((ViewGroup)findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));
					entryCurrent = sizes.needSizesPersons(context, sizes.mode_chest).get(0);
					setEntry(entryCurrent);
					// The message is the auto string plus the person's name. It is handed
					// currentInput, which setEntry has just set to the Europe field.
					new MyToast(context, context.getString(R.string.auto)+" "+entryCurrent.getName(), 2000).MakeToast(currentInput);
				}
				else
				{
					for(int i=0; i<layout.getChildCount(); i++)
					{
						TextView menuView = (TextView)layout.getChildAt(i);
						menuView.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								if(findViewById(sizes.idSubmenuView)!=null)
									((ViewGroup)findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));
								String strNick = ((TextView)view).getText().toString();
								if(strNick!= null && strNick.length()>0)
								{
									// Names are matched against a freshly read list. The first
									// entry with that name is applied; a name that is no longer
									// stored changes nothing.
									List<Entry> listEntries = sizes.getListOfPersons(context);
									for(Entry entry : listEntries)
									{
										if(strNick.equals(entry.getName()))
											if(strNick.equals(entry.getName()))
											{
												entryCurrent = entry;
												setEntry(entryCurrent);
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
	 * Shows a stored person: selects the radio button, turns the chest value into a Europe number
	 * and writes it into Europe, whose watcher then converts it into all other fields.
	 */
	private void setEntry(Entry entry)
	{
		// Age is checked before sex, so a stored child always opens the children's table, whatever
		// its sex.
		if(sizes.aChild == entry.getAge())
			((RadioButton)findViewById(R.id.rdButtonCh)).performClick();
		else if(sizes.female == entry.getSex())
			((RadioButton)findViewById(R.id.rdButtonF)).performClick();
		else
			((RadioButton)findViewById(R.id.rdButtonM)).performClick();
		bChild = (sizes.aChild == entry.getAge());
		autoValue = entry.getChest();
		RadioGroup rg = ((RadioGroup)findViewById(R.id.rdGroup));
		// Example: adult chest 100 gives Europe 50, and child chest 70 gives Europe 140;
		// getChestInCm reverses both.
		flGen = (R.id.rdButtonCh == rg.getCheckedRadioButtonId()) ? autoValue*2 : autoValue/2;
		flEurope = flGen;
		currentInput = inputEurope;
		// currentInput is already Europe, so setText makes textChangeWatcher run onDoIt. The row
		// is then looked up from this number, and flGen is reset to -1 on the way.
		inputEurope.setText(""+flEurope);
		currentInput.requestFocus();
		// setValues hides Europe while its box is off, so ticking it is what makes the value
		// visible.
		if(!checkEurope.isChecked())
			checkEurope.performClick();
	}

	/**
	 * Returns a chest value derived from Europe: halved for children, unchanged for adults, and -1
	 * when no ticked field gives a number. As a side effect it can fill flEurope and tick Europe.
	 */
	private float getChestInCm()
	{
		float result = -1.0f;

		boolean bChild = (((RadioGroup) findViewById(R.id.rdGroup)).getCheckedRadioButtonId() == R.id.rdButtonCh);

		// A stored Europe value is used directly, for example a child's Europe 140 gives 70.
		if(-1.0f != flEurope)
		{
			if (bChild)
				result = flEurope / 2;
			else
				result = flEurope;
		}
		else
		{
			// Europe is parsed directly. If parsing fails, the other ticked fields are tried in
			// the order UK, USA, Russia, General.
			if (checkEurope.isChecked())
			{
				String strEurope = inputEurope.getText().toString();
				if (strEurope != null && strEurope.length() > 0)
				{
					try
					{
						flEurope = Float.parseFloat(strEurope);
						if (bChild)
							result = flEurope / 2;
						else
							result = flEurope;
						return result;
					} catch (NumberFormatException e)
					{
					}
				}
			}

			// A positive UK, USA or Russia value is not converted here. Instead the code relies on
			// checkEurope.performClick running that checkbox's listener, whose onDoIt refills
			// flEurope from currentInput.
			if (checkUK.isChecked())
			{
				String strUK = inputUK.getText().toString();
				if (strUK != null && strUK.length() > 0)
				{
					try
					{
						// A failed parse keeps the previous flUK, so only the positive test below
						// decides.
						flUK = Float.parseFloat(strUK);
					} catch (NumberFormatException e)
					{
					}
				}

				if (0.0f < flUK) // UK
				{
					checkEurope.performClick();
					if (bChild)
						result = flEurope / 2;
					else
						result = flEurope;
					return result;
				}
			}

			if (checkUSA.isChecked())
			{
				String strUSA = inputUSA.getText().toString();
				if (strUSA != null && strUSA.length() > 0)
				{
					try
					{
						flUSA = Float.parseFloat(strUSA);
					} catch (NumberFormatException e)
					{
					}
				}
				if (0.0f < flUSA) // USA
				{
					checkEurope.performClick();
					if (bChild)
						result = flEurope / 2;
					else
						result = flEurope;
					return result;
				}
			}

			if (checkRussia.isChecked())
			{
				String strRussia = inputRussia.getText().toString();
				if (strRussia != null && strRussia.length() > 0)
				{
					try
					{
						flRussia = Float.parseFloat(strRussia);
					} catch (NumberFormatException e)
					{
					}
				}
				if (0.0f < flRussia)
				{
					checkEurope.performClick();
					if (bChild)
						result = flEurope / 2;
					else
						result = flEurope;
					return result;
				}
			}

			// A General letter has no number to parse, so Europe is filled the same way through
			// the checkbox click.
			if (checkGeneral.isChecked())
			{
				String strGeneral = inputGeneral.getText().toString();
				if (strGeneral != null && strGeneral.length() > 0)
				{
					checkEurope.performClick();

					if (bChild)
						result = flEurope / 2;
					else
						result = flEurope;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Resets every converted value and empties all fields except v, so the field passed in keeps
	 * its text.
	 */
	@SuppressWarnings("unused")
	public void onClear(View v)
	{
		flGen 	 	= -1.0f;
		flEurope 	= -1.0f;
		flUK 		= -1.0f;
		flUSA 		= -1.0f;
		flRussia 	= -1.0f;

		if(v != inputGeneral)
			inputGeneral.setText(strInitial);
		if(v != inputEurope)
			inputEurope.setText(strInitial);
		if(v != inputUK)
			inputUK.setText(strInitial);
		if(v != inputUSA)
		{
			// In child mode USA holds letters, so it gets blanc like General rather than
			// strInitial.
			if(bChild)
				inputUSA.setText(blanc);
			else
				inputUSA.setText(strInitial);
		}
		if(v != inputRussia)
			inputRussia.setText(strInitial);

	}

	/**
	 * Switches the table and the USA keyboard for the chosen button, then recomputes. With General
	 * ticked this happens only in touch mode; otherwise General is ticked, and its listener runs
	 * onDoIt.
	 */
	public void onGender(View v)
	{
		switch(v.getId())
		{
			case R.id.rdButtonM :
				currentValues = sizesMenTotal;
				inputUSA.setOnTouchListener(new onNumeralTouchListener());
				bChild = false;
				break;
			case R.id.rdButtonF :
				currentValues = sizesWimenTotal;
				inputUSA.setOnTouchListener(new onNumeralTouchListener());
				bChild = false;
				break;
			case R.id.rdButtonCh :
				currentValues = sizesChildrenTotal;
				inputUSA.setOnTouchListener(new onGeneralTouchListener());
				bChild = true;
				break;

			default :
				break;
		}

		if(checkGeneral.isChecked() && v.isInTouchMode())
		{
			onDoIt(v);
		}
		else if(!checkGeneral.isChecked())
		{
			checkGeneral.performClick();
		}

	}

	/**
	 * Loads the row of currentValues matching currentInput's text into the fl values and strGen; v
	 * is not read. When no row matches, it sets cryptoKeyboard.strError and leaves the values as
	 * onDoIt reset them.
	 */
	public void Convert(View v)
	{
		if(currentInput != null)
		{
			int currentId = currentInput.getId();
			String strSizeNeeded = currentInput.getText().toString();

			if(strSizeNeeded != null && strSizeNeeded.length() > 0)
			{
				if(R.id.edTextGeneral == currentId || (bChild && R.id.edTextUSA == currentId))
				{
					// Normalise letter sizes: "XXXXL" -> "4XL", "3XL" -> "XXXL", "2XL" -> "XXL"
					int iLet;
					// iLet counts leading X characters. "XXXXL" gives 4 and becomes "4XL"; "XXXL"
					// gives 3 and stays as it is, since only 4 or more are rewritten.
					for(iLet=0; iLet<strSizeNeeded.length()
							&& 'X' == strSizeNeeded.charAt(iLet)
							; iLet++);
					if(4 <= iLet)
						strSizeNeeded = iLet + "X" + strSizeNeeded.substring(iLet);

					if(strSizeNeeded.startsWith("3X"))
						strSizeNeeded = "XXX" + strSizeNeeded.substring(2);
					else
						if(strSizeNeeded.startsWith("2X"))
							strSizeNeeded = "XX" + strSizeNeeded.substring(2);
				}
				float sizeNeeded = -1.0f;
				// Letter fields leave sizeNeeded at -1 and can only match by exact text.
				if(R.id.edTextGeneral != currentId && !(bChild && R.id.edTextUSA == currentId))
				{
					try
					{
						sizeNeeded = Float.parseFloat(strSizeNeeded);
					} catch (NumberFormatException e)
					{
					}
				}
				int nearst = -1;

				// An exact text match ends the search at once. A number match only records the row
				// and keeps scanning, so among equal numbers the last row wins.
				for(int i=0; i<currentValues.size(); i++)
				{
					String strSize = null;

					switch(currentId)
					{
						case R.id.edTextGeneral :
							strSize = currentValues.get(i)[0];
							break;
						case R.id.edTextEurope :
							strSize = currentValues.get(i)[1];
							break;
						case R.id.edTextUK :
							strSize = currentValues.get(i)[2];
							break;
						case R.id.edTextUSA :
							strSize = currentValues.get(i)[3];
							break;
						case R.id.edTextRussia :
							strSize = currentValues.get(i)[4];
							break;
						default :
							break;
					}
					float flSize = -1.0f;
					// A cell that does not parse leaves flSize at -1, so it can only match by
					// text.
					if(R.id.edTextGeneral != currentId && !(bChild && R.id.edTextUSA == currentId))
					{
						try
						{
							flSize = Float.parseFloat(strSize);
						} catch (NumberFormatException e)
						{
						}
					}

					if(strSize.equals(strSizeNeeded))
					{
						nearst = i;
						break;
					}
					else
					{
						// The numbers are compared through MyStr.roundDecimals with 0 decimals,
						// not by their raw float values.
						if(-1.0f != flSize && MyStr.roundDecimals(sizeNeeded,0).equals(MyStr.roundDecimals(flSize,0)))
							nearst = i;
					}
				}

				// setValues reads strError and then leaves every field untouched, so the typed
				// text remains.
				if(-1 == nearst)
				{
					cryptoKeyboard.strError = getString(R.string.invalidSize);
					return;
				}

				flEurope = -1;
				// Every column is loaded from the matched row, not only the one that was searched,
				// so one match fills all systems.
				if( !blanc.equals(currentValues.get(nearst)[1]) )
				{
					try
					{
						flEurope = Float.parseFloat(currentValues.get(nearst)[1]);
					}
					catch(NumberFormatException e)
					{
						flEurope = -1;
					}
				}
				flUK = -1;
				if( !blanc.equals(currentValues.get(nearst)[2]) )
				{
					try
					{
						flUK = Float.parseFloat(currentValues.get(nearst)[2]);
					}
					catch(NumberFormatException e)
					{
						flUK = -1;
					}
				}

				flUSA = -1;
				// In child mode the USA column holds letters, so flUSA stays -1 and setValues
				// shows strGen there instead.
				if( !bChild && !blanc.equals(currentValues.get(nearst)[3]) )
				{
					try
					{
						flUSA = Float.parseFloat(currentValues.get(nearst)[3]);
					}
					catch(NumberFormatException e)
					{
						flUSA = -1;
					}
				}

				flRussia = - 1;
				if( !blanc.equals(currentValues.get(nearst)[4]) )
				{
					try
					{
						flRussia = Float.parseFloat(currentValues.get(nearst)[4]);
					}
					catch(NumberFormatException e)
					{
						flRussia = - 1;
					}
				}

				strGen = currentValues.get(nearst)[0];

				// Clearing the error lets setValues write the new row.
				cryptoKeyboard.strError = null;
			}
		}
	}

	/**
	 * Acts only when there is a source field. It clears all results first, so values from an
	 * earlier row never survive a failed match, then converts and displays.
	 */
	public void onDoIt(View v)
	{
		if(currentInput != null)
		{
			flGen 		= -1;
			strGen 	= blanc;
			flEurope 	= -1;
			flUK 		= -1;
			flUSA 		= -1;
			flRussia 	= -1;

			Convert(v);
			setValues();
		}
	}

	private void setValues()
	{		
		// On error nothing is written, not even the cleared error marks.
		if(cryptoKeyboard.strError == null)
		{
			inputGeneral.setError(null);
			inputEurope.setError(null);
			inputUK.setError(null);
			inputUSA.setError(null);
			inputRussia.setError(null);

			// General shows the letter only when ticked; otherwise it gets blanc.
			if(checkGeneral.isChecked() && strGen!=null && strGen.length()>0)
				inputGeneral.setText(strGen);
			else
				inputGeneral.setText(blanc);

			// Europe, UK, USA and Russia are shown only when their value is positive and the box
			// is ticked, with the label in the accent colour; otherwise the field gets strInitial
			// and a grey label.
			if(0.0f<flEurope && checkEurope.isChecked())
			{
				inputEurope.setText("" + MyStr.roundDecimals(flEurope, 0));
				tvEurope.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				inputEurope.setText(strInitial);
				tvEurope.setTextColor(Color.GRAY);
			}
			if(0.0f<flUK && checkUK.isChecked())
			{
				inputUK.setText("" + MyStr.roundDecimals(flUK, 0));
				tvUK.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else
			{
				inputUK.setText(strInitial);
				tvUK.setTextColor(Color.GRAY);
			}
			if(0.0f<flUSA && checkUSA.isChecked())
			{
				inputUSA.setText("" + MyStr.roundDecimals(flUSA, 0));
				tvUSA.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			}
			else if(checkUSA.isChecked() && bChild )
			{
				// Child USA has no number, so a ticked USA field shows the row's letter; in every
				// children's row the USA letter equals the General letter.
				if(strGen!=null && strGen.length()>0)
					inputUSA.setText(strGen);
				else
					inputUSA.setText(blanc);
				tvUSA.setTextColor(Color.GRAY);
			}
			else
			{
				inputUSA.setText(strInitial);
				tvUSA.setTextColor(Color.GRAY);
			}

			if(0.0f<flRussia && checkRussia.isChecked())
			{
				inputRussia.setText("" + MyStr.roundDecimals(flRussia, 0));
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
	 * Touch handler for letter fields: General, and USA in child mode. In both cases it is
	 * General's checkbox that gets ticked.
	 */
	public class onGeneralTouchListener implements OnTouchListener
	{
		@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{         
			boolean consumed = false;
			EditText et = (EditText)v;
			if(et != null)
			{
				currentInput = et;

				et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

				makeFrame(et);

				// This runs for every touch event, not only the press: an unticked General is
				// ticked, which converts, and otherwise onDoIt converts directly.
				if(checkGeneral != null && !checkGeneral.isChecked())
					checkGeneral.performClick();
				else
					onDoIt(v);

				// Only the press builds the letter keyboard, hiding the numeric one first so that
				// only one keyboard is visible.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(blanc.equals(et.getText().toString()))
						et.setText("");

					if(keyboard!=null && keyboard.isKeyboardVisible())
						keyboard.hideKeyboard();

					// A new cryptoKeyboard is created on each press and replaces the previous
					// reference.
					keyboardGen = new cryptoKeyboard(null, kViewGen, alertKeyboard.getXmlForKeyboard(alertKeyboard.iXxls, kViewGen));
					if(keyboardGen !=null)
					{
						keyboardGen.registerEditText(-1, et);
						keyboardGen.showKeyboard(et);

						// Returning true consumes the press, so the EditText's own touch handling
						// does not run.
						consumed = true;
					}
				}
			}
			return consumed;
		}          
	}

	/**
	 * Touch handler for the numeric fields. It ticks the field's own checkbox, or converts if the
	 * box is already ticked, and on a press shows the numeric keyboard over kView after hiding the
	 * letter keyboard.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements OnTouchListener
	{
		@SuppressLint("InflateParams")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{         
			boolean consumed = false;
			EditText et = (EditText)v;
			if(et != null)
			{
				currentInput = et;

				et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

				makeFrame(et);

				// Maps each numeric field to its checkbox. Any other id stays -1, and the null
				// check below then falls back to onDoIt.
				int inputId = -1;
				switch(v.getId())
				{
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
					default:
						break;
				}

				CheckBox chBox = (CheckBox)findViewById(inputId);

				if(chBox != null && !chBox.isChecked())
					chBox.performClick();
				else
					onDoIt(v);

				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(keyboardGen!=null && keyboardGen.isKeyboardVisible())
						keyboardGen.hideKeyboard();
					
					keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
					if(keyboard !=null)
					{
						keyboard.registerEditText(-1, et);
						keyboard.showKeyboard(et);

						consumed = true;
					}
				}
			}
			return consumed;
		}          
	}

	/**
	 * Reattaches the touch listeners and highlights the label of the touched field with
	 * text_space, clearing the other labels. General has no label, so touching it clears all four.
	 */
	private void makeFrame(EditText et)
	{
		// Because listeners are reattached on every touch, USA picks the letter or numeric handler
		// that matches the current bChild.
		inputGeneral.setOnTouchListener(new onGeneralTouchListener());
		inputEurope.setOnTouchListener(new onNumeralTouchListener());
		inputUK.setOnTouchListener(new onNumeralTouchListener());
		if(bChild)
			inputUSA.setOnTouchListener(new onGeneralTouchListener());
		else
			inputUSA.setOnTouchListener(new onNumeralTouchListener());
		inputRussia.setOnTouchListener(new onNumeralTouchListener());

		int id = et.getId();
		switch(id)
		{
			case R.id.edTextGeneral :
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextEurope:
				tvEurope.setBackgroundResource(R.drawable.text_space);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextUK:
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(R.drawable.text_space);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextUSA:
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(R.drawable.text_space);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextRussia:
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(R.drawable.text_space);
				break;
			default:
				break;
		}
	}

	/**
	 * Watches one field and runs onDoIt when that field is currentInput and its text really
	 * changed. setValues writing back into the field re-enters this watcher, and the lastText
	 * comparison ends the cycle once the text written equals the text already there.
	 */
	public class textChangeWatcher implements TextWatcher
	{
		private String lastText = null;
		private EditText etForWatcher = null;

		public textChangeWatcher(EditText et)
		{
			etForWatcher = et;
			// Starts from the text present when the watcher is attached.
			lastText = etForWatcher.getText().toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{
			// Records the text before each change, so afterTextChanged can tell a real edit from a
			// rewrite with identical text.
			lastText = charSequence.toString();
		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			// Read before onDoIt, because setValues replaces the text and the cursor would
			// otherwise move; the new text may be shorter, e.g. "XXXXL" becomes "4XL".
			int sel = etForWatcher.getSelectionEnd();

			// Edits made by setValues in the other fields are ignored here, so only the source
			// field triggers a conversion.
			if(etForWatcher != currentInput)
				return;

			if(!editable.toString().equals(lastText))
			{
				onDoIt(etForWatcher);
				lastText = editable.toString();
				// The cursor goes back to where it was, capped at the new length.
				etForWatcher.setSelection(Math.min(sel, etForWatcher.length()));
			}
		}
	}
}
