/*
 * Converts a volume between litres, British gallons and US gallons while the user types into one
 * of three fields. Touching a field makes it focusedEdit, shows a numeric cryptoKeyboard in kView
 * and highlights its label. Each text change in that field goes through its textChangeWatcher to
 * onDoIt, which parses the text, turns it into litres and calls Convert to fill the other enabled
 * fields. The float fields hold the current values, with -1 meaning no value, and litres is the
 * common unit every gallon figure is derived from. Each check box enables its field, and unchecked
 * fields are emptied and left out of the conversion.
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
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SeaVolume extends AppCompatActivity
{
    /**
     * finish() drops the keyboard.
     */
    private cryptoKeyboard keyboard                      = null;
    /**
     * Keyboard view from the layout; every cryptoKeyboard built in onTouch draws into it.
     */
    private KeyboardView kView                           = null;
    private AdView mAdView                               = null;
    /**
     * Static, so one request is shared by all instances and is replaced each time onCreate finds
     * an ad view.
     */
    public static AdRequest adRequest                    = null;
    /**
     * Null until onCreateOptionsMenu runs, which is why onClear and putQuestionInMenu check it
     * before use.
     */
    private MenuItem request                             = null;
    private Toolbar toolbar                              = null;
    private CheckBox checkLitres, checkGBGallon, checkUSAGallon;
    EditText inputLitres, inputGBGallon, inputUSAGallon;
    TextView tvLitres, tvGBGallon, tvUSAGallon;
    /**
     * Current value in each unit, with -1 for none; onDoIt resets the three unit values before
     * each recomputation and Convert fills them in from flLitres.
     */
    float flLitres = -1f;
    /**
     * Copy of the litres value, written by onDoIt for typed litres and by Convert's litres block.
     */
    float flM = -1f;
    float flGBGallon = -1f;
    float flUSAGallon = -1f;
    /**
     * Text each field is reset to by onCreate, onClear, Convert and the check-box listeners.
     */
    private String strInitial = "";
    /**
     * The field being typed in: only its watcher triggers recomputation, and Convert never
     * overwrites it. It is set to the litres field in onCreate, on every touch in onTouch, and
     * moved by a check-box listener when its own box is unchecked.
     */
    private EditText focusedEdit                         = null;

    /**
     * Wires the layout: the ad, a toolbar with an up arrow, the keyboard view and, for each unit,
     * a check box, an input field and a clickable label.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_sea_volume);

        mAdView = (AdView) findViewById(R.id.adView);
        if (mAdView != null)
        {
            adRequest = new AdRequest.Builder().build();
            if (adRequest != null) { mAdView.loadAd(adRequest); }
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar(); // getSupportActionBar() -- For AppCompatActivity
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_volume);

        kView = (KeyboardView) findViewById(R.id.keyboardview);
        // Keeps the system soft keyboard down; digits come from the cryptoKeyboard that onTouch
        // shows in kView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        checkLitres = (CheckBox) findViewById(R.id.checkBoxLitres);
        // The listener reads the input fields only when clicked, and by then onCreate has assigned
        // them below.
        checkLitres.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Unchecking moves focus to the next enabled field (GB, then USA), and focusedEdit
                // too when it is this one, and empties this one; checking focuses it and recomputes.
                inputLitres.setEnabled(checkLitres.isChecked());
                if (inputLitres.isEnabled())
                {
                    inputLitres.requestFocus();
                    // onDoIt parses focusedEdit's text, not this field's, so checking a box
                    // recomputes from whichever field is the source and then fills this one.
                    onDoIt(inputLitres);
                }
                else
                {
                    if (inputGBGallon.isEnabled())
                    {
                        inputGBGallon.requestFocus();
                        if (focusedEdit == inputLitres) focusedEdit = inputGBGallon;
                    }
                    else
                    if(inputUSAGallon.isEnabled())
                    {
                        inputUSAGallon.requestFocus();
                        if (focusedEdit == inputLitres) focusedEdit = inputUSAGallon;
                    }
                    // Emptying fires this field's watcher. If it is still focusedEdit because no
                    // other field was enabled, onDoIt runs with no value and clears the rest; if
                    // focusedEdit moved, the watcher ignores the change and the other fields keep
                    // their values.
                    inputLitres.setText(strInitial);
                }
            }
        });
        inputLitres = (EditText) findViewById(R.id.edTextLitres);
        inputLitres.setText(strInitial);
        inputLitres.setOnTouchListener(new onNumeralTouchListener());
        inputLitres.addTextChangedListener(new textChangeWatcher(inputLitres));
        // The litres field is the source until a field is touched.
        focusedEdit = inputLitres;
        tvLitres = (TextView) findViewById(R.id.tvLitres);
        tvLitres.setClickable(true);
        tvLitres.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                // Clicking the label checks an unchecked box through performClick, which toggles
                // the box and then runs its listener; a checked box is left as it is.
                if (!checkLitres.isChecked())
                {
                    checkLitres.performClick();
                }
            }
        });

        checkGBGallon = (CheckBox) findViewById(R.id.checkBoxGBGallon);
        checkGBGallon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputGBGallon.setEnabled(checkGBGallon.isChecked());
                if (inputGBGallon.isEnabled())
                {
                    inputGBGallon.requestFocus();
                    onDoIt(inputGBGallon);
                }
                else
                {
                    // Fallback here is US then litres; the US box's listener below falls back to
                    // litres then GB.
                    if (inputUSAGallon.isEnabled())
                    {
                        inputUSAGallon.requestFocus();
                        if (focusedEdit == inputGBGallon) focusedEdit = inputUSAGallon;
                    }
                    else
                    if(inputLitres.isEnabled())
                    {
                        inputLitres.requestFocus();
                        if (focusedEdit == inputGBGallon) focusedEdit = inputLitres;
                    }
                    inputGBGallon.setText(strInitial);
                }
            }
        });
        inputGBGallon = (EditText) findViewById(R.id.edTextGBGallon);
        inputGBGallon.setText(strInitial);
        inputGBGallon.setOnTouchListener(new onNumeralTouchListener());
        inputGBGallon.addTextChangedListener(new textChangeWatcher(inputGBGallon));
        checkUSAGallon = (CheckBox) findViewById(R.id.checkBoxUSAGallon);
        checkUSAGallon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputUSAGallon.setEnabled(checkUSAGallon.isChecked());
                if (inputUSAGallon.isEnabled())
                {
                    inputUSAGallon.requestFocus();
                    onDoIt(inputUSAGallon);
                }
                else
                {
                    if (inputLitres.isEnabled())
                    {
                        inputLitres.requestFocus();
                        if (focusedEdit == inputUSAGallon) focusedEdit = inputLitres;
                    }
                    else
                    if(inputGBGallon.isEnabled())
                    {
                        inputGBGallon.requestFocus();
                        if (focusedEdit == inputUSAGallon) focusedEdit = inputGBGallon;
                    }
                    inputUSAGallon.setText(strInitial);
                }
            }
        });
        inputUSAGallon = (EditText) findViewById(R.id.edTextUSAGallon);
        inputUSAGallon.setText(strInitial);
        inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());
        inputUSAGallon.addTextChangedListener(new textChangeWatcher(inputUSAGallon));
        tvGBGallon = (TextView) findViewById(R.id.tvGBGallon);
        tvGBGallon.setClickable(true);
        tvGBGallon.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                if (!checkGBGallon.isChecked())
                {
                    checkGBGallon.performClick();
                }
            }
        });
        tvUSAGallon = (TextView) findViewById(R.id.tvUSAGallon);
        tvUSAGallon.setClickable(true);
        tvUSAGallon.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view)
            {
                if (!checkUSAGallon.isChecked())
                {
                    checkUSAGallon.performClick();
                }
            }
        });

        // All values are still -1 here, so Convert empties and greys every non-focused field and
        // leaves the litres field as it is.
        if (null != focusedEdit)
        {
            Convert(focusedEdit);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (null != mAdView) { mAdView.destroy(); }
    }

    /**
     * Back first closes a visible custom keyboard; only when none is showing does it leave the
     * activity.
     */
    @Override public void onBackPressed()
    {
        if ((null == keyboard) || (!keyboard.isKeyboardVisible()))
        {
            super.onBackPressed();
        }
        else
        {
            keyboard.hideKeyboard();
        }
        return;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.request, menu);
        request = menu.findItem(R.id.action_request);
        // Both items start hidden; putQuestionInMenu later shows the request item when a field is
        // touched.
        if (null != request) { request.setVisible(false); }
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if (null != favorite) { favorite.setVisible(false); }

        return true;
    }

    /**
     * The up arrow closes the activity. The request item opens postView with the item's current
     * title, as set by putQuestionInMenu, under the extra key "request". Every item is reported as
     * handled.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (android.R.id.home == id)
        {
            finish();
        }
        else
        if (R.id.action_request == id)
        {
            Intent intent = new Intent(this, postView.class);
            intent.putExtra("request", request.getTitle());
            startActivity(intent);
        }

        return true;
    }


    @Override public void finish()
    {
        if (null != keyboard)
        {
            // The keyboard field is cleared here to stop it holding this activity's views.
            keyboard = null;
        }
        System.gc();
        super.finish();
    }

    /**
     * Resets every value to -1 and empties the three fields. If the focused field had text,
     * emptying it fires its watcher, which runs onDoIt with no value and so clears the other
     * fields and greys their labels. The request item returns to its default title and is hidden.
     */
    public void onClear(View v)
    {
        flLitres = -1f;
        flM = -1f;
        flGBGallon = -1f;
        flUSAGallon = -1f;

        inputLitres.setText(strInitial);
        inputGBGallon.setText(strInitial);
        inputUSAGallon.setText(strInitial);

        if (null != request)
        {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }

    /**
     * Fills the non-focused fields from the current values, with flLitres as the pivot. The litres
     * block runs first, then each gallon block takes its value from litres when it has none. A
     * block writes only when its box is checked and a value exists; otherwise a non-focused field
     * is emptied and its label greyed. The focused field is never rewritten, so the caret and text
     * being typed stay as they are and its watcher is not fired again.
     */
    @SuppressLint("ResourceAsColor")
    public void Convert(View v)
    {
        /****************************** Литры ********************************************************/
        if ((-1f != flLitres) && (checkLitres.isChecked()))
        {
            flM = flLitres;
            if (inputLitres != focusedEdit) { inputLitres.setText("" + MyStr.roundDecimals(flM, 3)); }
            tvLitres.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        if (inputLitres != focusedEdit)
        {
            inputLitres.setText(strInitial);
            tvLitres.setTextColor(Color.GRAY);
        }
        /********************************** английские галлоны **************************************/
        if (((-1f != flGBGallon) || (-1f != flLitres)) && (checkGBGallon.isChecked()))
        {
            // 0.2199688 British gallons per litre. Example: 10 typed into litres gives flGBGallon
            // = 10 × 0.2199688 ≈ 2.1997.
            if ( -1f == flGBGallon) { flGBGallon = (float) (flLitres * 0.2199688); } else
            if (-1f == flLitres) { flLitres = (float) (flGBGallon / 0.2199688); }
            if (inputGBGallon != focusedEdit) { inputGBGallon.setText("" + MyStr.roundDecimals(flGBGallon, 3)); }
            tvGBGallon.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (inputGBGallon != focusedEdit)
            {
                inputGBGallon.setText(strInitial);
                tvGBGallon.setTextColor(Color.GRAY);
            }
        }
        /********************************* американские галлоны *************************************/
        if (((-1f != flUSAGallon) || (-1f != flLitres)) && (checkUSAGallon.isChecked()))
        {
            // 0.2641722 US gallons per litre. Example: 2 typed into US gallons gives flLitres ≈
            // 7.5708 in onDoIt, and the GB block above gives ≈ 1.6653. Here flUSAGallon stays 2
            // and the focused field is not rewritten.
            if ( -1f == flUSAGallon) { flUSAGallon = (float) (flLitres * 0.2641722); } else
            if (-1f == flLitres) { flLitres = (float) (flUSAGallon / 0.2641722); }
            if (inputUSAGallon != focusedEdit) { inputUSAGallon.setText("" + MyStr.roundDecimals(flUSAGallon, 3)); }
            tvUSAGallon.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else
        {
            if (inputUSAGallon != focusedEdit)
            {
                inputUSAGallon.setText(strInitial);
                tvUSAGallon.setTextColor(Color.GRAY);
            }
        }
    }


    /**
     * Recomputes from focusedEdit's text whatever view is passed; v is only forwarded to Convert.
     * Empty text, or a parse result of -1, leaves all unit values at -1, so Convert clears the
     * other fields. Otherwise the value is stored in its own unit and turned into litres by
     * dividing by that unit's per-litre factor.
     */
    public void onDoIt(View v)
    {
        flLitres = -1f;
        flGBGallon = -1f;
        flUSAGallon = -1f;

        float fl = -1f;
        if (null != focusedEdit)
        {
            String strCur = focusedEdit.getText().toString();
            if (0 < strCur.length())
            {
                MyStr myStr = new MyStr(focusedEdit.getContext());
                fl = myStr.StringToFloat(strCur);
            }
            if (-1f == fl)
            {
                Convert(v);
            }
            else
            {
                switch (focusedEdit.getId())
                {
                    case R.id.edTextLitres:
                        flM = fl;
                        flLitres = flM;
                    break;

                    case R.id.edTextGBGallon:
                        flGBGallon = fl;
                        // Example: 5 British gallons / 0.2199688 ≈ 22.7305 litres.
                        flLitres = (float) (flGBGallon / 0.2199688);
                    break;

                    case R.id.edTextUSAGallon:
                        flUSAGallon = fl;
                        flLitres = (float) (flUSAGallon / 0.2641722);
                    break;

                    // Any other id leaves flLitres at -1, so Convert clears the non-focused
                    // fields.
                    default:
                    break;
                }
                Convert(v);
            }
        }
    }


    /**
     * Gives the touched field's label the text_space background and makes the other two labels
     * transparent. The other two fields also get fresh onNumeralTouchListener instances, while the
     * touched field keeps its own. An id outside the three fields changes nothing.
     */
    private void makeFrame(EditText et)
    {
        int id = et.getId();
        switch (id)
        {
            case R.id.edTextLitres:
                inputGBGallon.setOnTouchListener(new onNumeralTouchListener());
                inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());
                tvLitres.setBackgroundResource(R.drawable.text_space);
                tvGBGallon.setBackgroundResource(android.R.color.transparent);
                tvUSAGallon.setBackgroundResource(android.R.color.transparent);
            break;

            case R.id.edTextGBGallon:
                inputLitres.setOnTouchListener(new onNumeralTouchListener());
                inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());
                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvGBGallon.setBackgroundResource(R.drawable.text_space);
                tvUSAGallon.setBackgroundResource(android.R.color.transparent);
            break;

            case R.id.edTextUSAGallon:
                inputLitres.setOnTouchListener(new onNumeralTouchListener());
                inputGBGallon.setOnTouchListener(new onNumeralTouchListener());
                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvGBGallon.setBackgroundResource(android.R.color.transparent);
                tvUSAGallon.setBackgroundResource(R.drawable.text_space);
            break;

            default:
            break;
        }
    }


    /**
     * Shows the request item titled with the request text, the focused unit's name and a question
     * mark, but only when the item exists and a network connection is up; otherwise it restores
     * the default title and hides it. It reads focusedEdit's id, so focusedEdit must be set first,
     * as onTouch does.
     */
    private void putQuestionInMenu()
    {
        if ((null != request) && (alertKeyboard.isNetworkConnectionEnabled(this)))
        {
            String strRequest = getString(R.string.request) + " ";
            int id = focusedEdit.getId();
            switch (id)
            {
                case R.id.edTextLitres: strRequest += getString(R.string.litre); break;

                case R.id.edTextGBGallon: strRequest += getString(R.string.gb_gallon); break;

                case R.id.edTextUSAGallon: strRequest += getString(R.string.usa_gallon); break;

                // An unknown field yields an empty title, which skips the question mark and falls
                // to the hide branch below.
                default: strRequest = ""; break;
            }
            if (0 < strRequest.length()) { strRequest += "?"; }
            if (0 < strRequest.length())
            {
                request.setTitle(strRequest);
                request.setVisible(true);
            }
            else
            {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
        else
        if (null != request)
        {
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }


    /****************************************************************************
     * Листенер для цифровых клавиатуры
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener
    {
        /**
         * Runs for every touch event on a field: highlights its label, makes it focusedEdit,
         * updates the request item and recomputes. If the field's box is unchecked, performClick
         * checks it and the box's listener enables the field and runs onDoIt; otherwise onDoIt is
         * called directly.
         */
        @SuppressLint("InflateParams")
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean boolRet = false;
            EditText et = (EditText)v;
            makeFrame(et);
            if ( (null != et) )
            {
                focusedEdit = et;
                putQuestionInMenu();
                int inputId = -1;
                switch (v.getId())
                {
                    case R.id.edTextLitres:   inputId = R.id.checkBoxLitres;  break;
                    case R.id.edTextGBGallon: inputId = R.id.checkBoxGBGallon; break;
                    case R.id.edTextUSAGallon:  inputId = R.id.checkBoxUSAGallon;  break;

                    default: break;
                }

                CheckBox chBox = (CheckBox)findViewById(inputId);
                if ((null != chBox) && (!chBox.isChecked()))
                {
                    chBox.performClick();
                }
                else
                {
                    onDoIt(v);
                }
                // Only ACTION_DOWN builds a keyboard. getXmlForKeyboard maps iNumeral to
                // R.xml.numeral_only, and the keyboard is shown for this field. Returning true
                // consumes that event, so the EditText's own touch handling never sees it; other
                // actions return false and reach the EditText.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // Each press replaces the keyboard field with a new instance.
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if (null != keyboard)
                    {
                        keyboard.registerEditText(-1, et);
                        keyboard.showKeyboard(et);
                    }
                    boolRet = true;
                }
            }
             return boolRet;
        }
    } // public class SeaVolume.onNumeralTouchListener implements View.OnTouchListener


    /**
     * One watcher per field, bound to it through etForWatcher. beforeTextChanged records the text
     * before each edit in lastText, so an edit that leaves the text the same does not recompute.
     */
    public class textChangeWatcher implements TextWatcher
    {
        private String lastText = null;
        private EditText etForWatcher = null;
        public textChangeWatcher(EditText et)
        {
            etForWatcher = et;
            lastText = etForWatcher.getText().toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            lastText = s.toString();
        }

        public void afterTextChanged(Editable s)
        {
            // The caret position is read before onDoIt and set back after it.
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1f;

            // parseFloat only gates the update; onDoIt parses the text again with
            // MyStr.StringToFloat.
            try{ floatEditable = Float.parseFloat(s.toString()); }
            catch(NumberFormatException nfe){}

            // Only the focused field reacts, so Convert's setText on the other fields cannot start
            // a loop. It runs for empty text, to clear the other fields, or for a value of zero
            // or above; negatives and text parseFloat rejects are ignored.
            if ((etForWatcher == focusedEdit) && (null != s) && ((0 >= s.length()) || (0f <= floatEditable)) && (!s.toString().equals(lastText)))
            {
                onDoIt(etForWatcher);
                lastText = s.toString();
                etForWatcher.setSelection(sel);
            }
        }
    } // public class SeaVolume.textChangeWatcher implements TextWatcher
}
