/*
 * Converts a weight typed into any one of five rows into the other enabled rows: a metric row
 * whose unit is picked by four radio buttons, then ounces, pounds, stones and grains. Touching a
 * row makes its EditText the source (focusedEdit), highlights its label and shows a custom numeric
 * keyboard, and each later edit of that field reaches onWeightDoIt through its textChangeWatcher.
 * onWeightDoIt turns the text into kilograms in flKg, and WeightConvert derives the other enabled
 * rows from flKg and writes them. Checkboxes switch rows on and off, and the metric unit is kept
 * in the static submode, so it carries over to the next instance of this screen.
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

public class Weight extends AppCompatActivity {
    /**
     * Codes for the unit shown in the metric row. onGrammes stores one of them in submode, and
     * onCreate switches on them to pick the radio button to click.
     */
    public static final int submode_gr = 0;
    public static final int submode_kg = 1;
    public static final int submode_cwt = 2;
    public static final int submode_ton = 3;

    /**
     * Static, so the unit last picked outlives this activity instance and is replayed by
     * onCreate's radio-button click.
     */
    public static int submode = submode_kg;

    private static AdView mAdView = null;//View for the AdBanner

    private Toolbar toolbar;

    /**
     * Built once in onCreate, and only when the layout holds an ad view.
     */
    public static AdRequest adRequest = null;

    private RadioButton rdButtonKg;
    private RadioButton rdButtonGr;
    private RadioButton rdButtonCwt;
    private RadioButton rdButtonTon;
    private CheckBox checkBoxKg;
    private EditText edTxtKg;
    private TextView tvKg;
    private CheckBox checkBoxOz;
    private EditText edTxtOz;
    private TextView tvOz;
    private CheckBox checkBoxPounds;
    private EditText edTxtPounds;
    private TextView tvPounds;
    private CheckBox checkBoxStones;
    private EditText edTxtStones;
    private TextView tvStones;
    private CheckBox checkBoxGrains;
    private EditText edTxtGrains;
    private TextView tvGrains;

    /**
     * Host view for the custom keyboard; each ACTION_DOWN touch builds a new cryptoKeyboard on it.
     */
    private KeyboardView kView = null;
    /**
     * Replaced on every ACTION_DOWN touch, and set to null in finish; onBackPressed checks it for
     * null before use.
     */
    private cryptoKeyboard keyboard = null;

    /**
     * Stays null until onCreateOptionsMenu runs, so onClear and putQuestionInMenu check it before
     * use.
     */
    private MenuItem request = null;

    /**
     * -1 marks "no value" in each field. flKg is always in kilograms; flMetric holds the kilogram row's
     * figure in whichever unit its radio button selects.
     */
    float flKg = -1, flMetric = -1, flOz = -1, flPounds = -1, flStones = -1, flGrains = -1;

    /**
     * The row the user last touched and the source of every conversion; putQuestionInMenu
     * dereferences it without a null check, so it must not be null.
     */
    EditText focusedEdit = null;

    /**
     * Text written into a row whenever that row is reset.
     */
    String strInitial = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_weight);

        // mAdView is static, and onDestroy releases the ad through it.
        mAdView = (AdView) findViewById(R.id.adView);
        if (null != mAdView) {
            adRequest = new AdRequest.Builder().build();
            if(null != adRequest) mAdView.loadAd(adRequest);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setIcon(R.drawable.ic_weights);

        kView = (KeyboardView) findViewById(R.id.keyboardview);
        // Keeps the system soft keyboard hidden, so input comes through the cryptoKeyboard that
        // the touch listener shows on kView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtKg = (EditText) findViewById(R.id.edTxtKg);
        // Must be set before the first touch, because putQuestionInMenu and onWeightDoIt read it
        // as soon as the radio buttons or checkboxes are clicked.
        focusedEdit = edTxtKg;//initial focus
        edTxtKg.setText(strInitial);
        // Each field gets its own touch listener and a watcher bound to that field, so the watcher
        // can tell whether its own field is the focused source.
        edTxtKg.setOnTouchListener(new onNumeralTouchListener());
        edTxtKg.addTextChangedListener(new textChangeWatcher(edTxtKg));

        checkBoxKg = (CheckBox) findViewById(R.id.checkBoxKg);
        checkBoxKg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field follows the checkbox. The radio buttons used in this listener are
                // looked up further down in onCreate, which is enough because the listener only
                // runs after onCreate has finished.
                edTxtKg.setEnabled(checkBoxKg.isChecked());
                if (edTxtKg.isEnabled()) {
                    edTxtKg.requestFocus();
                    rdButtonKg.setEnabled(true);
                    rdButtonGr.setEnabled(true);
                    rdButtonCwt.setEnabled(true);
                    rdButtonTon.setEnabled(true);
                    // Recomputes from the focused field, so the newly enabled metric row is filled
                    // in at once.
                    onWeightDoIt(v);
                } else {
                    rdButtonKg.setEnabled(false);
                    rdButtonGr.setEnabled(false);
                    rdButtonCwt.setEnabled(false);
                    rdButtonTon.setEnabled(false);
                    // Focus moves to the next enabled row in the cycle oz, pounds, stones, grains.
                    // The other checkboxes use the same cycle, each starting from the row after
                    // its own.
                    if(edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    else if(edTxtPounds.isEnabled()) edTxtPounds.requestFocus();
                    else if(edTxtStones.isEnabled()) edTxtStones.requestFocus();
                    else if(edTxtGrains.isEnabled()) edTxtGrains.requestFocus();
                    // Resetting the text fires this row's watcher, which recomputes only if this
                    // row is the focused source.
                    edTxtKg.setText(strInitial);
                }
            }
        });

        rdButtonKg = (RadioButton) findViewById(R.id.rdButtonKg);
        rdButtonGr = (RadioButton) findViewById(R.id.rdButtonGr);
        rdButtonCwt = (RadioButton) findViewById(R.id.rdButtonCwt);
        rdButtonTon = (RadioButton) findViewById(R.id.rdButtonTon);
        tvKg = (TextView) findViewById(R.id.tvKg);
        tvKg.setClickable(true);
        tvKg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A label click can only switch its row on; it never unchecks it.
                if(!checkBoxKg.isChecked()) checkBoxKg.performClick();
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
                    onWeightDoIt(v);
                } else {
                    if(edTxtPounds.isEnabled()) edTxtPounds.requestFocus();
                    else if(edTxtStones.isEnabled()) edTxtStones.requestFocus();
                    else if(edTxtGrains.isEnabled()) edTxtGrains.requestFocus();
                    else if(edTxtKg.isEnabled()) edTxtKg.requestFocus();
                    edTxtOz.setText(strInitial);
                }
            }
        });

        edTxtPounds = (EditText) findViewById(R.id.edTxtPounds);
        edTxtPounds.setText(strInitial);
        edTxtPounds.setOnTouchListener(new onNumeralTouchListener());
        edTxtPounds.addTextChangedListener(new textChangeWatcher(edTxtPounds));

        checkBoxPounds = (CheckBox) findViewById(R.id.checkBoxPounds);
        checkBoxPounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtPounds.setEnabled(checkBoxPounds.isChecked());
                if (edTxtPounds.isEnabled()) {
                    edTxtPounds.requestFocus();
                    onWeightDoIt(v);
                } else {
                    if(edTxtStones.isEnabled()) edTxtStones.requestFocus();
                    else if(edTxtGrains.isEnabled()) edTxtGrains.requestFocus();
                    else if(edTxtKg.isEnabled()) edTxtKg.requestFocus();
                    else if(edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    edTxtPounds.setText(strInitial);
                }
            }
        });

        edTxtStones = (EditText) findViewById(R.id.edTxtStones);
        edTxtStones.setText(strInitial);
        edTxtStones.setOnTouchListener(new onNumeralTouchListener());
        edTxtStones.addTextChangedListener(new textChangeWatcher(edTxtStones));

        checkBoxStones = (CheckBox) findViewById(R.id.checkBoxStones);
        checkBoxStones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtStones.setEnabled(checkBoxStones.isChecked());
                if (edTxtStones.isEnabled()) {
                    edTxtStones.requestFocus();
                    onWeightDoIt(v);
                } else {
                    if(edTxtGrains.isEnabled()) edTxtGrains.requestFocus();
                    else if(edTxtKg.isEnabled()) edTxtKg.requestFocus();
                    else if(edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    else if(edTxtPounds.isEnabled()) edTxtPounds.requestFocus();
                    edTxtStones.setText(strInitial);
                }
            }
        });

        edTxtGrains = (EditText) findViewById(R.id.edTxtGrains);
        edTxtGrains.setText(strInitial);
        edTxtGrains.setOnTouchListener(new onNumeralTouchListener());
        edTxtGrains.addTextChangedListener(new textChangeWatcher(edTxtGrains));

        checkBoxGrains = (CheckBox) findViewById(R.id.checkBoxGrains);
        checkBoxGrains.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtGrains.setEnabled(checkBoxGrains.isChecked());
                if (edTxtGrains.isEnabled()) {
                    edTxtGrains.requestFocus();
                    onWeightDoIt(v);
                } else {
                    if(edTxtKg.isEnabled()) edTxtKg.requestFocus();
                    else if(edTxtOz.isEnabled()) edTxtOz.requestFocus();
                    else if(edTxtPounds.isEnabled()) edTxtPounds.requestFocus();
                    else if(edTxtStones.isEnabled()) edTxtStones.requestFocus();
                    edTxtGrains.setText(strInitial);
                }
            }
        });

        tvOz = (TextView) findViewById(R.id.tvOz);
        tvOz.setClickable(true);
        tvOz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxOz.isChecked()) checkBoxOz.performClick();
            }
        });

        tvPounds = (TextView) findViewById(R.id.tvPounds);
        tvPounds.setClickable(true);
        tvPounds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxPounds.isChecked()) checkBoxPounds.performClick();
            }
        });

        tvStones = (TextView) findViewById(R.id.tvStones);
        tvStones.setClickable(true);
        tvStones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxStones.isChecked()) checkBoxStones.performClick();
            }
        });

        tvGrains = (TextView) findViewById(R.id.tvGrains);
        tvGrains.setClickable(true);
        tvGrains.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxGrains.isChecked()) checkBoxGrains.performClick();
            }
        });

        // Clicking the radio button that matches submode restores the metric row's unit. Any value
        // outside the four codes leaves the buttons untouched.
        switch(submode) {
            case submode_gr :
                rdButtonGr.performClick();
                break;
            case submode_kg :
                rdButtonKg.performClick();
                break;
            case submode_cwt :
                rdButtonCwt.performClick();
                break;
            case submode_ton :
                rdButtonTon.performClick();
                break;
            default:
        }
        // Every value is still -1 here, so this resets the rows that are not focused and greys
        // their labels.
        if(null != focusedEdit) WeightConvert(focusedEdit);
    }

    @Override
    public void finish() {
        // Drops the reference to the keyboard before the activity closes.
        if(null != keyboard) keyboard = null;
        System.gc();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is static, so it is released here along with the activity.
        if(null != mAdView) mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // While the custom keyboard is shown, Back only hides it; a second Back leaves the screen.
        if(null != keyboard && keyboard.isKeyboardVisible())
            keyboard.hideKeyboard();
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request, menu);
        // Both items start hidden; putQuestionInMenu shows the request item once a question can be
        // built.
        request = menu.findItem(R.id.action_request);
        if(null != request) request.setVisible(false);
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if(null != favorite) favorite.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes this screen instead of going to a parent activity.
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.action_request == id) {
            // Passes the item's current title, which putQuestionInMenu set to the request text
            // plus the focused unit and a question mark.
            Intent intent = new Intent(this, postView.class);
            intent.putExtra("request", request.getTitle());
            startActivity(intent);
        }
        // Reports every item as handled, including ids that neither branch matches.
        return true;
    }

    /**
     * flMetric is reset here as well, which onWeightDoIt leaves alone. Setting each text fires that
     * field's watcher, but only the focused one reacts.
     */
    public void onClear(View v) {
        flKg = -1;
        flMetric = -1;
        flOz = -1;
        flPounds = -1;
        flStones = -1;
        flGrains = -1;

        edTxtKg.setText(strInitial);
        edTxtPounds.setText(strInitial);
        edTxtOz.setText(strInitial);
        edTxtStones.setText(strInitial);
        edTxtGrains.setText(strInitial);

        // Puts the request item back to its default title and hides it.
        if(null != request) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * Called with one of the four radio buttons; any other id returns before submode or the label
     * change. If the metric row is the focused source, its typed number is read again in the new
     * unit: 5 typed as kilograms becomes 0.005 kg after switching to grammes. If another row is
     * the source, the metric row is shown again in the new unit, so 1 kg reads 1000.
     */
    public void onGrammes(View v) {
        switch (v.getId()) {
            case R.id.rdButtonGr:
                submode = submode_gr;
                tvKg.setText(R.string.grammes);
                break;
            case R.id.rdButtonKg:
                submode = submode_kg;
                tvKg.setText(R.string.kilograms);
                break;
            case R.id.rdButtonTon:
                submode = submode_ton;
                tvKg.setText(R.string.tons);
                break;
            case R.id.rdButtonCwt:
                submode = submode_cwt;
                tvKg.setText(R.string.hundweights);
                break;
            default:
                return;
        }
        putQuestionInMenu();
        // When the metric row is already on, it recomputes only in touch mode. When the row is
        // off, clicking its checkbox enables it, and that checkbox's listener does the recompute.
        if(checkBoxKg.isChecked() && v.isInTouchMode()) onWeightDoIt(v);
        else if(!checkBoxKg.isChecked()) checkBoxKg.performClick();
    }

    /**
     * Reads flKg and whichever row field onWeightDoIt set, fills in each enabled row's field when
     * it is -1, and writes the rows. A row that is switched off or has no value is reset and its
     * label greyed, but only when that row is not the focused one.
     */
    public void WeightConvert(View  v) {//Converting weight on the edit change
        if(-1 != flKg && checkBoxKg.isChecked()) {//a field disabled with the checkbox keeps no value
            // Turns kilograms back into the selected metric unit, the reverse of onWeightDoIt. For
            // example 2.5 kg reads 2500 with grammes, 0.025 with hundredweights and 0.0025 with
            // tons.
            flMetric = rdButtonGr.isChecked() ? flKg * 1000 :
                    rdButtonCwt.isChecked() ? flKg / 100 :
                            rdButtonTon.isChecked() ? flKg / 1000 : flKg;

            // A negative result resets the field, even when it is the focused one.
            if(0 > flMetric) edTxtKg.setText(strInitial);
            else if(edTxtKg != focusedEdit) edTxtKg.setText("" + MyStr.roundDecimals(flMetric,2));

            tvKg.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtKg != focusedEdit){ edTxtKg.setText(strInitial); tvKg.setTextColor(Color.GRAY); }

        // Uses 0.028349 kg per ounce, so 1 kg gives about 35.27 oz. The else-if branch works the
        // other way, filling flKg from the ounces when only the ounce value is set.
        if((-1 != flKg || -1 != flOz) && checkBoxOz.isChecked()) {
            if(-1 ==flOz)
                flOz = (float)(flKg/ 0.028349);
            else if(-1 == flKg)
                flKg = (float)(flOz * 0.028349);

            if(edTxtOz != focusedEdit) edTxtOz.setText(""+MyStr.roundDecimals(flOz,2));

            tvOz.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtOz != focusedEdit) { edTxtOz.setText(strInitial); tvOz.setTextColor(Color.GRAY); }

        if((-1 != flPounds || -1 != flKg) && checkBoxPounds.isChecked()) {
            // Kilograms go to ounces, then divide by 16. For 1 kg that is 35.2746 / 16, about
            // 2.2047 lb.
            if(-1 ==flPounds) {//pounds via ounces
                flPounds = (float) (flKg / 0.028349);
                flPounds /= 16;
            }
            else if(-1 == flKg) {
                // The reverse path: 10 lb gives 10 * 16 * 0.028349 = 4.53584 kg.
                flKg = (float) (flPounds * 16 * 0.028349);
            }

            if(edTxtPounds != focusedEdit) edTxtPounds.setText(""+MyStr.roundDecimals(flPounds,2));

            tvPounds.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtPounds != focusedEdit) { edTxtPounds.setText(strInitial); tvPounds.setTextColor(Color.GRAY); }

        if((-1 != flStones || -1 != flKg) && checkBoxStones.isChecked()) {
            // Uses 6.35029318 kg per stone, so 1 kg is about 0.1575 st, and 2 st is 12.70058636
            // kg.
            if(-1 == flStones) flStones = (float)(flKg / 6.35029318);
            else if(-1 == flKg) flKg = (float)(flStones * 6.35029318);

            if(edTxtStones != focusedEdit) edTxtStones.setText(""+MyStr.roundDecimals(flStones,2));

            tvStones.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtStones != focusedEdit) { edTxtStones.setText(strInitial); tvStones.setTextColor(Color.GRAY); }

        if((-1 != flGrains || -1 != flKg) && checkBoxGrains.isChecked()) {
            // 0.00006479891 kg per grain, so 1 kg gives about 15432.358 grains. Grains are shown to
            // three decimals, all other rows to two.
            if(-1 == flGrains) flGrains = (float)(flKg / 0.00006479891);
            else if(-1 == flKg) flKg = (float)(flGrains * 0.00006479891);

            if(edTxtGrains != focusedEdit) edTxtGrains.setText(""+MyStr.roundDecimals(flGrains,3));

            tvGrains.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtGrains != focusedEdit) { edTxtGrains.setText(strInitial); tvGrains.setTextColor(Color.GRAY); }
    }

    /**
     * Entry point for each recompute, called by the watcher, the checkboxes and onGrammes. The v
     * argument is only passed on to WeightConvert. It does nothing while focusedEdit is null.
     */
    public void onWeightDoIt(View v) {//On edit change
        // Every value is reset except flMetric, which WeightConvert derives again from flKg before
        // using it.
        flKg = -1;
        flOz = -1;
        flPounds = -1;
        flStones = -1;
        flGrains = -1;

        String strCur;
        float fl = -1;
        if (null != focusedEdit) {
            strCur = focusedEdit.getText().toString();
            if (0 < strCur.length()) {//sometimes the field is cleared (Backspace)
                // A result of -1 from StringToFloat is treated the same as empty text.
                fl = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
            }

            if (-1 == fl) WeightConvert(v);//no value: clear the other fields
            else {
                // Stores the typed value in its own row's field and converts it to kilograms.
                // Because that field is no longer -1, WeightConvert does not derive it again. An
                // unknown id leaves flKg at -1, so every row is reset.
                switch (focusedEdit.getId()) {
                    case R.id.edTxtKg:
                        flMetric = fl;
                        // Converts the metric row's unit to kilograms: 2500 g gives 2.5 kg, 3 cwt
                        // gives 300 kg, 2 tons give 2000 kg, and with the kilogram button the
                        // value is used as it is.
                        flKg = rdButtonGr.isChecked() ? flMetric / 1000 :
                                rdButtonCwt.isChecked() ? flMetric * 100 :
                                        rdButtonTon.isChecked() ? flMetric * 1000 : flMetric;
                        break;
                    case R.id.edTxtOz:
                        flOz = fl;
                        flKg = (float) (flOz * 0.028349);
                        break;
                    case R.id.edTxtPounds:
                        //pounds via ounces
                        flPounds = fl;
                        // Ounces per pound again: 10 lb gives 0.28349 * 16 = 4.53584 kg.
                        flKg = (float) (flPounds * 0.028349) * 16;
                        break;
                    case R.id.edTxtStones:
                        flStones = fl;
                        flKg = (float) (flStones * 6.35029318);
                        break;
                    case R.id.edTxtGrains:
                        flGrains = fl;
                        flKg = (float) (flGrains * 0.00006479891);
                        break;
                    default:
                        break;
                }
                WeightConvert(v);
            }
        }
    }

    /**
     * Shows the request menu item titled with the request text, the focused row's unit and a
     * question mark, but only when the menu exists and alertKeyboard.isNetworkConnectionEnabled
     * returns true. Otherwise it resets the item to its default title and hides it.
     */
    private void putQuestionInMenu() {
        if(null != request && alertKeyboard.isNetworkConnectionEnabled(this))
        {
            String strQuestion = getString(R.string.request) + " ";
            // The metric row names the unit of its checked radio button; when none is checked, the
            // question is left empty and the item is hidden below.
            switch (focusedEdit.getId()) {
                case R.id.edTxtKg:
                    if (rdButtonGr.isChecked()) {//Grammes
                        strQuestion += getString(R.string.gramme);
                    } else if (rdButtonKg.isChecked()) {//Kilograms
                        strQuestion += getString(R.string.kilogram);
                    } else if (rdButtonCwt.isChecked()) {//Hundweights
                        strQuestion += getString(R.string.hundweight);
                    } else if (rdButtonTon.isChecked()) {//Tons
                        strQuestion += getString(R.string.ton);
                    } else strQuestion = "";
                    break;
                case R.id.edTxtOz:
                    strQuestion += getString(R.string.ounce);
                    break;
                case R.id.edTxtPounds:
                    strQuestion += getString(R.string.pound);
                    break;
                case R.id.edTxtStones:
                    strQuestion += getString(R.string.stone);
                    break;
                case R.id.edTxtGrains:
                    strQuestion += getString(R.string.grain);
                    break;
                default:
                    strQuestion = "";
            }

            if (strQuestion.length() > 0) {
                strQuestion += "?";
                request.setTitle(strQuestion);
                request.setVisible(true);
            }
            else {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
        else if(null != request) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }


    /**
     * Highlights the label of the touched row with the text_space drawable and makes the other
     * four labels transparent. It also gives the other four fields new touch listeners. An id that
     * is not one of the five rows changes nothing.
     */
    private void makeFrame(EditText et) {
        int id = et.getId();
        switch (id) {
            case R.id.edTxtKg:
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());
                edTxtPounds.setOnTouchListener(new onNumeralTouchListener());
                edTxtStones.setOnTouchListener(new onNumeralTouchListener());
                edTxtGrains.setOnTouchListener(new onNumeralTouchListener());

                tvKg.setBackgroundResource(R.drawable.text_space);
                tvOz.setBackgroundResource(android.R.color.transparent);
                tvPounds.setBackgroundResource(android.R.color.transparent);
                tvStones.setBackgroundResource(android.R.color.transparent);
                tvGrains.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtOz:
                edTxtKg.setOnTouchListener(new onNumeralTouchListener());
                edTxtPounds.setOnTouchListener(new onNumeralTouchListener());
                edTxtStones.setOnTouchListener(new onNumeralTouchListener());
                edTxtGrains.setOnTouchListener(new onNumeralTouchListener());

                tvKg.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(R.drawable.text_space);
                tvPounds.setBackgroundResource(android.R.color.transparent);
                tvStones.setBackgroundResource(android.R.color.transparent);
                tvGrains.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtPounds:
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());
                edTxtKg.setOnTouchListener(new onNumeralTouchListener());
                edTxtStones.setOnTouchListener(new onNumeralTouchListener());
                edTxtGrains.setOnTouchListener(new onNumeralTouchListener());

                tvKg.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                tvPounds.setBackgroundResource(R.drawable.text_space);
                tvStones.setBackgroundResource(android.R.color.transparent);
                tvGrains.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtStones:
                edTxtGrains.setOnTouchListener(new onNumeralTouchListener());
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());
                edTxtPounds.setOnTouchListener(new onNumeralTouchListener());
                edTxtKg.setOnTouchListener(new onNumeralTouchListener());

                tvKg.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                tvPounds.setBackgroundResource(android.R.color.transparent);
                tvStones.setBackgroundResource(R.drawable.text_space);
                tvGrains.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTxtGrains:
                edTxtOz.setOnTouchListener(new onNumeralTouchListener());
                edTxtPounds.setOnTouchListener(new onNumeralTouchListener());
                edTxtStones.setOnTouchListener(new onNumeralTouchListener());
                edTxtKg.setOnTouchListener(new onNumeralTouchListener());

                tvKg.setBackgroundResource(android.R.color.transparent);
                tvOz.setBackgroundResource(android.R.color.transparent);
                tvPounds.setBackgroundResource(android.R.color.transparent);
                tvStones.setBackgroundResource(android.R.color.transparent);
                tvGrains.setBackgroundResource(R.drawable.text_space);
                break;
        }
    }

    /**
     * Routes every touch on a numeric field: it makes the field the source, updates the menu
     * question and highlight, enables the row or recomputes it, and on ACTION_DOWN shows the
     * custom keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("InflateParams")
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            EditText et = (EditText) v;
            if (null != et) {
                // Set first, because putQuestionInMenu, makeFrame and onWeightDoIt all read
                // focusedEdit.
                focusedEdit = et;
                putQuestionInMenu();
                makeFrame(et);

                // Maps the touched field to its row's checkbox.
                int checkBoxId = -1;
                switch (v.getId()) {
                    case R.id.edTxtKg :
                        checkBoxId = R.id.checkBoxKg;
                        break;
                    case R.id.edTxtOz :
                        checkBoxId = R.id.checkBoxOz;
                        break;
                    case R.id.edTxtPounds :
                        checkBoxId = R.id.checkBoxPounds;
                        break;
                    case R.id.edTxtStones :
                        checkBoxId = R.id.checkBoxStones;
                        break;
                    case R.id.edTxtGrains :
                        checkBoxId = R.id.checkBoxGrains;
                        break;
                }

                CheckBox chBox = (CheckBox)findViewById(checkBoxId);
                // Either path recomputes once: clicking an unchecked box enables the row and its
                // listener calls onWeightDoIt, and a box that is already checked leads straight to
                // onWeightDoIt.
                if(null != chBox && !chBox.isChecked()) chBox.performClick();
                else onWeightDoIt(v);

                // Only the down event is consumed and opens a keyboard; move and up events still
                // run the steps above and then return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    consumed = true;
                    // A new keyboard, built from the numeral layout, is created on every press and
                    // bound to this field only.
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if (null != keyboard) {
                        keyboard.registerEditText(-1, et);
                        keyboard.showKeyboard(et);
                        et.setCursorVisible(true);
                    }
                }
            }
            return consumed;
        }
    }

    /**
     * Recomputes when the user edits the focused field. The rows that WeightConvert fills are not
     * the focused field, so writing them does not start another recompute.
     */
    public class textChangeWatcher implements TextWatcher {
        /**
         * Text from just before the latest change, used to skip changes that leave the text the
         * same.
         */
        private String previousText = null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et) {
            super();
            etForWatcher = et;
            previousText = etForWatcher.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Records the old text so afterTextChanged can tell whether the text really changed.
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor position is read before recomputing and set back afterwards.
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1;
            try {
                // Text that Float.parseFloat rejects leaves -1, so it does not trigger a recompute
                // unless the field is empty.
                floatEditable = Float.parseFloat(editable.toString());
            } catch (NumberFormatException e) {
            }

            // Fires only for the focused field, only when the text is empty or parses above zero,
            // and only when it differs from the last text. So typing "0" or "0." alone does
            // nothing, while "0.5" converts.
            if (etForWatcher == focusedEdit &&
                (null != editable && (0 >= editable.length() || 0 < floatEditable)) &&
                !editable.toString().equals(previousText))
            {
                onWeightDoIt(etForWatcher);
                previousText = editable.toString();
                // Puts the cursor back at the position read before the recompute.
                etForWatcher.setSelection(sel);
            }
        }
    }
}
