/*
 * Converts a pressure typed into one of five units (bar with an optional milli, kilo or mega
 * prefix, pascal, mm mercury, m water, atmosphere) into the other checked units, using a custom
 * numeric keyboard. Touching a field makes it focusedEdit, highlights its label, checks its box
 * and opens the keyboard. Its textChangeWatcher then calls onPressureDoIt. onPressureDoIt resets
 * the shared float fields to the -1 "no value" marker, parses the focused text and turns it into
 * flBar. PressureConvert then derives and writes every other checked unit from flBar. The options
 * menu carries a request item whose title names the focused unit.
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Pressure extends AppCompatActivity {

    private static final int submode_milli = 0;
    private static final int submode_nothing = 1;
    private static final int submode_kilo = 3;
    private static final int submode_mega = 4;

    /**
     * Static, so the chosen Bar prefix survives closing and reopening the activity within the same
     * process; onCreate restores it by clicking the matching radio button.
     */
    private static int submode = submode_nothing;

    private Toolbar toolbar = null;

    protected EditText edTxtBar = null, edTxtPascal = null, edTxtMercury = null,
            edTxtWater = null, edTxtAtmosphere = null;
    protected CheckBox checkBoxBar = null, checkBoxPascal = null, checkBoxMercury = null,
            checkBoxWater = null, checkBoxAtmosphere = null;
    /**
     * These prefix buttons apply only to Bar; unchecking the Bar box disables all four of them.
     */
    protected RadioButton rdButtonMilli = null, rdButtonNothing = null, rdButtonKilo = null,
            rdButtonMega = null;
    protected TextView tvBar = null, tvPascal = null, tvMercury = null,
            tvWater = null, tvAtmosphere = null;

    /**
     * View the custom keyboard is built on in the touch listener; the system soft keyboard stays
     * hidden instead.
     */
    private KeyboardView kView = null;
    private AdView mAdView = null;
    public static AdRequest adRequest = null;
    
    /**
     * Replaced by a new instance on every ACTION_DOWN in a field; onBackPressed asks the current
     * one whether it is visible.
     */
    private cryptoKeyboard keyboard = null;
    /**
     * Null until onCreateOptionsMenu runs, which is why every method that touches it checks it
     * first.
     */
    private MenuItem request = null;

    /**
     * Number parsed from the focused field; -1 is the "no value" marker shared by all six floats
     * here. flBar is always in plain bars, without prefix, and the other units are derived from
     * it.
     */
    float fl = (float) -1.0;
    float flBar = (float) -1.0;
    float flPascal = (float) -1.0;
    float flMercury = (float) -1.0;
    float flWater = (float) -1.0;
    float flAtmosphere = (float) -1.0;

    /**
     * The input field: set only by the touch listener, never rewritten by PressureConvert, and the
     * only field whose watcher triggers a recompute. It starts as Bar.
     */
    EditText focusedEdit = null;

    String strInitial = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_pressure);

        // Create and load AdView
        mAdView = (AdView) findViewById(R.id.adView);
        // The ad is requested only when the layout actually contains the ad view.
        if( null != mAdView ){
            adRequest = new AdRequest.Builder().build();
            if( null != adRequest )
                // Start loading the ad in the background.
                mAdView.loadAd(adRequest);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_pressure);

        // Create kv = KeyboardView
        kView = (KeyboardView) findViewById(R.id.keyboardview);

        // Keep the system soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtBar = (EditText) findViewById(R.id.edTextBar);
        focusedEdit = edTxtBar;
        // The text is set before the watcher is attached, so this initial value triggers no
        // recompute.
        edTxtBar.setText(strInitial);
        edTxtBar.setOnTouchListener(new onNumeralTouchListener());
        // Recalculate when the text changes
        edTxtBar.addTextChangedListener(new textChangeWatcher(edTxtBar));
        checkBoxBar = (CheckBox) findViewById(R.id.checkBoxBar);
        // Checking enables the field and recomputes from focusedEdit, which requestFocus does not
        // change. Unchecking disables the field and the prefix buttons, moves focus to the next
        // enabled unit in the order Pascal, Mercury, Water, Atmosphere, and empties the Bar field.
        // If Bar was focusedEdit, that emptying reaches its watcher and clears the other units
        // too.
        checkBoxBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtBar.setEnabled(checkBoxBar.isChecked());
                if (edTxtBar.isEnabled()) {
                    edTxtBar.requestFocus();
                    // The radio button fields are assigned further down; this works because the
                    // handler only runs on a click, after they are set.
                    rdButtonMilli.setEnabled(true);
                    rdButtonNothing.setEnabled(true);
                    rdButtonKilo.setEnabled(true);
                    rdButtonMega.setEnabled(true);
                    onPressureDoIt(v);
                }
                else {
                    // Disable Bar and go to first,second,next values
                    rdButtonMilli.setEnabled(false);
                    rdButtonNothing.setEnabled(false);
                    rdButtonKilo.setEnabled(false);
                    rdButtonMega.setEnabled(false);
                    if( edTxtPascal.isEnabled() )
                        edTxtPascal.requestFocus();
                    else if( edTxtMercury.isEnabled() )
                        edTxtMercury.requestFocus();
                    else if( edTxtWater.isEnabled() )
                        edTxtWater.requestFocus();
                    else if( edTxtAtmosphere.isEnabled() )
                        edTxtAtmosphere.requestFocus();
                    edTxtBar.setText(strInitial);
                }
            }
        });
        rdButtonMilli = (RadioButton) findViewById(R.id.rdButtonMilli);
        rdButtonNothing = (RadioButton) findViewById(R.id.rdButtonNothing);
        rdButtonKilo = (RadioButton) findViewById(R.id.rdButtonKilo);
        rdButtonMega = (RadioButton) findViewById(R.id.rdButtonMega);
        tvBar = (TextView) findViewById(R.id.tvBar);
        tvBar.setClickable(true);
        // Tapping the label can only check the unit; an already checked box is left alone, so the
        // label never unchecks it.
        tvBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if( ! checkBoxBar.isChecked() )
                    checkBoxBar.performClick();
            }
        });

        edTxtPascal = (EditText) findViewById(R.id.edTextPascal);
        edTxtPascal.setText(strInitial);
        edTxtPascal.setOnTouchListener(new onNumeralTouchListener());
        // Recalculate when the text changes
        edTxtPascal.addTextChangedListener(new textChangeWatcher(edTxtPascal));
        checkBoxPascal = (CheckBox) findViewById(R.id.checkBoxPascal);
        // Same pattern as Bar without prefix buttons; the focus fallback starts after Pascal and
        // wraps round to Bar.
        checkBoxPascal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtPascal.setEnabled(checkBoxPascal.isChecked());
                if (edTxtPascal.isEnabled()) {
                    edTxtPascal.requestFocus();
                    onPressureDoIt(v);
                }
                else {
                    // Disable Pascal and go to first,second,next values
                    if( edTxtMercury.isEnabled() )
                        edTxtMercury.requestFocus();
                    else if( edTxtWater.isEnabled() )
                        edTxtWater.requestFocus();
                    else if( edTxtAtmosphere.isEnabled() )
                        edTxtAtmosphere.requestFocus();
                    else if( edTxtBar.isEnabled() )
                        edTxtBar.requestFocus();
                    edTxtPascal.setText(strInitial);
                }
            }
        });
        tvPascal = (TextView) findViewById(R.id.tvPascal);
        tvPascal.setClickable(true);
        tvPascal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if( ! checkBoxPascal.isChecked() )
                    checkBoxPascal.performClick();
            }
        });

        edTxtMercury = (EditText) findViewById(R.id.edTextMercury);
        edTxtMercury.setText(strInitial);
        edTxtMercury.setOnTouchListener(new onNumeralTouchListener());
        // Recalculate when the text changes
        edTxtMercury.addTextChangedListener(new textChangeWatcher(edTxtMercury));
        checkBoxMercury = (CheckBox) findViewById(R.id.checkBoxMercury);
        // The focus fallback here runs Water, Atmosphere, Bar, Pascal.
        checkBoxMercury.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtMercury.setEnabled(checkBoxMercury.isChecked());
                if (edTxtMercury.isEnabled()) {
                    edTxtMercury.requestFocus();
                    onPressureDoIt(v);
                }
                else {
                    // Disable Mercury and go to first,second,next values
                    if( edTxtWater.isEnabled() )
                        edTxtWater.requestFocus();
                    else if( edTxtAtmosphere.isEnabled() )
                        edTxtAtmosphere.requestFocus();
                    else if( edTxtBar.isEnabled() )
                        edTxtBar.requestFocus();
                    else if( edTxtPascal.isEnabled() )
                        edTxtPascal.requestFocus();
                    edTxtMercury.setText(strInitial);
                }
            }
        });
        tvMercury = (TextView) findViewById(R.id.tvMercury);
        tvMercury.setClickable(true);
        tvMercury.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if( ! checkBoxMercury.isChecked() )
                    checkBoxMercury.performClick();
            }
        });

        edTxtWater = (EditText) findViewById(R.id.edTextWater);
        edTxtWater.setText(strInitial);
        edTxtWater.setOnTouchListener(new onNumeralTouchListener());
        // Recalculate when the text changes
        edTxtWater.addTextChangedListener(new textChangeWatcher(edTxtWater));
        checkBoxWater = (CheckBox) findViewById(R.id.checkBoxWater);
        // The fallback runs Atmosphere, Bar, Pascal, Mercury.
        checkBoxWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtWater.setEnabled(checkBoxWater.isChecked());
                if (edTxtWater.isEnabled()) {
                    edTxtWater.requestFocus();
                    onPressureDoIt(v);
                }
                else {
                    // Disable Water and go to first,second,next values
                    if( edTxtAtmosphere.isEnabled() )
                        edTxtAtmosphere.requestFocus();
                    else if( edTxtBar.isEnabled() )
                        edTxtBar.requestFocus();
                    else if( edTxtPascal.isEnabled() )
                        edTxtPascal.requestFocus();
                    else if( edTxtMercury.isEnabled() )
                        edTxtMercury.requestFocus();
                    edTxtWater.setText(strInitial);
                }
            }
        });
        tvWater = (TextView) findViewById(R.id.tvWater);
        tvWater.setClickable(true);
        tvWater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if( ! checkBoxWater.isChecked() )
                    checkBoxWater.performClick();
            }
        });

        edTxtAtmosphere = (EditText) findViewById(R.id.edTextAtmosphere);
        edTxtAtmosphere.setText(strInitial);
        edTxtAtmosphere.setOnTouchListener(new onNumeralTouchListener());
        // Recalculate when the text changes
        edTxtAtmosphere.addTextChangedListener(new textChangeWatcher(edTxtAtmosphere));
        checkBoxAtmosphere = (CheckBox) findViewById(R.id.checkBoxAtmosphere);
        // The fallback runs Bar, Pascal, Mercury, Water.
        checkBoxAtmosphere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtAtmosphere.setEnabled(checkBoxAtmosphere.isChecked());
                if (edTxtAtmosphere.isEnabled()) {
                    edTxtAtmosphere.requestFocus();
                    onPressureDoIt(v);
                }
                else {
                    // Disable Atmosphere and go to first,second,next values
                    if( edTxtBar.isEnabled() )
                        edTxtBar.requestFocus();
                    else if( edTxtPascal.isEnabled() )
                        edTxtPascal.requestFocus();
                    else if( edTxtMercury.isEnabled() )
                        edTxtMercury.requestFocus();
                    else if( edTxtWater.isEnabled() )
                        edTxtWater.requestFocus();
                    edTxtAtmosphere.setText(strInitial);
                }
            }
        });
        tvAtmosphere = (TextView) findViewById(R.id.tvAtmosphere);
        tvAtmosphere.setClickable(true);
        tvAtmosphere.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if( ! checkBoxAtmosphere.isChecked() )
                    checkBoxAtmosphere.performClick();
            }
        });

        // Placed after every view is assigned, since the clicked button's handling may reach the
        // Bar checkbox handler, which reads all fields and radio buttons.
        switch( submode ){
            case submode_milli:
                rdButtonMilli.performClick();
                break;
            case submode_nothing:
                rdButtonNothing.performClick();
                break;
            case submode_kilo:
                rdButtonKilo.performClick();
                break;
            case submode_mega:
                rdButtonMega.performClick();
                break;
        }

        // Initial conversion from the focused text box
        if( null != focusedEdit)
            PressureConvert(focusedEdit);
    }

    @Override
    public void finish() {
        // Drops the keyboard reference before the activity finishes.
        if (null != keyboard)
            keyboard = null;
        System.gc();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is released after the activity's own teardown.
        if (null != mAdView)
            mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes a visible custom keyboard; a back press with it hidden
        // leaves the activity.
        if(null != keyboard && keyboard.isKeyboardVisible())
            keyboard.hideKeyboard();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request, menu);
        // Both items start hidden; the request item becomes visible only once putQuestionInMenu
        // has built a title for a focused unit while the network is enabled.
        request = menu.findItem(R.id.action_request);
        if( null != request )
            request.setVisible(false);
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if( null != favorite )
            favorite.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (android.R.id.home == id) {
            // When touch icon ARROW_UP then the same as BACK
            finish();
        }
        else if( R.id.action_request == id ){
            // The extra carries the item's current title: the request string, a space, the unit
            // name, then "?".
            Intent intent = new Intent(this, postView.class);
            intent.putExtra("request", request.getTitle());
            startActivity(intent);
        }
        // Every selection, including unknown ids, is reported as handled.
        return true;
    }

    public void onClear(View v) {
        // The markers are reset before the fields are emptied. Emptying the focused field reaches
        // its watcher, which recomputes from empty text and grays the other labels.
        fl = (float) -1.0;
        flBar = (float) -1.0;
        flPascal = (float) -1.0;
        flMercury = (float) -1.0;
        flWater = (float) -1.0;
        flAtmosphere = (float) -1.0;
        edTxtBar.setText(strInitial);
        edTxtPascal.setText(strInitial);
        edTxtMercury.setText(strInitial);
        edTxtWater.setText(strInitial);
        edTxtAtmosphere.setText(strInitial);
        // The request item goes back to its default title and is hidden, matching the state
        // onCreateOptionsMenu leaves it in.
        if( null != request ) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * After relabelling, if Bar is checked and the click came in touch mode, it recomputes: a
     * focused Bar value is reread with the new prefix, otherwise flBar is shown in it. If Bar is
     * unchecked, clicking its box enables it, and that handler recomputes.
     */
    public void onPrefix(View v){
        // Each case relabels Bar and stores the prefix in the static submode; an unknown id
        // returns before the menu or any value changes.
        switch( v.getId() ){
            case R.id.rdButtonMilli:
                tvBar.setText(getString(R.string.milli)+getString(R.string.bar));
                submode = submode_milli;
                break;
            case R.id.rdButtonNothing:
                tvBar.setText(getString(R.string.bar));
                submode = submode_nothing;
                break;
            case R.id.rdButtonKilo:
                tvBar.setText(getString(R.string.kilo)+getString(R.string.bar));
                submode = submode_kilo;
                break;
            case R.id.rdButtonMega:
                tvBar.setText(getString(R.string.mega)+getString(R.string.bar));
                submode = submode_mega;
                break;
            default:
                return;
        }
        // After change menu also
        putQuestionInMenu();

        // A prefix change always applies to Bar
        if( checkBoxBar.isChecked() && v.isInTouchMode() )
            onPressureDoIt(v);
        else if( ! checkBoxBar.isChecked() )
            checkBoxBar.performClick();
    }

    /**
     * Fills every enabled unit from flBar, or fills flBar from a unit that already has a value.
     * Bar is handled first because the other units read flBar. The focused field is never
     * rewritten, except that Bar is emptied when its value is negative. Example: 300000 Pa gives
     * flBar 3.0, then 2250.186 mmHg, 30.5922 m water and 2.9607 atm.
     */
    public void PressureConvert( View v ){
        // Bar to output text-boxes
        if( (float)-1.0 != fl && checkBoxBar.isChecked() ) {
            // When Bar is not the source, its field shows flBar in the selected prefix, while
            // flBar stays in bars for the branches below. With kilo selected, 3.0 is shown as
            // 0.003.
            float flPrefixed = flBar;
            if( edTxtBar != focusedEdit ) {
                flPrefixed = rdButtonMilli.isChecked() ? flBar * (float) 1000. :
                        rdButtonKilo.isChecked() ? flBar / (float) 1000. :
                                rdButtonMega.isChecked() ? flBar / (float) 1000000. : flBar;
            }
            // A Bar value below zero empties the field even when Bar is focused; otherwise a
            // focused Bar field keeps the user's own text.
            if( (float) 0. > flBar )
                edTxtBar.setText(strInitial);
            else if( edTxtBar != focusedEdit )
                edTxtBar.setText(""+ MyStr.roundDecimals(flPrefixed,3));
            // An accent-coloured label marks a unit that has a value; a gray one marks a unit
            // without.
            tvBar.setTextColor(ContextCompat.getColor(Pressure.this,R.color.colorAccent));
        }
        else if( edTxtBar != focusedEdit) {
            // The same for closed checkbox
            edTxtBar.setText(strInitial);
            // A focused Bar field is left untouched even when it has no value or its box is
            // unchecked.
            tvBar.setTextColor(Color.GRAY);
        }

        // Calculate Pascal output
        if( ((float)-1.0 != flPascal || (float)-1.0 != flBar) && checkBoxPascal.isChecked() ){
            // Whichever of the pair is still -1 is filled from the other; when both are known,
            // both stay as they are. One bar is 100000 Pa, so flBar 1.5 gives 150000.
            if( (float)-1.0 == flPascal )
                flPascal = flBar * (float)100000.;
            else if( (float)-1.0 == flBar )
                flBar = flPascal / (float)100000.;
            // The focused field is skipped so that the text being typed is never overwritten.
            if( edTxtPascal != focusedEdit )
                edTxtPascal.setText(""+ MyStr.roundDecimals(flPascal,3));
            tvPascal.setTextColor(ContextCompat.getColor(Pressure.this,R.color.colorAccent));
        }
        else{
            // Only non-focused fields are emptied and grayed; the focused one keeps its text and
            // label colour.
            if( edTxtPascal != focusedEdit) {
                // The same for closed checkbox
                edTxtPascal.setText(strInitial);
                tvPascal.setTextColor(Color.GRAY);
            }
        }

        // Calculate Mercury output
        if( ((float)-1.0 != flMercury || (float)-1.0 != flBar) && checkBoxMercury.isChecked() ){
            // 1 bar is taken as 750.062 mm mercury, so 760 entered here gives flBar about 1.0133.
            if( (float)-1.0 == flMercury )
                flMercury = (float)(flBar * 750.062);
            else if( (float)-1.0 == flBar )
                flBar = (float)(flMercury / 750.062);
            // Same rule as Pascal: a focused Mercury field keeps its text.
            if( edTxtMercury != focusedEdit )
                edTxtMercury.setText("" + MyStr.roundDecimals(flMercury, 3));
            tvMercury.setTextColor(ContextCompat.getColor(Pressure.this,R.color.colorAccent));
        }
        else{
            if( edTxtMercury != focusedEdit) {
                // The same for closed checkbox
                edTxtMercury.setText(strInitial);
                tvMercury.setTextColor(Color.GRAY);
            }
        }

        // Calculate Water output
        if( ((float)-1.0 != flWater || (float)-1.0 != flBar) && checkBoxWater.isChecked() ){
            // One bar is 10.1974 m of water, so flBar 2.5 gives 25.4935.
            if( (float)-1.0 == flWater )
                flWater = (float)(flBar * 10.1974);
            else if( (float)-1.0 == flBar )
                flBar = (float)(flWater / 10.1974);
            if( edTxtWater != focusedEdit )
                edTxtWater.setText("" + MyStr.roundDecimals(flWater, 3));
            tvWater.setTextColor(ContextCompat.getColor(Pressure.this,R.color.colorAccent));
        }
        else{
            if( edTxtWater != focusedEdit) {
                // The same for closed checkbox
                edTxtWater.setText(strInitial);
                tvWater.setTextColor(Color.GRAY);
            }
        }

        // Calculate Atmosphere output
        if( ((float)-1.0 != flAtmosphere || (float)-1.0 != flBar) && checkBoxAtmosphere.isChecked() ){
            // Atmosphere comes last, so it sees flBar as already filled in by any earlier branch.
            if( (float)-1.0 == flAtmosphere )
                flAtmosphere = (float)(flBar * 0.9869);
            else if( (float)-1.0 == flBar )
                flBar = (float)(flAtmosphere / 0.9869);
            if( edTxtAtmosphere != focusedEdit )
                edTxtAtmosphere.setText("" + MyStr.roundDecimals(flAtmosphere, 3));
            tvAtmosphere.setTextColor(ContextCompat.getColor(Pressure.this,R.color.colorAccent));
        }
        else{
            if( edTxtAtmosphere != focusedEdit) {
                // The same for closed checkbox
                edTxtAtmosphere.setText(strInitial);
                tvAtmosphere.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Recomputes everything from the focused field's text alone. All markers are reset first, so
     * values from an earlier input never leak in. Empty text, or text that StringToFloat turns
     * into -1, reaches PressureConvert with no values, and that empties and grays the other
     * fields.
     */
    public void onPressureDoIt( View v ){

        fl = (float) -1.0;
        flBar = (float) -1.0;
        flPascal = (float) -1.0;
        flMercury = (float) -1.0;
        flWater = (float) -1.0;
        flAtmosphere = (float) -1.0;

        String strCur = focusedEdit.getText().toString();
        if( strCur.length() > 0 )
            fl = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
        if( (float)-1.0 == fl)
            PressureConvert(v);
        else {
            // The value is now in fl and pressure subgroup is defined by focusedEdit.getId()
            switch (focusedEdit.getId()) {
                // The prefix turns the entered number into plain bars: 1500 with milli gives 1.5,
                // and 0.2 with mega gives 200000.
                case R.id.edTextBar:
                    // Bar value depends on the selected prefix
                    flBar = rdButtonMilli.isChecked() ? fl / (float) 1000. :
                            rdButtonKilo.isChecked() ? fl * (float) 1000. :
                                    rdButtonMega.isChecked() ? fl * (float) 1000000. : fl;
                    break;
                case R.id.edTextPascal:
                    flPascal = fl;
                    // divided by 100 000 300kPa = 3.0 Bar, 500kPa = 5.0 Bar, 800kPa = 8.0 Bar
                    flBar = flPascal / (float) 100000.;
                    break;
                case R.id.edTextMercury:
                    flMercury = fl;
                    // 380 mm mercury gives flBar of about 0.5066.
                    flBar = (float) (flMercury / 750.062);
                    break;
                case R.id.edTextWater:
                    // 1Bar ~ 10.1974m water
                    flWater = fl;
                    flBar = (float) (flWater / 10.1974);
                    break;
                case R.id.edTextAtmosphere:
                    // 1 Bar ~ 0.9869 Atmosphere
                    flAtmosphere = fl;
                    // Entering 2 atm gives flBar of about 2.0265. PressureConvert then derives
                    // about 202655 Pa, 1520.04 mm mercury and 20.665 m water from it.
                    flBar = (float) (flAtmosphere / 0.9869);
                    break;
                // For an unknown id flBar stays -1.
                default:
                    break;
            }
            PressureConvert(v);
        }
    }

    /**
     * Highlights the touched unit's label with the text_space background and makes the other four
     * labels transparent. Each call also gives the other four fields new touch listener instances;
     * the touched field keeps its own. An unknown id changes nothing.
     */
    private void makeFrame( EditText et ){
        int id = et.getId();
        switch (id) {
            case R.id.edTextBar:
                edTxtPascal.setOnTouchListener(new onNumeralTouchListener());
                edTxtMercury.setOnTouchListener(new onNumeralTouchListener());
                edTxtWater.setOnTouchListener(new onNumeralTouchListener());
                edTxtAtmosphere.setOnTouchListener(new onNumeralTouchListener());
                tvBar.setBackgroundResource(R.drawable.text_space);
                tvPascal.setBackgroundResource(android.R.color.transparent);
                tvMercury.setBackgroundResource(android.R.color.transparent);
                tvWater.setBackgroundResource(android.R.color.transparent);
                tvAtmosphere.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextPascal:
                edTxtBar.setOnTouchListener(new onNumeralTouchListener());
                edTxtMercury.setOnTouchListener(new onNumeralTouchListener());
                edTxtWater.setOnTouchListener(new onNumeralTouchListener());
                edTxtAtmosphere.setOnTouchListener(new onNumeralTouchListener());
                tvBar.setBackgroundResource(android.R.color.transparent);
                tvPascal.setBackgroundResource(R.drawable.text_space);
                tvMercury.setBackgroundResource(android.R.color.transparent);
                tvWater.setBackgroundResource(android.R.color.transparent);
                tvAtmosphere.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextMercury:
                edTxtPascal.setOnTouchListener(new onNumeralTouchListener());
                edTxtBar.setOnTouchListener(new onNumeralTouchListener());
                edTxtWater.setOnTouchListener(new onNumeralTouchListener());
                edTxtAtmosphere.setOnTouchListener(new onNumeralTouchListener());
                tvBar.setBackgroundResource(android.R.color.transparent);
                tvPascal.setBackgroundResource(android.R.color.transparent);
                tvMercury.setBackgroundResource(R.drawable.text_space);
                tvWater.setBackgroundResource(android.R.color.transparent);
                tvAtmosphere.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextWater:
                edTxtPascal.setOnTouchListener(new onNumeralTouchListener());
                edTxtMercury.setOnTouchListener(new onNumeralTouchListener());
                edTxtBar.setOnTouchListener(new onNumeralTouchListener());
                edTxtAtmosphere.setOnTouchListener(new onNumeralTouchListener());
                tvBar.setBackgroundResource(android.R.color.transparent);
                tvPascal.setBackgroundResource(android.R.color.transparent);
                tvMercury.setBackgroundResource(android.R.color.transparent);
                tvWater.setBackgroundResource(R.drawable.text_space);
                tvAtmosphere.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextAtmosphere:
                edTxtPascal.setOnTouchListener(new onNumeralTouchListener());
                edTxtMercury.setOnTouchListener(new onNumeralTouchListener());
                edTxtWater.setOnTouchListener(new onNumeralTouchListener());
                edTxtBar.setOnTouchListener(new onNumeralTouchListener());
                tvBar.setBackgroundResource(android.R.color.transparent);
                tvPascal.setBackgroundResource(android.R.color.transparent);
                tvMercury.setBackgroundResource(android.R.color.transparent);
                tvWater.setBackgroundResource(android.R.color.transparent);
                tvAtmosphere.setBackgroundResource(R.drawable.text_space);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request title from the focused unit and shows it only when the item exists and
     * the network is enabled. For Bar the prefix comes before the unit. The title always ends with
     * "?".
     */
    private void putQuestionInMenu() {
        if (null != request && alertKeyboard.isNetworkConnectionEnabled(this)) {
            String strQuestion = getString(R.string.request) + " ";
            switch (focusedEdit.getId()) {
                case R.id.edTextBar:
                    if (rdButtonMilli.isChecked())
                        strQuestion += getString(R.string.milli);
                    else if (rdButtonKilo.isChecked())
                        strQuestion += getString(R.string.kilo);
                    else if (rdButtonMega.isChecked())
                        strQuestion += getString(R.string.mega);
                    strQuestion += getString(R.string.bar);
                    break;
                case R.id.edTextPascal:
                    strQuestion += getString(R.string.pascal);
                    break;
                case R.id.edTextMercury:
                    strQuestion += getString(R.string.mm_mercury);
                    break;
                case R.id.edTextWater:
                    strQuestion += getString(R.string.m_water);
                    break;
                case R.id.edTextAtmosphere:
                    strQuestion += getString(R.string.atmosphere);
                    break;
                default:
                    // An unknown field empties the title, so the branch below hides the item.
                    strQuestion = "";
                    break;
            }
            if (strQuestion.length() > 0) {
                strQuestion += "?";
                request.setTitle(strQuestion);
                request.setVisible(true);
            } else {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
        else if( null != request ) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * Runs for every touch event on a field, not only the first. Each event makes the field
     * focusedEdit, refreshes the menu title and label highlight, and recomputes, while the
     * keyboard is built only on ACTION_DOWN.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {
        @SuppressLint("InflateParams")
        @Override
        public boolean onTouch( View v, MotionEvent event ){
            boolean bRet = false;

            // The cast relies on this listener being attached only to the five EditText fields.
            EditText et = (EditText) v;
            if (null != et) {
                Pressure.this.focusedEdit = et;
                putQuestionInMenu();
                makeFrame(et);
                // Check corresponding to TextEdit CheckBox
                int inputId = -1;
                switch (v.getId()) {
                    case R.id.edTextBar:
                        inputId = R.id.checkBoxBar;
                        break;
                    case R.id.edTextPascal:
                        inputId = R.id.checkBoxPascal;
                        break;
                    case R.id.edTextMercury:
                        inputId = R.id.checkBoxMercury;
                        break;
                    case R.id.edTextWater:
                        inputId = R.id.checkBoxWater;
                        break;
                    case R.id.edTextAtmosphere:
                        inputId = R.id.checkBoxAtmosphere;
                        break;
                    default:
                        break;
                }
                // An unchecked box is checked through its click handler, which enables the field
                // and recomputes; otherwise the recompute happens directly. Either way each touch
                // event recomputes once.
                CheckBox chBox = (CheckBox) findViewById(inputId);
                if (null != chBox && !chBox.isChecked())
                    chBox.performClick();
                else
                    onPressureDoIt(v);

                // A new keyboard object replaces the previous one on each press and is registered
                // with the touched field before being shown.
                if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                    // new keyboard
                    keyboard = new cryptoKeyboard(null, kView,
                            alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if (null != keyboard) {
                        // Register the EditText with the keyboad so it can be shown
                        keyboard.registerEditText(-1, et);
                        keyboard.showKeyboard(et);
                        et.setCursorVisible(true);
                    }
                    // Only ACTION_DOWN is consumed, so the EditText's own touch handling skips
                    // that event; all other events return false and pass through.
                    bRet = true;
                }
            }
            return bRet;
        }
    }

    /**
     * Turns edits in the focused field into a recompute, and ignores the text the activity writes
     * into the other fields.
     */
    public class textChangeWatcher implements TextWatcher {
        // Previous text, to detect real changes
        private String str = null;
        private EditText etForWatcher = null;

        public textChangeWatcher( EditText et ){
            etForWatcher = et;
            str = etForWatcher.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // The text is saved before every edit, so afterTextChanged can tell whether it really
            // changed.
            str = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor position is saved before the recompute and restored after it.
            int sel = etForWatcher.getSelectionEnd();

            // Stays -1 when Float.parseFloat rejects the text, for example a lone ".".
            float floatEditable = (float)-1.0;
            try {
                floatEditable = Float.parseFloat( editable.toString() );
            }
            catch (NumberFormatException nfe) {}
            // A recompute runs only for the focused field, only when that field is empty or holds
            // a number above zero, and only if its text differs from before. "0.5" passes; "0" and
            // "." do not. An empty field passes and clears the other units. PressureConvert's
            // writes to the other fields fail the first test, so they never loop back here.
            if( etForWatcher == Pressure.this.focusedEdit && null != editable && ( editable.length() <= 0 || (float)0.0 < floatEditable ) &&
                    ! editable.toString().equals(str)   ){

                onPressureDoIt(etForWatcher);
                // The text is recorded after the recompute, so the same text arriving again is
                // skipped.
                str = editable.toString();

                // Keep the cursor position
                etForWatcher.setSelection(sel);
            }
        }
    }

}
