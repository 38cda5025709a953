/*
 * Converts a length typed into any one of six fields into the others on an Android screen:
 * kilometres or metres, statute miles, nautical miles, fathoms, leagues and cables. Touching a
 * field makes it focusedEdit and shows a custom numeric keyboard. Each text change in that field
 * runs onDoIt, which parses the text, turns it into kilometres in flKlm, and calls Convert to
 * derive and write every other checked unit from that kilometre value. The shared float fields
 * hold -1 to mean "no value", and onDoIt resets them before each calculation so Convert can tell
 * which values it must derive. Checkboxes switch units on and off, and the action-bar request item
 * is retitled with a question about the focused unit when the network is connected.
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
import android.widget.TextView;

/**
 * The activity holds all conversion state in instance fields, and the listeners below read and
 * write that state directly.
 */
public class SeaLength extends AppCompatActivity {

	/**
	 * A new instance is built on every ACTION_DOWN in onNumeralTouchListener. onBackPressed checks
	 * it and finish drops it.
	 */
	private cryptoKeyboard keyboard=null;
	private KeyboardView kView=null;
	/**
	 * Each checkbox enables or disables its unit's EditText. Convert fills only the units whose
	 * box is checked.
	 */
	private CheckBox checkKlm, checkMiles, checkSeaMiles, checkFathom, checkLeage, checkCable;
	private RadioButton rdButtonM, rdButtonKlm;
	EditText inputKlm, inputMiles, inputSeaMiles, inputFathom, inputLeage, inputCable;
	TextView tvKlm, tvMiles, tvSeaMiles, tvFathom, tvLeage, tvCable;
	/**
	 * The field whose text drives the calculation. Convert never writes into it, and each
	 * textChangeWatcher reacts only when its own field is this one. The shown code sets it in
	 * onCreate and later only moves it to another field, never to null.
	 */
	public EditText focusedEdit=null;
	public final static int submode_m=0;
	public final static int submode_klm=1;
	/**
	 * Static, so the value is shared by every instance of this activity. onMetres sets it from the
	 * metres/kilometres radio buttons.
	 */
	public static int submode=submode_klm;
	/**
	 * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
	 */
	private MenuItem request = null;
	private Toolbar toolbar = null;

	/**
	 * -1 is the "not set" sentinel. flKlm is the hub value in kilometres that every other unit is
	 * derived from. flM holds the first row as it is displayed, in metres or kilometres depending
	 * on the radio buttons.
	 */
	float flKlm=-1f,
	flM=-1f,
	flMiles=-1f,
	flSeaMiles=-1f,
	flFathom=-1f,
	flLeage=-1f,
	flCable=-1f;
	/**
	 * Written into a field whenever that field is cleared.
	 */
	String strInitial="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measures_sea_length);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		// The home-as-up arrow leads to onOptionsItemSelected, which finishes the activity.
		actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float); //  icons, you can set own image
		actionBar.setDisplayHomeAsUpEnabled(true); // back button
		actionBar.setIcon(R.drawable.ic_lengths);

		// Keyboard
		kView =  (KeyboardView) findViewById(R.id.keyboardview);
		// Input goes through the custom KeyboardView, so the system soft keyboard is kept hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Kilometres input
		checkKlm=(CheckBox) findViewById(R.id.checkBoxKlm);
		// The listener reads inputKlm, rdButtonM and the other fields only when a click arrives,
		// and by then onCreate has assigned them further down.
		checkKlm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field's enabled state follows the checkbox, and the branches below test the
				// field rather than the box.
				inputKlm.setEnabled(checkKlm.isChecked());
				if (inputKlm.isEnabled()){
					inputKlm.requestFocus();
					rdButtonM.setEnabled(true);
					rdButtonKlm.setEnabled(true);
					// onDoIt ignores its argument's text and recalculates from focusedEdit.
					// Because this box is now checked, Convert fills the newly enabled field from
					// whatever the focused field holds.
					onDoIt(inputKlm);
				}
				else {
					rdButtonM.setEnabled(false);
					rdButtonKlm.setEnabled(false);
					if (inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if (focusedEdit==inputKlm) focusedEdit=inputMiles;
					}
					else if (inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if (focusedEdit==inputKlm) focusedEdit=inputSeaMiles;
					}
					else if (inputFathom.isEnabled()){
						inputFathom.requestFocus();
						if (focusedEdit==inputKlm) focusedEdit=inputFathom;
					}
					else if (inputLeage.isEnabled()){
						inputLeage.requestFocus();
						if (focusedEdit==inputKlm) focusedEdit=inputLeage;
					}
					else if (inputCable.isEnabled()){
						inputCable.requestFocus();
						if (focusedEdit==inputKlm) focusedEdit=inputCable;
					}

					// Clearing fires this field's watcher, but the watcher acts only if the field
					// is still focusedEdit. That is the case only when no other field was enabled
					// to take over.
					inputKlm.setText(strInitial);
				}
			}
		});
		// Klm
		inputKlm = (EditText) findViewById(R.id.edTextKlm);
		inputKlm.setText(strInitial);
		// Each field gets its own listener, and makeFrame later replaces the listeners on the
		// other fields.
		inputKlm.setOnTouchListener(new onNumeralTouchListener());
		// One textChangeWatcher is bound to each field. Only the watcher of the current
		// focusedEdit triggers recalculation.
		TextWatcher textWatcher = new textChangeWatcher(inputKlm);
        inputKlm.addTextChangedListener(textWatcher);
		// Setting focusedEdit here gives the closing Convert a target.
		focusedEdit=inputKlm;
		rdButtonM=(RadioButton) findViewById(R.id.rdButtonM);
		rdButtonKlm=(RadioButton) findViewById(R.id.rdButtonKlm);
		tvKlm=(TextView) findViewById(R.id.tvKlm);
		tvKlm.setClickable(true);
		// Clicking the unit label acts as a shortcut that checks the box. If the box is already
		// checked, the click does nothing, so a label click never disables a unit.
		tvKlm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkKlm.isChecked())
					checkKlm.performClick();
			}
		});

		// Miles
		checkMiles=(CheckBox) findViewById(R.id.checkBoxMiles);
		checkMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the kilometre checkbox, with the cycle of fallback fields
				// starting after Miles.
				inputMiles.setEnabled(checkMiles.isChecked());
				if (inputMiles.isEnabled()){
					inputMiles.requestFocus();
					onDoIt(inputMiles);
				}
				else {
					if (inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if (focusedEdit==inputMiles) focusedEdit=inputSeaMiles;
					}
					else if (inputFathom.isEnabled()){
						inputFathom.requestFocus();
						if (focusedEdit==inputMiles) focusedEdit=inputFathom;
					}
					else if (inputLeage.isEnabled()){
						inputLeage.requestFocus();
						if (focusedEdit==inputMiles) focusedEdit=inputLeage;
					}
					else if (inputCable.isEnabled()){
						inputCable.requestFocus();
						if (focusedEdit==inputMiles) focusedEdit=inputCable;
					}
					else if (inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if (focusedEdit==inputMiles) focusedEdit=inputKlm;
					}

					inputMiles.setText(strInitial);
				}
			}
		});
		inputMiles = (EditText) findViewById(R.id.edTextMiles);
		inputMiles.setText(strInitial);
		inputMiles.setOnTouchListener(new onNumeralTouchListener());
		textWatcher = new textChangeWatcher(inputMiles);
        inputMiles.addTextChangedListener(textWatcher);
		// SeaMiles
		checkSeaMiles=(CheckBox) findViewById(R.id.checkBoxSeaMiles);
		checkSeaMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same enable and fallback logic, with the cycle starting after SeaMiles.
				inputSeaMiles.setEnabled(checkSeaMiles.isChecked());
				if (inputSeaMiles.isEnabled()){
					inputSeaMiles.requestFocus();
					onDoIt(inputSeaMiles);
				}
				else {
					if (inputFathom.isEnabled()){
						inputFathom.requestFocus();
						if (focusedEdit==inputSeaMiles) focusedEdit=inputFathom;
					}
					else if (inputLeage.isEnabled()){
						inputLeage.requestFocus();
						if (focusedEdit==inputSeaMiles) focusedEdit=inputLeage;
					}
					else if (inputCable.isEnabled()){
						inputCable.requestFocus();
						if (focusedEdit==inputSeaMiles) focusedEdit=inputCable;
					}
					else if (inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if (focusedEdit==inputSeaMiles) focusedEdit=inputKlm;
					}
					else if (inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if (focusedEdit==inputSeaMiles) focusedEdit=inputMiles;
					}

					inputSeaMiles.setText(strInitial);
				}
			}
		});
		inputSeaMiles = (EditText) findViewById(R.id.edTextSeaMiles);
		inputSeaMiles.setText(strInitial);
		inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
		textWatcher = new textChangeWatcher(inputSeaMiles);
        inputSeaMiles.addTextChangedListener(textWatcher);
		// Fathom
		checkFathom=(CheckBox) findViewById(R.id.checkBoxFathoms);
		checkFathom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same enable and fallback logic, with the cycle starting after Fathom.
				inputFathom.setEnabled(checkFathom.isChecked());
				if (inputFathom.isEnabled()){
					inputFathom.requestFocus();
					onDoIt(inputFathom);
				}
				else {
					if (inputLeage.isEnabled()){
						inputLeage.requestFocus();
						if (focusedEdit==inputFathom) focusedEdit=inputLeage;
					}
					else if (inputCable.isEnabled()){
						inputCable.requestFocus();
						if (focusedEdit==inputFathom) focusedEdit=inputCable;
					}
					else if (inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if (focusedEdit==inputFathom) focusedEdit=inputKlm;
					}
					else if (inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if (focusedEdit==inputFathom) focusedEdit=inputMiles;
					}
					else if (inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if (focusedEdit==inputFathom) focusedEdit=inputSeaMiles;
					}

					inputFathom.setText(strInitial);
				}
			}
		});
		inputFathom = (EditText) findViewById(R.id.edTextFathoms);
		inputFathom.setText(strInitial);
		inputFathom.setOnTouchListener(new onNumeralTouchListener());
		textWatcher = new textChangeWatcher(inputFathom);
        inputFathom.addTextChangedListener(textWatcher);
		// Leage
		checkLeage=(CheckBox) findViewById(R.id.checkBoxLeagues);
		checkLeage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same enable and fallback logic, with the cycle starting after Leage.
				inputLeage.setEnabled(checkLeage.isChecked());
				if (inputLeage.isEnabled()){
					inputLeage.requestFocus();
					onDoIt(inputLeage);
				}
				else {
					if (inputCable.isEnabled()){
						inputCable.requestFocus();
						if (focusedEdit==inputLeage) focusedEdit=inputCable;
					}
					else if (inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if (focusedEdit==inputLeage) focusedEdit=inputKlm;
					}
					else if (inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if (focusedEdit==inputLeage) focusedEdit=inputMiles;
					}
					else if (inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if (focusedEdit==inputLeage) focusedEdit=inputSeaMiles;
					}
					else if (inputFathom.isEnabled()){
						inputFathom.requestFocus();
						if (focusedEdit==inputLeage) focusedEdit=inputFathom;
					}

					inputLeage.setText(strInitial);
				}
			}
		});
		inputLeage = (EditText) findViewById(R.id.edTextLeagues);
		inputLeage.setText(strInitial);
		inputLeage.setOnTouchListener(new onNumeralTouchListener());
		textWatcher = new textChangeWatcher(inputLeage);
		inputLeage.addTextChangedListener(textWatcher);

		checkCable=(CheckBox) findViewById(R.id.checkBoxCables);
		checkCable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same enable and fallback logic, with the cycle wrapping back to Klm first.
				inputCable.setEnabled(checkCable.isChecked());
				if (inputCable.isEnabled()){
					inputCable.requestFocus();
					onDoIt(inputCable);
				}
				else {
					if (inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if (focusedEdit==inputCable) focusedEdit=inputKlm;
					}
					else if (inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if (focusedEdit==inputCable) focusedEdit=inputMiles;
					}
					else if (inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if (focusedEdit==inputCable) focusedEdit=inputSeaMiles;
					}
					else if (inputFathom.isEnabled()){
						inputFathom.requestFocus();
						if (focusedEdit==inputCable) focusedEdit=inputFathom;
					}
					else if (inputLeage.isEnabled()){
						inputLeage.requestFocus();
						if (focusedEdit==inputCable) focusedEdit=inputLeage;
					}

					inputCable.setText(strInitial);
				}
			}
		});
		inputCable = (EditText) findViewById(R.id.edTextCables);
		inputCable.setText(strInitial);
		inputCable.setOnTouchListener(new onNumeralTouchListener());
		textWatcher = new textChangeWatcher(inputCable);
		inputCable.addTextChangedListener(textWatcher);

		tvMiles=(TextView) findViewById(R.id.tvMiles);
		tvMiles.setClickable(true);
		tvMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkMiles.isChecked())
					checkMiles.performClick();
			}
		});
		tvSeaMiles=(TextView) findViewById(R.id.tvSeaMiles);
		tvSeaMiles.setClickable(true);
		tvSeaMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkSeaMiles.isChecked())
					checkSeaMiles.performClick();
			}
		});
		tvFathom=(TextView) findViewById(R.id.tvFathoms);
		tvFathom.setClickable(true);
		tvFathom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkFathom.isChecked())
					checkFathom.performClick();
			}
		});
		tvLeage=(TextView) findViewById(R.id.tvLeagues);
		tvLeage.setClickable(true);
		tvLeage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkLeage.isChecked())
					checkLeage.performClick();
			}
		});
		tvCable=(TextView) findViewById(R.id.tvCables);
		tvCable.setClickable(true);
		tvCable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkCable.isChecked())
					checkCable.performClick();
			}
		});

		// At this point every fl value is still -1, so Convert takes each unit's else branch. It
		// empties every field except the focused one and greys the labels.
		if (focusedEdit!=null)
			Convert(focusedEdit);
	}

	// Override, if CustomKeyboard is Visible, hide it.
	@Override
	public void onBackPressed() {
		if (keyboard != null && keyboard.isKeyboardVisible())
			keyboard.hideKeyboard();
		else
			super.onBackPressed();
	}
	// Create Menu Item(s) on Action Bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The request item starts hidden and is revealed only by putQuestionInMenu. The favourite
		// item is always hidden on this screen. Returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.request, menu);
		request = menu.findItem(R.id.action_request);
		if (request != null)
			request.setVisible(false);
		MenuItem favorite=menu.findItem(R.id.action_favorit);
		if (favorite!=null)
			favorite.setVisible(false);
		return true;
	}
	// Handle click for Menu Item(s)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int  id = item.getItemId();
		if ( android.R.id.home == id)  // press back button
			finish();
		else if (R.id.action_request == id) {
			Intent i = new Intent(this, postView.class);
			i.putExtra("request", request.getTitle());
			startActivity(i);
		}
		// True is returned for every item, including ids not handled above.
		return true;
	}
	@Override
	public void finish() {
		// keyboard would outlive this activity unless it is cleared here.
		if (keyboard != null) {
			keyboard = null;
		}
		System.gc();
		super.finish();
	}
	/**
	 * The fl values are reset before the fields are emptied. Emptying the focused field fires its
	 * watcher, and the resulting onDoIt and Convert then run on already cleared state and leave
	 * every field empty. The request item is also reset and hidden.
	 */
	public void onClear(View v){
		flKlm=-1f;
		flM=-1f;
		flMiles=-1f;
		flSeaMiles=-1f;
		flFathom=-1f;
		flLeage=-1f;
		flCable=-1f;
		inputKlm.setText(strInitial);
		inputMiles.setText(strInitial);
		inputSeaMiles.setText(strInitial);
		inputFathom.setText(strInitial);
		inputLeage.setText(strInitial);
		inputCable.setText(strInitial);
        if (request!=null) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
	}
	// Metres, Kilometres
	public void onMetres(View v){
		switch (v.getId()) {
			case R.id.rdButtonM:
				tvKlm.setText(R.string.m);
				submode=submode_m;
				break;
			case R.id.rdButtonKlm:
				tvKlm.setText(R.string.klm);
				submode=submode_klm;
				break;
			default:
				return;
		}
		putQuestionInMenu();
		// If the kilometre box is checked, the values are recomputed so the first row shows metres
		// or kilometres. Otherwise performClick checks it, which enables the field and runs onDoIt
		// itself.
		if (checkKlm.isChecked())
			onDoIt(v);
		else if (!checkKlm.isChecked())
			checkKlm.performClick();
	}
	// Calculate and set all of others Lengths
	@SuppressLint("ResourceAsColor")
	public void Convert(View v){
		if (-1f!=flKlm&&checkKlm.isChecked()) { // Klm
			// Example: flKlm 2.5 with metres selected gives flM 2500, shown as 2500. With
			// kilometres selected, flM equals flKlm, so 2.5 is shown.
			flM=rdButtonM.isChecked()?flKlm*1000f:flKlm;
			if (inputKlm != focusedEdit)
				inputKlm.setText("" + MyStr.roundDecimals(flM, 3));
			tvKlm.setTextColor(ContextCompat.getColor(SeaLength.this, R.color.colorAccent));
		}
		else if (inputKlm != focusedEdit) {
			inputKlm.setText(strInitial);
			tvKlm.setTextColor(Color.GRAY);
		}
		// A unit is filled when either its own value or the kilometre hub is known. The hub is
		// known after every successful onDoIt.
		if ((-1f!=flMiles||-1f!=flKlm)&&checkMiles.isChecked()) { // Miles
			if (-1f == flMiles)
				flMiles = (float)(flKlm*0.6214);  // Statute Mile
			else if (-1f == flKlm)
				flKlm = (float)(flMiles/0.6214); // Klm
			if (inputMiles != focusedEdit)
				inputMiles.setText("" + MyStr.roundDecimals(flMiles, 3));
			tvMiles.setTextColor(ContextCompat.getColor(SeaLength.this, R.color.colorAccent));
		}
		else if (inputMiles != focusedEdit) {
			inputMiles.setText(strInitial);
			tvMiles.setTextColor(Color.GRAY);
		}
		// Like the miles block, but for nautical miles.
		if ((-1f!=flSeaMiles||-1f!=flKlm)&&checkSeaMiles.isChecked()) { // SeaMiles
			if (-1f == flSeaMiles)
				flSeaMiles = (float)(flKlm*(0.5399569444)); // SeaMile
			else if (-1f == flKlm)
				flKlm = (float)(flSeaMiles/0.5399569444); // Klm
			if (inputSeaMiles != focusedEdit)
				inputSeaMiles.setText("" + MyStr.roundDecimals(flSeaMiles, 3));
			tvSeaMiles.setTextColor(ContextCompat.getColor(SeaLength.this, R.color.colorAccent));
		}
		else if (inputSeaMiles != focusedEdit) {
			inputSeaMiles.setText(strInitial);
			tvSeaMiles.setTextColor(Color.GRAY);
		}
		if ((-1f!=flFathom||-1f!=flKlm)&&checkFathom.isChecked()) { // Fathoms
			if (-1f==flFathom)
				flFathom=(float)(flKlm/0.0018288); // Fathom
			else if (-1f==flKlm)
				flKlm=(float)(flFathom*0.0018288); // Klm
			if (inputFathom != focusedEdit)
				inputFathom.setText(""+MyStr.roundDecimals(flFathom,3));
			tvFathom.setTextColor(ContextCompat.getColor(SeaLength.this, R.color.colorAccent));
		}
		else if (inputFathom != focusedEdit) {
			inputFathom.setText(strInitial);
			tvFathom.setTextColor(Color.GRAY);
		}
		if ((-1f!=flLeage||-1f!=flKlm)&&checkLeage.isChecked()) { // Leagues
			if (-1f==flLeage)
				flLeage=(float)(flKlm/5.556); // League
			else if (-1f==flKlm)
				flKlm=(float)(flLeage*5.556); // Klm
			if (inputLeage != focusedEdit)
				inputLeage.setText(""+MyStr.roundDecimals(flLeage,3));
			tvLeage.setTextColor(ContextCompat.getColor(SeaLength.this, R.color.colorAccent));
		}
		else if (inputLeage != focusedEdit) {
			inputLeage.setText(strInitial);
			tvLeage.setTextColor(Color.GRAY);
		}
		if ((-1f!=flCable||-1f!=flKlm)&&checkCable.isChecked()) { // Cables
			if (-1f==flCable)
				flCable=(float)(flKlm/0.1852); // Cable
			else if (-1f==flKlm)
				flKlm=(float)(flCable*0.1852); // Klm
			if (inputCable != focusedEdit)
				inputCable.setText(""+MyStr.roundDecimals(flCable,3));
			tvCable.setTextColor(ContextCompat.getColor(SeaLength.this, R.color.colorAccent));
		}
		else if (inputCable != focusedEdit) {
			inputCable.setText(strInitial);
			tvCable.setTextColor(Color.GRAY);
		}
	}
	/**
	 * All values are reset to -1 first, so nothing from a previous entry survives. Convert relies
	 * on -1 to decide which units to derive.
	 */
	public void onDoIt(View v) {
		flKlm=-1f;
		flMiles=-1f;
		flSeaMiles=-1f;
		flFathom=-1f;
		flLeage=-1f;
		flCable=-1f;
		float fl=-1f;
		// Only focusedEdit's text is parsed. The argument is just passed on to Convert.
		if (focusedEdit==null) // If no Edit return
			return;
		String strCur=focusedEdit.getText().toString();
		// Empty text leaves fl at -1, and so does a result of -1 from MyStr.StringToFloat.
		if (strCur.length()>0) {
			MyStr ms=new MyStr(focusedEdit.getContext());
			fl=ms.StringToFloat(strCur);
		}
		// With no value, Convert empties all the other fields because every fl is -1.
		if (-1f==fl) // If is not set, only refresh the others
			Convert(v);
		else {
			// The parsed number is stored in the focused unit's own variable and converted to
			// kilometres. Convert then derives every other unit from flKlm, and the focused unit
			// keeps its exact typed value.
			switch (focusedEdit.getId()) {
				case R.id.edTextKlm:
					flM=fl;
					// Example: 2500 typed with metres selected gives flKlm 2.5. With kilometres
					// selected, 2500 stays 2500.
					flKlm=rdButtonM.isChecked()?flM/1000f:flM;
					break;
				case R.id.edTextMiles:
					flMiles=fl;
					// Example: 6.214 miles divided by 0.6214 gives 10 km.
					flKlm=(float)(flMiles/0.6214);
					break;
				case R.id.edTextSeaMiles:
					flSeaMiles=fl;
					flKlm=(float)(flSeaMiles/0.5399569444);
					break;
				case R.id.edTextFathoms:
					flFathom=fl;
					flKlm=(float)(flFathom*0.0018288);
					break;
				case R.id.edTextLeagues:
					flLeage=fl;
					flKlm=(float)(flLeage*5.556);
					break;
				case R.id.edTextCables:
					flCable=fl;
					flKlm=(float)(flCable*0.1852);
					break;
				default:
					break;
			}
			Convert(v);
		}
	}
	// Frame for edit
	private void makeFrame(EditText et) {
		switch (et.getId()) {
			case R.id.edTextKlm:
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				inputFathom.setOnTouchListener(new onNumeralTouchListener());
				inputLeage.setOnTouchListener(new onNumeralTouchListener());
				inputCable.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(R.drawable.text_space);
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				tvFathom.setBackgroundResource(android.R.color.transparent);
				tvLeage.setBackgroundResource(android.R.color.transparent);
				tvCable.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextMiles:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				inputFathom.setOnTouchListener(new onNumeralTouchListener());
				inputLeage.setOnTouchListener(new onNumeralTouchListener());
				inputCable.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(R.drawable.text_space);
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				tvFathom.setBackgroundResource(android.R.color.transparent);
				tvLeage.setBackgroundResource(android.R.color.transparent);
				tvCable.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextSeaMiles:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				inputFathom.setOnTouchListener(new onNumeralTouchListener());
				inputLeage.setOnTouchListener(new onNumeralTouchListener());
				inputCable.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(R.drawable.text_space);
				tvFathom.setBackgroundResource(android.R.color.transparent);
				tvLeage.setBackgroundResource(android.R.color.transparent);
				tvCable.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextFathoms:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				inputLeage.setOnTouchListener(new onNumeralTouchListener());
				inputCable.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				tvFathom.setBackgroundResource(R.drawable.text_space);
				tvLeage.setBackgroundResource(android.R.color.transparent);
				tvCable.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextLeagues:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				inputFathom.setOnTouchListener(new onNumeralTouchListener());
				inputCable.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				tvFathom.setBackgroundResource(android.R.color.transparent);
				tvLeage.setBackgroundResource(R.drawable.text_space);
				tvCable.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextCables:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				inputFathom.setOnTouchListener(new onNumeralTouchListener());
				inputLeage.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				tvFathom.setBackgroundResource(android.R.color.transparent);
				tvLeage.setBackgroundResource(android.R.color.transparent);
				tvCable.setBackgroundResource(R.drawable.text_space);
				break;
		}
	}
	// Put Question on Action Bar
	private void putQuestionInMenu() {
		boolean isConnected=false;
		if (request!=null)
			isConnected=alertKeyboard.isNetworkConnectionEnabled(this);
		if (request != null && isConnected) {
			String strQuestion = getString(R.string.request)+" ";
			// focusedEdit is dereferenced without a null check. The shown code never sets it to
			// null after onCreate.
			switch (focusedEdit.getId()) {
				case R.id.edTextKlm:
					// The first row's unit name comes from the selected radio button. If neither
					// is selected, the empty question makes the item hidden.
					if (rdButtonM.isChecked()) {
						strQuestion+=getString(R.string.meter);
					}
					else if (rdButtonKlm.isChecked()) {
						strQuestion+=getString(R.string.kilometre);
					}
					else { // No unit selected
						strQuestion = "";
					}
					break;
				case R.id.edTextMiles:
					strQuestion += getString(R.string.mile);
					break;
				case R.id.edTextSeaMiles:
					strQuestion += getString(R.string.nautical_mile);
					break;
				case R.id.edTextFathoms:
					strQuestion += getString(R.string.fathom);
					break;
				case R.id.edTextLeagues:
					strQuestion += getString(R.string.league);
					break;
				case R.id.edTextCables:
					strQuestion += getString(R.string.cable);
					break;
				default:
					strQuestion = "";
					break;
			}
			// Example: with the miles field focused, the title becomes the request string, a
			// space, the mile string and "?".
			if (strQuestion.length()>0) {
				strQuestion += "?";
				request.setTitle(strQuestion);
				request.setVisible(true);
			} else {
				request.setTitle(getString(R.string.request));
				request.setVisible(false);
			}
		}
		else if (request != null) {
			request.setTitle(getString(R.string.request));
			request.setVisible(false);
		}
	}
	// Listener for Edits
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements View.OnTouchListener {
		@SuppressLint("InflateParams")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			EditText et= (EditText)v;
			makeFrame(et);
			if (et==null)
				return consumed;
			// The touched field becomes the calculation source before the question and the
			// recalculation read it.
			focusedEdit = et;
			putQuestionInMenu();
			int inputId=-1;
			// Each field is mapped to its own checkbox. An unrecognised id leaves inputId at -1.
			switch (v.getId()) {
				case R.id.edTextKlm:
					inputId=R.id.checkBoxKlm;
					break;
				case R.id.edTextMiles:
					inputId=R.id.checkBoxMiles;
					break;
				case R.id.edTextSeaMiles:
					inputId=R.id.checkBoxSeaMiles;
					break;
				case R.id.edTextFathoms:
					inputId=R.id.checkBoxFathoms;
					break;
				case R.id.edTextLeagues:
					inputId=R.id.checkBoxLeagues;
					break;
				case R.id.edTextCables:
					inputId=R.id.checkBoxCables;
					break;
				default:
					break;
			}
			CheckBox chBox=(CheckBox) findViewById(inputId);
			// If the field's unit is unchecked, performClick enables it and runs onDoIt. Otherwise
			// the values are recomputed directly. When no checkbox is found, chBox is null and
			// onDoIt runs.
			if (chBox!=null&&!chBox.isChecked())
				chBox.performClick();
			else
				onDoIt(v);

			if (event.getAction() == MotionEvent.ACTION_DOWN) { // Action is pressed
				// A new keyboard replaces the old one on every press, bound to the touched
				// field.
				keyboard = new cryptoKeyboard(null, kView,
						alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
				if (keyboard != null) {
					keyboard.registerEditText(-1, et);
					keyboard.showKeyboard(et);
				}
				// Only ACTION_DOWN is consumed. Later events of the gesture return false, so the
				// EditText still receives them.
				consumed=true;
			}
			return consumed;
		}
	}
	/**
	 * One instance per field, created in onCreate. previousText holds that field's text from
	 * before the latest change.
	 */
	public class textChangeWatcher implements TextWatcher {
		private String previousText=null;
		private EditText etForWatcher=null;
		public textChangeWatcher(EditText et){
			etForWatcher=et;
			previousText=etForWatcher.getText().toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Stores the text as it was before each change, for the unchanged-text check in
			// afterTextChanged.
			previousText=s.toString();
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The cursor end is read before onDoIt runs and is set back on the field afterwards.
			int sel=etForWatcher.getSelectionEnd();
			// Stays -1 when parsing fails. For example, "-" or "abc" is then rejected by the range
			// test below.
			float floatEditable = -1;
			try {
				// Example: typing "1." parses to 1.0 and triggers a recalculation, while "NaN"
				// parses but fails the zero-or-above test.
				floatEditable = Float.parseFloat(s.toString());
			} catch (NumberFormatException nfe) {};
			// Watchers on the other fields also fire when Convert writes into them with setText.
			// The focusedEdit test stops those writes from starting another calculation.
			// Recalculation runs only when the text is empty (which clears the other fields) or
			// parses to a number of zero or above. Negative and unparseable text are ignored.
			if (etForWatcher==focusedEdit&&s!=null&&(s.length()<=0||0.0f<=floatEditable)&&!s.toString().equals(previousText)) {
				onDoIt(etForWatcher);
				this.previousText = s.toString();
				etForWatcher.setSelection(sel);
			}
		}
	}
}
