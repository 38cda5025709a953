/*
 * Converts a volume typed into one unit field into litres and then into every other checked unit,
 * for UK or US measures and for liquid or bulk goods. Each touch on a field makes it focusedEdit,
 * highlights its label, checks its checkbox and shows the on-screen keyboard. Text changes in that
 * field reach onVolumeDoIt through its textChangeWatcher. onVolumeDoIt parses the focused text,
 * resets all unit values to the -1.0f unset marker and sets the typed unit and flLitres;
 * VolumeConvert then derives and writes every other row from flLitres. The radio groups change the
 * scale and goods type, hide rows that do not apply and rerun the calculation, while the litres
 * sub-unit is kept in a static field across activity instances.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Inner listener classes are non-static, so they read and write the same conversion fields and
 * focusedEdit as the activity methods.
 */
public class Volume extends AppCompatActivity {

    /**
     * Codes compared against type_volume (liquid or bulk) and type_scale (UK or US) in every
     * coefficient choice and in setVisibilityFor.
     */
    protected static int type_volume_liquid = 0;    // жидкое
    protected static int type_volume_bulk = 1;      // сыпучее
    protected static int type_scale_uk = 0;         // Великобритания
    protected static int type_scale_usa = 1;        // США

    /**
     * Codes for the unit shown in the litres row; onLitres stores one of them in submode, and
     * onCreate reads it back to click the matching radio button.
     */
    public static final int submode_ml = 0, submode_dl = 2, submode_l = 1, submode_cub_m = 3;
    /**
     * Static, so the chosen litres sub-unit outlives this activity instance and is restored the
     * next time onCreate runs in the same process; it starts as litres.
     */
    public static int submode = submode_l;

    /**
     * Per-instance, so each new activity starts with liquid goods and the UK scale, which onCreate
     * mirrors into the radio groups.
     */
    protected int type_volume = type_volume_liquid, type_scale = type_scale_uk;

    protected RadioButton rdButtonMl, rdButtonL, rdButtonDl, rdButtonM3;
    protected EditText edTxtLitres, edTxtPints, edTxtQuarts, edTxtGallons, edTxtBushels, edTxtBarrels, edTxtOz;
    protected CheckBox checkBoxLitres, checkBoxPints, checkBoxQuarts, checkBoxGallons, checkBoxBushels, checkBoxBarrels, checkBoxOz;
    protected TextView tvLitres, tvPints, tvQuart, tvGallons, tvBushels, tvBarrels, tvOz;
    protected RadioGroup rgTypeVolume, rgTypeScale;
    private Toolbar toolbar = null;
    private KeyboardView kView = null;
    /**
     * Replaced with a new keyboard on every ACTION_DOWN in a unit field; onBackPressed hides it
     * and finish drops the reference.
     */
    private cryptoKeyboard keyboard = null;
    /**
     * Question item of the options menu; it stays null until onCreateOptionsMenu runs, which is
     * why every user of it checks for null first.
     */
    private MenuItem request = null;

    /**
     * -1.0f marks a value as unset; VolumeConvert fills only unset values and blanks rows whose
     * inputs are all unset. flMetric holds the litres value in the chosen sub-unit, the other
     * fields hold amounts in their own units, and flLitres is the hub every conversion passes
     * through.
     */
    float flLitres = -1.0f, flMetric = -1.0f, flPints = -1.0f, flQuarts = -1.0f, flGallons = -1.0f,
            flBushels = -1.0f, flBarrels = -1.0f, flOz = -1.0f;

    /**
     * The field the user is typing in and the only source of a calculation. It is set by
     * onNumeralTouchListener, never rewritten by VolumeConvert, and its watcher is the only one
     * that triggers onVolumeDoIt. It starts as the litres field.
     */
    EditText focusedEdit = null;
    /**
     * Text written into every emptied field and used as the starting text of each field.
     */
    String strInitial = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_volume);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_volume);

        // The system soft keyboard stays hidden; digits are entered through the keyboard attached
        // to kView in onNumeralTouchListener.
        kView = (KeyboardView) findViewById(R.id.keyboardview);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtLitres = (EditText) findViewById(R.id.edTxtLitres);
        // The litres field is the initial source, so the first calculation in onCreate works from
        // it until the user touches another field.
        focusedEdit = edTxtLitres;
        // The text is set before the watcher is added, so this initial write cannot start a
        // calculation.
        edTxtLitres.setText(strInitial);
        edTxtLitres.setOnTouchListener(new onNumeralTouchListener());
        edTxtLitres.addTextChangedListener(new textChangeWatcher(edTxtLitres));
        checkBoxLitres = (CheckBox) findViewById(R.id.checkBoxLitres);
        // Checking the box enables the litres field with its four sub-unit buttons and
        // recalculates from focusedEdit. Unchecking disables them, moves focus to the first
        // still-enabled field in the order listed and empties the litres text.
        checkBoxLitres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtLitres.setEnabled(checkBoxLitres.isChecked());
                if (edTxtLitres.isEnabled()) {
                    edTxtLitres.requestFocus();
                    rdButtonMl.setEnabled(true);
                    rdButtonL.setEnabled(true);
                    rdButtonDl.setEnabled(true);
                    rdButtonM3.setEnabled(true);
                    onVolumeDoIt(v);
                } else {
                    rdButtonMl.setEnabled(false);
                    rdButtonL.setEnabled(false);
                    rdButtonDl.setEnabled(false);
                    rdButtonM3.setEnabled(false);

                    // requestFocus changes only the view focus; focusedEdit keeps pointing at its
                    // field until another field is touched.
                    if (edTxtPints.isEnabled()) edTxtPints.requestFocus();
                    else if (edTxtQuarts.isEnabled()) edTxtQuarts.requestFocus();
                    else if (edTxtGallons.isEnabled()) edTxtGallons.requestFocus();
                    else if (edTxtBushels.isEnabled()) edTxtBushels.requestFocus();
                    else if (edTxtBarrels.isEnabled()) edTxtBarrels.requestFocus();
                    else if (edTxtOz.isEnabled()) edTxtOz.requestFocus();

                    // If the litres field is focusedEdit and held text, emptying it fires its
                    // watcher, which recalculates with no input and so empties every other row as
                    // well.
                    edTxtLitres.setText(strInitial);
                }
            }
        });
        // These must be found before the submode switch further down clicks one of them.
        rdButtonMl = (RadioButton) findViewById(R.id.rdButtonMl);
        rdButtonL = (RadioButton) findViewById(R.id.rdButtonL);
        rdButtonDl = (RadioButton) findViewById(R.id.rdButtonDl);
        rdButtonM3 = (RadioButton) findViewById(R.id.rdButtonM3);
        tvLitres = (TextView) findViewById(R.id.tvLitres);
        tvLitres.setClickable(true);
        // Tapping a label checks its unit's box, which runs that box's listener. A box that is
        // already checked is left as is, so a label never unchecks its row.
        tvLitres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxLitres.isChecked()) checkBoxLitres.performClick();
            }
        });

        rgTypeVolume = (RadioGroup) findViewById(R.id.type_volume);
        // check is called before the listener is attached, so setting the starting type here
        // starts no recalculation while the other unit fields are not yet looked up.
        rgTypeVolume.check(type_volume_liquid == type_volume ? R.id.rbLiquid : R.id.rbBulk);
        // On the US scale, liquid and bulk use different coefficients for pints, quarts, gallons
        // and barrels, and the goods type also decides which rows are shown.
        rgTypeVolume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int id) {
                switch (id) {
                    case R.id.rbLiquid:
                        type_volume = type_volume_liquid;
                        break;
                    case R.id.rbBulk:
                        type_volume = type_volume_bulk;
                        break;
                }
                int[] ids = {
                        R.id.edTxtPints,
                        R.id.edTxtQuart,
                        R.id.edTxtGallons,
                        R.id.edTxtBushels,
                        R.id.edTxtBarrels,
                        R.id.edTxtOz
                };
                for (int anId : ids) setVisibilityFor(anId);
                // The recalculation reads focusedEdit, so the value being typed is converted again
                // with the new coefficients.
                onVolumeDoIt(findViewById(id));
            }
        });
        rgTypeScale = (RadioGroup) findViewById(R.id.type_scale);
        rgTypeScale.check(type_scale_uk == type_scale ? R.id.rbUk : R.id.rbUsa);
        // Switching between UK and US changes every coefficient and which of bushels and barrels
        // are shown, then recomputes from focusedEdit.
        rgTypeScale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int id) {
                switch (id) {
                    case R.id.rbUk:
                        type_scale = type_scale_uk;
                        break;
                    case R.id.rbUsa:
                        type_scale = type_scale_usa;
                        break;
                }
                int[] ids = {
                        R.id.edTxtPints,
                        R.id.edTxtQuart,
                        R.id.edTxtGallons,
                        R.id.edTxtBushels,
                        R.id.edTxtBarrels,
                        R.id.edTxtOz
                };
                for (int anId : ids) setVisibilityFor(anId);
                onVolumeDoIt(findViewById(id));
            }
        });

        // Every unit row is wired the same way: emptied text, a touch listener for focus and
        // keyboard, and a watcher bound to its own field.
        edTxtPints = (EditText) findViewById(R.id.edTxtPints);
        edTxtPints.setText(strInitial);
        edTxtPints.setOnTouchListener(new onNumeralTouchListener());
        edTxtPints.addTextChangedListener(new textChangeWatcher(edTxtPints));
        checkBoxPints = (CheckBox) findViewById(R.id.checkBoxPints);
        // Enabling recalculates so the row fills in at once from the current input; disabling
        // hands focus to the first enabled field in the order listed and empties the row.
        checkBoxPints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtPints.setEnabled(checkBoxPints.isChecked());
                if (edTxtPints.isEnabled()) {
                    edTxtPints.requestFocus();
                    onVolumeDoIt(v);
                } else {
                    if (edTxtQuarts.isEnabled()) edTxtQuarts.requestFocus();
                    else if (edTxtGallons.isEnabled()) edTxtGallons.requestFocus();
                    else if (edTxtBushels.isEnabled()) edTxtBushels.requestFocus();
                    else if (edTxtBarrels.isEnabled()) edTxtBarrels.requestFocus();
                    else if (edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    else if (edTxtLitres.isEnabled()) edTxtLitres.requestFocus();
                    edTxtPints.setText(strInitial);
                }
            }
        });

        edTxtQuarts = (EditText) findViewById(R.id.edTxtQuart);
        edTxtQuarts.setText(strInitial);
        edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
        edTxtQuarts.addTextChangedListener(new textChangeWatcher(edTxtQuarts));
        checkBoxQuarts = (CheckBox) findViewById(R.id.checkBoxQuart);
        checkBoxQuarts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtQuarts.setEnabled(checkBoxQuarts.isChecked());
                if (edTxtQuarts.isEnabled()) {
                    edTxtQuarts.requestFocus();
                    onVolumeDoIt(v);
                } else {
                    if (edTxtGallons.isEnabled()) edTxtGallons.requestFocus();
                    else if (edTxtBushels.isEnabled()) edTxtBushels.requestFocus();
                    else if (edTxtBarrels.isEnabled()) edTxtBarrels.requestFocus();
                    else if (edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    else if (edTxtLitres.isEnabled()) edTxtLitres.requestFocus();
                    else if (edTxtPints.isEnabled()) edTxtPints.requestFocus();
                    edTxtQuarts.setText(strInitial);
                }
            }
        });

        edTxtGallons = (EditText) findViewById(R.id.edTxtGallons);
        edTxtGallons.setText(strInitial);
        edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
        edTxtGallons.addTextChangedListener(new textChangeWatcher(edTxtGallons));
        checkBoxGallons = (CheckBox) findViewById(R.id.checkBoxGallons);
        checkBoxGallons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtGallons.setEnabled(checkBoxGallons.isChecked());
                if (edTxtGallons.isEnabled()) {
                    edTxtGallons.requestFocus();
                    onVolumeDoIt(v);
                } else {
                    if (edTxtBushels.isEnabled()) edTxtBushels.requestFocus();
                    else if (edTxtBarrels.isEnabled()) edTxtBarrels.requestFocus();
                    else if (edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    else if (edTxtLitres.isEnabled()) edTxtLitres.requestFocus();
                    else if (edTxtPints.isEnabled()) edTxtPints.requestFocus();
                    else if (edTxtQuarts.isEnabled()) edTxtQuarts.requestFocus();
                    edTxtGallons.setText(strInitial);
                }
            }
        });

        edTxtBushels = (EditText) findViewById(R.id.edTxtBushels);
        edTxtBushels.setText(strInitial);
        edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
        edTxtBushels.addTextChangedListener(new textChangeWatcher(edTxtBushels));
        checkBoxBushels = (CheckBox) findViewById(R.id.checkBoxBushels);
        checkBoxBushels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtBushels.setEnabled(checkBoxBushels.isChecked());
                if (edTxtBushels.isEnabled()) {
                    edTxtBushels.requestFocus();
                    onVolumeDoIt(v);
                } else if (edTxtBarrels.isEnabled()) edTxtBarrels.requestFocus();
                else if (edTxtOz.isEnabled()) edTxtOz.requestFocus();
                else if (edTxtLitres.isEnabled()) edTxtLitres.requestFocus();
                else if (edTxtPints.isEnabled()) edTxtPints.requestFocus();
                else if (edTxtQuarts.isEnabled()) edTxtQuarts.requestFocus();
                else if (edTxtGallons.isEnabled()) edTxtGallons.requestFocus();
                if (!edTxtBushels.isEnabled()) edTxtBushels.setText(strInitial);
            }
        });

        edTxtBarrels = (EditText) findViewById(R.id.edTxtBarrels);
        edTxtBarrels.setText(strInitial);
        edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
        edTxtBarrels.addTextChangedListener(new textChangeWatcher(edTxtBarrels));
        checkBoxBarrels = (CheckBox) findViewById(R.id.checkBoxBarrels);
        checkBoxBarrels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtBarrels.setEnabled(checkBoxBarrels.isChecked());
                if (edTxtBarrels.isEnabled()) {
                    edTxtBarrels.requestFocus();
                    onVolumeDoIt(v);
                } else {
                    if (edTxtLitres.isEnabled()) edTxtLitres.requestFocus();
                    else if (edTxtPints.isEnabled()) edTxtPints.requestFocus();
                    else if (edTxtQuarts.isEnabled()) edTxtQuarts.requestFocus();
                    else if (edTxtGallons.isEnabled()) edTxtGallons.requestFocus();
                    else if (edTxtBushels.isEnabled()) edTxtBushels.requestFocus();
                    edTxtBarrels.setText(strInitial);
                }
            }
        });

        edTxtOz = (EditText) findViewById(R.id.edTxtOz);
        edTxtOz.setText(strInitial);
        edTxtOz.setOnTouchListener(new onNumeralTouchListener());
        edTxtOz.addTextChangedListener(new textChangeWatcher(edTxtOz));
        checkBoxOz = (CheckBox) findViewById(R.id.checkBoxOz);
        checkBoxOz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                edTxtOz.setEnabled(checkBoxOz.isChecked());
                if (edTxtOz.isEnabled()) {
                    edTxtOz.requestFocus();
                    onVolumeDoIt(v);
                } else {
                    if (edTxtLitres.isEnabled()) edTxtLitres.requestFocus();
                    else if (edTxtPints.isEnabled()) edTxtPints.requestFocus();
                    else if (edTxtQuarts.isEnabled()) edTxtQuarts.requestFocus();
                    else if (edTxtGallons.isEnabled()) edTxtGallons.requestFocus();
                    else if (edTxtBushels.isEnabled()) edTxtBushels.requestFocus();
                    else if (edTxtBarrels.isEnabled()) edTxtBarrels.requestFocus();
                    edTxtOz.setText(strInitial);
                }
            }
        });

        // The labels of the other rows behave like the litres label: tapping one checks its
        // unchecked box.
        tvPints = (TextView) findViewById(R.id.tvPints);
        tvPints.setClickable(true);
        tvPints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxPints.isChecked()) checkBoxPints.performClick();
            }
        });

        tvQuart = (TextView) findViewById(R.id.tvQuart);
        tvQuart.setClickable(true);
        tvQuart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxQuarts.isChecked()) checkBoxQuarts.performClick();
            }
        });

        tvGallons = (TextView) findViewById(R.id.tvGallons);
        tvGallons.setClickable(true);
        tvGallons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxGallons.isChecked()) checkBoxGallons.performClick();
            }
        });

        tvBushels = (TextView) findViewById(R.id.tvBushels);
        tvBushels.setClickable(true);
        tvBushels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxBushels.isChecked()) checkBoxBushels.performClick();
            }
        });

        tvBarrels = (TextView) findViewById(R.id.tvBarrels);
        tvBarrels.setClickable(true);
        tvBarrels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxBarrels.isChecked()) checkBoxBarrels.performClick();
            }
        });

        tvOz = (TextView) findViewById(R.id.tvOz);
        tvOz.setClickable(true);
        tvOz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBoxOz.isChecked()) checkBoxOz.performClick();
            }
        });

        // Restores the litres sub-unit from the static submode. This must run after every field is
        // looked up, because onLitres may click the litres checkbox and recalculate all rows.
        switch (submode) {
            case submode_ml:
                rdButtonMl.performClick(); break;
            case submode_l:
                rdButtonL.performClick(); break;
            case submode_dl:
                rdButtonDl.performClick(); break;
            case submode_cub_m:
                rdButtonM3.performClick(); break;
        }

        // Rows are shown or hidden for the starting liquid and UK settings before the first
        // conversion.
        int[] ids = {
                R.id.edTxtPints,
                R.id.edTxtQuart,
                R.id.edTxtGallons,
                R.id.edTxtBushels,
                R.id.edTxtBarrels,
                R.id.edTxtOz
        };
        for (int anId : ids) setVisibilityFor(anId);
        // While nothing is entered, this leaves the focused litres field alone, empties the other
        // rows and turns their labels gray.
        if (focusedEdit != null) VolumeConvert(focusedEdit);
    }

    @Override
    public void finish() {

        // Drops the keyboard reference and asks for a garbage collection before the activity
        // closes; System.gc is only a request.
        if (keyboard != null) keyboard = null;
        System.gc();
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // A Back press while the custom keyboard is visible only hides it; the activity handles
        // Back normally once the keyboard is hidden.
        if (keyboard != null && keyboard.isKeyboardVisible()) keyboard.hideKeyboard();
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both items start hidden; putQuestionInMenu later shows the question item once a unit is
        // focused and a network connection is reported.
        getMenuInflater().inflate(R.menu.request, menu);

        // Kept so that putQuestionInMenu and onClear can change its title and visibility.
        request = menu.findItem(R.id.action_request);
        if (request != null) request.setVisible(false);

        // Nothing in this class shows the favourite item again.
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if (favorite != null) favorite.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home finishes the activity. The question item opens postView with the current item title
        // under the key request; that title is the request text followed by a unit name and a
        // question mark. Every item is reported as handled.
        if (android.R.id.home == id) finish();
        else if (R.id.action_request == id) {

            Intent intent = new Intent(this, postView.class);

            intent.putExtra("request", request.getTitle());
            startActivity(intent);
        }
        return true;
    }

    public void onClear(View v) {

        // Resets every value, including flMetric, to unset and empties all fields. Emptying the
        // focused field fires its watcher, which recalculates with empty input.
        flLitres = -1.0f;
        flMetric = -1.0f;
        flPints = -1.0f;
        flQuarts = -1.0f;
        flGallons = -1.0f;
        flBushels = -1.0f;
        flBarrels = -1.0f;
        flOz = -1.0f;

        edTxtLitres.setText(strInitial);
        edTxtPints.setText(strInitial);
        edTxtQuarts.setText(strInitial);
        edTxtGallons.setText(strInitial);
        edTxtBushels.setText(strInitial);
        edTxtBarrels.setText(strInitial);
        edTxtOz.setText(strInitial);
        // The question item returns to its default title and is hidden, since no value remains.
        if (request != null) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    public void onLitres(View v) {

        // Only the four sub-unit buttons are handled; any other view returns before the question
        // or the values change.
        switch (v.getId()) {
            case R.id.rdButtonMl:
                submode = submode_ml;
                tvLitres.setText(R.string.ml); break;
            case R.id.rdButtonL:
                submode = submode_l;
                tvLitres.setText(R.string.litres); break;
            case R.id.rdButtonDl:
                submode = submode_dl;
                tvLitres.setText(R.string.dl); break;
            case R.id.rdButtonM3:
                submode = submode_cub_m;
                tvLitres.setText(R.string.m_3); break;
            default:
                return;
        }

        // The question is refreshed first, so a focused litres field asks about the new sub-unit
        // name.
        putQuestionInMenu();
        // With the box already checked, the values are recomputed only when the button is in touch
        // mode. With the box unchecked, clicking it enables the row and its listener recalculates.
        // If the litres field is focused, its typed number is reread in the new sub-unit, so 250
        // typed under ml (0.25 L) becomes 250 L under l; otherwise the litres row shows the same
        // volume in the new sub-unit.
        if (checkBoxLitres.isChecked() && v.isInTouchMode()) {
            onVolumeDoIt(v);
        } else if (!checkBoxLitres.isChecked()) {
            checkBoxLitres.performClick();
        }
    }
    /**
     * Works through the rows in the fixed order litres, pints, quarts, gallons, bushels, barrels,
     * ounces, filling each checked row from flLitres or flLitres from the row's own value, so a
     * litres value found in one row serves the rows after it. Each coeff is litres per one unit of
     * its row, so a unit value is flLitres / coeff. The focused field is never rewritten. Rows
     * written here fire their own watchers, which do nothing because those fields are not
     * focusedEdit. Other than ounces, a row whose inputs are unset or whose box is unchecked is
     * emptied and its label turned gray.
     */
    public void VolumeConvert(View v) {

        if (-1.0f != flLitres && checkBoxLitres.isChecked()) {
            // flMetric is the litres value expressed in the selected sub-unit. For example 0.25 L
            // shows as 250 with ml, 2.5 with dl and 0.00025 with m³.
            flMetric = rdButtonMl.isChecked() ? flLitres * 1000.0f : (rdButtonDl.isChecked() ? flLitres * 10 :
                    (rdButtonM3.isChecked() ? flLitres / 1000.0f : flLitres));
            // A negative litres value empties the litres field instead of showing it.
            if (0.0f > flMetric) edTxtLitres.setText(strInitial);
            else if (edTxtLitres != focusedEdit) edTxtLitres.setText("" + MyStr.roundDecimals(flMetric, 3));
            tvLitres.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtLitres != focusedEdit)  {
            edTxtLitres.setText(strInitial);
            tvLitres.setTextColor(Color.GRAY);
        }

        // coeff is litres per pint: 1/1.76 on the UK scale, 1/2.113 for US liquid and 1/1.816 for
        // US bulk. For 2 L on the UK scale, flPints = 2 / (1 / 1.76) = 3.52.
        if ((-1.0f != flLitres || -1.0f != flPints) && checkBoxPints.isChecked()) {
            float coeff = 1.0f / ((float) (type_scale_uk == type_scale ? 1.76 :
                    (type_volume_liquid == type_volume ? 2.113 : 1.816)));
            // Only an unset side is filled, so a value typed by the user is never replaced by a
            // converted one.
            if (-1.0f == flPints) flPints = flLitres / coeff;
            else if (-1.0f == flLitres) flLitres = flPints * coeff;
            if (edTxtPints != focusedEdit) edTxtPints.setText("" + MyStr.roundDecimals(flPints, 3));
            tvPints.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtPints != focusedEdit) {
            edTxtPints.setText(strInitial);
            tvPints.setTextColor(Color.GRAY);
        }

        // Litres per quart are 1.1365 on the UK scale, 0.946 for US liquid and 1.101 for US bulk;
        // 1 L under US liquid gives 1 / 0.946 ≈ 1.057 quarts.
        if ((-1.0f != flQuarts || -1.0f != flLitres) && checkBoxQuarts.isChecked()) {
            float coeff = (float) (type_scale_uk == type_scale ? 1.1365 :
                    (type_volume_liquid == type_volume ? 0.946 : 1.101));
            if (-1.0f == flQuarts) flQuarts = flLitres / coeff;
            else if (-1.0f == flLitres) flLitres = flQuarts * coeff;
            if (edTxtQuarts != focusedEdit) edTxtQuarts.setText("" + MyStr.roundDecimals(flQuarts, 3));
            tvQuart.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtQuarts != focusedEdit) {
            edTxtQuarts.setText(strInitial);
            tvQuart.setTextColor(Color.GRAY);
        }

        // 10 L on the UK scale gives 10 / 4.54609 ≈ 2.2 gallons; the US scale uses 3.7854 for
        // liquid and 4.405 for bulk.
        if ((-1.0f != flGallons || -1.0f != flLitres) && checkBoxGallons.isChecked()) {
            float coeff = (float) (type_scale_uk == type_scale ? 4.54609 :
                    (type_volume_liquid == type_volume ? 3.7854 : 4.405));
            if (-1.0f == flGallons) flGallons = flLitres / coeff;
            else if (-1.0f == flLitres) flLitres = flGallons * coeff;
            if (edTxtGallons != focusedEdit) edTxtGallons.setText("" + MyStr.roundDecimals(flGallons, 3));
            tvGallons.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtGallons != focusedEdit) {
            edTxtGallons.setText(strInitial);
            tvGallons.setTextColor(Color.GRAY);
        }

        // The bushel coefficient ignores the goods type: 36.3687 L on the UK scale and 35.2391 L
        // on the US one, so 100 L shows about 2.75 UK bushels.
        if ((-1.0f != flBushels || -1.0f != flLitres) && checkBoxBushels.isChecked()) {
            float coeff = (float) (type_scale_uk == type_scale ? 36.3687 : 35.2391);
            if (-1.0f == flBushels) flBushels = flLitres / coeff;
            else if (-1.0f == flLitres) flLitres = flBushels * coeff;
            if (edTxtBushels != focusedEdit) edTxtBushels.setText("" + MyStr.roundDecimals(flBushels, 3));
            tvBushels.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtBushels != focusedEdit) {
            edTxtBushels.setText(strInitial);
            tvBushels.setTextColor(Color.GRAY);
        }

        // Barrels use 163.65 L on the UK scale, and on the US scale 119.24 L for liquid or 115.628
        // L for bulk; 238.48 L under US liquid gives 2 barrels.
        if ((-1.0f != flBarrels || -1.0f != flLitres) && checkBoxBarrels.isChecked()) {
            float coeff = (float) (type_scale_uk == type_scale ? 163.65 :
                    (type_volume_liquid == type_volume ? 119.24 : 115.628));
            if (-1.0f == flBarrels) flBarrels = flLitres / coeff;
            else if (-1.0f == flLitres) flLitres = flBarrels * coeff;
            if (edTxtBarrels != focusedEdit) edTxtBarrels.setText("" + MyStr.roundDecimals(flBarrels, 3));
            tvBarrels.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtBarrels != focusedEdit) {
            edTxtBarrels.setText(strInitial);
            tvBarrels.setTextColor(Color.GRAY);
        }

        // Unlike the other rows, a set flOz converts even when the ounces box is unchecked; the
        // box matters only when the value comes from litres.
        if ((-1.0f != flOz || (-1.0f != flLitres && checkBoxOz.isChecked()))) {
            // The fluid ounce depends only on the scale, so ounces typed before bulk is chosen
            // still convert, hidden by setVisibilityFor. 1 L gives 1 / 0.0284 ≈ 35.21 UK oz.
            float coeff = (float) (type_scale_uk == type_scale ? 0.0284 : 0.02957);
            if (-1.0f == flOz) flOz = flLitres / coeff;
            else if (-1.0f == flLitres) flLitres = flOz * coeff;
            if (edTxtOz != focusedEdit) edTxtOz.setText("" + MyStr.roundDecimals(flOz, 3));
            tvOz.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else if (edTxtOz != focusedEdit) {
            edTxtOz.setText(strInitial);
            tvOz.setTextColor(Color.GRAY);
        }
    }
    /**
     * Recomputes everything from the focused field alone. All unit values are reset to unset, then
     * the focused field's value and its litres equivalent are set, and VolumeConvert fills the
     * rest. If the text is empty, every field except the focused one is emptied. flMetric is not reset
     * here; VolumeConvert recomputes it whenever flLitres is set.
     */
    public void onVolumeDoIt(View v) {

        flLitres = -1.0f;
        flPints = -1.0f;
        flQuarts = -1.0f;
        flGallons = -1.0f;
        flBushels = -1.0f;
        flBarrels = -1.0f;
        flOz = -1.0f;

        float fl = -1.0f;
        // Empty text is not parsed and stays unset. MyStr.StringToFloat is given the field's
        // context, and a result of -1.0f is treated the same as no input.
        String strCur = focusedEdit.getText().toString();
        if (0 < strCur.length()) fl = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
        if (-1.0f == fl) VolumeConvert(v);
        else {
            float coeff;
            // Each case stores the typed amount in its own unit and converts it to litres with the
            // same coefficients VolumeConvert uses. The two copies must change together, or
            // converting back would not return the typed value.
            switch (focusedEdit.getId()) {

                case R.id.edTxtLitres:
                    flMetric = fl;
                    // This is the inverse of VolumeConvert's sub-unit step: 250 typed under ml
                    // gives 0.25 L, 3 under dl gives 0.3 L and 2 under m³ gives 2000 L.
                    flLitres = rdButtonMl.isChecked() ? flMetric / 1000.0f :
                            (rdButtonDl.isChecked() ? flMetric / 10.f :
                            (rdButtonM3.isChecked() ? flMetric * 1000.0f : flMetric));
                    break;
                case R.id.edTxtPints:
                    flPints = fl;
                    // Pints keep the reciprocal form, so 3.52 UK pints give 3.52 × (1 / 1.76) = 2
                    // L.
                    coeff = 1.0f / ((float) (type_scale_uk == type_scale ? 1.76 :
                            (type_volume_liquid == type_volume ? 2.113 : 1.816)));
                    flLitres = flPints * coeff;
                    break;
                case R.id.edTxtQuart:
                    flQuarts = fl;
                    coeff = (float) (type_scale_uk == type_scale ? 1.1365 :
                            (type_volume_liquid == type_volume ? 0.946 : 1.101));
                    flLitres = flQuarts * coeff;
                    break;
                case R.id.edTxtGallons:
                    flGallons = fl;
                    coeff = (float) (type_scale_uk == type_scale ? 4.54609 :
                            (type_volume_liquid == type_volume ? 3.7854 : 4.405));
                    flLitres = flGallons * coeff;
                    break;
                case R.id.edTxtBushels:
                    flBushels = fl;
                    coeff = (float) (type_scale_uk == type_scale ? 36.3687 :  35.2391);
                    flLitres = flBushels * coeff;
                    break;
                case R.id.edTxtBarrels:
                    flBarrels = fl;
                    coeff = (float) (type_scale_uk == type_scale ? 163.65 :
                            (type_volume_liquid == type_volume ? 119.24 : 115.628));
                    flLitres = flBarrels * coeff;
                    break;
                // Ounces ignore the goods type here, as in VolumeConvert: 100 US oz give 100 ×
                // 0.02957 = 2.957 L.
                case R.id.edTxtOz:
                    flOz = fl;
                    coeff = (float) (type_scale_uk == type_scale ? 0.0284 : 0.02957);
                    flLitres = flOz * coeff;
                    break;
            }
            VolumeConvert(v);
        }
    }


    // ***************************************************************
    // Показывает или скрывает строку единицы в зависимости от типа объёма и шкалы
    // ***************************************************************
    private void setVisibilityFor(int id) {

        // Any id of a row's checkbox, label or field maps to the same rule, so callers may pass
        // any of the three. Pints, quarts and gallons are made visible through the field's parent
        // LinearLayout. Bushels show for bulk or the UK scale, barrels for bulk or the US scale,
        // and ounces for liquid only. UK liquid hides barrels, US liquid hides bushels, and bulk
        // on either scale hides only ounces. Hiding a row does not clear its value.
        switch (id) {
            case R.id.checkBoxPints:
            case R.id.tvPints:
            case R.id.edTxtPints:
            case R.id.checkBoxQuart:
            case R.id.tvQuart:
            case R.id.edTxtQuart:
            case R.id.checkBoxGallons:
            case R.id.tvGallons:
            case R.id.edTxtGallons:
                LinearLayout ll = (LinearLayout) findViewById(id).getParent();
                if (ll != null) ll.setVisibility(View.VISIBLE);
                break;
            case R.id.checkBoxBushels:
            case R.id.tvBushels:
            case R.id.edTxtBushels:
                findViewById(R.id.layoutBusheles).setVisibility(
                        (type_volume_bulk == type_volume || type_scale_uk == type_scale ?
                            View.VISIBLE : View.GONE));
                break;
            case R.id.checkBoxBarrels:
            case R.id.tvBarrels:
            case R.id.edTxtBarrels:
                findViewById(R.id.layoutBarrels).setVisibility(
                        (type_volume_bulk == type_volume || type_scale_usa == type_scale ?
                                View.VISIBLE : View.GONE));
                break;
            case R.id.checkBoxOz:
            case R.id.tvOz:
            case R.id.edTxtOz:
                findViewById(R.id.layoutOz).setVisibility((type_volume_liquid == type_volume ?
                                View.VISIBLE : View.GONE));
                break;
        }
    }
    /**
     * Gives the label of the touched field the text_space background, sets the other labels to
     * transparent, and attaches a new onNumeralTouchListener to each of the six other fields. Ids
     * other than the seven unit fields change nothing.
     */
    private void makeFrame(EditText et) {

        switch (et.getId()) {
            case R.id.edTxtLitres:
                edTxtPints.setOnTouchListener(new onNumeralTouchListener());
                edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
                edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
                edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
                edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(R.drawable.text_space);
                tvPints.setBackgroundResource(android.R.color.transparent);
                tvQuart.setBackgroundResource(android.R.color.transparent);
                tvGallons.setBackgroundResource(android.R.color.transparent);
                tvBushels.setBackgroundResource(android.R.color.transparent);
                tvBarrels.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtPints:
                edTxtLitres.setOnTouchListener(new onNumeralTouchListener());
                edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
                edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
                edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
                edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvPints.setBackgroundResource(R.drawable.text_space);
                tvQuart.setBackgroundResource(android.R.color.transparent);
                tvGallons.setBackgroundResource(android.R.color.transparent);
                tvBushels.setBackgroundResource(android.R.color.transparent);
                tvBarrels.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtQuart:
                edTxtPints.setOnTouchListener(new onNumeralTouchListener());
                edTxtLitres.setOnTouchListener(new onNumeralTouchListener());
                edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
                edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
                edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvPints.setBackgroundResource(android.R.color.transparent);
                tvQuart.setBackgroundResource(R.drawable.text_space);
                tvGallons.setBackgroundResource(android.R.color.transparent);
                tvBushels.setBackgroundResource(android.R.color.transparent);
                tvBarrels.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtGallons:
                edTxtPints.setOnTouchListener(new onNumeralTouchListener());
                edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
                edTxtLitres.setOnTouchListener(new onNumeralTouchListener());
                edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
                edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvPints.setBackgroundResource(android.R.color.transparent);
                tvQuart.setBackgroundResource(android.R.color.transparent);
                tvGallons.setBackgroundResource(R.drawable.text_space);
                tvBushels.setBackgroundResource(android.R.color.transparent);
                tvBarrels.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtBushels:
                edTxtPints.setOnTouchListener(new onNumeralTouchListener());
                edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
                edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
                edTxtLitres.setOnTouchListener(new onNumeralTouchListener());
                edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvPints.setBackgroundResource(android.R.color.transparent);
                tvQuart.setBackgroundResource(android.R.color.transparent);
                tvGallons.setBackgroundResource(android.R.color.transparent);
                tvBushels.setBackgroundResource(R.drawable.text_space);
                tvBarrels.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtBarrels:
                edTxtPints.setOnTouchListener(new onNumeralTouchListener());
                edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
                edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
                edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());
                edTxtLitres.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvPints.setBackgroundResource(android.R.color.transparent);
                tvQuart.setBackgroundResource(android.R.color.transparent);
                tvGallons.setBackgroundResource(android.R.color.transparent);
                tvBushels.setBackgroundResource(android.R.color.transparent);
                tvBarrels.setBackgroundResource(R.drawable.text_space);
                tvOz.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtOz:
                edTxtPints.setOnTouchListener(new onNumeralTouchListener());
                edTxtQuarts.setOnTouchListener(new onNumeralTouchListener());
                edTxtGallons.setOnTouchListener(new onNumeralTouchListener());
                edTxtBushels.setOnTouchListener(new onNumeralTouchListener());
                edTxtBarrels.setOnTouchListener(new onNumeralTouchListener());
                edTxtLitres.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvPints.setBackgroundResource(android.R.color.transparent);
                tvQuart.setBackgroundResource(android.R.color.transparent);
                tvGallons.setBackgroundResource(android.R.color.transparent);
                tvBushels.setBackgroundResource(android.R.color.transparent);
                tvBarrels.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(R.drawable.text_space);
                break;
        }
    }
    /**
     * Builds the title from the request string, a space, the focused unit's name and a question
     * mark, then shows the item. If alertKeyboard.isNetworkConnectionEnabled returns false, or the
     * field is unknown, the item is reset to its default title and hidden. A focused litres field
     * uses the checked sub-unit's name, and the pints field always uses the dryPint name whatever
     * the scale or goods type.
     */
    private void putQuestionInMenu() {

        if (null != request && alertKeyboard.isNetworkConnectionEnabled(this)) {

            String strQuestion = getString(R.string.request) + " ";

            switch (focusedEdit.getId()) {
                case R.id.edTxtLitres:
                    if (rdButtonMl.isChecked()) strQuestion += getString(R.string.millilitre);
                    else if (rdButtonL.isChecked()) strQuestion += getString(R.string.litre);
                    else if (rdButtonDl.isChecked()) strQuestion += getString(R.string.decilitre);
                    else if (rdButtonM3.isChecked()) strQuestion += getString(R.string.cubic_metre);
                    else strQuestion = "";
                    break;
                case R.id.edTxtPints:
                    strQuestion += getString(R.string.dryPint);
                    break;
                case R.id.edTxtQuart:
                    strQuestion += getString(R.string.quart);
                    break;
                case R.id.edTxtGallons:
                    strQuestion += getString(R.string.gallon);
                    break;
                case R.id.edTxtBushels:
                    strQuestion += getString(R.string.bushel);
                    break;
                case R.id.edTxtBarrels:
                    strQuestion += getString(R.string.barrel);
                    break;
                case R.id.edTxtOz:
                    strQuestion +=getString(R.string.fluid_ounce);
                    break;
                default:
                    strQuestion = "";
            }
            if (0 < strQuestion.length()) {
                strQuestion += "?";
                request.setTitle(strQuestion);
                request.setVisible(true);
            } else {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        } else if (null != request) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }
    /**
     * Runs on every touch event of a unit field, not only the first. Each event makes the field
     * focusedEdit, refreshes the question, moves the highlight and makes sure a calculation runs:
     * an unchecked box is clicked, and its listener enables the field and recalculates, while a
     * checked box leads straight to onVolumeDoIt. Only ACTION_DOWN builds a keyboard and returns
     * true; other events return false.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {

        @Override
        @SuppressLint("InflateParams")
        public boolean onTouch(View v, MotionEvent event) {

            boolean handled = false;
            EditText et = (EditText) v;
            if (null != et) {

                focusedEdit = et;
                putQuestionInMenu(); // Изменить содержимое пункта меню вопроса

                makeFrame(et); // Выделить рамочкой
                // Maps the field to its checkbox; an unknown id leaves -1 and skips both the check
                // and the calculation.
                int inputId = -1;
                switch (v.getId()) {
                    case R.id.edTxtLitres:
                        inputId = R.id.checkBoxLitres;
                        break;
                    case R.id.edTxtPints:
                        inputId = R.id.checkBoxPints;
                        break;
                    case R.id.edTxtQuart:
                        inputId = R.id.checkBoxQuart;
                        break;
                    case R.id.edTxtGallons:
                        inputId = R.id.checkBoxGallons;
                        break;
                    case R.id.edTxtBushels:
                        inputId = R.id.checkBoxBushels;
                        break;
                    case R.id.edTxtBarrels:
                        inputId = R.id.checkBoxBarrels;
                        break;
                    case R.id.edTxtOz:
                        inputId = R.id.checkBoxOz;
                        break;
                }
                if (-1 !=  inputId) {
                    CheckBox chBox = (CheckBox) findViewById(inputId);

                    if (null != chBox && !chBox.isChecked()) chBox.performClick();
                    else onVolumeDoIt(v);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A new keyboard object replaces the previous one on every press. It is built
                    // for kView from the layout that alertKeyboard.getXmlForKeyboard returns for
                    // iNumeral, and the field is registered with it before it is shown.
                    keyboard = new cryptoKeyboard(null, kView,
                            alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if (null != keyboard) {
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
     * Bound to one field; str keeps that field's text from just before each change, so an edit
     * that leaves the text the same is ignored.
     */
    public class textChangeWatcher implements TextWatcher {

        private String str = null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et) {
            super();

            etForWatcher = et;
            // Starts from the field's current text.
            str = etForWatcher.getText().toString();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            str = charSequence.toString();
        }
        @Override
        public void afterTextChanged(Editable editable) {

            // The cursor end is read before the calculation and put back afterwards.
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1.0f;
            // A parse failure leaves -1.0f, which fails the positive test below.
            try {
                floatEditable = Float.parseFloat(editable.toString());
            } catch (NumberFormatException e) { }

            // Recalculates only for the focused field, and only when its text is empty or parses
            // to a number above zero and differs from the text before the change. While 0.25 is
            // typed, the steps 0 and 0. are skipped and the other rows keep their values until 0.2
            // arrives; clearing the field recalculates and empties them.
            if (etForWatcher == focusedEdit && null != editable && (0 >= editable.length() ||
                    0.0f < floatEditable) && !editable.toString().equals(str)) {

                onVolumeDoIt(etForWatcher);
                str = editable.toString();
                etForWatcher.setSelection(sel);
            }
        }
    }
}
