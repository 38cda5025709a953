/*
 * Converts one body size into the others through a fixed table of 64 rows, each holding a bust in
 * cm, an EU, UK, French and Italian number, a letter size and a prefix letter. Touches, text
 * edits, checkbox clicks and unit changes all end in onDoIt, which resets the last result, lets
 * Convert pick one row from the text of currentInput, and lets setValues write that row into the
 * other checked fields. Convert and setValues share the result fields and the static
 * cryptoKeyboard.strError, which must be null for setValues to write anything. Three custom
 * keyboards take the place of the system one, and the options menu saves the result or fills in a
 * stored person's bust.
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
 * Keeps every view reference and the last lookup result as fields, so the touch listeners, text
 * watchers, box listeners and menu handlers, all inner or anonymous classes, read and change one
 * shared state on the UI thread.
 */
public class Body_cloth extends AppCompatActivity {

    /**
     * Banner view found in onCreate; it only gets an ad when the layout has one, and it is
     * destroyed in onDestroy.
     */
    private AdView          mAdView         = null;
    /**
     * Static, so each new instance's onCreate replaces the request for every instance; it stays
     * null until an instance with an ad view has been created.
     */
    public static
    AdRequest adRequest;

    /**
     * Installed as the support action bar in onCreate, which gives it an up arrow that
     * onOptionsItemSelected maps to finish.
     */
    private Toolbar mToolbar;

    /**
     * Host views for the three custom keyboards: kView serves the bust and the four regional
     * number fields, kViewGeneral the general field and kViewPrefix the four prefix fields.
     */
    private KeyboardView    kView           = null,
                            kViewGeneral    = null,
                            kViewPrefix     = null;
    /**
     * Each is built anew by its touch listener on every ACTION_DOWN and bound to the touched
     * field; each listener hides the other two first, and since any of them may still be null,
     * every use is guarded.
     */
    private cryptoKeyboard  keyboard        = null,
                            keyboardGeneral = null,
                            keyboardPrefix  = null;

    /**
     * Each box turns its field, or its number and prefix pair, on or off; setValues fills only
     * fields whose box is checked, and touching a field clicks its box on.
     */
    private CheckBox    checkLength,
                        checkGeneral,
                        checkInternational,
                        checkUK,
                        checkFRA,
                        checkItaly;
    /**
     * inputLength holds the bust in the unit rgLength selects; inputGeneral holds the letter size.
     */
    private EditText    inputLength,
                        inputGeneral;

    /**
     * Chooses cm or inches for inputLength; its listener converts the text already in the field
     * and reruns the lookup.
     */
    private RadioGroup  rgLength;
    private RadioButton rdButtonCm,
                        rdButtonInches;
    /**
     * Bust of the matched row, -1 for none: flCm is the row's cm cell and flIn is flCm / 2.54.
     * Save passes flCm, so a typed 90.5 cm is saved as the 90 of the S E row it matches.
     */
    float               flCm        = -1,
                        flIn        = -1;
    /**
     * The stored person chosen through the auto menu item; only its bust is read.
     */
    private Entry       entryCurrent= null;

    /**
     * strGeneral is the normalised letter Convert filters by and then the letter of the matched
     * row; strBust is the bust text Convert filters by, in cm after conversion; prefix is the
     * matched row's prefix, written into every checked prefix field.
     */
    String              strGeneral  = "",
                        strBust     = "",
                        prefix      = "";

    /**
     * Number and prefix field of each regional column; each pair shares one box and one label and
     * is enabled or cleared together.
     */
    private EditText    inputInternational,
                        prefix_eu,
                        inputUK,
                        prefix_uk,
                        inputFRA,
                        prefix_fra,
                        inputItaly,
                        prefix_it;

    /**
     * Labels above the regional columns: tapping one checks its box, setValues colours it, and
     * makeFrame gives the active column's label the text_space background.
     */
    private TextView    tvInternational,
                        tvUK,
                        tvFRA,
                        tvItaly;

    /**
     * Regional numbers of the matched row; -1 means none, and setValues shows a value only when it
     * is above zero.
     */
    float   flInternational = -1,
            flUK            = -1,
            flFRA           = -1,
            flItaly         = -1;

    /**
     * Lookup table with seven string cells per row, filled once by LoadArrayList from onCreate and
     * scanned top down by Convert, which parses the cells on every scan.
     */
    private ArrayList<String[]> sizesTotal = new ArrayList<>();


    /**
     * The field whose text drives Convert. Touch listeners and auto set it, Convert moves it from
     * a prefix field to the number field of the same column, and setValues never writes into it.
     */
    EditText    currentInput = null;

    /**
     * Text every blanked field receives.
     */
    String  strInitial= "";

    /**
     * Bust of the auto-picked entry in cm: it becomes flCm as it is, or flIn after division by
     * 2.54.
     */
    private float  autoValue = 0;

    /**
     * Menu from onCreateOptionsMenu, passed to the sizes helpers for favourite and save.
     */
    private Menu    mainMenu= null;
    /**
     * This activity, kept so the anonymous listeners can hand it to the sizes helpers and MyToast.
     */
    private Context context = null;


    /**
     * Touch handler for the bust and regional number fields. Every touch event makes the field
     * current, marks its column and runs the lookup; only ACTION_DOWN hides the other keyboards
     * and shows a new number keyboard. Returning true for ACTION_DOWN keeps that event from the
     * EditText's own handler; other actions return false.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener  {
        @SuppressLint("InflateParams")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
                EditText et = (EditText) v;
                if (null != et) {
                    // Set before the lookup below, because onDoIt and Convert read the text of
                    // currentInput.
                    currentInput = et;
                    et.setInputType(android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // makeFrame gives all ten fields fresh touch listeners and highlights the
                    // label of this field's column.
                    makeFrame(et);
                    et.setOnTouchListener(new onNumeralTouchListener());

                    // Maps the field to its box; the general field has its own listener, and an id
                    // outside the list leaves -1, so no box is found and onDoIt runs directly.
                    int         checkId = -1;
                    switch(v.getId()){
                        case R.id.edTextLength:
                            checkId = R.id.checkBoxLength;
                            break;
                        case R.id.edTextEurope:
                            checkId = R.id.checkBoxEurope;
                            break;
                        case R.id.edTextUK:
                            checkId = R.id.checkBoxUK;
                            break;
                        case R.id.edTextFRA:
                            checkId = R.id.checkBoxFRA;
                            break;
                        case R.id.edTextItaly:
                            checkId = R.id.checkBoxItaly;
                            break;

                        default:
                            break;
                    }

                    CheckBox check = (CheckBox) findViewById(checkId);
                    // Clicking an unchecked box runs its listener, which enables the field and
                    // calls onDoIt, so the lookup runs once in either branch.
                    if( null != check && !check.isChecked()) check.performClick();
                    else onDoIt( v );
                    // The lines above run on every touch event, so one tap runs the lookup on
                    // ACTION_DOWN and again on ACTION_UP; only ACTION_DOWN builds the keyboard.
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        if (null != keyboardGeneral && keyboardGeneral.isKeyboardVisible()) keyboardGeneral.hideKeyboard();
                        if (null != keyboardPrefix && keyboardPrefix.isKeyboardVisible()) keyboardPrefix.hideKeyboard();

                        // A new keyboard is built each time and bound to this field through
                        // registerEditText, replacing whatever kView showed before.
                        keyboard = new cryptoKeyboard(
                                null,
                                kView,
                                alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView)
                        );
                        if (null != keyboard) {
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
     * Touch handler for the four prefix fields. It follows the number handler, but switches the
     * field to capital letters, shows the prefix keyboard and empties the field after the lookup
     * so a new prefix can be typed.
     */
    public class onPrefixTouchListener implements View.OnTouchListener  {
        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
                EditText et = (EditText) v;
                if (null != et) {
                    currentInput = et;
                    et.setInputType(android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    makeFrame(et);

                    int         checkId = -1;
                    switch(v.getId()){
                        case R.id.prefix_eu:
                            checkId = R.id.checkBoxEurope;
                            break;
                        case R.id.prefix_uk:
                            checkId = R.id.checkBoxUK;
                            break;
                        case R.id.prefix_fra:
                            checkId = R.id.checkBoxFRA;
                            break;
                        case R.id.prefix_it:
                            checkId = R.id.checkBoxItaly;
                            break;

                        default:
                            break;
                    }
                    // Every prefix field in the switch has a box; the -1 branch only covers an id
                    // outside it.
                    if( -1 != checkId) {
                        CheckBox check = (CheckBox) findViewById(checkId);
                        if (null != check && !check.isChecked()) check.performClick();
                        else onDoIt(v);
                    }
                    else onDoIt(v);

                    et.setOnTouchListener(new onPrefixTouchListener());

                    // The lookup above already ran with the old prefix; emptying the field starts
                    // no second one, because the watcher skips empty text.
                    if( !"".equals(et.getText().toString())) et.setText("");

                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        // Hides the number and letter keyboards so only the prefix keyboard is
                        // shown.
                        if (null != keyboard && keyboard.isKeyboardVisible()) keyboard.hideKeyboard();
                        if (null != keyboardGeneral && keyboardGeneral.isKeyboardVisible()) keyboardGeneral.hideKeyboard();

                        keyboardPrefix = new cryptoKeyboard(
                                null,
                                kViewPrefix,
                                alertKeyboard.getXmlForKeyboard(alertKeyboard.iPrefix, kViewPrefix)
                        );
                        if (null != keyboardPrefix) {
                            keyboardPrefix.registerEditText(-1, et);
                            keyboardPrefix.showKeyboard(et);
                            consumed = true;
                        }
                    }
                }
            return consumed;
        }
    }

    /**
     * Touch handler for the general field: the same steps with the letter keyboard, and always
     * checkGeneral, since this field has one fixed box.
     */
    public class onGeneralTouchListener implements View.OnTouchListener  {
        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
                EditText et = (EditText) v;
                if (null != et) {
                    currentInput = et;
                    et.setInputType(android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    makeFrame(et);
                    // Clicking the unchecked box runs its listener, which enables the field and
                    // calls onDoIt.
                    if( !checkGeneral.isChecked()) checkGeneral.performClick();
                    else onDoIt( v );
                    et.setOnTouchListener(new onGeneralTouchListener());
                    if (MotionEvent.ACTION_DOWN == event.getAction()) {
                        if (null != keyboard && keyboard.isKeyboardVisible()) keyboard.hideKeyboard();
                        if (null != keyboardPrefix && keyboardPrefix.isKeyboardVisible()) keyboardPrefix.hideKeyboard();

                        keyboardGeneral = new cryptoKeyboard(
                                null,
                                kViewGeneral,
                                alertKeyboard.getXmlForKeyboard(alertKeyboard.iXxls, kViewGeneral)
                        );
                        if (null != keyboardGeneral) {
                            keyboardGeneral.registerEditText(-1, et);
                            keyboardGeneral.showKeyboard(et);
                            consumed = true;
                        }
                    }
                }
            return consumed;
        }
    }


    /**
     * Starts a lookup when the user edits a field that drives it. onCreate attaches one watcher to
     * each of the ten fields, each bound to its own field.
     */
    public class textChangeWatcher implements TextWatcher{

        /**
         * Text before the latest change, refreshed in beforeTextChanged and after each handled
         * change.
         */
        private   String    previousText    = null;
        private EditText    etForWatcher    = null;
        /**
         * Seeds previousText with the text the field holds when the watcher is attached.
         */
        public textChangeWatcher(EditText et) { etForWatcher = et; previousText = etForWatcher.getText().toString(); }

        @Override  public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        @Override public void afterTextChanged(Editable text) {
            int sel = etForWatcher.getSelectionEnd();
            // Prefix fields are listed on their own because Convert moves currentInput from a
            // prefix field to its number field. A prefix that setValues writes also passes when it
            // changes, which runs one more onDoIt on currentInput; the repeated write of the same
            // prefix then equals previousText and stops there. Text setValues writes into
            // non-current number fields fails this test.
            if(    ( etForWatcher == currentInput
                    || etForWatcher == prefix_eu
                    || etForWatcher == prefix_uk
                    || etForWatcher == prefix_fra
                    || etForWatcher == prefix_it )
                    && 0 < text.length()
                    && !text.toString().equals(previousText)) {
                onDoIt(etForWatcher);
                previousText = text.toString();
                // Puts the cursor back where it was before onDoIt ran.
                etForWatcher.setSelection(sel);
            }

        }
    }

    /**
     * Finds the views, wires the listeners, fills the table and shows the first state. The box and
     * radio listeners refer to fields assigned further down, which works because they only run on
     * clicks after onCreate returns; setValues at the end needs every field assigned.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.size_body_cloth);

        context = this;

        // With no ad view in the layout no request is built and adRequest keeps its earlier value.
        mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null) {
            adRequest = new AdRequest.Builder().build();
            if (adRequest != null) {
                mAdView.loadAd(adRequest);
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar   actionBar = getSupportActionBar();
        // Up arrow, handled as android.R.id.home in onOptionsItemSelected.
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_bra);

        kView        = (KeyboardView) findViewById(R.id.keyboardview);
        kViewGeneral = (KeyboardView) findViewById(R.id.keyboardviewGeneral);
        kViewPrefix  = (KeyboardView) findViewById(R.id.keyboardviewPrefix);

        // Keeps the system keyboard hidden; text comes from the three custom keyboards.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Fills sizesTotal before any listener can start a lookup.
        LoadArrayList();

        final TextView tvSize = (TextView) findViewById(R.id.size);

        rgLength = (RadioGroup) findViewById(R.id.rdGroupLength);
        // Converts the text already in inputLength to the new unit: to inches by / 2.54, to cm by
        // * 2.54. E.g. 90 cm gives flIn 35.43…, written back through MyStr.roundDecimals(flIn, 1);
        // text that does not parse stays as it is.
        rgLength.setOnCheckedChangeListener(
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int checkedId) {
                    String  strLength = inputLength.getText().toString();
                    switch(checkedId)
                    {
                        case R.id.rdButtonInches:
                            if (!"".equals(strLength)) {
                                try {
                                    flIn = (float) (Float.parseFloat(strLength) / 2.54);
                                    strLength = MyStr.roundDecimals(flIn, 1);
                                    // When inputLength is current, this write also reaches its
                                    // watcher and can run onDoIt before the call below.
                                    inputLength.setText(strLength);
                                }catch (NumberFormatException nfe){}
                            }
                            // The label's unit suffix follows the button just checked.
                            tvSize.setText(getString(R.string.bosom) + "(" + getString(R.string.inches) + ")");
                            break;
                        case R.id.rdButtonCm:
                            if(!"".equals(strLength)){
                                try{
                                    flCm = (float) (Float.parseFloat(strLength) * 2.54);
                                    strLength = MyStr.roundDecimals(flCm, 1);
                                    inputLength.setText(strLength);
                                }catch (NumberFormatException nfe){}
                            }
                            tvSize.setText(getString(R.string.bosom) + "(" + getString(R.string.cm) + ")");
                            break;
                    }
                    // Reruns the lookup in the new unit: directly when the box is checked,
                    // otherwise by clicking it on, which enables the field and runs onDoIt.
                    if( checkLength.isChecked()) onDoIt(inputLength); else checkLength.performClick();
                }
            }
        );
        checkLength = (CheckBox) findViewById(R.id.checkBoxLength);
        // Unchecking blanks the field and passes focus to the next enabled field in the cycle
        // bust, general, EU, UK, French, Italian; the other five box listeners follow the same
        // cycle from their own place and call no onDoIt on uncheck.
        checkLength.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The field's enabled state mirrors the box, so the test below reads the new
                    // state.
                    inputLength.setEnabled(checkLength.isChecked());
                    if( inputLength.isEnabled()){
                        inputLength.requestFocus();
                        rgLength.setEnabled(true);
                        onDoIt(v);
                    }
                    else {
                        inputLength.setText(strInitial);
                        rgLength.setEnabled(false);

                        if( inputGeneral.isEnabled()) inputGeneral.requestFocus();
                        else if( inputInternational.isEnabled()) { inputInternational.requestFocus(); }
                        else if( inputUK.isEnabled())            { inputUK.requestFocus();            }
                        else if( inputFRA.isEnabled())           { inputFRA.requestFocus();           }
                        else if( inputItaly.isEnabled())         { inputItaly.requestFocus();         }
                    }
                }
            }
        );

        inputLength = (EditText)    findViewById(R.id.edTextLength);

        inputLength.setOnTouchListener(new onNumeralTouchListener());
        // Each field gets a touch listener for its keyboard and a watcher for its edits; the same
        // pair is set on every field below.
        inputLength.addTextChangedListener(new textChangeWatcher(inputLength));
        // inputLength is the first current field, so onDoIt works before any touch.
        currentInput = inputLength;

        inputLength.setText( strInitial);

        checkGeneral = (CheckBox) findViewById(R.id.checkBoxGeneral);
        checkGeneral.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    inputGeneral.setEnabled(checkGeneral.isChecked());
                    if( inputGeneral.isEnabled()) {
                        inputGeneral.requestFocus();
                        onDoIt(v);
                    }
                    else {
                        inputGeneral.setText(strInitial);

                        if( inputInternational.isEnabled())  inputInternational.requestFocus();
                        else if( inputUK.isEnabled())              inputUK.requestFocus();
                        else if( inputFRA.isEnabled())             inputFRA.requestFocus();
                        else if( inputItaly.isEnabled())           inputItaly.requestFocus();
                        else if( inputLength.isEnabled())          inputLength.requestFocus();
                    }
                }
            }
        );

        inputGeneral = (EditText)findViewById(R.id.edTextGeneral);

        inputGeneral.setOnTouchListener(new onGeneralTouchListener());
        inputGeneral.addTextChangedListener(new textChangeWatcher(inputGeneral));

        rdButtonCm     = (RadioButton) findViewById(R.id.rdButtonCm);
        rdButtonInches = (RadioButton) findViewById(R.id.rdButtonInches);

        // Matches the label unit to the radio button the layout checked.
        if(rdButtonInches.isChecked()) {
            tvSize.setText(getString(R.string.bosom) + "(" + getString(R.string.inches) + ")");}
        else {tvSize.setText(getString(R.string.bosom) + "(" + getString(R.string.cm) + ")");}


        //tag-international

        checkInternational = (CheckBox) findViewById(R.id.checkBoxEurope);
        checkInternational.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Number and prefix field of the column follow the box together; unchecking
                    // blanks both.
                    inputInternational.setEnabled(checkInternational.isChecked());
                    prefix_eu.setEnabled(checkInternational.isChecked());
                    if( inputInternational.isEnabled()) {
                        inputInternational.requestFocus();
                        onDoIt(v);
                    }
                    else {
                        inputInternational.setText(strInitial);
                        prefix_eu.setText(strInitial);

                        if( inputUK.isEnabled())                   inputUK.requestFocus();
                        else if( inputFRA.isEnabled())             inputFRA.requestFocus();
                        else if( inputItaly.isEnabled())           inputItaly.requestFocus();
                        else if( inputLength.isEnabled())          inputLength.requestFocus();
                        else if( inputGeneral.isEnabled())         inputGeneral.requestFocus();
                    }
                }
            }
        );

        inputInternational = (EditText) findViewById(R.id.edTextEurope);

        inputInternational.setOnTouchListener(new onNumeralTouchListener());
        inputInternational.addTextChangedListener(new textChangeWatcher(inputInternational));

        prefix_eu = (EditText) findViewById(R.id.prefix_eu);

        prefix_eu.setOnTouchListener(new onPrefixTouchListener());
        prefix_eu.addTextChangedListener(new textChangeWatcher(prefix_eu));

        checkUK = (CheckBox) findViewById(R.id.checkBoxUK);
        checkUK.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    inputUK.setEnabled(checkUK.isChecked());
                    prefix_uk.setEnabled(checkUK.isChecked());
                    if( inputUK.isEnabled()) {
                        inputUK.requestFocus();
                        onDoIt(v);
                    }
                    else {
                        inputUK.setText(strInitial);
                        prefix_uk.setText(strInitial);

                        if( inputFRA.isEnabled())                   { inputFRA.requestFocus(); }
                        else if( inputItaly.isEnabled())            { inputItaly.requestFocus(); }
                        else if( inputLength.isEnabled())           { inputLength.requestFocus(); }
                        else if( inputGeneral.isEnabled())          { inputGeneral.requestFocus(); }
                        else if( inputInternational.isEnabled())    { inputInternational.requestFocus(); }
                    }
                }
            }
        );

        inputUK = (EditText) findViewById(R.id.edTextUK);

        inputUK.setOnTouchListener(new onNumeralTouchListener());
        inputUK.addTextChangedListener(new textChangeWatcher(inputUK));

        prefix_uk = (EditText) findViewById(R.id.prefix_uk);

        prefix_uk.setOnTouchListener(new onPrefixTouchListener());
        prefix_uk.addTextChangedListener(new textChangeWatcher(prefix_uk));

        //tag-fra

        checkFRA = (CheckBox) findViewById(R.id.checkBoxFRA);
        checkFRA.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    inputFRA.setEnabled(checkFRA.isChecked());
                    prefix_fra.setEnabled(checkFRA.isChecked());
                    if( inputFRA.isEnabled()) {
                        inputFRA.requestFocus();
                        onDoIt(v);
                    }
                    else {
                        inputFRA.setText(strInitial);
                        prefix_fra.setText(strInitial);

                        if( inputItaly.isEnabled())                 { inputItaly.requestFocus(); }
                        else if( inputLength.isEnabled())           { inputLength.requestFocus(); }
                        else if( inputGeneral.isEnabled())          { inputGeneral.requestFocus(); }
                        else if( inputInternational.isEnabled())    { inputInternational.requestFocus(); }
                        else if( inputUK.isEnabled())               { inputUK.requestFocus(); }
                    }
                }
            }
        );

        inputFRA = (EditText) findViewById(R.id.edTextFRA);

        inputFRA.setOnTouchListener(new onNumeralTouchListener());
        inputFRA.addTextChangedListener(new textChangeWatcher(inputFRA));

        prefix_fra = (EditText) findViewById(R.id.prefix_fra);

        prefix_fra.setOnTouchListener(new onPrefixTouchListener());
        prefix_fra.addTextChangedListener(new textChangeWatcher(prefix_fra));

        //tag-italy

        checkItaly = (CheckBox) findViewById(R.id.checkBoxItaly);
        checkItaly .setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    inputItaly.setEnabled(checkItaly.isChecked());
                    prefix_it.setEnabled(checkItaly.isChecked());
                    if( inputItaly.isEnabled()) {
                        inputItaly.requestFocus();
                        onDoIt(v);
                    }
                    else {
                        inputItaly.setText(strInitial);
                        prefix_it.setText(strInitial);

                        if(      inputLength.isEnabled())         { inputLength.requestFocus(); }
                        else if( inputGeneral.isEnabled())        { inputGeneral.requestFocus(); }
                        else if( inputInternational.isEnabled())  { inputInternational.requestFocus(); }
                        else if( inputUK.isEnabled())             { inputUK.requestFocus();            }
                        else if( inputFRA.isEnabled())            { inputFRA.requestFocus();           }
                    }
                }
            }
        );

        inputItaly = (EditText) findViewById(R.id.edTextItaly);

        inputItaly.setOnTouchListener(new onNumeralTouchListener());
        inputItaly.addTextChangedListener(new textChangeWatcher(inputItaly));

        prefix_it = (EditText) findViewById(R.id.prefix_it);

        prefix_it.setOnTouchListener(new onPrefixTouchListener());
        prefix_it.addTextChangedListener(new textChangeWatcher(prefix_it));

        tvInternational = (TextView) findViewById(R.id.tvEurope);
        tvInternational.setClickable(true);
        tvInternational.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Tapping a label only ever checks its box; unchecking needs the box
                        // itself.
                        if( !checkInternational.isChecked()) checkInternational.performClick();
                    }
                }
        );
        tvUK = (TextView) findViewById(R.id.tvUK);
        tvUK.setClickable(true);
        tvUK.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if( !checkUK.isChecked()) checkUK.performClick();
                    }
                }
        );
        tvFRA = (TextView) findViewById(R.id.tvFRA);
        tvFRA.setClickable(true);
        tvFRA.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if( !checkFRA.isChecked()) checkFRA.performClick();
                    }
                }
        );
        tvItaly = (TextView) findViewById(R.id.tvItaly);
        tvItaly.setClickable(true);
        tvItaly.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if( !checkItaly.isChecked()) checkItaly.performClick();
                    }
                }
        );

        // Shows the first state: while strError is null, unchecked columns are blanked and their
        // labels coloured gray; otherwise nothing is written.
        setValues();
    }

    @Override
    public void finish(){

        // Drops the three keyboard references before the activity closes, then requests a
        // collection.
        if( null != keyboard) {
            keyboard = null;
        }
        if( null != keyboardGeneral) {
            keyboardGeneral = null;
        }
        if( null != keyboardPrefix) {
            keyboardPrefix = null;
        }

        System.gc();
        super.finish();
    }

    /**
     * Destroys the ad view after the activity's own teardown.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Back closes things in order: the visible custom keyboard, the dialog in sizes.alert, the
     * view with id sizes.idSubmenuView in upperLayout, and only then the activity.
     */
    @Override public void onBackPressed() {

        if (null != keyboard && keyboard.isKeyboardVisible()) {keyboard.hideKeyboard();}
        else if( null != keyboardGeneral && keyboardGeneral.isKeyboardVisible()) keyboardGeneral.hideKeyboard();
        else if( null != keyboardPrefix && keyboardPrefix.isKeyboardVisible()) keyboardPrefix.hideKeyboard();
        else{
            // An IllegalArgumentException from the check or from dismiss is swallowed, and the
            // back press goes on to the submenu step.
            try{
                if(null != sizes.alert && sizes.alert.isShowing()){
                    sizes.alert.dismiss();
                    return;
                }
            }catch (IllegalArgumentException iae){}

            ViewGroup   vgUpperLayout = (ViewGroup) findViewById(R.id.upperLayout);
            // A submenu from the sizes helpers lives in upperLayout; removing it takes one back
            // press, and only without one does the activity close.
            if( null != vgUpperLayout && null != vgUpperLayout.findViewById(sizes.idSubmenuView)){
                vgUpperLayout.removeView(vgUpperLayout.findViewById(sizes.idSubmenuView));
            }
            else super.onBackPressed();
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sizes, menu);

        // Kept for the favourite and save handlers, which pass it to the sizes helpers.
        mainMenu = menu;

        // Favourite and auto show only when sizes.getListOfPersons returns entries. Auto also
        // needs sizes.needSizesPersons(context, sizes.mode_bosom) to return some; the same mode is
        // passed for save and auto below.
        List<Entry> ls = sizes.getListOfPersons(context);
        if( null == ls || 0 >= ls.size()){
            menu.findItem(R.id.action_auto).setVisible(false);
            menu.findItem(R.id.action_favorit).setVisible(false);
        } else {
            menu.findItem(R.id.action_favorit).setVisible(true);

            List<Entry> filter = sizes.needSizesPersons(context, sizes.mode_bosom);
            if (null == filter || 0 >= filter.size()) menu.findItem(R.id.action_auto).setVisible(false);
            else menu.findItem(R.id.action_auto).setVisible(true);
        }

        return true;
    }

    @SuppressLint("NewApi") @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        int id = item.getItemId();

        LinearLayout        llForFavoritPopUp;
        // Any view with id sizes.idSubmenuView is removed before the item is handled.
        if(null != findViewById(sizes.idSubmenuView)) {
            ViewGroup vgUpperLayout = (ViewGroup) findViewById(R.id.upperLayout);
            vgUpperLayout.removeView(findViewById(sizes.idSubmenuView));
        }

        if(android.R.id.home == id) finish();
        else if(R.id.action_favorit == id) sizes.openAllCards(context, (ViewGroup) findViewById(R.id.upperLayout), false, mainMenu, R.id.bosom);
        else if(R.id.action_save == id) {

            // Save needs a bust, so its box is clicked on first when unchecked, which also reruns
            // the lookup.
            if( !checkLength.isChecked()) checkLength.performClick();
            // The unit code follows the radio group, but flCm is passed in both units; after a
            // lookup it holds the matched row's cm cell, or -1 when none matched.
            int iCountUnit    = ( R.id.rdButtonCm == rgLength.getCheckedRadioButtonId()) ? sizes.metric : sizes.imperial;
            sizes.getToSave(context, (ViewGroup)findViewById(R.id.upperLayout), mainMenu, sizes.mode_bosom, iCountUnit, sizes.female, sizes.anAdult, flCm);
        }
        else if(R.id.action_auto == id) {

            // The returned layout decides the path: with exactly two children the first entry of
            // needSizesPersons is applied at once; otherwise each child, read as a TextView,
            // applies the entry whose name it shows when tapped.
            llForFavoritPopUp = sizes.setSubmenu(context, (LinearLayout) findViewById(R.id.upperLayout), true, sizes.mode_bosom);
            if( null != llForFavoritPopUp) {
                if(2 == llForFavoritPopUp.getChildCount()) {

                    if(null != findViewById(sizes.idSubmenuView)) {
                        ViewGroup vgUpperLayout = (ViewGroup) findViewById(R.id.upperLayout);
                        vgUpperLayout.removeView(findViewById(sizes.idSubmenuView));
                    }

                    List<Entry> lsAutoNotFilter = sizes.needSizesPersons(context, sizes.mode_bosom);
                    // get(0) needs a non-empty list; the auto item is only made visible when
                    // needSizesPersons returned entries.
                    entryCurrent = lsAutoNotFilter.get(0);
                    autoValue = entryCurrent.getBosom();
                    currentInput = inputLength;
                    inputGeneral.setText("");
                    // In cm the entry's bust goes in as it is; in inches it is divided by 2.54,
                    // e.g. 90 gives 35.43…, and rounded by sizes.rounding with 1.
                    if(rdButtonCm.isChecked()) {
                        flCm = autoValue;
                        inputLength.setText( "" + flCm);
                    } else {
                        flIn = sizes.rounding(autoValue / 2.54, 1);
                        inputLength.setText( "" + flIn);
                    }
                    // currentInput is switched before setText, so the watcher on inputLength
                    // triggers onDoIt; the general letter left by an earlier lookup is cleared
                    // first, since it would narrow the bust lookup. performClick below runs the
                    // lookup when the box was unchecked.
                    currentInput.requestFocus();
                    if( !checkLength.isChecked()) checkLength.performClick();

                    // Names the person whose bust was filled in.
                    new MyToast(context, context.getString(R.string.auto) + " " + entryCurrent.getName(), 2000).MakeToast(currentInput);
                } else {
                    for( int numView = 0; numView < llForFavoritPopUp.getChildCount(); numView++){

                        TextView    tvTemp = (TextView) llForFavoritPopUp.getChildAt(numView);
                        tvTemp.setOnClickListener(new View.OnClickListener(){
                            @Override public void onClick(View v){

                                if(null != findViewById(sizes.idSubmenuView)) {
                                    ViewGroup vgUpperLayout = (ViewGroup) findViewById(R.id.upperLayout);
                                    vgUpperLayout.removeView(findViewById(sizes.idSubmenuView));
                                }
                                // The tapped text is the person's name, matched against getName of
                                // the stored entries.
                                String nameAuto = ((TextView) v).getText().toString();
                                if( null != nameAuto && 0 < nameAuto.length()){

                                    List<Entry> lsAll = sizes.getListOfPersons(context);
                                    // The first entry with that name wins and ends the loop.
                                    for(Entry element : lsAll){

                                        if(null != nameAuto && nameAuto.equals(element.getName()))
                                            if (nameAuto.equals(element.getName())) {

                                                entryCurrent = element;
                                                autoValue = entryCurrent.getBosom();
                                                // Same steps as the two-child path: bust field made
                                                // current, letter cleared, bust written in the
                                                // selected unit, box clicked on if needed.
                                                currentInput = inputLength;
                                                inputGeneral.setText("");
                                                if(rdButtonCm.isChecked()) {
                                                    flCm = autoValue;
                                                    inputLength.setText( "" + flCm);
                                                } else {
                                                    flIn = sizes.rounding(autoValue / 2.54, 1);
                                                    inputLength.setText( "" + flIn);
                                                }
                                                currentInput.requestFocus();
                                                if( !checkLength.isChecked()) checkLength.performClick();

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
     * Appends the rows, so it runs once per instance, from onCreate. Rows come in eight groups of
     * eight sharing EU, UK, French, Italian and letter cells, with prefixes A to G and G again on
     * the eighth row; the last row's letter reads 5XL. Within a group cm rises by 2 and each group
     * starts 5 cm above the one before, so some cm values occur twice, e.g. 89 is XS G and M B.
     */
    protected void LoadArrayList(){

        // columns: [cm] [EU] [UK] [FRA] [Italy] [letter size] [prefix]
        sizesTotal.add( new String[]{   "77",       "65",       "30",       "80",        "1",        "XS",       "A"});
        sizesTotal.add( new String[]{   "79",       "65",       "30",       "80",        "1",        "XS",       "B"});
        sizesTotal.add( new String[]{   "81",       "65",       "30",       "80",        "1",        "XS",       "C"});
        sizesTotal.add( new String[]{   "83",       "65",       "30",       "80",        "1",        "XS",       "D"});
        sizesTotal.add( new String[]{   "85",       "65",       "30",       "80",        "1",        "XS",       "E"});
        sizesTotal.add( new String[]{   "87",       "65",       "30",       "80",        "1",        "XS",       "F"});
        sizesTotal.add( new String[]{   "89",       "65",       "30",       "80",        "1",        "XS",       "G"});
        sizesTotal.add( new String[]{   "91",       "65",       "30",       "80",        "1",        "XS",       "G"});
        sizesTotal.add( new String[]{   "82",       "70",       "32",       "85",        "2",         "S",       "A"});
        sizesTotal.add( new String[]{   "84",       "70",       "32",       "85",        "2",         "S",       "B"});
        sizesTotal.add( new String[]{   "86",       "70",       "32",       "85",        "2",         "S",       "C"});
        sizesTotal.add( new String[]{   "88",       "70",       "32",       "85",        "2",         "S",       "D"});
        sizesTotal.add( new String[]{   "90",       "70",       "32",       "85",        "2",         "S",       "E"});
        sizesTotal.add( new String[]{   "92",       "70",       "32",       "85",        "2",         "S",       "F"});
        sizesTotal.add( new String[]{   "94",       "70",       "32",       "85",        "2",         "S",       "G"});
        sizesTotal.add( new String[]{   "96",       "70",       "32",       "85",        "2",         "S",       "G"});
        sizesTotal.add( new String[]{   "87",       "75",       "34",       "90",        "3",         "M",       "A"});
        sizesTotal.add( new String[]{   "89",       "75",       "34",       "90",        "3",         "M",       "B"});
        sizesTotal.add( new String[]{   "91",       "75",       "34",       "90",        "3",         "M",       "C"});
        sizesTotal.add( new String[]{   "93",       "75",       "34",       "90",        "3",         "M",       "D"});
        sizesTotal.add( new String[]{   "95",       "75",       "34",       "90",        "3",         "M",       "E"});
        sizesTotal.add( new String[]{   "97",       "75",       "34",       "90",        "3",         "M",       "F"});
        sizesTotal.add( new String[]{   "99",       "75",       "34",       "90",        "3",         "M",       "G"});
        sizesTotal.add( new String[]{   "101",      "75",       "34",       "90",        "3",         "M",       "G"});
        sizesTotal.add( new String[]{   "92",       "80",       "36",       "95",        "4",         "L",       "A"});
        sizesTotal.add( new String[]{   "94",       "80",       "36",       "95",        "4",         "L",       "B"});
        sizesTotal.add( new String[]{   "96",       "80",       "36",       "95",        "4",         "L",       "C"});
        sizesTotal.add( new String[]{   "98",       "80",       "36",       "95",        "4",         "L",       "D"});
        sizesTotal.add( new String[]{   "100",      "80",       "36",       "95",        "4",         "L",       "E"});
        sizesTotal.add( new String[]{   "102",      "80",       "36",       "95",        "4",         "L",       "F"});
        sizesTotal.add( new String[]{   "104",      "80",       "36",       "95",        "4",         "L",       "G"});
        sizesTotal.add( new String[]{   "106",      "80",       "36",       "95",        "4",         "L",       "G"});
        sizesTotal.add( new String[]{   "97",       "85",       "38",       "100",       "5",        "XL",       "A"});
        sizesTotal.add( new String[]{   "99",       "85",       "38",       "100",       "5",        "XL",       "B"});
        sizesTotal.add( new String[]{   "101",      "85",       "38",       "100",       "5",        "XL",       "C"});
        sizesTotal.add( new String[]{   "103",      "85",       "38",       "100",       "5",        "XL",       "D"});
        sizesTotal.add( new String[]{   "105",      "85",       "38",       "100",       "5",        "XL",       "E"});
        sizesTotal.add( new String[]{   "107",      "85",       "38",       "100",       "5",        "XL",       "F"});
        sizesTotal.add( new String[]{   "109",      "85",       "38",       "100",       "5",        "XL",       "G"});
        sizesTotal.add( new String[]{   "111",      "85",       "38",       "100",       "5",        "XL",       "G"});
        sizesTotal.add( new String[]{   "102",      "90",       "40",       "105",       "6",       "XXL",       "A"});
        sizesTotal.add( new String[]{   "104",      "90",       "40",       "105",       "6",       "XXL",       "B"});
        sizesTotal.add( new String[]{   "106",      "90",       "40",       "105",       "6",       "XXL",       "C"});
        sizesTotal.add( new String[]{   "108",      "90",       "40",       "105",       "6",       "XXL",       "D"});
        sizesTotal.add( new String[]{   "110",      "90",       "40",       "105",       "6",       "XXL",       "E"});
        sizesTotal.add( new String[]{   "112",      "90",       "40",       "105",       "6",       "XXL",       "F"});
        sizesTotal.add( new String[]{   "114",      "90",       "40",       "105",       "6",       "XXL",       "G"});
        sizesTotal.add( new String[]{   "116",      "90",       "40",       "105",       "6",       "XXL",       "G"});
        sizesTotal.add( new String[]{   "107",      "95",       "42",       "110",       "7",      "XXXL",       "A"});
        sizesTotal.add( new String[]{   "109",      "95",       "42",       "110",       "7",      "XXXL",       "B"});
        sizesTotal.add( new String[]{   "111",      "95",       "42",       "110",       "7",      "XXXL",       "C"});
        sizesTotal.add( new String[]{   "113",      "95",       "42",       "110",       "7",      "XXXL",       "D"});
        sizesTotal.add( new String[]{   "115",      "95",       "42",       "110",       "7",      "XXXL",       "E"});
        sizesTotal.add( new String[]{   "117",      "95",       "42",       "110",       "7",      "XXXL",       "F"});
        sizesTotal.add( new String[]{   "119",      "95",       "42",       "110",       "7",      "XXXL",       "G"});
        sizesTotal.add( new String[]{   "121",      "95",       "42",       "110",       "7",      "XXXL",       "G"});
        sizesTotal.add( new String[]{   "112",      "100",      "44",       "115",       "8",       "4XL",       "A"});
        sizesTotal.add( new String[]{   "114",      "100",      "44",       "115",       "8",       "4XL",       "B"});
        sizesTotal.add( new String[]{   "116",      "100",      "44",       "115",       "8",       "4XL",       "C"});
        sizesTotal.add( new String[]{   "118",      "100",      "44",       "115",       "8",       "4XL",       "D"});
        sizesTotal.add( new String[]{   "120",      "100",      "44",       "115",       "8",       "4XL",       "E"});
        sizesTotal.add( new String[]{   "122",      "100",      "44",       "115",       "8",       "4XL",       "F"});
        sizesTotal.add( new String[]{   "124",      "100",      "44",       "115",       "8",       "4XL",       "G"});
        sizesTotal.add( new String[]{   "126",      "100",      "44",       "115",       "8",       "5XL",       "G"});
    }

    /**
     * Resets the result and blanks every field except the one passed in; passing inputLength or
     * inputGeneral keeps both of them.
     */
    public void onClear(View v){
        flCm            = -1;
        flIn            = -1;
        strGeneral      = "";
        strBust         = "";

        flInternational = -1;
        flUK            = -1;
        flFRA           = -1;
        flItaly         = -1;

        if(v!=inputLength && v!=inputGeneral) inputLength.setText(strInitial);
        if(v!=inputGeneral && v!=inputLength) inputGeneral.setText(strInitial);

        if(v!= inputInternational   ) inputInternational.setText(strInitial);
        if(v!=prefix_eu             ) prefix_eu         .setText(strInitial);
        if(v!= inputUK              ) inputUK           .setText(strInitial);
        if(v!=prefix_uk             ) prefix_uk         .setText(strInitial);
        if(v!= inputFRA             ) inputFRA          .setText(strInitial);
        if(v!=prefix_fra            ) prefix_fra        .setText(strInitial);
        if(v!= inputItaly           ) inputItaly        .setText(strInitial);
        if(v!=prefix_it             ) prefix_it         .setText(strInitial);
    }

    /**
     * Picks one row of sizesTotal for the text of currentInput and copies it into the result
     * fields, or sets cryptoKeyboard.strError when none fits. For the bust and general fields a
     * typed letter limits rows by column 5 and a typed bust limits them by column 0; regional
     * lookups use the column's number and the prefix beside it. Rows are scanned top down: a near
     * row ends the scan only when it also meets the range and prefix test, otherwise the last near
     * row is kept.
     */
    public void Convert(){
        if( null != currentInput ) {

            int currentId = currentInput.getId();
            String strSizeNeeded = currentInput.getText().toString(), strNeedPrefix = null;

            strBust = "";
            strGeneral = "";
            if (inputLength == currentInput || inputGeneral == currentInput) {

                strBust = inputLength.getText().toString();

                String strTestGeneral = inputGeneral.getText().toString();
                // Counts leading X letters; four or more are folded into a digit, e.g. "XXXXL"
                // becomes "4XL" and "XXXXXL" becomes "5XL", the spelling column 5 uses.
                int iLet = 0;
                for (; iLet  < strTestGeneral.length(); iLet++)
                    if('X' == strTestGeneral.charAt(iLet)) continue;
                    else break;
                if( 4 <= iLet)strGeneral = "" + iLet + "X" + strTestGeneral.substring(iLet);
                // Rewrites "3X…" to "XXX…" and "2X…" to "XX…" so the text matches column 5, e.g.
                // "3XL" becomes "XXXL". Other text with under four leading X is used as typed.
                if(strTestGeneral.startsWith("3X")) strGeneral = "XXX" +strTestGeneral.substring(2);
                else if (strTestGeneral.startsWith("2X")) strGeneral = "XX" + strTestGeneral.substring(2);
                else if( 4 > iLet) strGeneral = strTestGeneral;

                // strBust keeps the length text even when the general field is current, so a typed
                // bust also narrows a letter lookup below.
                strSizeNeeded = (inputLength == currentInput) ? strBust : strGeneral;
            } else {

                strBust = "";
                strGeneral = "";

                // A prefix field and its number field share a column, so currentInput moves to the
                // number field and its number is looked up with the prefix beside it.
                switch (currentId) {

                    case R.id.edTextUK:
                    case R.id.prefix_uk:
                        currentInput = inputUK;

                        strNeedPrefix = prefix_uk.getText().toString();
                        break;
                    case R.id.edTextEurope:
                    case R.id.prefix_eu:
                        currentInput = inputInternational;

                        strNeedPrefix = prefix_eu.getText().toString();
                        break;
                    case R.id.edTextFRA:
                    case R.id.prefix_fra:
                        currentInput = inputFRA;

                        strNeedPrefix = prefix_fra.getText().toString();
                        break;
                    case R.id.edTextItaly:
                    case R.id.prefix_it:
                        currentInput = inputItaly;

                        strNeedPrefix = prefix_it.getText().toString();
                        break;
                }
                strSizeNeeded = currentInput.getText().toString();
                // currentId now names the number field, which selects the column in the switch
                // below.
                currentId = currentInput.getId();
            }

            // Empty text leaves the result fields as onDoIt reset them and strError unchanged.
            if( null != strSizeNeeded && 0 < strSizeNeeded.length()) {
                float   sizeNeeded = -1;
                // Letter sizes are not parsed, so sizeNeeded stays -1 and the lookup takes the
                // string path below.
                if(!strGeneral.equals(strSizeNeeded)) try { sizeNeeded = Float.parseFloat(strSizeNeeded);} catch( NumberFormatException nfe){}

                // Inch input is turned into cm before lookup, e.g. 36 in * 2.54 = 91.44 cm. The
                // MyStr.rounding result replaces strBust, so the bust filter compares cm; so does
                // a bust in inches that narrows a letter lookup.
                if( R.id.edTextLength == currentId && rdButtonInches.isChecked()) {
                    sizeNeeded = (float) (sizeNeeded * 2.54); // inches to cm

                    strBust = strSizeNeeded = "" + MyStr.rounding(sizeNeeded);
                }
                else if( rdButtonInches.isChecked()) try { strBust = "" + MyStr.rounding((float) (Float.parseFloat(strBust) * 2.54)); } catch( NumberFormatException nfe){}

                int iFind = -1;
                float           needBust        = -1;

                // needBust stays -1 when strBust is empty or not a number, which turns the bust
                // filter off; regional lookups always run with it off.
                if( 0 < strBust.length()) { try{ needBust = Float.parseFloat(strBust); }catch(NumberFormatException nfe){} }

                for(int i=0; i < sizesTotal.size(); i++) {

                    String strRowValue      = null,
                            strNextRowValue = null,
                            strRowLetter    = null;
                    int     sizeI       = 0,
                            sizeINext   = 0;

                    // Column 0 parsed for the range test; on the last row sizeINext stays 0, so
                    // there only an exact cm string passes, and e.g. 127 cm matches no row.
                    strRowLetter = sizesTotal.get(i)[5];
                    try {
                        sizeI       = Integer.parseInt(sizesTotal.get(i)[0]);
                        if( i < sizesTotal.size()-1) sizeINext   = Integer.parseInt(sizesTotal.get(i + 1)[0]);
                    } catch (NumberFormatException nfe) { sizeI = 0;                    }

                    // A letter limits the scan to its rows, e.g. with M in the general field a
                    // bust of 89 gives M B instead of XS G.
                    if( 0 < strGeneral.length() && !strRowLetter.equals(strGeneral)) continue;
                    // A row passes the bust filter when its cm text equals strBust, or its cm is
                    // at most needBust and the next row's cm is above it. For 90 that lets XS G
                    // (89, next 91) and S E (90) through, and the scan breaks on S E.
                    if( -1 != needBust &&
                            !sizesTotal.get(i)[0].equals(strBust) &&
                                ! ( i < sizesTotal.size() &&
                                    sizeI <= needBust  &&
                                    sizeINext > needBust
                                    )
                            ) continue;

                    String strRowPrefix = null;
                    // Column by field: bust 0, EU 1, UK 2, French 3, Italian 4, general 5;
                    // regional columns also read the prefix in column 6.
                    switch (currentId) {

                        case R.id.edTextLength:
                            strRowValue = sizesTotal.get(i)[0];
                            if( i < sizesTotal.size()-1) strNextRowValue   =  sizesTotal.get(i+1)[0];
                            break;
                        case R.id.edTextEurope:
                        case R.id.prefix_eu:
                            strRowValue = sizesTotal.get(i)[1];
                            if( i < sizesTotal.size()-1) strNextRowValue   =  sizesTotal.get(i+1)[1];
                            strRowPrefix = sizesTotal.get(i)[6];
                            break;
                        case R.id.edTextUK:
                        case R.id.prefix_uk:
                            strRowValue = sizesTotal.get(i)[2];
                            if( i < sizesTotal.size()-1) strNextRowValue   =  sizesTotal.get(i+1)[2];
                            strRowPrefix = sizesTotal.get(i)[6];
                            break;
                        case R.id.edTextFRA:
                        case R.id.prefix_fra:
                            strRowValue = sizesTotal.get(i)[3];
                            if( i < sizesTotal.size()-1) strNextRowValue   =  sizesTotal.get(i+1)[3];
                            strRowPrefix = sizesTotal.get(i)[6];
                            break;
                        case R.id.edTextItaly:
                        case R.id.prefix_it:
                            strRowValue = sizesTotal.get(i)[4];
                            if( i < sizesTotal.size()-1) strNextRowValue   =  sizesTotal.get(i+1)[4];
                            strRowPrefix = sizesTotal.get(i)[6];
                            break;
                        case R.id.edTextGeneral:
                            strRowValue = sizesTotal.get(i)[5];
                            break;
                    }

                    float   needWhat = -1;
                    // The general column's letters do not parse, so needWhat stays -1 there.
                    try{needWhat = Float.parseFloat(strRowValue);}catch (Exception e){}

                    float   needWhatNext    = -1;
                    // needWhatNext takes needWhat itself, and stays -1 only on the last row and
                    // for the general column, where strNextRowValue is null. So on every other row the
                    // break below needs needWhat to equal sizeNeeded exactly.
                    if( null != strNextRowValue) needWhatNext = needWhat;

                    boolean already = false;
                    // sizeNeeded is -1 when the text is a letter size or does not parse. Then only
                    // an exact string match on strRowValue counts, and the first match ends the scan. For
                    // "M" with no bust, that is the first M row, cm 87 prefix A.
                    if( -1 == sizeNeeded && strRowValue.equals(strSizeNeeded)) {
                        iFind = i;
                        break;
                    } else if(sizeNeeded >= needWhat && 1 >= sizeNeeded - needWhat)           { already = true;
                    } else if(sizeNeeded <= needWhat && 1 >= needWhat - sizeNeeded)           { already = true;
                    }
                    // A row within 1 of the number is near and kept in iFind. The scan breaks when
                    // the row is not above the number, needWhatNext is not below it and the prefix
                    // matches: EU 75 with prefix C passes M A and M B and breaks on M C, cm 91.
                    if( already) {
                        iFind = i;
                        if( needWhat <= sizeNeeded &&
                            (-1 == needWhatNext || needWhatNext >= sizeNeeded)
                            && (null == strRowPrefix || strRowPrefix.equals(strNeedPrefix))){

                            // Rows are read top down, so of two exact rows the first wins: 89 cm
                            // breaks on XS G before reaching M B.
                            break;
                        }
                        // Otherwise a later near row replaces this one: 90.5 cm is near only S E
                        // (cm 90), not XS G or M B (89, 1.5 away), so S E is kept. With an empty
                        // prefix no regional row breaks, and EU 75 alone ends on M G, cm 101.
                        continue;
                    }
                }

                // No row: e.g. EU 72 is 2 from 70 and 3 from 75, so nothing is near, strError gets
                // the invalidSize text and setValues leaves every field as it was.
                if (-1 == iFind) {
                    if (0<strSizeNeeded.length() && !strSizeNeeded.equals(strInitial)) cryptoKeyboard.strError = getString(R.string.invalidSize);
                    else cryptoKeyboard.strError = null;
                }
                else {
                    // Every column comes from the one matched row; flIn is derived, e.g. cm 90
                    // gives 35.43….
                    strGeneral = sizesTotal.get(iFind)[5];
                    prefix     = sizesTotal.get(iFind)[6];

                    flInternational = -1;
                    flUK = -1;
                    flFRA = -1;
                    flItaly = -1;
                    flCm    = -1;
                    flIn    = -1;

                    try {
                        flInternational = Float.parseFloat(sizesTotal.get(iFind)[1]);
                        flUK = Float.parseFloat(sizesTotal.get(iFind)[2]);
                        flFRA = Float.parseFloat(sizesTotal.get(iFind)[3]);
                        flItaly = Float.parseFloat(sizesTotal.get(iFind)[4]);

                        flCm = Float.parseFloat(sizesTotal.get(iFind)[0]);
                        flIn = (float) (flCm / 2.54);
                        // strError is cleared only after every cell of the row parsed.
                        cryptoKeyboard.strError = null;
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
        }
    }

    /**
     * Runs one lookup and refresh for currentInput, and does nothing while it is null. The result
     * fields are reset first, so an empty or failed lookup carries nothing over from the previous
     * row.
     */
    public void onDoIt(View v){
        if( null != currentInput ) {
            flCm            = -1;
            flIn            = -1;
            strGeneral      = "";
            flInternational = -1;
            flUK            = -1;
            flFRA           = -1;
            flItaly         = -1;

            if(    !checkGeneral.isChecked())       strGeneral        = "";
            if(    !checkInternational.isChecked()) flInternational   = 0;
            if(    !checkUK.isChecked())            flUK              = 0;
            if(    !checkFRA.isChecked())           flFRA             = 0;
            if(    !checkItaly.isChecked())         flItaly           = 0;

            // Convert must come first, since setValues only reads the fields Convert fills.
            Convert();
            setValues();
        }
    }

    /**
     * Writes the last result into every field except currentInput, only while
     * cryptoKeyboard.strError is null. Checked regional columns show the number through
     * MyStr.roundDecimals with 0 and the matched prefix, or are blanked when there is no result;
     * unchecked columns have the number blanked and their label turned gray.
     */
    private void setValues(){
        if( null == cryptoKeyboard.strError) {

            // Clears any error marker on the six main fields before writing.
            inputLength.setError(null);
            inputGeneral.setError(null);

            inputInternational.setError(null);
            inputUK.setError(null);
            inputFRA.setError(null);
            inputItaly.setError(null);

            // The bust field is written when a regional field drove the lookup, or when the
            // general field did and no bust was typed, so a bust typed beside a letter is kept.
            // The empty else closes the inner chain so the final else belongs to this outer if.
            if(checkLength.isChecked() && ( inputLength != currentInput && inputGeneral  != currentInput
                                       || ( inputGeneral  == currentInput && 0 >= strBust.length())))
                if (     0 < flCm && rdButtonCm.isChecked())      { inputLength.setText(MyStr.roundDecimals(flCm, 1)); }
                else if( 0 < flIn && rdButtonInches.isChecked())  { inputLength.setText(MyStr.roundDecimals(flIn, 1)); }
                else if( inputLength != currentInput) inputLength.setText(strInitial); else;
            else if( inputLength != currentInput) inputLength.setText(strInitial);

            // The general field is written when a regional field drove the lookup, or when the
            // bust did and a letter was found; the field being typed into is never rewritten.
            if(    checkGeneral.isChecked() && ( inputLength   != currentInput && inputGeneral != currentInput
                        || (inputLength == currentInput && 0 < strGeneral.length()    ) ) ) {
                if( null != strGeneral && 0 < strGeneral.length()) inputGeneral.setText(strGeneral);
                else if( inputGeneral != currentInput) inputGeneral.setText("");
            }
            else if( inputGeneral != currentInput) inputGeneral.setText(strInitial);

            // The current column is skipped, so its number and the prefix typed beside it stay as
            // the user left them.
            if(    checkInternational.isChecked()   && inputInternational != currentInput) {
                if ( 0 < flInternational) {
                    inputInternational.setText(MyStr.roundDecimals(flInternational, 0));
                    prefix_eu.setText(prefix);
                }
                else {
                    inputInternational.setText(strInitial);
                    prefix_eu.setText(strInitial);
                }
                // The accent colour marks a checked column; the gray in the else branch marks an
                // unchecked one.
                tvInternational.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else if( inputInternational != currentInput) {
                inputInternational.setText(strInitial);
                tvInternational.setTextColor(Color.GRAY);
            }
            if(    checkUK.isChecked()              && inputUK != currentInput) {
                if ( 0 < flUK){
                    inputUK.setText(MyStr.roundDecimals(flUK, 0));
                    prefix_uk.setText(prefix);
                }
                else {
                    inputUK.setText(strInitial);
                    prefix_uk.setText(strInitial);
                }
                tvUK.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else if( inputUK != currentInput) {
                inputUK.setText(strInitial);
                tvUK.setTextColor(Color.GRAY);
            }
            if(    checkFRA.isChecked()             && inputFRA != currentInput) {
                if ( 0 < flFRA) {
                    inputFRA.setText(MyStr.roundDecimals(flFRA, 0));
                    prefix_fra.setText(prefix);
                }
                else {
                    inputFRA.setText(strInitial);
                    prefix_fra.setText(strInitial);
                }
                tvFRA.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else if( inputFRA != currentInput) {
                inputFRA.setText(strInitial);
                tvFRA.setTextColor(Color.GRAY);
            }
            if(    checkItaly.isChecked()           && inputItaly != currentInput) {
                if ( 0 < flItaly) {
                    inputItaly.setText(MyStr.roundDecimals(flItaly, 0));
                    prefix_it.setText(prefix);
                }
                else {
                    inputItaly.setText(strInitial);
                    prefix_it.setText(strInitial);
                }
                tvItaly.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else if( inputItaly != currentInput) {
                inputItaly.setText(strInitial);
                tvItaly.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Gives each of the ten fields a fresh touch listener of its kind, then sets the text_space
     * background on the label of the touched field's column and clears the other three; the bust
     * field clears all four, and the general field leaves them as they were.
     */
    private void makeFrame(EditText et){

        inputLength.setOnTouchListener(new onNumeralTouchListener());
        inputGeneral.setOnTouchListener(new onGeneralTouchListener());

        inputInternational.setOnTouchListener(new onNumeralTouchListener());
        prefix_eu.setOnTouchListener(new onPrefixTouchListener());
        inputUK.setOnTouchListener(new onNumeralTouchListener());
        prefix_uk.setOnTouchListener(new onPrefixTouchListener());
        inputFRA.setOnTouchListener(new onNumeralTouchListener());
        prefix_fra.setOnTouchListener(new onPrefixTouchListener());
        inputItaly.setOnTouchListener(new onNumeralTouchListener());
        prefix_it.setOnTouchListener(new onPrefixTouchListener());

        int id = et.getId();
        switch(id){
            case R.id.edTextLength:
                tvInternational.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvFRA.setBackgroundResource(android.R.color.transparent);
                tvItaly.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextEurope:
            case R.id.prefix_eu:
                tvInternational.setBackgroundResource(R.drawable.text_space);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvFRA.setBackgroundResource(android.R.color.transparent);
                tvItaly.setBackgroundResource(android.R.color.transparent);

                break;
            case R.id.edTextUK:
            case R.id.prefix_uk:
                tvInternational.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(R.drawable.text_space);
                tvFRA.setBackgroundResource(android.R.color.transparent);
                tvItaly.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextFRA:
            case R.id.prefix_fra:
                tvInternational.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvFRA.setBackgroundResource(R.drawable.text_space);
                tvItaly.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextItaly:
            case R.id.prefix_it:
                tvInternational.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvFRA.setBackgroundResource(android.R.color.transparent);
                tvItaly.setBackgroundResource(R.drawable.text_space);
                break;
            default:
                break;
        }

    }
}
