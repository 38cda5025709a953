/*
 * Converts an area between a metric field with four selectable scales and square miles, inches,
 * feet, yards, acres and homesteads, using square metres held in flMetres as the common base. One
 * field at a time is the input, tracked in focusedEdit: touching a field makes it the input and
 * shows the custom keyboard, and each edit reaches onSqDoIt through that field's
 * textChangeWatcher. onSqDoIt parses the input and sets flMetres plus the input's own unit, then
 * AreaConvert derives each other checked unit from flMetres and writes it into the non-input
 * fields. Checkboxes switch fields on and off, the radio buttons and the static submode choose the
 * metric scale, and -1 in any float field means no value. A menu item titled after the input's
 * unit opens postView, and it is shown only while alertKeyboard reports a network connection.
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
 * Every view field is looked up in onCreate, so the listeners, onSqDoIt, AreaConvert and
 * putQuestionInMenu all assume onCreate has already run.
 */
public class Sq extends AppCompatActivity {

    /**
     * Codes stored in submode, one per metric radio button; onHectares writes them and onCreate's
     * switch turns them back into a radio click.
     */
    public static final int submode_cm    = 0;
    public static final int submode_metre = 1;
    public static final int submode_hectar= 2;
    public static final int submode_km    = 3;

    /**
     * Static, so the chosen metric scale is kept across new instances of this activity for the
     * life of the process, and onCreate reselects the matching radio from it.
     */
    public static int submode = submode_metre;

    /**
     * Its text is in whichever scale the checked radio selects (square cm, square m, hectares or
     * square km), not always in square metres; flMetric holds that scaled number.
     */
    protected EditText edTxtMetres = null;

    protected CheckBox checkBoxMetres = null;
    protected CheckBox checkBoxMiles  = null;
    protected CheckBox checkBoxInches = null;
    protected CheckBox checkBoxFoots  = null;
    protected CheckBox checkBoxYards  = null;
    protected CheckBox checkBoxAcres  = null;
    protected CheckBox checkBoxHomesteads = null;

    /**
     * Only one of these is expected to be checked; both onSqDoIt (scaling input up to square
     * metres) and AreaConvert (scaling square metres down for display) branch on them.
     */
    protected RadioButton rdButtonSqCm    = null;
    protected RadioButton rdButtonSqM     = null;
    protected RadioButton rdButtonHectar  = null;
    protected RadioButton rdButtonSqKm    = null;

    protected TextView tvMetres = null;

    protected EditText edTxtMiles     = null;
    protected EditText edTxtInches    = null;
    protected EditText edTxtFoots     = null;
    protected EditText edTxtYards     = null;
    protected EditText edTxtAcres     = null;
    protected EditText edTxtHomesteads= null;

    /**
     * Labels are coloured with the accent colour when their unit shows a value and gray when
     * cleared, and makeFrame gives the input's label the text_space background; tapping a label
     * switches on its checkbox.
     */
    protected TextView tvMiles       = null;
    protected TextView tvInches      = null;
    protected TextView tvFoots       = null;
    protected TextView tvYards       = null;
    protected TextView tvAcres       = null;
    protected TextView tvHomesteads  = null;

    private Toolbar     toolbar = null;
    /**
     * kView is the keyboard view from the layout; keyboard is built anew by onNumeralTouchListener
     * on each press and stays null until the first touch, which is why onBackPressed and finish
     * check it.
     */
    private KeyboardView kView  = null;
    private cryptoKeyboard keyboard = null;
    /**
     * Stays null until onCreateOptionsMenu runs, so every method that touches it checks for null
     * first.
     */
    private MenuItem       request  = null;

    // -1 означает, что значение не задано
    float flMetres     = -1;
    float flMiles      = -1;
    float flInches     = -1;
    /**
     * Holds the metres field's value in whichever unit the radios select.
     */
    float flMetric    = -1;
    /**
     * Like the other float values, these are filled either from the input field or from flMetres;
     * a value left at -1 is treated as absent, so an input that parses to exactly -1 cannot be
     * told apart from no input.
     */
    float flFoots      = -1;
    float flYards      = -1;
    float flAcres      = -1;
    float flHomesteads = -1;

    /**
     * The single input field; all other fields are outputs. It starts as the metres field and
     * changes only in onNumeralTouchListener, so requestFocus calls in the checkbox handlers do
     * not change it.
     */
    EditText focusedEdit = null;
    /**
     * Text written into a field whenever it is reset or switched off.
     */
    String   strInitial = "";

    /**
     * Wires up the seven unit rows, each with a field, checkbox and label, then restores the
     * metric radio from submode and runs one conversion so the outputs start in a consistent
     * cleared or grayed state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_area);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_area);

        kView = (KeyboardView) findViewById(R.id.keyboardview);
        // Keeps the system soft keyboard hidden; digits are typed through the keyboard that
        // onNumeralTouchListener shows in kView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtMetres = (EditText) findViewById(R.id.edTxtMetres);
        // The metres field is the input until a field is touched, which gives putQuestionInMenu
        // and the final AreaConvert call a non-null focusedEdit.
        focusedEdit = edTxtMetres;
        edTxtMetres.setText(strInitial);
        edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
        // The watcher is added after setText, so its previousText starts equal to the initial text
        // and that setText does not trigger a conversion.
        edTxtMetres.addTextChangedListener(new textChangeWatcher(edTxtMetres));

        checkBoxMetres = (CheckBox) findViewById(R.id.checkBoxMetres);
        // Enables or disables the metres field to match its checkbox. Switching on makes it
        // focused and recomputes; switching off also disables the radios, moves focus to the first
        // enabled field in the order miles, inches, feet, yards, acres, homesteads, and clears the
        // text.
        checkBoxMetres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtMetres.setEnabled(checkBoxMetres.isChecked());
                if (edTxtMetres.isEnabled())
                {
                    edTxtMetres.requestFocus();
                    // The scale radios are usable only while the metres field is on, since they
                    // change only how that field is read and shown.
                    rdButtonSqCm.setEnabled(true);
                    rdButtonSqM .setEnabled(true);
                    rdButtonHectar.setEnabled(true);
                    rdButtonSqKm  .setEnabled(true);

                    // onSqDoIt reads focusedEdit, not this field, so turning a unit on fills it
                    // from the current input rather than making it the input.
                    onSqDoIt(v);
                }
                else
                {
                    rdButtonSqCm.setEnabled(false);
                    rdButtonSqM .setEnabled(false);
                    rdButtonHectar.setEnabled(false);
                    rdButtonSqKm  .setEnabled(false);

                    if (edTxtMiles.isEnabled())
                        edTxtMiles.requestFocus();
                    else
                        if (edTxtInches.isEnabled())
                            edTxtInches.requestFocus();
                        else
                            if (edTxtFoots.isEnabled())
                                edTxtFoots.requestFocus();
                            else
                                if (edTxtYards.isEnabled())
                                    edTxtYards.requestFocus();
                                else
                                    if (edTxtAcres.isEnabled())
                                        edTxtAcres.requestFocus();
                                    else
                                        if (edTxtHomesteads.isEnabled())
                                            edTxtHomesteads.requestFocus();

                    // Cleared after focus has moved. If this field was still focusedEdit, its
                    // watcher sees empty text and onSqDoIt resets every value, so all other fields
                    // are cleared as well.
                    edTxtMetres.setText(strInitial);
                }

            }
        });

        rdButtonSqCm    = (RadioButton) findViewById(R.id.rdButtonSqCm);
        rdButtonSqM     = (RadioButton) findViewById(R.id.rdButtonSqM);
        rdButtonHectar  = (RadioButton) findViewById(R.id.rdButtonHectar);
        rdButtonSqKm    = (RadioButton) findViewById(R.id.rdButtonSqKm);

        tvMetres = (TextView) findViewById(R.id.tvMetres);
        tvMetres.setClickable(true);
        // Tapping the label only ever turns the unit on; for a unit already checked the tap does
        // nothing.
        tvMetres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxMetres.isChecked())
                    checkBoxMetres.performClick();
            }
        });

        edTxtMiles = (EditText) findViewById(R.id.edTxtMiles);
        edTxtMiles.setText(strInitial);
        edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
        edTxtMiles.addTextChangedListener(new textChangeWatcher(edTxtMiles));

        checkBoxMiles = (CheckBox) findViewById(R.id.checkBoxMiles);
        // Same pattern as the metres checkbox. When switched off, focus moves to the first enabled
        // field among inches, acres, metres and homesteads, in that order, and the field is
        // cleared last.
        checkBoxMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtMiles.setEnabled(checkBoxMiles.isChecked());

                if (edTxtMiles.isEnabled())
                {
                    edTxtMiles.requestFocus();
                    onSqDoIt(v);
                }
                else
                {
                    if (edTxtInches.isEnabled())
                        edTxtInches.requestFocus();
                    else
                        if (edTxtAcres.isEnabled())
                            edTxtAcres.requestFocus();
                        else
                        if (edTxtMetres.isEnabled())
                            edTxtMetres.requestFocus();
                        else
                            if (edTxtHomesteads.isEnabled())
                                edTxtHomesteads.requestFocus();

                    edTxtMiles.setText(strInitial);
                }
            }
        });

        edTxtInches= (EditText) findViewById(R.id.edTxtInches);
        edTxtInches.setText(strInitial);
        edTxtInches.setOnTouchListener(new onNumeralTouchListener());
        edTxtInches.addTextChangedListener(new textChangeWatcher(edTxtInches));

        checkBoxInches = (CheckBox) findViewById(R.id.checkBoxInches);
        // When switched off, focus moves to the first enabled field among acres, metres,
        // homesteads and miles, in that order, before the text is cleared.
        checkBoxInches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtInches.setEnabled(checkBoxInches.isChecked());
                if (edTxtInches.isEnabled())
                {
                    edTxtInches.requestFocus();
                    onSqDoIt(v);
                }
                else
                {
                    if (edTxtAcres.isEnabled())
                        edTxtAcres.requestFocus();
                    else
                        if (edTxtMetres.isEnabled())
                            edTxtMetres.requestFocus();
                        else
                            if (edTxtHomesteads.isEnabled())
                                edTxtHomesteads.requestFocus();
                            else
                                if (edTxtMiles.isEnabled())
                                    edTxtMiles.requestFocus();


                    edTxtInches.setText(strInitial);
                }
            }
        });

        edTxtFoots = (EditText) findViewById(R.id.edTxtFoots);
        edTxtFoots.setText(strInitial);
        edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
        edTxtFoots.addTextChangedListener(new textChangeWatcher(edTxtFoots));

        checkBoxFoots = (CheckBox) findViewById(R.id.checkBoxFoots);
        // When switched off, focus tries yards, acres, homesteads, metres, miles and inches in
        // that order, then the field is cleared.
        checkBoxFoots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtFoots.setEnabled(checkBoxFoots.isChecked());
                if (edTxtFoots.isEnabled())
                {
                    edTxtFoots.requestFocus();
                    onSqDoIt(v);
                }
                else
                {
                    if (edTxtYards.isEnabled())
                        edTxtYards.requestFocus();
                    else
                if (edTxtAcres.isEnabled())
                    edTxtAcres.requestFocus();
                else
                if (edTxtHomesteads.isEnabled())
                    edTxtHomesteads.requestFocus();
                else
                    if (edTxtMetres.isEnabled())
                        edTxtMetres.requestFocus();
                    else
                        if (edTxtMiles.isEnabled())
                            edTxtMiles.requestFocus();
                        else
                            if (edTxtInches.isEnabled())
                                edTxtInches.requestFocus();

                    edTxtFoots.setText(strInitial);
                }
            }
        });

        edTxtYards = (EditText) findViewById(R.id.edTxtYards);
        edTxtYards.setText(strInitial);
        edTxtYards.setOnTouchListener(new onNumeralTouchListener());
        edTxtYards.addTextChangedListener(new textChangeWatcher(edTxtYards));

        checkBoxYards = (CheckBox) findViewById(R.id.checkBoxYards);
        // When switched off, focus tries acres, homesteads, metres, miles, inches and feet in that
        // order, then the field is cleared.
        checkBoxYards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtYards.setEnabled(checkBoxYards.isChecked());
                if (edTxtYards.isEnabled())
                {
                    edTxtYards.requestFocus();
                    onSqDoIt(v);
                }
                else
                {
                    if (edTxtAcres.isEnabled())
                        edTxtAcres.requestFocus();
                    else
                if (edTxtHomesteads.isEnabled())
                    edTxtHomesteads.requestFocus();
                else
                if (edTxtMetres.isEnabled())
                    edTxtMetres.requestFocus();
                else
                    if (edTxtMiles.isEnabled())
                        edTxtMiles.requestFocus();
                    else
                        if (edTxtInches.isEnabled())
                            edTxtInches.requestFocus();
                        else
                            if (edTxtFoots.isEnabled())
                                edTxtFoots.requestFocus();

                    edTxtYards.setText(strInitial);
                }
            }
        });

        edTxtAcres = (EditText) findViewById(R.id.edTxtAcres);
        edTxtAcres.setText(strInitial);
        edTxtAcres.setOnTouchListener(new onNumeralTouchListener());
        edTxtAcres.addTextChangedListener(new textChangeWatcher(edTxtAcres));

        checkBoxAcres = (CheckBox) findViewById(R.id.checkBoxAcres);
        // When switched off, focus tries homesteads, metres, miles, inches, feet and yards in that
        // order, then the field is cleared.
        checkBoxAcres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                edTxtAcres.setEnabled(checkBoxAcres.isChecked());
                if (edTxtAcres.isEnabled())
                {
                    edTxtAcres.requestFocus();
                    onSqDoIt(v);
                }
                else
                {
                    if (edTxtHomesteads.isEnabled())
                        edTxtHomesteads.requestFocus();
                    else
                if (edTxtMetres.isEnabled())
                    edTxtMetres.requestFocus();
                else
                if (edTxtMiles.isEnabled())
                    edTxtMiles.requestFocus();
                else
                    if (edTxtInches.isEnabled())
                        edTxtInches.requestFocus();
                    else
                    if (edTxtFoots.isEnabled())
                        edTxtFoots.requestFocus();
                    else
                        if (edTxtYards.isEnabled())
                            edTxtYards.requestFocus();

                    edTxtAcres.setText(strInitial);
                }
            }
        });

        edTxtHomesteads= (EditText) findViewById(R.id.edTxtHomesteads);
        edTxtHomesteads.setText(strInitial);
        edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());
        edTxtHomesteads.addTextChangedListener(new textChangeWatcher(edTxtHomesteads));

        checkBoxHomesteads = (CheckBox) findViewById(R.id.checkBoxHomesteads);
        // When switched off, focus tries metres, miles, inches, feet, yards and acres in that
        // order, then the field is cleared.
        checkBoxHomesteads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                edTxtHomesteads.setEnabled(checkBoxHomesteads.isChecked());
                if (edTxtHomesteads.isEnabled())
                {
                    edTxtHomesteads.requestFocus();
                    onSqDoIt(v);
                }
                else
                {
                    if (edTxtMetres.isEnabled())
                        edTxtMetres.requestFocus();
                    else
                    if (edTxtMiles.isEnabled())
                        edTxtMiles.requestFocus();
                    else
                        if (edTxtInches.isEnabled())
                            edTxtInches.requestFocus();
                        else
                        if (edTxtFoots.isEnabled())
                            edTxtFoots.requestFocus();
                        else
                            if (edTxtYards.isEnabled())
                                edTxtYards.requestFocus();
                            else
                                if (edTxtAcres.isEnabled())
                                    edTxtAcres.requestFocus();


                    edTxtHomesteads.setText(strInitial);
                }
            }
        });

        // The remaining labels follow the metres label: a tap performs a click on the checkbox
        // only while it is unchecked, which runs that checkbox's enable-and-recompute handler.
        tvMiles      = (TextView) findViewById(R.id.tvMiles);
        tvMiles.setClickable(true);
        tvMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxMiles.isChecked())
                    checkBoxMiles.performClick();
            }
        });

        tvInches     = (TextView) findViewById(R.id.tvInches);
        tvInches.setClickable(true);
        tvInches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxInches.isChecked())
                    checkBoxInches.performClick();
            }
        });

        tvFoots      = (TextView) findViewById(R.id.tvFoots);
        tvFoots.setClickable(true);
        tvFoots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxFoots.isChecked())
                    checkBoxFoots.performClick();
            }
        });

        tvYards      = (TextView) findViewById(R.id.tvYards);
        tvYards.setClickable(true);
        tvYards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxYards.isChecked())
                    checkBoxYards.performClick();
            }
        });

        tvAcres      = (TextView) findViewById(R.id.tvAcres);
        tvAcres.setClickable(true);
        tvAcres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxAcres.isChecked())
                    checkBoxAcres.performClick();
            }
        });

        tvHomesteads = (TextView) findViewById(R.id.tvHomesteads);
        tvHomesteads.setClickable(true);
        tvHomesteads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxHomesteads.isChecked())
                    checkBoxHomesteads.performClick();
            }
        });

// выделить подходящую radioButton по submode
        switch (submode) {
            // performClick on the matching radio reapplies the static submode to the freshly
            // inflated views; an unknown code falls to default and clicks nothing.
            case submode_cm:
                rdButtonSqCm.performClick();
                break;
            case submode_metre:
                rdButtonSqM .performClick();
                break;
            case submode_hectar:
                rdButtonHectar.performClick();
                break;
            case submode_km:
                rdButtonSqKm  .performClick();
                break;
            default:
                break;
        }

        // All values are still -1 here, so this pass writes strInitial into the non-input fields
        // and grays their labels.
        if (focusedEdit != null)
          AreaConvert(focusedEdit);

    }

    /**
     * Drops the reference to the custom keyboard and requests a garbage collection before the
     * activity finishes.
     */
    @Override
    public void finish() {
        if (keyboard != null)
            keyboard = null;
        System.gc();

        super.finish();
    }

    /**
     * A back press first closes the custom keyboard if it is showing; only a second press, with
     * the keyboard hidden, leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (keyboard != null && keyboard.isKeyboardVisible())
            keyboard.hideKeyboard();
        else
            super.onBackPressed();
    }

    /**
     * Both menu items start hidden; putQuestionInMenu later shows the request item with a
     * unit-specific title, while the favourite item stays hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.request, menu);
        request = menu.findItem(R.id.action_request);
        if (request != null)
          request.setVisible(false);
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if (favorite != null)
            favorite.setVisible(false);

        return true;
    }

    /**
     * The Up arrow finishes the activity; the request item starts postView with its current title.
     * Every item reports the event as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id)
            finish();
        else
            if (R.id.action_request == id) {
                Intent intent = new Intent(this, postView.class);
                // The extra carries the title built by putQuestionInMenu, for example the request
                // text, a space, the hectare name and a question mark.
                intent.putExtra("request", request.getTitle());
                startActivity(intent);
            }

        return true;
    }

    /**
     * Resets every value, including flMetric, and hides the request item. The setText calls also
     * fire the focused field's watcher, so the outputs are recomputed from the cleared input.
     */
    public void onClear(View v){
        flMetres     = -1;
        flMiles      = -1;
        flInches     = -1;
        flMetric    = -1;
        flFoots      = -1;
        flYards      = -1;
        flAcres      = -1;
        flHomesteads = -1;
        edTxtMetres.setText(strInitial);
        edTxtMiles.setText(strInitial);
        edTxtInches.setText(strInitial);
        edTxtFoots.setText(strInitial);
        edTxtYards.setText(strInitial);
        edTxtAcres.setText(strInitial);
        edTxtHomesteads.setText(strInitial);

        // Restores the default title and hides the item, since after clearing there is no value to
        // ask about.
        if (request != null)
        {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }

    }

    /**
     * Handles a metric scale radio: stores the matching submode, relabels the metres row,
     * refreshes the request title, and either recomputes or switches the metres row on. A view
     * with another id returns before any of that.
     */
    public void onHectares(View v)
    {
        switch (v.getId()) {
            case R.id.rdButtonSqCm:
                submode = submode_cm;
                tvMetres.setText(R.string.sqCm);
                break;
            case R.id.rdButtonSqM:
                submode = submode_metre;
                tvMetres.setText(R.string.sqM);
                break;
                case R.id.rdButtonHectar:
                submode = submode_hectar;
                tvMetres.setText(R.string.hectars);
                break;
            case R.id.rdButtonSqKm:
                submode = submode_km;
                tvMetres.setText(R.string.sqKm);
                break;
            default:
                return;
        }

        // Runs after submode changes so the menu title names the newly chosen scale when the
        // metres field is the input.
        putQuestionInMenu();

        // If the metres row is on, the conversion is rerun only for a click made in touch mode; if
        // it is off, clicking its checkbox enables the field and that handler recomputes.
        if (checkBoxMetres.isChecked() && v.isInTouchMode())
            onSqDoIt(v);
        else
            if (!checkBoxMetres.isChecked())
                checkBoxMetres.performClick();
    }

    /**
     * Writes every checked output from the shared values in a fixed order: metres, miles, inches,
     * feet, yards, acres, homesteads. Each unit section computes its own value from flMetres when
     * it is -1, or fills flMetres from it when flMetres is -1, so a value filled in one section is
     * used by the sections after it. The input field's text is never rewritten, so the user's
     * typing is left alone.
     */
    public void AreaConvert(View v)
    {
//кв.м
        if ((-1 != flMetres) && checkBoxMetres.isChecked())
        {
            // Scales square metres to the checked radio for display. For example flMetres 20000
            // gives 2 with hectares, 0.02 with square km, 200000000 with square cm and 20000 with
            // square metres.
            flMetric = rdButtonHectar.isChecked() ? (flMetres/10000) :
                    ( rdButtonSqKm.isChecked()     ? (flMetres/1000000) :
                    ( rdButtonSqCm.isChecked()     ? (flMetres*10000) :
                                                     flMetres));
            
            if (edTxtMetres != focusedEdit)
            {
                // A negative scaled value empties the field instead of displaying it.
                if (0 > flMetric)
                    edTxtMetres.setText(strInitial);
                else
                    edTxtMetres.setText("" + MyStr.roundDecimals(flMetric, 3));
                // In this section the accent colour is set only when the metres field is an
                // output; when it is the input its label colour is left as it was.
                tvMetres.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
        }
        else
        {
            // Unchecked or no value: an output field is blanked and grayed, while an input field
            // is left untouched.
            if (edTxtMetres != focusedEdit)
            {
                edTxtMetres.setText(strInitial);
                tvMetres.setTextColor(Color.GRAY);
            }
        }

//мили
        if ((-1 != flMetres || -1 != flMiles)&& checkBoxMiles.isChecked())
        {
            // Uses 0.0000003861022 square miles per square metre; for example 20000 square metres
            // gives about 0.007722, and the reverse branch divides by the same factor. Results are
            // cast to float, so only about seven significant digits survive.
            if (-1 == flMiles)
                flMiles = (float)(flMetres * 0.0000003861022);
            else
                if (-1 == flMetres)
                    flMetres = (float)(flMiles / 0.0000003861022);

            // Only an output field is rewritten, passing the value and 3 to MyStr.roundDecimals;
            // the label colour below is set whether or not this is the input.
            if (edTxtMiles != focusedEdit)
            {
                edTxtMiles.setText("" + MyStr.roundDecimals(flMiles, 3));
            }
            tvMiles.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (edTxtMiles != focusedEdit)
            {
                edTxtMiles.setText(strInitial);
                tvMiles.setTextColor(Color.GRAY);
            }
        }

//дюймы
        if ((-1 != flMetres || -1 != flInches)&& checkBoxInches.isChecked())
        {
            // Uses 1550.003 square inches per square metre; for example 0.5 square metres gives
            // 775.0015.
            if (-1 == flInches)
                flInches = (float)(flMetres * 1550.003);
            else
                if (-1 == flMetres)
                    flMetres = (float)(flInches / 1550.003);

            if (edTxtInches != focusedEdit)
            {
                edTxtInches.setText("" + MyStr.roundDecimals(flInches, 3));
            }
            tvInches.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (edTxtInches != focusedEdit)
            {
                edTxtInches.setText(strInitial);
                tvInches.setTextColor(Color.GRAY);
            }
        }

//футы
        if ((-1 != flMetres || -1 != flFoots)&& checkBoxFoots.isChecked())
        {
            // Uses 10.76391 square feet per square metre; for example 20000 square metres gives
            // about 215278.2.
            if (-1 == flFoots)
                flFoots = (float)(flMetres * 10.76391);
            else
                if (-1 == flMetres)
                    flMetres = (float)(flFoots / 10.76391);

            if (edTxtFoots != focusedEdit)
            {
                edTxtFoots.setText("" + MyStr.roundDecimals(flFoots, 3));
            }
            tvFoots.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (edTxtFoots != focusedEdit)
            {
                edTxtFoots.setText(strInitial);
                tvFoots.setTextColor(Color.GRAY);
            }
        }

//ярды
        if ((-1 != flMetres || -1 != flYards)&& checkBoxYards.isChecked())
        {
            // Uses 1.19599 square yards per square metre; for example 10 square metres gives
            // 11.9599.
            if (-1 == flYards)
                flYards = (float)(flMetres * 1.19599);
            else
                if (-1 == flMetres)
                    flMetres = (float)(flYards / 1.19599);

            if (edTxtYards != focusedEdit)
            {
                edTxtYards.setText("" + MyStr.roundDecimals(flYards, 3));
            }
            tvYards.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (edTxtYards != focusedEdit)
            {
                edTxtYards.setText(strInitial);
                tvYards.setTextColor(Color.GRAY);
            }
        }

//акры
        if ((-1 != flAcres || -1 != flMetres)&& checkBoxAcres.isChecked())
        {
            // Acres go the other way round: square metres are divided by 4046.86, so 4046.86
            // square metres gives 1 acre and 20000 gives about 4.942.
            if (-1 == flAcres)
                flAcres = (float)(flMetres / 4046.86);
            else
                if (-1 == flMetres)
                    flMetres = (float)(flAcres * 4046.86);

            if (edTxtAcres != focusedEdit)
            {
                edTxtAcres.setText("" + MyStr.roundDecimals(flAcres, 3));
            }
            tvAcres.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (edTxtAcres != focusedEdit)
            {
                edTxtAcres.setText(strInitial);
                tvAcres.setTextColor(Color.GRAY);
            }
        }

//хомстеды
        if ((-1 != flMetres || -1 != flHomesteads)&& checkBoxHomesteads.isChecked())
        {
            // Uses 0.00000154440 homesteads per square metre; for example 20000 square metres
            // gives about 0.030888.
            if (-1 == flHomesteads)
                flHomesteads = (float)(flMetres * 0.00000154440);
            else
                if (-1 == flMetres)
                    flMetres = (float)(flHomesteads / 0.00000154440);

            if (edTxtHomesteads != focusedEdit)
            {
                edTxtHomesteads.setText("" + MyStr.roundDecimals(flHomesteads, 3));
            }
            tvHomesteads.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (edTxtHomesteads != focusedEdit)
            {
                edTxtHomesteads.setText(strInitial);
                tvHomesteads.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Rereads the focused field and rebuilds every other field from it. All unit values are reset
     * first so that AreaConvert derives each one from flMetres. flMetric is not reset here,
     * because it is only read after being recomputed. Empty text, or text that StringToFloat turns
     * into -1, leaves every value unset, and AreaConvert then clears the outputs.
     */
    public void onSqDoIt(View v) {
        // value stays -1 when the field is empty, which sends control straight to AreaConvert with
        // every unit unset.
        float value = -1;
        flMetres     = -1;
        flMiles      = -1;
        flInches     = -1;
        flFoots      = -1;
        flYards      = -1;
        flAcres      = -1;
        flHomesteads = -1;

        if (focusedEdit != null)
        {
            String strCur = focusedEdit.getText().toString();
            if (strCur.length() > 0) {
                // The text is parsed by MyStr.StringToFloat with the field's context, not by
                // Float.parseFloat as in the watcher; a result of -1 is taken as no value.
                MyStr myStr = new MyStr(focusedEdit.getContext());
                value = myStr.StringToFloat(strCur) ;
            }
            if (-1 == value)
                AreaConvert(v);
            else
            {
                switch (focusedEdit.getId()) {
                    case R.id.edTxtMetres:
//в выбранных единицах площади
                        flMetric = value;
                        // Scales the typed number up to square metres by the checked radio. For
                        // example 0.02 with square km gives 20000, 2 with hectares gives 20000,
                        // and 5000 with square cm gives 0.5; with square cm checked, or no radio
                        // checked, it divides by 10000.
                        flMetres = rdButtonSqKm.isChecked() ? (flMetric * 1000000) :
                                    (rdButtonHectar.isChecked() ? (flMetric * 10000) :
                                      (rdButtonSqM.isChecked() ?  flMetric : flMetric/10000)
                                    );
                        break;
                    case R.id.edTxtMiles   :
                        // Each unit case keeps the typed value in its own field so AreaConvert
                        // leaves it alone, and converts it to square metres with the same factor
                        // AreaConvert uses, for example 1 square mile becomes about 2589988 square
                        // metres.
                        flMiles = value;
                        flMetres = (float)(flMiles / 0.0000003861022);
                        break;
                    case R.id.edTxtInches  :
                        flInches = value;
                        flMetres = (float)(flInches / 1550.003);
                        break;
                    case R.id.edTxtFoots   :
                        flFoots = value;
                        flMetres = (float)(flFoots / 10.76391);
                        break;
                    case R.id.edTxtYards   :
                        flYards = value;
                        flMetres = (float)(flYards / 1.19599);
                        break;
                    case R.id.edTxtAcres   :
                        flAcres = value;
                        flMetres = (float)(flAcres * 4046.86);
                        break;
                    case R.id.edTxtHomesteads:
                        flHomesteads = value;
                        flMetres = (float)(flHomesteads / 0.00000154440);
                        break;
                    default:
                        break;

                }
                // Runs once with flMetres and exactly one unit value set, so AreaConvert fills
                // each other checked unit from flMetres.
                AreaConvert(v);
            }
        }
    }

    /**
     * Touch handler installed on all seven fields. Each touch event makes the touched field the
     * input, refreshes the menu title, ensures the row is switched on and recomputes; a press also
     * builds and shows the custom numeric keyboard for that field.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {

      @Override
      @SuppressLint("InflateParams")
      public boolean onTouch(View v, MotionEvent event) {
          final EditText et = (EditText)v;
          // Runs before focusedEdit changes, so the highlighted label and the re-installed
          // listeners follow the touched field.
          makeFrame(et);
          if (et != null) {
              focusedEdit = et;
              int inputId = -1;

              // Called after focusedEdit is updated, so the menu title names the unit of the field
              // just touched.
              putQuestionInMenu();

              // Maps the touched field to its checkbox; for an unknown id inputId stays -1 and no
              // checkbox is expected to be found.
              switch (v.getId()) {
                  case R.id.edTxtMetres: inputId = R.id.checkBoxMetres; break;
                  case R.id.edTxtMiles:  inputId = R.id.checkBoxMiles;  break;
                  case R.id.edTxtInches: inputId = R.id.checkBoxInches; break;
                  case R.id.edTxtFoots:  inputId = R.id.checkBoxFoots;  break;
                  case R.id.edTxtYards:  inputId = R.id.checkBoxYards;  break;
                  case R.id.edTxtAcres:  inputId = R.id.checkBoxAcres;  break;
                  case R.id.edTxtHomesteads: inputId = R.id.checkBoxHomesteads; break;
                  default:
                      break;
              }

              // An unchecked box is clicked, and its handler enables the field and runs onSqDoIt;
              // otherwise onSqDoIt is called directly. Either way the outputs are recomputed from
              // the touched field on every event, including moves and releases.
              CheckBox chBox = (CheckBox) findViewById(inputId);
              if (chBox != null && !chBox.isChecked())
                  chBox.performClick();
              else
                  onSqDoIt(v);


              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                  // A new keyboard object is created on each press, using the numeral layout, and
                  // bound to this field alone through registerEditText.
                  keyboard = new cryptoKeyboard(null,
                          kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                  if (keyboard != null) {
                      keyboard.registerEditText(-1, et);
                      keyboard.showKeyboard(et);
                      et.setCursorVisible(true);
                  }

                  // Consuming the press keeps the EditText's own touch handling from running for
                  // it; other actions return false and fall through to the view's default
                  // handling.
                  return true;
              }
          }


        return false;
      }
    }

    /**
     * Marks the given field's row as the input: its label gets the text_space background and the
     * other six labels become transparent. It also puts a fresh onNumeralTouchListener on each of
     * the other six fields; a field with no matching id changes nothing.
     */
    private void makeFrame(EditText et)
    {
        int id = et.getId();
        switch (id) {
            case R.id.edTxtMetres:
                edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
                edTxtInches.setOnTouchListener(new onNumeralTouchListener());
                edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
                edTxtYards.setOnTouchListener(new onNumeralTouchListener());
                edTxtAcres.setOnTouchListener(new onNumeralTouchListener());
                edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());

                tvMetres.setBackgroundResource(R.drawable.text_space);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvInches.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(android.R.color.transparent);
                tvYards.setBackgroundResource(android.R.color.transparent);
                tvAcres.setBackgroundResource(android.R.color.transparent);
                tvHomesteads.setBackgroundResource(android.R.color.transparent);


                break;
            case R.id.edTxtMiles:
                edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
                edTxtInches.setOnTouchListener(new onNumeralTouchListener());
                edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
                edTxtYards.setOnTouchListener(new onNumeralTouchListener());
                edTxtAcres.setOnTouchListener(new onNumeralTouchListener());
                edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());

                tvMiles.setBackgroundResource(R.drawable.text_space);
                tvMetres.setBackgroundResource(android.R.color.transparent);
                tvInches.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(android.R.color.transparent);
                tvYards.setBackgroundResource(android.R.color.transparent);
                tvAcres.setBackgroundResource(android.R.color.transparent);
                tvHomesteads.setBackgroundResource(android.R.color.transparent);

                break;
            case R.id.edTxtInches:
                edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
                edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
                edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
                edTxtYards.setOnTouchListener(new onNumeralTouchListener());
                edTxtAcres.setOnTouchListener(new onNumeralTouchListener());
                edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());

                tvInches.setBackgroundResource(R.drawable.text_space);
                tvMetres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(android.R.color.transparent);
                tvYards.setBackgroundResource(android.R.color.transparent);
                tvAcres.setBackgroundResource(android.R.color.transparent);
                tvHomesteads.setBackgroundResource(android.R.color.transparent);

                break;
            case R.id.edTxtFoots:
                edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
                edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
                edTxtInches.setOnTouchListener(new onNumeralTouchListener());
                edTxtYards.setOnTouchListener(new onNumeralTouchListener());
                edTxtAcres.setOnTouchListener(new onNumeralTouchListener());
                edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());

                tvMetres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvInches.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(R.drawable.text_space);
                tvYards.setBackgroundResource(android.R.color.transparent);
                tvAcres.setBackgroundResource(android.R.color.transparent);
                tvHomesteads.setBackgroundResource(android.R.color.transparent);

                break;
            case R.id.edTxtYards:
                edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
                edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
                edTxtInches.setOnTouchListener(new onNumeralTouchListener());
                edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
                edTxtAcres.setOnTouchListener(new onNumeralTouchListener());
                edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());

                tvMetres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvInches.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(android.R.color.transparent);
                tvYards.setBackgroundResource(R.drawable.text_space);
                tvAcres.setBackgroundResource(android.R.color.transparent);
                tvHomesteads.setBackgroundResource(android.R.color.transparent);

                break;
            case R.id.edTxtAcres:
                edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
                edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
                edTxtInches.setOnTouchListener(new onNumeralTouchListener());
                edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
                edTxtYards.setOnTouchListener(new onNumeralTouchListener());
                edTxtHomesteads.setOnTouchListener(new onNumeralTouchListener());

                tvMetres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvInches.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(android.R.color.transparent);
                tvYards.setBackgroundResource(android.R.color.transparent);
                tvAcres.setBackgroundResource(R.drawable.text_space);
                tvHomesteads.setBackgroundResource(android.R.color.transparent);

                break;
            case R.id.edTxtHomesteads:
                edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
                edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
                edTxtInches.setOnTouchListener(new onNumeralTouchListener());
                edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
                edTxtYards.setOnTouchListener(new onNumeralTouchListener());
                edTxtAcres.setOnTouchListener(new onNumeralTouchListener());

                tvMetres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvInches.setBackgroundResource(android.R.color.transparent);
                tvFoots.setBackgroundResource(android.R.color.transparent);
                tvYards.setBackgroundResource(android.R.color.transparent);
                tvAcres.setBackgroundResource(android.R.color.transparent);
                tvHomesteads.setBackgroundResource(R.drawable.text_space);

                break;
            default:
                break;
        }
    }
    
    /**
     * Sets the request item's title to the request text, a space, the input's unit name and a
     * question mark, and shows it, but only while the item exists and
     * alertKeyboard.isNetworkConnectionEnabled(this) returns true; otherwise it resets the title
     * and hides the item.
     */
    private void putQuestionInMenu()
    {
        if (request != null && alertKeyboard.isNetworkConnectionEnabled(this))
        {
            String strQuestion = getString(R.string.request) + " ";

            // Requires focusedEdit to be non-null; onCreate sets it before any caller can run.
            switch (focusedEdit.getId())
            {
                case R.id.edTxtMetres:
                    // For the metres field the unit name follows the checked radio; with no radio
                    // checked the question is emptied, which hides the item below.
                    if (rdButtonSqCm.isChecked())
                        strQuestion += getString(R.string.squareCentimeter);
                    else
                    if (rdButtonSqM.isChecked())
                        strQuestion += getString(R.string.squareMeter);
                    else
                        if (rdButtonHectar.isChecked())
                            strQuestion += getString(R.string.hectar);
                        else
                        if (rdButtonSqKm.isChecked())
                          strQuestion += getString(R.string.squareKilometer);
                        else
                        strQuestion = "";
                    break;

                case R.id.edTxtMiles:  strQuestion += getString(R.string.sqMiles); break;
                case R.id.edTxtInches: strQuestion += getString(R.string.sqInch);  break;
                case R.id.edTxtFoots:  strQuestion += getString(R.string.sqFoot);  break;
                case R.id.edTxtYards:  strQuestion += getString(R.string.sqYard);  break;
                case R.id.edTxtAcres:  strQuestion += getString(R.string.acre);    break;
                case R.id.edTxtHomesteads: strQuestion += getString(R.string.homestead); break;
                default:
                    strQuestion = "";
                    break;
            }

            // For example, with the feet field as input the title becomes the request text, a
            // space, the square foot name and a question mark.
            if (strQuestion.length() > 0)
            {
                strQuestion += "?";
                request.setTitle(strQuestion);
                request.setVisible(true);
            }
            else
            {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
        else
        if (request != null)
        {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * Recomputes when the user edits the input field. Output fields carry a watcher as well, but
     * their setText writes from AreaConvert do not cause a further conversion because those fields
     * are not focusedEdit.
     */
    public class textChangeWatcher implements TextWatcher
    {
        /**
         * Holds the text as it was just before the latest change; beforeTextChanged refreshes it
         * on each edit.
         */
        private String previousText = null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et){
            etForWatcher = et;
            // Seeded from the field's text at construction, which is why each watcher is added
            // after the field's initial setText.
            previousText = etForWatcher.getText().toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count){}
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){ previousText = charSequence.toString(); }
        public void afterTextChanged(Editable editable){
            // The caret position is read before onSqDoIt runs, so it can be put back afterwards.
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1;
            try {
                // Text that does not parse, such as a lone minus sign, leaves floatEditable at -1,
                // so only empty text or a positive number passes the check below.
                floatEditable = Float.parseFloat(editable.toString());
            }
            catch (NumberFormatException e){}


            // Three conditions must all hold: this is the input field, the text is empty or parses
            // above zero, and it differs from the text before the edit. Typing 0.5 digit by digit
            // gives 0 and then 0., both parsing to zero and skipped, and then 0.5, which is
            // converted.
            if (etForWatcher == focusedEdit)
                if (editable != null && (editable.length() <= 0 || 0 < floatEditable))
                    if (!editable.toString().equals(previousText)) {
                        // Empty text also reaches onSqDoIt, which resets all values so the outputs
                        // are cleared.
                        onSqDoIt(etForWatcher);
                        previousText = editable.toString();
                        // Restores the caret to where it was after the edit; sel was read from
                        // this same field before the recompute.
                        etForWatcher.setSelection(sel);
                    }

        }
    }

}
