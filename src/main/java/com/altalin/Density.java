/*
 * Converts a density typed into any one of six rows into the other five rows. The metric row uses
 * grams, kilograms or tons per cubic centimetre, cubic metre or litre, chosen with radio buttons.
 * The five imperial rows use pounds or ounces per cubic yard, cubic foot, gallon or cubic inch.
 * Touching a field makes it focusedEdit, the single source of input, and opens a custom numeric
 * keyboard. The field's text watcher then calls onDensityDoIt, which parses the text into
 * kilograms per litre in flKg, and DensityConvert fills every other checked row from flKg. The
 * float fields use -1 for "no value" and are reset on each recompute.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Density extends AppCompatActivity {

	private Toolbar toolbar;
	/**
	 * Mass unit codes stored in submode; the same numbers pick branches in setTextDensity and
	 * onCreate.
	 */
	public static final int submode_gr = 0;
	public static final int submode_kg = 1;
	public static final int submode_ton = 2;
	/**
	 * Volume unit of the metric row, one of the volume_ constants; being an instance field, each
	 * new activity starts at cubic metres.
	 */
	protected int volume = volume_m;
	protected final static int volume_cm = 0;
	protected final static int volume_m = 1;
	protected final static int volume_l = 2;
	protected CheckBox checkBoxKg, checkBoxYard, checkBoxFoot;
	protected CheckBox checkBoxGallons, checkBoxInch, checkBoxOzGallon;
	protected EditText edTxtKg, edTxtYard, edTxtFoot;// input data
	protected EditText edTxtGallons, edTxtInch, edTxtOzGallon; // input data
	protected RadioButton rdButtonGr, rdButtonKg, rdButtonTon;
	protected RadioGroup rgVolume;
	protected TextView tvKg, tvYard, tvFoot;
	protected TextView tvGallons, tvInch, tvOzGallon;
	protected RadioGroup rgTypeScale;
	/**
	 * Scale codes; type_scale picks the UK or US factor for both gallon rows, 10.02 or 8.345 for
	 * pounds and 160.4 or 133.526 for ounces.
	 */
	protected static int type_scale_uk=0;// british scale
	protected static int type_scale_usa=1;// american scale
	protected int type_scale=type_scale_uk;
	/**
	 * Static, so the chosen mass unit outlives this activity instance, and onCreate clicks the
	 * matching radio button from it.
	 */
	public static int submode = submode_kg;// submode kilogrammes/gr/ton
	/**
	 * Layout view that cryptoKeyboard draws into, since the system soft keyboard is kept hidden.
	 */
	private KeyboardView kView = null;
	/**
	 * Replaced by a new keyboard on every ACTION_DOWN on an input field; null until the first
	 * touch, which onBackPressed checks.
	 */
	private cryptoKeyboard keyboard=null;
	/**
	 * Set in onCreateOptionsMenu; null until the menu is inflated, so putQuestionInMenu and
	 * onClear check it first.
	 */
	private MenuItem request=null;
	/**
	 * Working values, -1 meaning none. fl holds the parsed source text, flKg the shared value in
	 * kilograms per litre, and each other field that row's value in its own unit.
	 */
	float flKg=-1, fl=-1, flYard=-1, flFoot=-1, flGallons=-1, flInch=-1, flOzGallon=-1;
	/**
	 * Field whose text drives the conversion; DensityConvert never overwrites it and
	 * textChangeWatcher reacts only to changes in it.
	 */
	EditText focusedEdit=null;
	/**
	 * Text written into a field to clear it.
	 */
	String strInitial="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measures_dencity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setIcon(R.drawable.ic_dencity);
    	kView=(KeyboardView)findViewById(R.id.keyboardview);
		// Input comes from the keyboard in kView, so the system soft keyboard is kept hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		edTxtKg = (EditText) findViewById(R.id.edTxtKg);
		// The kg row is the source until a touch on another field replaces it.
		focusedEdit=edTxtKg;
		edTxtKg.setText(strInitial);
		// Each input row gets the same hooks: a touch listener that makes it the source and opens
		// the keyboard, a watcher that recomputes on edits, and a check box that enables it.
		edTxtKg.setOnTouchListener(new onNumeralTouchListener());
		edTxtKg.addTextChangedListener(new textChangeWatcher(edTxtKg));
		checkBoxKg = (CheckBox) findViewById(R.id.checkBoxKg);
		// Checking enables the field, focuses it and recomputes from focusedEdit. Unchecking
		// disables the mass radio buttons and moves focus to the first enabled row among yard,
		// foot, gallon, inch and ounce-per-gallon, then clears the field. If that field was
		// focusedEdit, the clearing fires its watcher and the other rows are emptied as well.
		checkBoxKg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxtKg.setEnabled(checkBoxKg.isChecked());
				if( edTxtKg.isEnabled() ) {
					edTxtKg.requestFocus();
					// The mass radio buttons follow the state of this check box.
					rdButtonGr.setEnabled(true);
					rdButtonTon.setEnabled(true);
					rdButtonKg.setEnabled(true);
					onDensityDoIt(v);
				}
				else {
					rdButtonGr.setEnabled(false);
					rdButtonKg.setEnabled(false);
					rdButtonTon.setEnabled(false);
					if( edTxtYard.isEnabled() )
						edTxtYard.requestFocus();
					else if( edTxtFoot.isEnabled() )
						edTxtFoot.requestFocus();
					else if( edTxtGallons.isEnabled() )
						edTxtGallons.requestFocus();
					else if( edTxtInch.isEnabled() )
						edTxtInch.requestFocus();
					else if( edTxtOzGallon.isEnabled() )
						edTxtOzGallon.requestFocus();
					edTxtKg.setText(strInitial);
				}
			}
		});
		rdButtonGr = (RadioButton) findViewById(R.id.rdButtonGr);
		rdButtonKg = (RadioButton) findViewById(R.id.rdButtonKg);
		rdButtonTon = (RadioButton) findViewById(R.id.rdButtonTon);
		tvKg = (TextView) findViewById(R.id.tvKg);
		tvKg.setClickable(true);
		// Tapping a row label turns an unchecked row on through its check box listener; a checked
		// row is left as it is.
		tvKg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBoxKg.isChecked())
					checkBoxKg.performClick();
			}
		});
		rgTypeScale=(RadioGroup)findViewById(R.id.type_scale);
		// type_scale starts as UK in every new activity, so the UK button is checked before the
		// listener is attached.
		rgTypeScale.check(type_scale_uk == type_scale ? R.id.rbUk : R.id.rbUsa);
		// A scale change alters both gallon factors, so all rows are recomputed from the current
		// source.
		rgTypeScale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				switch (id) {
				case R.id.rbUsa:
					type_scale = type_scale_usa;
					break;
				case R.id.rbUk:
					type_scale = type_scale_uk;
					break;
				default:
					break;
				}
				// The checked button is passed only as v; onDensityDoIt reads its source from
				// focusedEdit, not from v.
				onDensityDoIt(findViewById(id));
			}
		});

		edTxtYard = (EditText) findViewById(R.id.edTxtYard);
		edTxtYard.setText(strInitial);
		edTxtYard.setOnTouchListener(new onNumeralTouchListener());
		edTxtYard.addTextChangedListener(new textChangeWatcher(edTxtYard));
		checkBoxYard = (CheckBox) findViewById(R.id.checkBoxYard);
		// Same pattern as the kg box; on uncheck, focus moves to the first enabled row among foot,
		// gallon, inch, ounce-per-gallon and kg.
		checkBoxYard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxtYard.setEnabled(checkBoxYard.isChecked());
				if( edTxtYard.isEnabled() ) {
					edTxtYard.requestFocus();
					onDensityDoIt(v);
				}
				else {
					if( edTxtFoot.isEnabled() )
						edTxtFoot.requestFocus();
					else if( edTxtGallons.isEnabled() )
						edTxtGallons.requestFocus();
					else if( edTxtInch.isEnabled() )
						edTxtInch.requestFocus();
					else if( edTxtOzGallon.isEnabled() )
						edTxtOzGallon.requestFocus();
					else if( edTxtKg.isEnabled() )
						edTxtKg.requestFocus();
					edTxtYard.setText(strInitial);
				}
			}
		});
		edTxtFoot = (EditText) findViewById(R.id.edTxtFoot);
		edTxtFoot.setText(strInitial);
		edTxtFoot.setOnTouchListener(new onNumeralTouchListener());
		edTxtFoot.addTextChangedListener(new textChangeWatcher(edTxtFoot));
		checkBoxFoot = (CheckBox) findViewById(R.id.checkBoxFoot);
		// On uncheck, focus tries gallon, inch, ounce-per-gallon, kg, then yard.
		checkBoxFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxtFoot.setEnabled(checkBoxFoot.isChecked());
				if( edTxtFoot.isEnabled() ) {
					edTxtFoot.requestFocus();
					onDensityDoIt(v);
				}
				else {
					if( edTxtGallons.isEnabled() )
						edTxtGallons.requestFocus();
					else if( edTxtInch.isEnabled() )
						edTxtInch.requestFocus();
					else if( edTxtOzGallon.isEnabled() )
						edTxtOzGallon.requestFocus();
					else if( edTxtKg.isEnabled() )
						edTxtKg.requestFocus();
					else if( edTxtYard.isEnabled() )
						edTxtYard.requestFocus();
					edTxtFoot.setText(strInitial);
				}
			}
		});
		edTxtGallons = (EditText) findViewById(R.id.edTxtGallon);
		edTxtGallons.setText(strInitial);
		edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
		edTxtGallons.addTextChangedListener(new textChangeWatcher(edTxtGallons));
		checkBoxGallons = (CheckBox) findViewById(R.id.checkBoxGallon);
		// On uncheck, focus tries inch, ounce-per-gallon, kg, yard, then foot.
		checkBoxGallons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxtGallons.setEnabled(checkBoxGallons.isChecked());
				if( edTxtGallons.isEnabled() ) {
					edTxtGallons.requestFocus();
					onDensityDoIt(v);
				}
				else {
					if( edTxtInch.isEnabled() )
						edTxtInch.requestFocus();
					else if( edTxtOzGallon.isEnabled() )
						edTxtOzGallon.requestFocus();
					else if( edTxtKg.isEnabled() )
						edTxtKg.requestFocus();
					else if( edTxtYard.isEnabled() )
						edTxtYard.requestFocus();
					else if( edTxtFoot.isEnabled() )
						edTxtFoot.requestFocus();
					edTxtGallons.setText(strInitial);
				}
			}
		});
		edTxtInch = (EditText) findViewById(R.id.edTxtInch);
		edTxtInch.setText(strInitial);
		edTxtInch.setOnTouchListener(new onNumeralTouchListener());
		edTxtInch.addTextChangedListener(new textChangeWatcher(edTxtInch));
		checkBoxInch = (CheckBox) findViewById(R.id.checkBoxInch);
		// On uncheck, focus tries ounce-per-gallon, kg, yard, foot, then gallon.
		checkBoxInch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxtInch.setEnabled(checkBoxInch.isChecked());
				if( edTxtInch.isEnabled() ) {
					edTxtInch.requestFocus();
					onDensityDoIt(v);
				}
				else {
					if( edTxtOzGallon.isEnabled() )
						edTxtOzGallon.requestFocus();
					else if( edTxtKg.isEnabled() )
						edTxtKg.requestFocus();
					else if( edTxtYard.isEnabled() )
						edTxtYard.requestFocus();
					else if( edTxtFoot.isEnabled() )
						edTxtFoot.requestFocus();
					else if( edTxtGallons.isEnabled() )
						edTxtGallons.requestFocus();
					edTxtInch.setText(strInitial);
				}
			}
		});
		edTxtOzGallon = (EditText) findViewById(R.id.edTxtOunceGallon);
		edTxtOzGallon.setText(strInitial);
		edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());
		edTxtOzGallon.addTextChangedListener(new textChangeWatcher(edTxtOzGallon));
		checkBoxOzGallon = (CheckBox) findViewById(R.id.checkBoxOunceGallon);
		// On uncheck, focus tries kg, yard, foot, gallon, then inch.
		checkBoxOzGallon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edTxtOzGallon.setEnabled(checkBoxOzGallon.isChecked());
				if( edTxtOzGallon.isEnabled() ) {
					edTxtOzGallon.requestFocus();
					onDensityDoIt(v);
				}
				else {
					if( edTxtKg.isEnabled() )
						edTxtKg.requestFocus();
					else if( edTxtYard.isEnabled() )
						edTxtYard.requestFocus();
					else if( edTxtFoot.isEnabled() )
						edTxtFoot.requestFocus();
					else if( edTxtGallons.isEnabled() )
						edTxtGallons.requestFocus();
					else if( edTxtInch.isEnabled() )
						edTxtInch.requestFocus();
					edTxtOzGallon.setText(strInitial);
				}
			}
		});
		tvYard = (TextView) findViewById(R.id.tvYard);
		tvYard.setClickable(true);
		tvYard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBoxYard.isChecked())
					checkBoxYard.performClick();
			}
		});
		tvFoot= (TextView) findViewById(R.id.tvFoot);
		tvFoot.setClickable(true);
		tvFoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBoxFoot.isChecked())
					checkBoxFoot.performClick();
			}
		});
		tvGallons = (TextView) findViewById(R.id.tvGallon);
		tvGallons.setClickable(true);
		tvGallons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBoxGallons.isChecked())
					checkBoxGallons.performClick();
			}
		});
		tvInch = (TextView) findViewById(R.id.tvInch);
		tvInch.setClickable(true);
		tvInch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBoxInch.isChecked())
					checkBoxInch.performClick();
			}
		});
		tvOzGallon = (TextView) findViewById(R.id.tvOunceGallon);
		tvOzGallon.setClickable(true);
		tvOzGallon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBoxOzGallon.isChecked())
					checkBoxOzGallon.performClick();
			}
		});
		// Restores the mass radio button from the static submode; performClick also runs any click
		// handler the button has, and an unknown value clicks nothing.
		switch (submode) {
		case submode_gr:
			rdButtonGr.performClick();
			break;
		case submode_kg:
			rdButtonKg.performClick();
			break;
		case submode_ton:
			rdButtonTon.performClick();
			break;
		default:
			break;
		}
		// Checks the button matching volume, cubic metres by default; the listener is set
		// afterwards, so this does not recompute.
		rgVolume = (RadioGroup) findViewById(R.id.rdGroupCm);
		rgVolume.check(volume_cm == volume ? R. id.rdButtonCm : volume_m == volume ? R.id.rdButtonM :
			R.id.rdButtonL);
		// A volume change rescales the metric row, so all rows are recomputed.
		rgVolume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				switch (id) {
				case R.id.rdButtonCm:
					volume = volume_cm;
					break;
				case R.id.rdButtonM:
					volume = volume_m;
					break;
				case R.id.rdButtonL:
					volume = volume_l;
					break;
				default:
					break;
				}
				onDensityDoIt( findViewById(id) );
			}
		});
		// Every value is still -1 here, so each row except the kg source is emptied and its label
		// grayed.
		if(focusedEdit!=null)
			DensityConvert(focusedEdit);
	}

	@Override
	public void finish() {
		// Drops the keyboard reference and requests a garbage collection before the activity
		// closes.
		if(keyboard!=null)
			keyboard=null;
		System.gc();
		super.finish();
	}

	@Override
	public void onBackPressed() {
    	// Back first hides the custom keyboard if it is showing; only a press with it hidden
    	// leaves the screen.
    	if( (keyboard!=null) && (keyboard.isKeyboardVisible()) )
    		keyboard.hideKeyboard();
    	else
    		super.onBackPressed();
   	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items start hidden; putQuestionInMenu shows the request item once a source is
		// touched and a network connection is reported.
		getMenuInflater().inflate(R.menu.request, menu);
		request=menu.findItem(R.id.action_request);
		if(request!=null)
			request.setVisible(false);
		MenuItem favorite=menu.findItem(R.id.action_favorit);
		if(favorite!=null)
			favorite.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up arrow closes the screen; the request item opens postView with its current title,
		// the question built by putQuestionInMenu, as the "request" extra; every item returns
		// true.
		if (android.R.id.home == id){
			finish();
		}
		else if(R.id.action_request == id){
			Intent intent = new Intent(this, postView.class);
			intent.putExtra("request", request.getTitle());
			startActivity(intent);
		}
		return true;
	}
	
	public void onClear(View v)
	{
		// Resets every value to the -1 marker so nothing stale reaches the next DensityConvert.
		flKg=flYard=flFoot=flGallons=flInch=flOzGallon=fl=-1;
		// If the focused field held text, clearing it fires its watcher with empty text, which
		// recomputes and clears the other rows.
		edTxtKg.setText(strInitial);
		edTxtYard.setText(strInitial);
		edTxtFoot.setText(strInitial);
		edTxtGallons.setText(strInitial);
		edTxtInch.setText(strInitial);
		edTxtOzGallon.setText(strInitial);
		if(request!=null) {
			request.setTitle(getString(R.string.request));
			request.setVisible(false);
		}
	}

	/**
	 * Handles a mass radio button. It stores the unit in the static submode, relabels the metric
	 * row and the menu question, then recomputes if the row is checked and the view is in touch
	 * mode. If the row is unchecked, it clicks the check box instead, whose listener recomputes.
	 * An unknown view id returns before anything changes.
	 */
	public void onGrammes(View v)
	{
		switch (v.getId()) {
		case R.id.rdButtonGr:
			submode = submode_gr;
			break;
		case R.id.rdButtonKg:
			submode = submode_kg;
			break;
		case R.id.rdButtonTon:
			submode = submode_ton;
			break;
		default:
			return;
		}
	    setTextDensity();
	    putQuestionInMenu();
	    if( checkBoxKg.isChecked() && v.isInTouchMode() )
	    	onDensityDoIt( v );
	    else if(!checkBoxKg.isChecked())
	    	checkBoxKg.performClick();
	}

	/**
	 * Same flow for a volume radio button, except that an unknown id still relabels and recomputes
	 * with volume unchanged.
	 */
	public void onVolume(View v)
	{
		switch (v.getId()) {// sub-mode
		case R.id.rdButtonCm:
			volume = volume_cm;
			break;
		case R.id.rdButtonM:
			volume = volume_m;
			break;
		case R.id.rdButtonL:
			volume = volume_l;
			break;
		default:
			break;
		}
		setTextDensity();
		if( checkBoxKg.isChecked() && v.isInTouchMode() )
	    	onDensityDoIt( v );
	    else if(!checkBoxKg.isChecked())
	    	checkBoxKg.performClick();
	}

	/**
	 * Builds the metric label from the mass unit string, a slash and the volume unit string, and
	 * writes it to tvKg; an unknown submode or volume returns and leaves the old label.
	 */
	private void setTextDensity()
	{
		String strDensity;
		switch (submode) {
		case submode_gr:
			strDensity=getString(R.string.grammes) + "/";
			break;
		case submode_kg:
			strDensity=getString(R.string.kilograms) + "/";
			break;
		case submode_ton:
			strDensity=getString(R.string.tons) + "/";
			break;
		default:
			return;
		}
		switch (volume) {// type sub-mode
		case volume_cm:
			strDensity+=getString(R.string.cm_3);
			break;
		case volume_m:
			strDensity+=getString(R.string.m_3);
			break;
		case volume_l:
			strDensity+=getString(R.string.litres);
			break;
		default:
			return;
		}
		tvKg.setText(strDensity);
	}

	/**
	 * Fills the rows from the values onDensityDoIt left. For each checked row, whichever of flKg
	 * and the row's own value is missing is computed from the other. The result is written unless
	 * that field is focusedEdit, and the label takes the accent colour. Unchecked or empty rows
	 * are cleared and grayed, again sparing the focused field. The v parameter is not read.
	 */
	public void DensityConvert(View v)
	{
		float coeff;
		// The metric row shows a value only when flKg is set and the row is checked; a negative
		// flKg clears it. Rounded to 3 decimals, 1 kg/L becomes 1 * 1000 = 1000 in kilograms per
		// cubic metre, 1000000 in grams per cubic metre, and 0.001 in tons per litre.
		if( (-1 != flKg) && (checkBoxKg.isChecked()) ) {
			if( 0 > flKg )
				edTxtKg.setText(strInitial);
			else if(edTxtKg!=focusedEdit)	// back from kilograms per litre to the row's units
				edTxtKg.setText( "" + MyStr.roundDecimals(rdButtonGr.isChecked() ?
					(volume_cm == volume ? flKg : volume_m == volume ? flKg * 1000000 : flKg * 1000) : rdButtonTon.isChecked() ?
					(volume_cm == volume ? flKg / 1000000 : volume_m == volume ? flKg : flKg / 1000) :
					(volume_cm == volume ? flKg / 1000 : volume_m == volume ? flKg * 1000 : flKg),3) );
			// Accent colour marks a row that holds a value.
			tvKg.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		else {
			// A row without a value is cleared and grayed, but the focused field keeps what the
			// user typed.
			if(edTxtKg!=focusedEdit) {
				edTxtKg.setText(strInitial);
				tvKg.setTextColor(Color.GRAY);
			}
		}
		
		// Example: flKg = 1 gives flYard = 1 * 1686 = 1686. A source of 3372 in the yard row gives
		// flKg = 2 in onDensityDoIt, and that yard field is not rewritten here because it is
		// focusedEdit.
		if( ((-1!=flKg)||(-1!=flYard)) && (checkBoxYard.isChecked()) ) {
			coeff = 1686;
			if( -1 == flYard )
				flYard = flKg * coeff;
			else if( -1 == flKg )
				flKg = flYard / coeff;
			if(edTxtYard!=focusedEdit)
				edTxtYard.setText( "" + MyStr.roundDecimals(flYard,3) );
			tvYard.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		else {
			if(edTxtYard!=focusedEdit) {
				edTxtYard.setText(strInitial);
				tvYard.setTextColor(Color.GRAY);
			}
		}
		
		if( ((-1!=flFoot)||(-1!=flKg)) && (checkBoxFoot.isChecked()) ) {
			// Pounds per cubic foot: 1 kg/L shows 62.428.
			coeff = (float)62.428;
			if( -1 == flFoot )
				flFoot = flKg * coeff;
			else if( -1 == flKg )
				flKg = flFoot / coeff;
			if(edTxtFoot!=focusedEdit)
				edTxtFoot.setText( "" + MyStr.roundDecimals(flFoot,3) );
			tvFoot.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		else {
			if(edTxtFoot!=focusedEdit){
				edTxtFoot.setText(strInitial);
				tvFoot.setTextColor(Color.GRAY);
			}
		}
		
		if( ((-1!=flGallons)||(-1!=flKg)) && (checkBoxGallons.isChecked()) ) {
			// Factor follows type_scale: 1 kg/L shows 10.02 on the UK scale or 8.345 on the US
			// scale.
			coeff = (float)(type_scale_uk==type_scale?10.02:8.345);
			if( -1 == flGallons )
				flGallons = flKg * coeff;
			else if( -1 == flKg )
				flKg = flGallons / coeff;
			if(edTxtGallons!=focusedEdit)
				edTxtGallons.setText( "" + MyStr.roundDecimals(flGallons,3) );
			tvGallons.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		else {
			if(edTxtGallons!=focusedEdit){
				edTxtGallons.setText(strInitial);
				tvGallons.setTextColor(Color.GRAY);
			}
		}
		
		if( ((-1!=flInch)||(-1!=flKg)) && (checkBoxInch.isChecked()) ) {
			// Ounces per cubic inch: 1 kg/L shows 0.578.
			coeff = (float)0.578;
			if( -1 == flInch )
				flInch = flKg * coeff;
			else if( -1 == flKg )
				flKg = flInch / coeff;
			if(edTxtInch!=focusedEdit)
				edTxtInch.setText( "" + MyStr.roundDecimals(flInch,3) );
			tvInch.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		else {
			if(edTxtInch!=focusedEdit){
				edTxtInch.setText(strInitial);
				tvInch.setTextColor(Color.GRAY);
			}
		}

		if( ((-1!=flOzGallon)||(-1!=flKg)) && (checkBoxOzGallon.isChecked()) ) {
			// Ounces per gallon by scale: 1 kg/L shows 160.4 UK or 133.526 US.
			coeff = (float)(type_scale_uk==type_scale?160.4:133.526);
			if( -1 == flOzGallon )
				flOzGallon = flKg * coeff;
			else if( -1 == flKg )
				flKg = flOzGallon / coeff;
			if(edTxtOzGallon!=focusedEdit)
				edTxtOzGallon.setText( "" + MyStr.roundDecimals(flOzGallon,3) );
			tvOzGallon.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
		}
		else {
			if(edTxtOzGallon!=focusedEdit){
				edTxtOzGallon.setText(strInitial);
				tvOzGallon.setTextColor(Color.GRAY);
			}
		}
	}

	/**
	 * Entry point for every recompute. It reads the source from focusedEdit regardless of which
	 * view called it and passes v on unused. All values are reset to -1 first, so nothing from the
	 * previous run is reused.
	 */
	public void onDensityDoIt(View v)
	{
		float coeff;
		flKg=flYard=flFoot=flGallons=flInch=flOzGallon= fl=-1;
		String strCur=focusedEdit.getText().toString();
		// Empty text leaves fl at -1, so DensityConvert clears every other row.
		if( strCur.length()>0 ) {
			// Parsing goes through MyStr.StringToFloat with the field's context; a result of -1 is
			// handled like empty text.
			fl=new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
		}
		if(-1 == fl)
			DensityConvert(v);
		else {
			// Turns the source into kilograms per litre in flKg and keeps the source's own value
			// in its row field, so DensityConvert recomputes only the others.
			switch (focusedEdit.getId()) {
			case R.id.edTxtKg:
				// Examples: 500 grams per litre gives 500 / 1000 = 0.5; 2 tons per cubic
				// centimetre gives 2 * 1000000; 2500 kilograms per cubic metre gives 2500 * 0.001
				// = 2.5.
				if( rdButtonGr.isChecked() )		// grammes
					flKg = volume_cm == volume ? fl : volume_m == volume ? fl / 1000000 : fl / 1000;
				else if( rdButtonTon.isChecked() )	// tons
					flKg = volume_cm == volume ? fl * 1000000 : volume_m == volume ? fl : fl * 1000;
				else								// kilogrammes
					flKg = (float)(volume_cm == volume ? fl * 1000 : volume_m == volume ? fl * 0.001 : fl);
				break;
			// The imperial rows divide by the same factors that DensityConvert multiplies by, so
			// the two directions match.
			case R.id.edTxtYard:
				flYard=fl;	// pound on cubic yard (lb/yard^3)
				coeff = 1686;
				flKg=flYard/coeff;
				break;
			case R.id.edTxtFoot:
				flFoot=fl;	// pound on cubic foot (lb/foot^3)
				coeff = (float)62.428;
				flKg=flFoot/coeff;
				break;
			case R.id.edTxtGallon:
				flGallons=fl;	// pound on gallons (lb/gallon)
				coeff = (float)(type_scale_uk==type_scale?10.02:8.345);
				flKg=flGallons/coeff;
				break;
			case R.id.edTxtInch:
				flInch=fl;	// ounce on cubic inch (oz/inch^3)
				coeff = (float)0.578;
				flKg=flInch/coeff;
				break;
			case R.id.edTxtOunceGallon:
				flOzGallon=fl;	// ounce on gallons (ounce/gallon)
				coeff = (float)(type_scale_uk==type_scale?160.4:133.526);
				flKg=flOzGallon/coeff;
			default:
				break;
			}
			DensityConvert(v);
		}
	}

	/**
	 * Marks the source row by giving its label the text_space background and making the other
	 * labels transparent. It also attaches a new onNumeralTouchListener to each other input field,
	 * and in the inch and ounce-per-gallon cases to the touched field too. An unknown id changes
	 * nothing.
	 */
	private void makeFrame( EditText et )
	{
		int id = et.getId();
		switch (id) {
		case R.id.edTxtKg:
			edTxtYard.setOnTouchListener(new onNumeralTouchListener());
			edTxtFoot.setOnTouchListener(new onNumeralTouchListener());
			edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
			edTxtInch.setOnTouchListener(new onNumeralTouchListener());
			edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());

			tvKg.setBackgroundResource(R.drawable.text_space);
			tvYard.setBackgroundResource(android.R.color.transparent);
			tvFoot.setBackgroundResource(android.R.color.transparent);
			tvGallons.setBackgroundResource(android.R.color.transparent);
			tvInch.setBackgroundResource(android.R.color.transparent);
			tvOzGallon.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.edTxtYard:
			edTxtKg.setOnTouchListener(new onNumeralTouchListener());
			edTxtFoot.setOnTouchListener(new onNumeralTouchListener());
			edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
			edTxtInch.setOnTouchListener(new onNumeralTouchListener());
			edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());

			tvKg.setBackgroundResource(android.R.color.transparent);
			tvYard.setBackgroundResource(R.drawable.text_space);
			tvFoot.setBackgroundResource(android.R.color.transparent);
			tvGallons.setBackgroundResource(android.R.color.transparent);
			tvInch.setBackgroundResource(android.R.color.transparent);
			tvOzGallon.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.edTxtFoot:
			edTxtYard.setOnTouchListener(new onNumeralTouchListener());
			edTxtKg.setOnTouchListener(new onNumeralTouchListener());
			edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
			edTxtInch.setOnTouchListener(new onNumeralTouchListener());
			edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());

			tvKg.setBackgroundResource(android.R.color.transparent);
			tvYard.setBackgroundResource(android.R.color.transparent);
			tvFoot.setBackgroundResource(R.drawable.text_space);
			tvGallons.setBackgroundResource(android.R.color.transparent);
			tvInch.setBackgroundResource(android.R.color.transparent);
			tvOzGallon.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.edTxtGallon:
			edTxtYard.setOnTouchListener(new onNumeralTouchListener());
			edTxtFoot.setOnTouchListener(new onNumeralTouchListener());
			edTxtKg.setOnTouchListener(new onNumeralTouchListener());
			edTxtInch.setOnTouchListener(new onNumeralTouchListener());
			edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());

			tvKg.setBackgroundResource(android.R.color.transparent);
			tvYard.setBackgroundResource(android.R.color.transparent);
			tvFoot.setBackgroundResource(android.R.color.transparent);
			tvGallons.setBackgroundResource(R.drawable.text_space);
			tvInch.setBackgroundResource(android.R.color.transparent);
			tvOzGallon.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.edTxtInch:
			edTxtYard.setOnTouchListener(new onNumeralTouchListener());
			edTxtFoot.setOnTouchListener(new onNumeralTouchListener());
			edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
			edTxtKg.setOnTouchListener(new onNumeralTouchListener());
			edTxtInch.setOnTouchListener(new onNumeralTouchListener());
			edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());

			tvKg.setBackgroundResource(android.R.color.transparent);
			tvYard.setBackgroundResource(android.R.color.transparent);
			tvFoot.setBackgroundResource(android.R.color.transparent);
			tvGallons.setBackgroundResource(android.R.color.transparent);
			tvInch.setBackgroundResource(R.drawable.text_space);
			tvOzGallon.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.edTxtOunceGallon:
			edTxtYard.setOnTouchListener(new onNumeralTouchListener());
			edTxtFoot.setOnTouchListener(new onNumeralTouchListener());
			edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
			edTxtInch.setOnTouchListener(new onNumeralTouchListener());
			edTxtOzGallon.setOnTouchListener(new onNumeralTouchListener());
			edTxtKg.setOnTouchListener(new onNumeralTouchListener());

			tvKg.setBackgroundResource(android.R.color.transparent);
			tvYard.setBackgroundResource(android.R.color.transparent);
			tvFoot.setBackgroundResource(android.R.color.transparent);
			tvGallons.setBackgroundResource(android.R.color.transparent);
			tvInch.setBackgroundResource(android.R.color.transparent);
			tvOzGallon.setBackgroundResource(R.drawable.text_space);
			break;
		default:
			break;
		}
	}

	/**
	 * Touch handler shared by all six input fields. Any touch makes the field the conversion
	 * source, refreshes the menu question and row frame, and recomputes. An ACTION_DOWN also opens
	 * a numeric keyboard bound to the field.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements View.OnTouchListener
	{
		@SuppressLint("InflateParams")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean handled=false;
			EditText et=((EditText)v);
			if( et != null )
			{
				// focusedEdit must be set before the recompute below, because onDensityDoIt reads
				// its text.
				focusedEdit=et;
				putQuestionInMenu();
				makeFrame(et);
				// Maps the field to its row's check box. An unchecked box is clicked, and its
				// listener enables the field and recomputes; otherwise the recompute runs
				// directly, so each touch recomputes once.
				int inputId=-1;
				switch (v.getId()) {
				case R.id.edTxtKg:
					inputId=R.id.checkBoxKg;
					break;
				case R.id.edTxtYard:
					inputId=R.id.checkBoxYard;
					break;
				case R.id.edTxtFoot:
					inputId=R.id.checkBoxFoot;
					break;
				case R.id.edTxtGallon:
					inputId=R.id.checkBoxGallon;
					break;
				case R.id.edTxtInch:
					inputId=R.id.checkBoxInch;
					break;
				case R.id.edTxtOunceGallon:
					inputId=R.id.checkBoxOunceGallon;
					break;
				default:
					break;
				}
				if(-1!=inputId) {
					CheckBox chBox=((CheckBox) Density.this.findViewById(inputId));
					if( (chBox != null) && !(chBox.isChecked()) )
						chBox.performClick();
					else
						Density.this.onDensityDoIt(v);
				}
				// Each ACTION_DOWN builds a new keyboard with the numeral layout from
				// alertKeyboard and binds it to this field. Returning true consumes that down
				// event; other events return false and reach the field's own handling.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					keyboard=new cryptoKeyboard(
						null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView)
					);
					if(keyboard!=null)
					{
						keyboard.registerEditText(-1, et);
						keyboard.showKeyboard(et);
						et.setCursorVisible(true);
					}
					handled = true;
				}
			}
			return handled;
		}
	}

	/**
	 * Titles the request item with the request string, a space, the focused row's unit and a
	 * question mark, then shows it. With no menu item yet it does nothing, and without a network
	 * connection reported by alertKeyboard it resets and hides the item. For the metric row the
	 * unit joins the mass unit and the volume unit with a slash.
	 */
	private void putQuestionInMenu()
	{
		String strQuestion="";
		if( (request!=null) && alertKeyboard.isNetworkConnectionEnabled(this)) {
			strQuestion=getString(R.string.request)+" ";
			switch (focusedEdit.getId()) {
			case R.id.edTxtKg:
				if(rdButtonGr.isChecked())		// grammes
					strQuestion+=getString(R.string.gramme);
				else if(rdButtonKg.isChecked())	// kilogrammes
					strQuestion+=getString(R.string.kilogram);
				else if(rdButtonTon.isChecked())	// tons
					strQuestion+=getString(R.string.ton);
				else
					break;
				switch (volume) {// type sub-mode
				case volume_cm:
					strQuestion += "/" + getString(R.string.cm_3);
					break;
				case volume_m:
					strQuestion += "/" + getString(R.string.m_3);
					break;
				case volume_l:
					strQuestion += "/" + getString(R.string.litre);
					break;
				default:
					break;
				}
				break;
			case R.id.edTxtYard:
				strQuestion+=getString(R.string.pound_yard);	// pound on cubic yard (lb/yard^3)
				break;
			case R.id.edTxtFoot:
				strQuestion+=getString(R.string.pound_foot);	// pound on cubic foot (lb/foot^3)
				break;
			case R.id.edTxtGallon:
				strQuestion+=getString(R.string.pound_gallon);	// pound on gallons
				break;
			case R.id.edTxtInch:
				strQuestion+=getString(R.string.ounce_inch);	// ounce on cubic inch (oz/inch^3)
				break;
			case R.id.edTxtOunceGallon:
				strQuestion+=getString(R.string.ounce_gallons);	// ounce on gallons
				break;
			// An unknown source id empties the string, which hides the item below.
			default:
				strQuestion="";
				break;
			}
			if(strQuestion.length()>0) {
				strQuestion += "?";
				request.setTitle(strQuestion);
				request.setVisible(true);
			}
			else {
				request.setTitle(getString(R.string.request));
				request.setVisible(false);
			}
		}
		else {
			if(request!=null) {
				request.setTitle(getString(R.string.request));
				request.setVisible(false);
			}
		}
	}

	/**
	 * Recomputes when the user edits the source field. Writes that DensityConvert makes to other
	 * fields also fire their watchers. Those watchers are ignored because their field is not
	 * focusedEdit, which keeps one recompute from starting another.
	 */
	public class textChangeWatcher implements TextWatcher
	{
		/**
		 * Text just before the current edit, refreshed in beforeTextChanged.
		 */
		private String previousText=null;
		private EditText etForWatcher=null;

		public textChangeWatcher(EditText et) {
			etForWatcher=et;
			previousText=etForWatcher.getText().toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			previousText=charSequence.toString();
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The cursor position is saved before the recompute and restored after it.
			int sel=etForWatcher.getSelectionEnd();
			float floatEditable=-1;
			// Float.parseFloat serves only the gate below. Unparsable text keeps -1 and, like zero
			// or a negative number, does not recompute. Empty text does recompute, so clearing the
			// source clears the other rows.
			try{
				floatEditable= Float.parseFloat(editable.toString());
			}catch( NumberFormatException ignored ){ }
			if((etForWatcher==focusedEdit)&&(editable!=null)&&((editable.length()<=0)||(floatEditable>0))) {
				// Only a change in text recomputes; replacing 2.5 with 2.5 does nothing.
				if (!editable.toString().equals(previousText)) {
					onDensityDoIt(etForWatcher);
					previousText = editable.toString();
					etForWatcher.setSelection(sel);
				}
			}
		}
	}

}
