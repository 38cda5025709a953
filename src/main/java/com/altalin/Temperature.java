/*
 * Converts a temperature between Celsius, Fahrenheit, Kelvin and Réaumur on one screen. Each unit
 * has a checkbox that enables its field, a clickable label and a seek bar. Touching a field makes
 * it the source (focusedEdit), opens a custom numeric keyboard and offers a menu question about
 * that unit. Each later text change in the source runs onTempDoIt, which parses it and calls
 * TempConvert to fill the other checked fields, then moves all four bars with setSeekBarValue.
 * Dragging a bar writes its field, which re-enters the same path through that field's text
 * watcher. The shared state is focusedEdit, lastView and the four values, where -1000 means unset.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Every listener below is an inner or anonymous class, so they all read and write the same
 * instance fields of this activity.
 */
public class Temperature extends AppCompatActivity {

    /**
     * The ad view set by onCreate, destroyed in onDestroy.
     */
    private AdView mAdView = null ;
    /**
     * Static, so one request object is shared by every instance of the activity, and each onCreate
     * replaces it.
     */
    public static   AdRequest adRequest = null ;

    private CheckBox    checkBoxC ;
    private EditText    edTxtC ;    // temperatur in Grad Celsius edit text
    private SeekBar     sbDegreeC ;
    private TextView    tvC ;       // temperatur in Grad Celsius text view
    private CheckBox    checkBoxF ;
    private EditText    edTxtF ;    // temperatur in Grad Fahrenheit edit text
    private SeekBar     sbDegreeF ;
    private TextView    tvF ;       // temperatur in Grad Fahrenheit text view
    private CheckBox    checkBoxK ;
    private EditText    edTxtK ;    // temperatur in Kelvin edit text
    private SeekBar     sbDegreeK ;
    private TextView    tvK ;       // temperatur in Kelvin text view
    private CheckBox    checkBoxR ;
    private EditText    edTxtR ;    // temperatur in Reaumur edit text
    private SeekBar     sbDegreeR ;
    private TextView    tvR ;       // temperatur in Reaumur text view
    private KeyboardView    kView = null ;
    /**
     * Built anew on each touch-down in a field, so it stays null until the first touch;
     * onBackPressed checks for that.
     */
    private cryptoKeyboard  keyboard = null ;
    /**
     * The field whose text is the conversion source. It starts as Celsius in onCreate and moves
     * when a field or a bar is touched. A seek bar listener writes its field only while that field
     * is this one.
     */
    private EditText    focusedEdit = null ;
    /**
     * The view last touched (a field or a bar), or the field assigned by onClear. A bar writes its
     * field only when lastView is not that field, so text being typed is never rewritten from its
     * own bar.
     */
    private View        lastView = null ;


    private Toolbar     toolbar;
    /**
     * The action_request menu item, or null until onCreateOptionsMenu runs; putQuestionInMenu and
     * onClear change its title and visibility.
     */
    private MenuItem    request = null ;


    /**
     * Current value in each unit, -1000 meaning unset; Celsius is held as a double, the other
     * three as float.
     */
    double  flC = -1000 ;
    float   flF = -1000 ;
    float   flK = -1000 ;
    float   flR = -1000 ;

    /**
     * Text put into a field when it is emptied or reset.
     */
    String  strInitial = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_temperature) ;

        //load advertisement on request by web
        mAdView = (AdView) findViewById(R.id.adView) ;
        // Ads are requested only when the layout contains an adView.
        if (null != mAdView) {
            adRequest = new AdRequest.Builder().build() ;
            if (null != adRequest) {
                mAdView.loadAd(adRequest);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar() ;
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true) ;
        actionBar.setIcon(R.drawable.ic_temperature) ;

        kView = (KeyboardView) findViewById(R.id.keyboardview);

        // Keeps the system soft keyboard hidden; input comes from the cryptoKeyboard that
        // onNumeralTouchListener shows in kView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtC = (EditText) findViewById(R.id.edTxtC);
        // Celsius is the source until another field or bar is touched.
        focusedEdit = edTxtC ;
        edTxtC.setText(strInitial);
        edTxtC.setOnTouchListener(new onNumeralTouchListener());
        edTxtC.addTextChangedListener(new textChangeWatcher(edTxtC));
        checkBoxC = (CheckBox) findViewById(R.id.checkBoxC) ;
        // Checking enables the Celsius field and recomputes from the current source; focusedEdit
        // is not changed here. Unchecking disables the field, moves focus to the first enabled
        // field in the order F, K, R, then empties the Celsius field. The F and K boxes below do
        // the same with their own search orders.
        checkBoxC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastView = v ;
                edTxtC.setEnabled(checkBoxC.isChecked());
                if (edTxtC.isEnabled()) {
                    edTxtC.requestFocus();
                    onTempDoIt(v);
                }
                else {
                    if (edTxtF.isEnabled()) {
                        edTxtF.requestFocus();
                    }
                    else if (edTxtK.isEnabled()) {
                        edTxtK.requestFocus();
                    }
                    else if (edTxtR.isEnabled()){
                        edTxtR.requestFocus();
                    }
                    // If Celsius was the source and held text, this change reaches its watcher and
                    // onTempDoIt runs with every value unset.
                    edTxtC.setText(strInitial);
                }
            }
        });

        edTxtF = (EditText) findViewById(R.id.edTxtF);
        edTxtF.setText(strInitial);
        edTxtF.setOnTouchListener(new onNumeralTouchListener());
        edTxtF.addTextChangedListener(new textChangeWatcher(edTxtF));
        checkBoxF = (CheckBox) findViewById(R.id.checkBoxF) ;
        checkBoxF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastView = v ;
                edTxtF.setEnabled(checkBoxF.isChecked());
                if (edTxtF.isEnabled()) {
                    edTxtF.requestFocus();
                    onTempDoIt(v);
                }
                else {
                    if (edTxtC.isEnabled()) {
                        edTxtC.requestFocus();
                    }
                    else if (edTxtK.isEnabled()) {
                        edTxtK.requestFocus();
                    }
                    else if (edTxtR.isEnabled()){
                        edTxtR.requestFocus();
                    }
                    edTxtF.setText(strInitial) ;
                }
            }
        });

        edTxtK = (EditText) findViewById(R.id.edTxtK);
        edTxtK.setText(strInitial);
        edTxtK.setOnTouchListener(new onNumeralTouchListener());
        edTxtK.addTextChangedListener(new textChangeWatcher(edTxtK));
        checkBoxK = (CheckBox) findViewById(R.id.checkBoxK) ;
        checkBoxK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastView = v ;
                edTxtK.setEnabled(checkBoxK.isChecked());
                if (edTxtK.isEnabled()) {
                    edTxtK.requestFocus();
                    onTempDoIt(v);
                }
                else {
                    if (edTxtC.isEnabled()) {
                        edTxtC.requestFocus();
                    }
                    else if (edTxtF.isEnabled()) {
                        edTxtF.requestFocus();
                    }
                    else if (edTxtR.isEnabled()) {
                        edTxtR.requestFocus();
                    }
                    edTxtK.setText(strInitial) ;
                }
            }
        });

        edTxtR = (EditText) findViewById(R.id.edTxtR);
        edTxtR.setText(strInitial);
        edTxtR.setOnTouchListener(new onNumeralTouchListener());
        edTxtR.addTextChangedListener(new textChangeWatcher(edTxtR));
        checkBoxR = (CheckBox) findViewById(R.id.checkBoxR) ;
        checkBoxR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastView = v ;
                edTxtR.setEnabled(checkBoxR.isChecked());
                if (edTxtR.isEnabled()) {
                    edTxtR.requestFocus();
                    onTempDoIt(v);
                }
                else {
                    // The Réaumur box looks for a new focus in the order K, C, F.
                    if (edTxtK.isEnabled()) {
                        edTxtK.requestFocus();
                    }
                    else if (edTxtC.isEnabled()) {
                        edTxtC.requestFocus();
                    }
                    else if (edTxtF.isEnabled()){
                        edTxtF.requestFocus();
                    }
                    edTxtR.setText(strInitial) ;
                }
            }
        });

        tvC = (TextView) findViewById(R.id.tvC) ;
        tvC.setClickable(true);
        // A label click only ever checks its box, never unchecks it. performClick runs the
        // checkbox's own listener, so the field is enabled and the values are recomputed; a click
        // on the label of a checked unit does nothing.
        tvC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxC.isChecked()) {
                    checkBoxC.performClick();
                }
            }
        });
        tvF = (TextView) findViewById(R.id.tvF) ;
        tvF.setClickable(true);
        tvF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxF.isChecked()) {
                    checkBoxF.performClick();
                }
            }
        });
        tvK = (TextView) findViewById(R.id.tvK) ;
        tvK.setClickable(true);
        tvK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxK.isChecked()) {
                    checkBoxK.performClick();
                }
            }
        });
        tvR = (TextView) findViewById(R.id.tvR) ;
        tvR.setClickable(true);
        tvR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxR.isChecked()) {
                    checkBoxR.performClick();
                }
            }
        });

        sbDegreeC = (SeekBar) findViewById(R.id.seekBarC) ;
        // The bar spans -200 to 200 degrees Celsius: progress runs from 0 to 400, and 200 is zero,
        // matching delta in setSeekBarValue.
        sbDegreeC.setMax(400);
        sbDegreeC.setProgress(200);
        // On touch-down the bar's field becomes the source, and the bar is first synced to that
        // field's text, so a drag starts from the shown value. Returning false lets the SeekBar
        // handle the touch itself.
        sbDegreeC.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                lastView = v ;
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    focusedEdit = edTxtC ;
                    setSeekBarValue(edTxtC) ;
                }
                return false;
            }
        });
        sbDegreeC.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes only for the source field, and only when the last touch was not on that
                // field, so bars moved by setSeekBarValue never write into fields. Example:
                // progress 250 gives degrees 50.0, set as the text; the field's watcher then runs
                // onTempDoIt, which converts it.
                if ((edTxtC == focusedEdit) && (edTxtC != lastView)) {
                    float   degrees = sbDegreeC.getProgress() ;
                    degrees -= 200. ;
                    String strInfo = "" + degrees ;
                    edTxtC.setText(strInfo);
                    setFrame();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
        });
        sbDegreeF = (SeekBar) findViewById(R.id.seekBarF) ;
        // Fahrenheit spans -400 to 400, with progress 400 as zero. Kelvin below uses the same
        // range, and Réaumur uses the Celsius range of -200 to 200.
        sbDegreeF.setMax(800);
        sbDegreeF.setProgress(400);
        sbDegreeF.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                lastView = v ;
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    focusedEdit = edTxtF ;
                    setSeekBarValue(edTxtF) ;
                }
                return false;
            }
        });
        sbDegreeF.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((edTxtF == focusedEdit) && (lastView != edTxtF)) {
                    float   degrees = sbDegreeF.getProgress() ;
                    // Same mapping as Celsius with an offset of 400, so progress 0 gives -400.0.
                    degrees -= 400 ;
                    String strInfo = "" + degrees ;
                    edTxtF.setText(strInfo);
                    setFrame();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
        });
        sbDegreeK = (SeekBar) findViewById(R.id.seekBarK) ;
        sbDegreeK.setMax(800);
        sbDegreeK.setProgress(400);
        sbDegreeK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                lastView = v ;
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    focusedEdit = edTxtK ;
                    setSeekBarValue(edTxtK) ;
                }
                return false;
            }
        });
        sbDegreeK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((edTxtK == focusedEdit) && (lastView != edTxtK)) {
                    float   degrees = sbDegreeK.getProgress() ;
                    degrees -= 400 ;
                    String strInfo = "" + degrees ;
                    edTxtK.setText(strInfo);
                    setFrame();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
        });
        sbDegreeR = (SeekBar) findViewById(R.id.seekBarR) ;
        sbDegreeR.setMax(400);
        sbDegreeR.setProgress(200);
        sbDegreeR.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                lastView = v ;
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    focusedEdit = edTxtR ;
                    setSeekBarValue(edTxtR) ;
                }
                return false;
            }
        });
        sbDegreeR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((edTxtR == focusedEdit) && (lastView != edTxtR)) {
                    float   degrees = sbDegreeR.getProgress() ;
                    degrees -= 200 ;
                    String strInfo = "" + degrees ;
                    edTxtR.setText(strInfo);
                    setFrame();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // nothing to do
            }
        });

        // With every value still -1000, this conversion writes no field and only turns all four
        // labels gray.
        if (null != focusedEdit) {
            TempConvert(focusedEdit);
        }
    }

    @Override
    public void finish() {
        // Drops the keyboard reference before closing; System.gc() only asks the runtime to
        // collect.
        if (null != keyboard) keyboard = null;
        System.gc() ;

        super.finish();

    }

    @Override
    public void onBackPressed() {
        // check if a soft keyboard is visible
        if ((keyboard != null) && keyboard.isKeyboardVisible()) {
            // A visible custom keyboard is closed first, so Back must be pressed again to leave
            // the screen.
            keyboard.hideKeyboard();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad view that onCreate loaded.
        if (mAdView != null) {
            mAdView.destroy() ;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request, menu) ;

        // Both items start hidden. putQuestionInMenu shows the request item once a field is
        // touched while a network connection is available.
        request = menu.findItem(R.id.action_request);
        if (null != request) {
            request.setVisible(false);
        }
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if (null != favorite) {
            favorite.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home arrow closes the screen through finish, which also drops the keyboard.
        if (android.R.id.home == id) {
            finish() ;
        }
        else {
            if (R.id.action_request == id) {
                // Opens postView with the item's current title, which putQuestionInMenu set to the
                // question about the source unit.
                Intent intent = new Intent(this, postView.class);
                intent.putExtra("request", request.getTitle());
                startActivity(intent);
            }
        }

        // The selection is reported as handled in every case, including ids matched by neither
        // branch.
        return true;
    }

    public void onClear(View v) {

        lastView = focusedEdit ;    // so the bar moves below do not write into the emptied field
        flC = -1000.;
        flF = -1000 ;
        flK = -1000 ;
        flR = -1000 ;

        edTxtC.setText(strInitial);
        edTxtF.setText(strInitial);
        edTxtK.setText(strInitial);
        edTxtR.setText(strInitial);

        sbDegreeC.setProgress(200);
        sbDegreeF.setProgress(400);
        sbDegreeK.setProgress(400);
        sbDegreeR.setProgress(200);

        // The menu question is reset and hidden until the next field touch.
        if (null != request) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * Moves the bar of the given field to match its text: the value is offset by delta and clamped
     * to the bar's range, and empty text puts the bar at its zero point. Any view that is not the
     * C, F or K field is treated as the Réaumur field. Example for Celsius: 25 gives progress 225,
     * -300 gives 0 and 500 gives 400.
     */
    protected void setSeekBarValue(View v) {

        int delta ;
        SeekBar sb ;
        if (edTxtC.getId() == v.getId()) {
            sb = sbDegreeC ;
            delta = 200 ;       // 0 ..400
        }
        else if (edTxtF.getId() == v.getId()) {
            sb = sbDegreeF ;
            delta = 400 ;       // 0 ..800
        }
        else if (edTxtK.getId() == v.getId()) {
            sb = sbDegreeK ;
            delta = 400 ;       // 0 ..800
        }
        else {
            sb = sbDegreeR ;
            delta = 200 ;       // 0 ..400
        }

        String  strInfo = ((EditText) v).getText().toString() ;
        if ((strInfo != null) && (strInfo.length() > 0)) {
            // Read as onTempDoIt reads it, so a lone "-" or "." gives 0 and does not throw.
            float   progress = (new MyStr(v.getContext())).StringToFloat(strInfo);
            if (-delta > progress) {
                sb.setProgress(0);
            }
            else if (delta < progress) {
                // Above the range the bar goes to its maximum: 400 for Celsius and Réaumur, 800
                // for Fahrenheit and Kelvin.
                if (edTxtC.getId() == v.getId()) {
                    sb.setProgress(200 + 200);
                }
                else if (edTxtR.getId() == v.getId()) {
                    sb.setProgress(200 + 200);
                }
                else {
                    sb.setProgress(400 + 400);
                }
            }
            else {
                // The cast truncates toward zero before the offset, so -25.7 in Celsius gives
                // progress -25 + 200 = 175.
                sb.setProgress((int) progress + delta);
            }
        }
        else {
            if ((edTxtC.getId() == v.getId()) || (edTxtR.getId() == v.getId())) {
                sb.setProgress(200);
            }
            else {
                sb.setProgress(400);
            }
        }
    }

    // Converts between Celsius, Fahrenheit, Kelvin and Réaumur;
    // -1000 marks a value that is not set.
    public void TempConvert(View v) {

        // Clears every value except the source's (for R also flC, which onTempDoIt set from it),
        // so the blocks below recompute the others. A cleared flC is rebuilt last from F or K.
        if (edTxtC == focusedEdit) {
            // With C as the source only F and K need clearing, since onTempDoIt left flR unset.
            flF = -1000 ;
            flK = -1000 ;
        }
        else if (edTxtF == focusedEdit) {
            // For an F source flC and flK are cleared, so both are rebuilt from flF below.
            flC = -1000. ;
            flK = -1000 ;
        }
        else if (edTxtK == focusedEdit) {
            flC = -1000. ;
            flF = -1000 ;
        }
        else if (edTxtR == focusedEdit) {
            flF = -1000 ;
        }

        // Shows the first set value, rounded to two decimals, unless its field is the one being
        // typed in, which keeps what was typed. So only C, set from R, is written here.
        if ((-1000. != flC) && checkBoxC.isChecked()) {
            String strC = "" + MyStr.roundDecimals(flC, 2);
            if (edTxtC != focusedEdit) edTxtC.setText(strC);
        }
        else if ((-1000 != flF) && checkBoxF.isChecked()) {
            String strF = "" + MyStr.roundDecimals(flF, 2);
            if (edTxtF != focusedEdit) edTxtF.setText(strF);
        }
        else if ((-1000 != flK) && checkBoxK.isChecked()) {
            String strK = "" + MyStr.roundDecimals(flK, 2);
            if (edTxtK != focusedEdit) edTxtK.setText(strK);
        }
        else if ((-1000 != flR) && checkBoxR.isChecked()) {
            String strR = "" + MyStr.roundDecimals(flR, 2);
            if (edTxtR != focusedEdit) edTxtR.setText(strR);
        }

        // Fahrenheit comes from C when it is set, else from K. Example: C 25 gives 25 * 1.8 + 32 =
        // 77, and K 300 gives 300 * 9 / 5 - 459.67 = 80.33. A derived value gets the accent color
        // on its label; the source and unchecked units stay gray.
        if ((-1000 == flF) && ((-1000. != flC) || (-1000 != flK)) && checkBoxF.isChecked()) {
            if (-1000. != flC) {
                flF = (float) (flC * 1.8) + 32.0f;
            }
            else {
                flF = (float) (((flK * 9 / 5) - 459.67));
            }
            String strF = "" + MyStr.roundDecimals(flF, 2);
            edTxtF.setText(strF);
            tvF.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else {
            tvF.setTextColor(Color.GRAY);
        }

        // Kelvin comes from C, else from F. Example: F 212 gives (212 + 459.67) * 5 / 9 = 373.15.
        // A Kelvin source skips this block because flK is already set.
        if ((-1000 == flK) && ((-1000. != flC) || (-1000 != flF)) && checkBoxK.isChecked()) {
            if (-1000. != flC) {
                flK = (float) (flC + 273.15);
            }
            else {
                flK = (float) ((flF + 459.67) * 5. / 9.);
            }
            String strK = "" + MyStr.roundDecimals(flK, 2);
            edTxtK.setText(strK);
            tvK.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else {
            tvK.setTextColor(Color.GRAY);
        }

        // Réaumur comes from C, else from F. With a K source flF was derived just above, so K 300
        // gives F 80.33 and then R (80.33 - 32) / 1.8 * 0.8 = 21.48.
        if ((-1000. == flR) && ((-1000. != flC) || (-1000 != flF)) && checkBoxR.isChecked()) {
            if (-1000. != flC) {
                flR = (float) (flC * 0.8) ;
            }
            else {
                flR = (float) ((flF - 32.f) / 1.8 * 0.8)  ;
            }
            String strR = "" + MyStr.roundDecimals(flR, 2);
            edTxtR.setText(strR);
            tvR.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else {
            tvR.setTextColor(Color.GRAY);
        }

        // Celsius runs last so it can be rebuilt from whichever other value is set, in the order
        // F, K, R. Example: F 212 gives (212 - 32) / 1.8 = 100, and K 300 gives 26.85. With a C or
        // R source flC is still set, so this block is skipped and the Celsius label turns gray.
        if ((-1000. == flC) && ((-1000 != flF) || (-1000 != flK) || (-1000 != flR)) && checkBoxC.isChecked()) {
            if (-1000 != flF) {
                flC = ((flF - 32.f) / 1.8);
            }
            else if (-1000 != flK) {
                flC = (float) (flK - 273.15);
            }
            else  {
                flC = (float) (flR * 1.25) ;
            }
            String strC = "" + MyStr.roundDecimals(flC, 2);
            edTxtC.setText(strC);
            tvC.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else {
            tvC.setTextColor(Color.GRAY);
        }
    }

    /**
     * Parses the source field's text and seeds the values before TempConvert fills in the rest.
     * Every value is reset to -1000, the source unit gets the parsed number and flC is derived
     * from it, then all four bars are synced. Empty text, or text that parses to -1000, only runs
     * TempConvert with every value unset, which writes no field and leaves the bars where they
     * are.
     */
    public void onTempDoIt(View v) {

        if (null != focusedEdit) {
            flC = -1000.;
            flF = -1000f;
            flK = -1000f;
            flR = -1000f;
            float fl = -1000f;

            String strCur = focusedEdit.getText().toString();
            if (strCur.length() > 0) {
                fl = (new MyStr(focusedEdit.getContext())).StringToFloat(strCur);
            }

            if (-1000 == fl) {
                TempConvert(v);
            } else {
                switch (focusedEdit.getId()) {
                    // Example: 25 typed in Celsius sets flC to 25, and TempConvert then derives F
                    // 77, K 298.15 and R 20.
                    case R.id.edTxtC:
                        flC = fl;
                        break;

                    case R.id.edTxtF:
                        flF = fl;
                        flC = (flF - 32.f) / 1.8 ;
                        break;

                    case R.id.edTxtK:
                        flK = fl;
                        flC = (flK + 273.15);
                        break;

                    case R.id.edTxtR:
                        flR = fl;
                        // A Réaumur source keeps this flC through TempConvert, which derives F, K
                        // and the Celsius text from it; R 20 gives C 25.
                        flC = (flR * 1.25) ;
                        break;
                    default:
                        break;
                }
                TempConvert(v);

                // The other bars' listeners ignore these moves because focusedEdit is not their
                // field. After a drag the source's bar is already at this position; after typing,
                // lastView blocks its listener.
                setSeekBarValue(edTxtC);
                setSeekBarValue(edTxtF);
                setSeekBarValue(edTxtK);
                setSeekBarValue(edTxtR);
            }
        }

    }

    /**
     * Marks the source unit's label with the text_space background, clears the other three, and
     * gives the three non-source fields fresh onNumeralTouchListener instances. Nothing happens
     * when focusedEdit is null or is none of the four fields.
     */
    protected void setFrame() {

        if (focusedEdit != null) {
            if (R.id.edTxtC == focusedEdit.getId()) {
                tvC.setBackgroundResource(R.drawable.text_space);
                tvF.setBackgroundResource(android.R.color.transparent);
                tvK.setBackgroundResource(android.R.color.transparent);
                tvR.setBackgroundResource(android.R.color.transparent);

                edTxtF.setOnTouchListener(new onNumeralTouchListener());
                edTxtK.setOnTouchListener(new onNumeralTouchListener());
                edTxtR.setOnTouchListener(new onNumeralTouchListener());
            }
            else if (R.id.edTxtF == focusedEdit.getId()) {
                tvF.setBackgroundResource(R.drawable.text_space);
                tvC.setBackgroundResource(android.R.color.transparent);
                tvK.setBackgroundResource(android.R.color.transparent);
                tvR.setBackgroundResource(android.R.color.transparent);

                edTxtC.setOnTouchListener(new onNumeralTouchListener());
                edTxtK.setOnTouchListener(new onNumeralTouchListener());
                edTxtR.setOnTouchListener(new onNumeralTouchListener());
            }
            else if (R.id.edTxtK == focusedEdit.getId()) {
                tvK.setBackgroundResource(R.drawable.text_space);
                tvC.setBackgroundResource(android.R.color.transparent);
                tvF.setBackgroundResource(android.R.color.transparent);
                tvR.setBackgroundResource(android.R.color.transparent);

                edTxtC.setOnTouchListener(new onNumeralTouchListener());
                edTxtF.setOnTouchListener(new onNumeralTouchListener());
                edTxtR.setOnTouchListener(new onNumeralTouchListener());
            }
            else if (R.id.edTxtR == focusedEdit.getId()) {
                tvR.setBackgroundResource(R.drawable.text_space);
                tvK.setBackgroundResource(android.R.color.transparent);
                tvC.setBackgroundResource(android.R.color.transparent);
                tvF.setBackgroundResource(android.R.color.transparent);

                edTxtC.setOnTouchListener(new onNumeralTouchListener());
                edTxtF.setOnTouchListener(new onNumeralTouchListener());
                edTxtK.setOnTouchListener(new onNumeralTouchListener());
            }
        }
    }

    /**
     * Every touch event makes the touched field the source, refreshes the menu question and the
     * label frame, and either checks the field's box (which recomputes) or recomputes directly.
     * Only ACTION_DOWN also opens the custom keyboard and consumes the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("InflateParams")
        public boolean onTouch(View v, MotionEvent event) {
            lastView = v ;

            focusedEdit = (EditText) v;
            if (focusedEdit == null) {
                return false;
            }

            putQuestionInMenu() ;
            setFrame();

            int     inputId = -1 ;
            switch (v.getId()) {
                case R.id.edTxtC:
                    inputId = R.id.checkBoxC ;
                    break ;
                case R.id.edTxtF:
                    inputId = R.id.checkBoxF ;
                    break ;
                case R.id.edTxtK:
                    inputId = R.id.checkBoxK ;
                    break ;
                case R.id.edTxtR:
                    inputId = R.id.checkBoxR ;
                    break ;
                default:
                    break ;
            }

            // performClick on an unchecked box enables the field and runs onTempDoIt through the
            // box's listener, so onTempDoIt is called directly only when the box is already
            // checked or is not found.
            CheckBox chBox = (CheckBox) findViewById(inputId);
            if ((null != chBox) && (!chBox.isChecked())) {
                chBox.performClick();
            }
            else {
                onTempDoIt(v);
            }

            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                // A keyboard with the numeral layout is built on each touch-down, registered for
                // the source field and shown; returning true consumes the down event.
                keyboard = new cryptoKeyboard(null, kView,
                        alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));

                if (null != keyboard) {
                    keyboard.registerEditText(-1, focusedEdit);
                    keyboard.showKeyboard(focusedEdit);

                    focusedEdit.requestFocus();
                }
                return true;
            }

            return false;
        }
    } // class onNumeralTouchListener implements View.OnTouchListener

    /**
     * Shows the request item titled with the request text, the source unit name and a question
     * mark. This happens only when the item exists and alertKeyboard reports a network connection;
     * otherwise the title is reset and the item hidden. focusedEdit must be set before the call,
     * as the touch listener does.
     */
    private void putQuestionInMenu() {
        if ((null != request) && alertKeyboard.isNetworkConnectionEnabled(this)) {

            String  strQuestion = getString(R.string.request) + " " ;
            switch (focusedEdit.getId()) {
                case R.id.edTxtC:
                    strQuestion += (getString(R.string.degreeC)) ;
                    break ;
                case R.id.edTxtF:
                    strQuestion += (getString(R.string.degreeF)) ;
                    break ;
                case R.id.edTxtK:
                    strQuestion += (getString(R.string.degreeK)) ;
                    break ;
                case R.id.edTxtR:
                    strQuestion += (getString(R.string.degreeR)) ;
                    break ;
                default:
                    // A source that is none of the four fields gives an empty question, which
                    // hides the item below.
                    strQuestion = "" ;
                    break ;
            }
            if (strQuestion.length() > 0) {
                strQuestion += ("?") ;

                request.setTitle(strQuestion);
                request.setVisible(true);
            }
            else {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }

        }
        else if (null != request) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }

    }

    /**
     * Runs onTempDoIt when its field is the source and the text really changed. Conversion writes
     * the other fields with setText, which fires their watchers too. Those watchers stop at the
     * focusedEdit check, so one edit does not cascade.
     */
    public class textChangeWatcher implements TextWatcher {

        private String       lastText = null ;
        private EditText     etForWatcher = null ;

        public textChangeWatcher(EditText et) {
            etForWatcher = et ;
            lastText = etForWatcher.getText().toString() ;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text before each change, so afterTextChanged can skip edits that leave it
            // the same.
            lastText = s.toString() ;
        }
        @Override
        public void afterTextChanged( Editable editable ) {

            // Cursor position after the edit, read before onTempDoIt runs and restored once it
            // finishes.
            int sel = etForWatcher.getSelectionEnd() ;

            // test if the right EditText is using
            if ((etForWatcher == focusedEdit) && (null != editable)) {
                // A lone minus sign waits for a digit, so starting a negative number does not
                // convert the partial entry.
                if ((editable.length() > 0) && "-".equals(editable.toString())) {
                    // nothing to do
                }
                else if (!editable.toString().equals(lastText)) {
                    onTempDoIt(etForWatcher);

                    // Recorded after the conversion, so the next change is compared with the text
                    // that was converted.
                    lastText = editable.toString() ;
                    etForWatcher.setSelection(sel);
                }
            }

        }
    }
}
