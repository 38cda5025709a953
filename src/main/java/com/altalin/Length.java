package com.altalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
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

/**
 * Activity converting a length between a metric row (whose unit the radio buttons switch between
 * mm, cm, m and km), inches, feet, yards and miles. A row takes part only while its checkbox is
 * checked. The row touched last (focusedEdit) is the source, and every other row is recomputed
 * from it.
 */
public class Length extends AppCompatActivity {
    public static final int submode_mm = 0;
    public static final int submode_cm = 1;
    public static final int submode_m = 2;
    public static final int submode_km = 3;

    /**
     * This is static, so the unit chosen for the metric row outlasts this activity instance and
     * is re-selected at the end of onCreate.
     */
    public static int submode = submode_m;

    private static AdView mAdView = null;//View for the AdBanner

    private static Snackbar snackbar = null; // snack message

    private Toolbar toolbar;

    public static AdRequest adRequest = null;

    private RadioButton rdButtonMm;
    private RadioButton rdButtonCm;
    private RadioButton rdButtonM;
    private RadioButton rdButtonKlm;
    private CheckBox checkBoxMetres;
    private EditText edTxtMetres;
    private TextView tvMetres;
    private CheckBox checkBoxInches;
    private EditText edTxtInches;
    private TextView tvInches;
    private CheckBox checkBoxFoots;
    private EditText edTxtFoots;
    private TextView tvFoots;
    private CheckBox checkBoxYards;
    private EditText edTxtYards;
    private TextView tvYards;
    private CheckBox checkBoxMiles;
    private EditText edTxtMiles;
    private TextView tvMiles;

    private KeyboardView kView = null;
    private cryptoKeyboard keyboard = null;

    private MenuItem request = null;

    /**
     * -1 marks "no value" in each field. flM is always in metres; flMetric holds the metric row's
     * figure in whichever unit its radio button selects.
     */
    float flM = -1, flMetric = -1, flInches = -1, flFoots = -1, flYards = -1, flMiles = -1;

    /**
     * LengthConvert never rewrites the source row, so text being typed there is left alone. Only
     * this field's watcher reacts to edits.
     */
    EditText focusedEdit = null;

    String strInitial = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_length);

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
        ab.setIcon(R.drawable.ic_lengths);

        kView = (KeyboardView) findViewById(R.id.keyboardview);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtMetres = (EditText) findViewById(R.id.edTxtMetres);
        focusedEdit = edTxtMetres;//initial focus
        edTxtMetres.setText(strInitial);
        edTxtMetres.setOnTouchListener(new onNumeralTouchListener());
        edTxtMetres.addTextChangedListener(new textChangeWatcher(edTxtMetres));

        checkBoxMetres = (CheckBox) findViewById(R.id.checkBoxMetres);
        // Unchecking disables the row, clears it and moves focus to the next enabled row in the
        // order metric, in, ft, yd, mi, wrapping round. The radio buttons follow this checkbox
        // because they apply only to the metric row.
        checkBoxMetres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtMetres.setEnabled(checkBoxMetres.isChecked());
                if (edTxtMetres.isEnabled()) {
                    edTxtMetres.requestFocus();
                    rdButtonMm.setEnabled(true);
                    rdButtonCm.setEnabled(true);
                    rdButtonM.setEnabled(true);
                    rdButtonKlm.setEnabled(true);
                    onLengthDoIt(v);
                } else {
                    rdButtonMm.setEnabled(false);
                    rdButtonCm.setEnabled(false);
                    rdButtonM.setEnabled(false);
                    rdButtonKlm.setEnabled(false);
                    if(edTxtInches.isEnabled()) edTxtInches.requestFocus();
                    else if(edTxtFoots.isEnabled()) edTxtFoots.requestFocus();
                    else if(edTxtYards.isEnabled()) edTxtYards.requestFocus();
                    else if(edTxtMiles.isEnabled()) edTxtMiles.requestFocus();
                    edTxtMetres.setText(strInitial);
                }
            }
        });

        rdButtonMm = (RadioButton) findViewById(R.id.rdButtonMm);
        rdButtonCm = (RadioButton) findViewById(R.id.rdButtonCm);
        rdButtonM = (RadioButton) findViewById(R.id.rdButtonM);
        rdButtonKlm = (RadioButton) findViewById(R.id.rdButtonKlm);
        tvMetres = (TextView) findViewById(R.id.tvMetres);
        tvMetres.setClickable(true);
        // Tapping a label can only check its row, never uncheck it.
        tvMetres.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxMetres.isChecked()) checkBoxMetres.performClick();
            }
        });

        edTxtInches = (EditText) findViewById(R.id.edTxtInches);
        edTxtInches.setText(strInitial);
        edTxtInches.setOnTouchListener(new onNumeralTouchListener());
        edTxtInches.addTextChangedListener(new textChangeWatcher(edTxtInches));

        checkBoxInches = (CheckBox) findViewById(R.id.checkBoxInches);
        checkBoxInches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtInches.setEnabled(checkBoxInches.isChecked());
                if (edTxtInches.isEnabled()) {
                    edTxtInches.requestFocus();
                    onLengthDoIt(v);
                } else {
                    if(edTxtFoots.isEnabled()) edTxtFoots.requestFocus();
                    else if(edTxtYards.isEnabled()) edTxtYards.requestFocus();
                    else if(edTxtMiles.isEnabled()) edTxtMiles.requestFocus();
                    else if(edTxtMetres.isEnabled()) edTxtMetres.requestFocus();
                    edTxtInches.setText(strInitial);
                }
            }
        });

        edTxtFoots = (EditText) findViewById(R.id.edTxtFoots);
        edTxtFoots.setText(strInitial);
        edTxtFoots.setOnTouchListener(new onNumeralTouchListener());
        edTxtFoots.addTextChangedListener(new textChangeWatcher(edTxtFoots));

        checkBoxFoots = (CheckBox) findViewById(R.id.checkBoxFoots);
        checkBoxFoots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtFoots.setEnabled(checkBoxFoots.isChecked());
                if (edTxtFoots.isEnabled()) {
                    edTxtFoots.requestFocus();
                    onLengthDoIt(v);
                } else {
                    if(edTxtYards.isEnabled()) edTxtYards.requestFocus();
                    else if(edTxtMiles.isEnabled()) edTxtMiles.requestFocus();
                    else if(edTxtMetres.isEnabled()) edTxtMetres.requestFocus();
                    else if(edTxtInches.isEnabled()) edTxtInches.requestFocus();
                    edTxtFoots.setText(strInitial);
                }
            }
        });

        edTxtYards = (EditText) findViewById(R.id.edTxtYards);
        edTxtYards.setText(strInitial);
        edTxtYards.setOnTouchListener(new onNumeralTouchListener());
        edTxtYards.addTextChangedListener(new textChangeWatcher(edTxtYards));

        checkBoxYards = (CheckBox) findViewById(R.id.checkBoxYards);
        checkBoxYards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtYards.setEnabled(checkBoxYards.isChecked());
                if (edTxtYards.isEnabled()) {
                    edTxtYards.requestFocus();
                    onLengthDoIt(v);
                } else {
                    if(edTxtMiles.isEnabled()) edTxtMiles.requestFocus();
                    else if(edTxtMetres.isEnabled()) edTxtMetres.requestFocus();
                    else if(edTxtInches.isEnabled()) edTxtInches.requestFocus();
                    else if(edTxtFoots.isEnabled()) edTxtFoots.requestFocus();
                    edTxtYards.setText(strInitial);
                }
            }
        });

        edTxtMiles = (EditText) findViewById(R.id.edTxtMiles);
        edTxtMiles.setText(strInitial);
        edTxtMiles.setOnTouchListener(new onNumeralTouchListener());
        edTxtMiles.addTextChangedListener(new textChangeWatcher(edTxtMiles));

        checkBoxMiles = (CheckBox) findViewById(R.id.checkBoxMiles);
        checkBoxMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edTxtMiles.setEnabled(checkBoxMiles.isChecked());
                if (edTxtMiles.isEnabled()) {
                    edTxtMiles.requestFocus();
                    onLengthDoIt(v);
                } else {
                    if(edTxtMetres.isEnabled()) edTxtMetres.requestFocus();
                    else if(edTxtInches.isEnabled()) edTxtInches.requestFocus();
                    else if(edTxtFoots.isEnabled()) edTxtFoots.requestFocus();
                    else if(edTxtYards.isEnabled()) edTxtYards.requestFocus();
                    edTxtMiles.setText(strInitial);
                }
            }
        });

        tvInches = (TextView) findViewById(R.id.tvInches);
        tvInches.setClickable(true);
        tvInches.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxInches.isChecked()) checkBoxInches.performClick();
            }
        });

        tvFoots = (TextView) findViewById(R.id.tvFoots);
        tvFoots.setClickable(true);
        tvFoots.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxFoots.isChecked()) checkBoxFoots.performClick();
            }
        });

        tvYards = (TextView) findViewById(R.id.tvYards);
        tvYards.setClickable(true);
        tvYards.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxYards.isChecked()) checkBoxYards.performClick();
            }
        });

        tvMiles = (TextView) findViewById(R.id.tvMiles);
        tvMiles.setClickable(true);
        tvMiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!checkBoxMiles.isChecked()) checkBoxMiles.performClick();
            }
        });

        // A submode outside the four constants leaves the radio buttons untouched.
        switch(submode) {
            case submode_mm :
                rdButtonMm.performClick();
                break;
            case submode_cm :
                rdButtonCm.performClick();
                break;
            case submode_m :
                rdButtonM.performClick();
                break;
            case submode_km :
                rdButtonKlm.performClick();
                break;
            default:
        }
        // Initial pass: with every value at -1, the rows end up without values and their labels
        // grey.
        if(null != focusedEdit) LengthConvert(focusedEdit);
    }

    @Override
    public void finish() {
        if(null != keyboard) keyboard = null;
        System.gc();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mAdView) mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard; only a second press leaves the activity.
        if(null != keyboard && keyboard.isKeyboardVisible())
            keyboard.hideKeyboard();
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.request, menu);
        // The request item stays hidden until putQuestionInMenu finds a unit and a network
        // connection.
        request = menu.findItem(R.id.action_request);
        if(null != request) request.setVisible(false);
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if(null != favorite) favorite.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.action_request == id) {
            Intent intent = new Intent(this, postView.class);
            intent.putExtra("request", request.getTitle());
            startActivity(intent);
        }
        return true;
    }

    /**
     * Called by cryptoKeyboard when Cancel or Done is pressed on this screen: the input ends there
     * (the keyboard is hidden) and the other rows are recomputed from the focused field, which
     * Cancel has already emptied. A context not belonging to a Length does nothing.
     */
    public static void endInput(Context context) {
        Activity activity = MyStr.unwrap(context);
        if(activity instanceof Length) {
            Length length = (Length) activity;
            if(null != length.keyboard) length.keyboard.hideKeyboard();
            if(null != length.focusedEdit) length.onLengthDoIt(length.focusedEdit);
        }
    }

    /**
     * Shows text in an indefinite snackbar on the toolbar, with the drawable when given. Its action puts
     * the focus back into editText so the value can be corrected. Only one snackbar at a time: a
     * visible one is dismissed before the new one is made.
     */
    public static void initializeOfSnackbar(Activity activity, final EditText editText, Toolbar toolbar, String strText, String strAction, final Drawable drawable) {
        if(null != snackbar && snackbar.isShown()) snackbar.dismiss();

        snackbar = Snackbar.make(toolbar, strText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(strAction, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(null != editText) editText.requestFocus();
            }
        });
        // change colors of SnackBar
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        TextView tvSnackbar = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        tvSnackbar.setSingleLine(false);
        tvSnackbar.setMovementMethod(new ScrollingMovementMethod());
        tvSnackbar.setTextAppearance(activity, R.style.mutualText);

        if(null != drawable)
            tvSnackbar.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        if(alertKeyboard.isHTMLText(strText)) {
            tvSnackbar.setText(Html.fromHtml(strText), TextView.BufferType.SPANNABLE);
            tvSnackbar.setMaxLines(5);
        }

        TextView tvButton = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_action);
        tvButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        tvButton.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public void onClear(View v) {
        flM = -1;
        flMetric = -1;
        flInches = -1;
        flFoots = -1;
        flYards = -1;
        flMiles = -1;

        edTxtMetres.setText(strInitial);
        edTxtInches.setText(strInitial);
        edTxtFoots.setText(strInitial);
        edTxtYards.setText(strInitial);
        edTxtMiles.setText(strInitial);

        if(null != request) {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * Handles the four unit radio buttons of the metric row. Any other view returns before the
     * menu or values are touched.
     */
    public void onMetres(View v) {
        switch (v.getId()) {
            case R.id.rdButtonMm:
                submode = submode_mm;
                tvMetres.setText(R.string.mm);
                break;
            case R.id.rdButtonCm:
                submode = submode_cm;
                tvMetres.setText(R.string.cm);
                break;
            case R.id.rdButtonM:
                submode = submode_m;
                tvMetres.setText(R.string.m);
                break;
            case R.id.rdButtonKlm:
                submode = submode_km;
                tvMetres.setText(R.string.klm);
                break;
            default:
                return;
        }
        putQuestionInMenu();
        // When the metric row is unchecked, performClick checks it and its listener recalculates.
        if(checkBoxMetres.isChecked() && v.isInTouchMode()) onLengthDoIt(v);
        else if(!checkBoxMetres.isChecked()) checkBoxMetres.performClick();
    }

    /**
     * Writes every checked row except focusedEdit, either from flM or, when flM is -1, from the
     * row's own value. Any row left without a value gets a grey label.
     * 1 in = 2.54 cm, 1 ft = 12 in, 1 yd = 3 ft, 1 mi = 1609.344 m.
     */
    public void LengthConvert(View v) {
        if(-1 != flM && checkBoxMetres.isChecked()) {
            // Example: flM 1500 gives 1500000 in mm, 150000 in cm and 1.5 in km.
            flMetric = rdButtonMm.isChecked() ? flM * 1000 :
                    rdButtonCm.isChecked() ? flM * 100 :
                            rdButtonKlm.isChecked() ? flM / 1000 : flM;

            // A negative result other than the -1 marker empties the row instead of showing it.
            if(0 > flMetric) edTxtMetres.setText(strInitial);
            else if(edTxtMetres != focusedEdit) edTxtMetres.setText("" + MyStr.roundDecimals(flMetric,2));

            tvMetres.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtMetres != focusedEdit){ edTxtMetres.setText(strInitial); tvMetres.setTextColor(Color.GRAY); }

        if((-1 != flM || -1 != flInches) && checkBoxInches.isChecked()) {
            // 0.0254 m per inch, so 1 m gives about 39.37 in.
            if(-1 == flInches) flInches = (float)(flM / 0.0254);
            else if(-1 == flM) flM = (float)(flInches * 0.0254);

            if(edTxtInches != focusedEdit) edTxtInches.setText(""+MyStr.roundDecimals(flInches,2));

            tvInches.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtInches != focusedEdit) { edTxtInches.setText(strInitial); tvInches.setTextColor(Color.GRAY); }

        if((-1 != flM || -1 != flFoots) && checkBoxFoots.isChecked()) {
            // 0.3048 m per foot, so 1 m gives about 3.28 ft.
            if(-1 == flFoots) flFoots = (float)(flM / 0.3048);
            else if(-1 == flM) flM = (float)(flFoots * 0.3048);

            if(edTxtFoots != focusedEdit) edTxtFoots.setText(""+MyStr.roundDecimals(flFoots,2));

            tvFoots.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtFoots != focusedEdit) { edTxtFoots.setText(strInitial); tvFoots.setTextColor(Color.GRAY); }

        if((-1 != flM || -1 != flYards) && checkBoxYards.isChecked()) {
            // 0.9144 m per yard, so 1 m gives about 1.09 yd.
            if(-1 == flYards) flYards = (float)(flM / 0.9144);
            else if(-1 == flM) flM = (float)(flYards * 0.9144);

            if(edTxtYards != focusedEdit) edTxtYards.setText(""+MyStr.roundDecimals(flYards,2));

            tvYards.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtYards != focusedEdit) { edTxtYards.setText(strInitial); tvYards.setTextColor(Color.GRAY); }

        if((-1 != flM || -1 != flMiles) && checkBoxMiles.isChecked()) {
            // 1609.344 m per mile, so 1 km gives about 0.62 mi.
            if(-1 == flMiles) flMiles = (float)(flM / 1609.344);
            else if(-1 == flM) flM = (float)(flMiles * 1609.344);

            if(edTxtMiles != focusedEdit) edTxtMiles.setText(""+MyStr.roundDecimals(flMiles,2));

            tvMiles.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else if(edTxtMiles != focusedEdit) { edTxtMiles.setText(strInitial); tvMiles.setTextColor(Color.GRAY); }
    }

    /**
     * Rebuilds every value from the focused row's text. All values start at -1, so LengthConvert
     * derives each row afresh and never from the previous input.
     */
    public void onLengthDoIt(View v) {//On edit change
        flM = -1;
        flInches = -1;
        flFoots = -1;
        flYards = -1;
        flMiles = -1;

        String strCur;
        float fl = -1;
        if (null != focusedEdit) {
            strCur = focusedEdit.getText().toString();
            if (0 < strCur.length()) {//sometimes the field is cleared (Backspace)
                fl = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
            }

            if (-1 == fl) LengthConvert(v);//no value: clear the other fields
            else {
                switch (focusedEdit.getId()) {
                    case R.id.edTxtMetres:
                        // Example: 1 with km selected gives flM 1000; 250 with cm gives 2.5.
                        flMetric = fl;
                        flM = rdButtonMm.isChecked() ? flMetric / 1000 :
                                rdButtonCm.isChecked() ? flMetric / 100 :
                                        rdButtonKlm.isChecked() ? flMetric * 1000 : flMetric;
                        break;
                    case R.id.edTxtInches:
                        flInches = fl;
                        flM = (float) (flInches * 0.0254);
                        break;
                    case R.id.edTxtFoots:
                        flFoots = fl;
                        flM = (float) (flFoots * 0.3048);
                        break;
                    case R.id.edTxtYards:
                        flYards = fl;
                        flM = (float) (flYards * 0.9144);
                        break;
                    case R.id.edTxtMiles:
                        flMiles = fl;
                        flM = (float) (flMiles * 1609.344);
                        break;
                    default:
                        break;
                }
                LengthConvert(v);
            }
        }
    }

    /**
     * Titles the request item with the focused row's unit and shows it. Without a network
     * connection or a known unit, the item is reset and hidden.
     */
    private void putQuestionInMenu() {
        if(null != request && alertKeyboard.isNetworkConnectionEnabled(this))
        {
            String strQuestion = getString(R.string.request) + " ";
            switch (focusedEdit.getId()) {
                case R.id.edTxtMetres:
                    if (rdButtonMm.isChecked()) {
                        strQuestion += getString(R.string.length_millimetres);
                    } else if (rdButtonCm.isChecked()) {
                        strQuestion += getString(R.string.length_centimetres);
                    } else if (rdButtonM.isChecked()) {
                        strQuestion += getString(R.string.meter);
                    } else if (rdButtonKlm.isChecked()) {
                        strQuestion += getString(R.string.kilometre);
                    } else strQuestion = "";
                    break;
                case R.id.edTxtInches:
                    strQuestion += getString(R.string.inches);
                    break;
                case R.id.edTxtFoots:
                    strQuestion += getString(R.string.length_feet);
                    break;
                case R.id.edTxtYards:
                    strQuestion += getString(R.string.length_yards);
                    break;
                case R.id.edTxtMiles:
                    strQuestion += getString(R.string.mile);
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
     * Draws the text_space background behind the label of et's row and clears the other labels.
     * The other fields get a fresh onNumeralTouchListener, while et keeps its current one.
     */
    private void makeFrame(EditText et) {
        EditText[] edits = {edTxtMetres, edTxtInches, edTxtFoots, edTxtYards, edTxtMiles};
        TextView[] labels = {tvMetres, tvInches, tvFoots, tvYards, tvMiles};
        for (int i = 0; i < edits.length; i++) {
            if (et == edits[i]) {
                labels[i].setBackgroundResource(R.drawable.text_space);
            } else {
                edits[i].setOnTouchListener(new onNumeralTouchListener());
                labels[i].setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;
            EditText et = (EditText) v;
            if (null != et) {
                // This must come first, because putQuestionInMenu, makeFrame and onLengthDoIt all
                // read focusedEdit.
                focusedEdit = et;
                putQuestionInMenu();
                makeFrame(et);

                int checkBoxId = -1;
                switch (v.getId()) {
                    case R.id.edTxtMetres :
                        checkBoxId = R.id.checkBoxMetres;
                        break;
                    case R.id.edTxtInches :
                        checkBoxId = R.id.checkBoxInches;
                        break;
                    case R.id.edTxtFoots :
                        checkBoxId = R.id.checkBoxFoots;
                        break;
                    case R.id.edTxtYards :
                        checkBoxId = R.id.checkBoxYards;
                        break;
                    case R.id.edTxtMiles :
                        checkBoxId = R.id.checkBoxMiles;
                        break;
                }

                CheckBox chBox = (CheckBox)findViewById(checkBoxId);
                // Checking the box goes through its listener, which already calls onLengthDoIt.
                if(null != chBox && !chBox.isChecked()) chBox.performClick();
                else onLengthDoIt(v);

                // The keyboard is built only on ACTION_DOWN, and returning true there consumes
                // the press, so the field's own touch handling does not run for it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    consumed = true;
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
     * Recomputes the other rows when the focused field's text really changes.
     */
    public class textChangeWatcher implements TextWatcher {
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
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1;
            // A failed parse, such as a lone "." or "-", leaves -1, so a half-typed number does
            // not trigger a recalculation.
            try {
                floatEditable = Float.parseFloat(editable.toString());
            } catch (NumberFormatException e) {
            }

            // Only the source row reacts; empty text clears the other rows.
            if (etForWatcher == focusedEdit &&
                (null != editable && (0 >= editable.length() || 0 < floatEditable)) &&
                !editable.toString().equals(previousText))
            {
                onLengthDoIt(etForWatcher);
                previousText = editable.toString();
                etForWatcher.setSelection(sel);
            }
        }
    }
}
