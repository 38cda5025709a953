/*
 * Converts a value typed into one of four fields, labelled for litres, miles, British gallons and
 * US gallons, into the other three, using a ratio that onCreate picks from Altalin.currentMode.
 * Touching a field makes it focusedEdit, frames its label, enables its check box, shows a custom
 * numeric keyboard and may offer a question item in the options menu. An edit in the focused field
 * reaches its textChangeWatcher, which calls onDoIt to turn the text into flLitres. Convert then
 * writes every other checked field from flLitres, and empties and greys the unchecked ones. In all
 * the float fields, -1 means that no value is set.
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

public class SeaPetrol extends AppCompatActivity {

    /**
     * Each box enables its matching field, and Convert fills only checked fields. Touching a field
     * whose box is unchecked clicks that box first.
     */
    private CheckBox checkLitres, checkMiles, checkGBGallon, checkUSAGallon;
    EditText inputLitres, inputMiles, inputGBGallon, inputUSAGallon;
    TextView tvLitres, tvMiles, tvGBGallon, tvUSAGallon;

    /**
     * Options item that carries the question for the focused field. It is null until
     * onCreateOptionsMenu runs, so every use checks it first.
     */
    private MenuItem request = null;
    private Toolbar toolbar = null;

    /**
     * A new keyboard is built on every ACTION_DOWN touch of a field and bound to that field.
     * onBackPressed hides it before the activity is left.
     */
    private cryptoKeyboard keyboard = null;
    private KeyboardView kView = null;

    private AdView mAdView = null;
    /**
     * Static, so it holds the last request built by any instance of this activity.
     */
    public static AdRequest adRequest = null;

    /**
     * Static and shared by every instance, and onCreate overwrites it, so this initial value
     * matters only before the first creation.
     */
    private static float coeff = 0.62137110f;

    /**
     * flLitres is the value every conversion passes through. A value of -1 marks a field as unset,
     * so Convert and onDoIt test against -1, not against zero.
     */
    float flLitres=-1.0f;
    /**
     * Copy of the litres value, which Convert shows in the litres field.
     */
    float flM =-1.0f;
    float flMiles =-1.0f;
    float flGBGallon=-1.0f;
    float flUSAGallon=-1.0f;

    /**
     * Text written into a field whenever it is cleared or reset.
     */
    private String strInitial = "";
    /**
     * The field whose text drives the conversion. Convert never writes into it, and only its
     * watcher reacts to edits.
     */
    private EditText focusedEdit = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measures_sea_petrol);

        // An ad is requested only when the layout contains an AdView.
        mAdView = (AdView) findViewById(R.id.adView);
        if(null != mAdView){
            adRequest = new AdRequest.Builder().build();
            if(null != adRequest)
                mAdView.loadAd(adRequest);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setIcon(R.drawable.ic_petrol);
        // The ratio is set once per creation, and every non-litre field is derived from flLitres
        // through it. A change of Altalin.currentMode therefore takes effect only when the
        // activity is created again.
        coeff = (float) ((Altalin.seaMenu == Altalin.currentMode) ? 0.53996 : 0.62137111);
        kView = (KeyboardView) findViewById(R.id.keyboardview);
        // The system keyboard stays hidden because entry goes through the KeyboardView and the
        // cryptoKeyboard shown on touch.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        checkLitres = (CheckBox)findViewById(R.id.checkBoxLitres);
        // Checking enables the field, focuses it and recomputes. Unchecking moves focus to the next
        // enabled field, and focusedEdit too when it is this one, and empties this one, so its
        // watcher does not clear every derived field.
        checkLitres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLitres.setEnabled(checkLitres.isChecked());
                if(inputLitres.isEnabled()){
                    inputLitres.requestFocus();
                    onDoIt(inputLitres);
                }
                else{
                    if(inputMiles.isEnabled()){
                        inputMiles.requestFocus();
                        if(focusedEdit == inputLitres) focusedEdit = inputMiles;
                    }
                    else{
                        if(inputGBGallon.isEnabled()){
                            inputGBGallon.requestFocus();
                            if(focusedEdit == inputLitres) focusedEdit = inputGBGallon;
                        }
                        else if(inputUSAGallon.isEnabled()){
                            inputUSAGallon.requestFocus();
                            if(focusedEdit == inputLitres) focusedEdit = inputUSAGallon;
                        }
                    }
                    inputLitres.setText(strInitial);
                }
            }
        });
        inputLitres=(EditText)findViewById(R.id.edTextLitres);
        // The field is reset before its watcher is attached, so the watcher starts with this text
        // and this call does not reach onDoIt.
        inputLitres.setText(strInitial);
        inputLitres.setOnTouchListener(new onNumeralTouchListener());
        inputLitres.addTextChangedListener(new textChangeWatcher(inputLitres));
        // Litres is the first source field, and the final Convert in onCreate works from it.
        focusedEdit = inputLitres;
        tvLitres=(TextView)findViewById(R.id.tvLitres);
        tvLitres.setClickable(true);
        // Tapping the label acts like checking the box, but it never unchecks it.
        tvLitres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkLitres.isChecked())
                    checkLitres.performClick();
            }
        });


        checkMiles = (CheckBox)findViewById(R.id.checkBoxMiles);
        // Follows the same scheme as the litres box, with the fallback order British gallons, US
        // gallons, litres. onDoIt reads focusedEdit, and requestFocus does not change it, so
        // checking this box recalculates from the field last touched and fills this one.
        checkMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMiles.setEnabled(checkMiles.isChecked());
                if(inputMiles.isEnabled()){
                    inputMiles.requestFocus();
                    onDoIt(inputMiles);
                }
                else{
                    if(inputGBGallon.isEnabled()){
                        inputGBGallon.requestFocus();
                        if(focusedEdit == inputMiles) focusedEdit = inputGBGallon;
                    }
                    else if(inputUSAGallon.isEnabled()){
                        inputUSAGallon.requestFocus();
                        if(focusedEdit == inputMiles) focusedEdit = inputUSAGallon;
                    }
                    else if(inputLitres.isEnabled()){
                        inputLitres.requestFocus();
                        if(focusedEdit == inputMiles) focusedEdit = inputLitres;
                    }
                    // If no other field is enabled, focusedEdit stays this field. This clear then
                    // reaches its own watcher, and onDoIt empties every derived field.
                    inputMiles.setText(strInitial);
                }
            }});
        inputMiles = (EditText)findViewById(R.id.edTextMiles);
        inputMiles.setText(strInitial);
        inputMiles.setOnTouchListener(new onNumeralTouchListener());
        inputMiles.addTextChangedListener(new textChangeWatcher(inputMiles));

        checkGBGallon = (CheckBox)findViewById(R.id.checkBoxGBGallon);
        // Same scheme, with the fallback focus order on uncheck being US gallons, litres, miles.
        checkGBGallon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputGBGallon.setEnabled(checkGBGallon.isChecked());
                if(inputGBGallon.isEnabled()){
                    inputGBGallon.requestFocus();
                    onDoIt(inputGBGallon);
                }
                else{
                    if(inputUSAGallon.isEnabled()){
                        inputUSAGallon.requestFocus();
                        if(focusedEdit == inputGBGallon) focusedEdit = inputUSAGallon;
                    }
                    else if(inputLitres.isEnabled()){
                        inputLitres.requestFocus();
                        if(focusedEdit == inputGBGallon) focusedEdit = inputLitres;
                    }
                    else if(inputMiles.isEnabled()){
                        inputMiles.requestFocus();
                        if(focusedEdit == inputGBGallon) focusedEdit = inputMiles;
                    }
                    inputGBGallon.setText(strInitial);
                }
            }});
        inputGBGallon = (EditText)findViewById(R.id.edTextGBGallon);
        inputGBGallon.setText(strInitial);
        inputGBGallon.setOnTouchListener(new onNumeralTouchListener());
        inputGBGallon.addTextChangedListener(new textChangeWatcher(inputGBGallon));

        checkUSAGallon = (CheckBox)findViewById(R.id.checkBoxUSAGallon);
        // Same scheme, with the fallback focus order on uncheck being litres, miles, British
        // gallons.
        checkUSAGallon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputUSAGallon.setEnabled(checkUSAGallon.isChecked());
                if(inputUSAGallon.isEnabled()){
                    inputUSAGallon.requestFocus();
                    onDoIt(inputUSAGallon);
                }
                else{
                    if(inputLitres.isEnabled()){
                        inputLitres.requestFocus();
                        if(focusedEdit == inputUSAGallon) focusedEdit = inputLitres;
                    }
                    else if(inputMiles.isEnabled()){
                        inputMiles.requestFocus();
                        if(focusedEdit == inputUSAGallon) focusedEdit = inputMiles;
                    }
                    else if(inputGBGallon.isEnabled()){
                        inputGBGallon.requestFocus();
                        if(focusedEdit == inputUSAGallon) focusedEdit = inputGBGallon;
                    }
                    inputUSAGallon.setText(strInitial);
                }
            }});
        inputUSAGallon = (EditText)findViewById(R.id.edTextUSAGallon);
        inputUSAGallon.setText(strInitial);
        inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());
        inputUSAGallon.addTextChangedListener(new textChangeWatcher(inputUSAGallon));


        tvMiles=(TextView)findViewById(R.id.tvMiles);
        tvMiles.setClickable(true);
        tvMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkMiles.isChecked())
                    checkMiles.performClick();
            }
        });
        tvGBGallon =(TextView)findViewById(R.id.tvGBGallon);
        tvGBGallon.setClickable(true);
        tvGBGallon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkGBGallon.isChecked())
                    checkGBGallon.performClick();
            }
        });
        tvUSAGallon =(TextView)findViewById(R.id.tvUSAGallon);
        tvUSAGallon.setClickable(true);
        tvUSAGallon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkUSAGallon.isChecked())
                    checkUSAGallon.performClick();
            }
        });


        // Every value is still -1 here, so Convert leaves the focused litres field alone and
        // empties and greys the other three.
        if(null != focusedEdit)
            Convert(focusedEdit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mAdView)
            mAdView.destroy();
    }
    @Override
    public void onBackPressed() {
        // The first back press closes a visible custom keyboard, and only a later press leaves the
        // activity.
        if((null != keyboard) && keyboard.isKeyboardVisible() )
            keyboard.hideKeyboard();
        else
            super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items start hidden, and putQuestionInMenu shows the request item once a field is
        // touched.
        getMenuInflater().inflate(R.menu.request, menu);
        request = menu.findItem(R.id.action_request);
        if(null != request)
            request.setVisible(false);

        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if(null != favorite)
            favorite.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home finishes the activity. The request item opens postView with the item's current
        // title, which putQuestionInMenu set to the question for the focused field. Every item
        // reports as consumed, whether it was handled or not.
        if(android.R.id.home == id)
            finish();
        else if(R.id.action_request == id){
            Intent intent = new Intent(this, postView.class);
            intent.putExtra("request", request.getTitle());
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void finish() {
        // Drops the keyboard reference so it does not outlive the activity.
        if(null != keyboard)
            keyboard = null;
        System.gc();
        super.finish();
    }
    //Events
    //**************************************buttons clear*******************************************
    public void onClear(View v){
        // Unlike onDoIt, this also resets flM.
        flLitres = -1.0f;
        flM   = -1.0f;
        flMiles   = -1.0f;
        flGBGallon  = -1.0f;
        flUSAGallon= -1.0f;

        // Clearing the focused field, when it held text, fires its watcher, and onDoIt then runs
        // Convert with every value at -1. The other fields' watchers ignore their clears because
        // those fields are not focusedEdit.
        inputLitres.setText(strInitial);
        inputMiles.setText(strInitial);
        inputGBGallon.setText(strInitial);
        inputUSAGallon.setText(strInitial);
        // The question is dropped, so the menu shows no request until the next touch.
        if(null != request){
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }

    }

    //***********************************buttons convert********************************************
    @SuppressLint("ResourceAsColor")
    public void Convert(View v){
        // Fills each checked field from flLitres, rounded to three decimals by
        // MyStr.roundDecimals. Each branch also works the other way: if flLitres is -1 but that
        // field's own value is set, flLitres is derived from it. Example with coeff 0.62137111 and
        // flLitres 10: miles is 10/0.62137 ≈ 16.093, British gallons is 10/4.546/0.62137 ≈ 3.540,
        // and US gallons is 10/3.7854/0.62137 ≈ 4.251.
        if((-1 != flLitres)&&checkLitres.isChecked()){
            flM = flLitres;
            // The focused field is never rewritten, so the typed text and caret stay put. The
            // setText calls on other fields reach watchers that ignore them, which prevents a loop
            // through onDoIt.
            if(inputLitres != focusedEdit)
                inputLitres.setText(""+ MyStr.roundDecimals(flM,3));
            tvLitres.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
        else{

            // An unchecked or valueless field is emptied and greyed unless it is focused, and a
            // focused field keeps its text and label colour.
            if(inputLitres != focusedEdit) {
                inputLitres.setText(strInitial);
                tvLitres.setTextColor(Color.GRAY);
            }
        }
        if((-1 != flMiles)||(-1 != flLitres)){
            if(checkMiles.isChecked()){
                // flMiles is derived only when it is unset, so a value set by onDoIt from the
                // miles field is kept as parsed.
                if(-1 == flMiles)
                    flMiles=(flLitres/coeff);
                else if(-1 == flLitres)
                    flLitres = flMiles * coeff;
                if(inputMiles != focusedEdit)
                    inputMiles.setText(""+ MyStr.roundDecimals(flMiles,3));
                tvMiles.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else{
                if(inputMiles != focusedEdit) {
                    inputMiles.setText(strInitial);
                    tvMiles.setTextColor(Color.GRAY);
                }
            }
        }
        else{
            if(inputMiles != focusedEdit) {
                inputMiles.setText(strInitial);
                tvMiles.setTextColor(Color.GRAY);
            }
        }

        if((-1 != flGBGallon)||(-1 != flLitres)){
            if(checkGBGallon.isChecked()){
                // This is the inverse of onDoIt's British gallon case, where the litres value is
                // the field value times 4.546 times coeff.
                if(-1 == flGBGallon)
                    flGBGallon=(float)(flLitres/4.546/coeff);
                else if(-1 == flLitres)
                    flLitres = (float) (flGBGallon * 4.546 * coeff);
                if(inputGBGallon != focusedEdit)
                    inputGBGallon.setText(""+ MyStr.roundDecimals(flGBGallon,3));
                tvGBGallon.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else{
                if(inputGBGallon != focusedEdit) {
                    inputGBGallon.setText(strInitial);
                    tvGBGallon.setTextColor(Color.GRAY);
                }
            }
        }
        else{
            if(inputGBGallon != focusedEdit) {
                inputGBGallon.setText(strInitial);
                tvGBGallon.setTextColor(Color.GRAY);
            }
        }

        if((-1 != flUSAGallon)||(-1 != flLitres)){
            if(checkUSAGallon.isChecked()){
                // The same pattern as British gallons, using 3.7854 in place of 4.546.
                if(-1 == flUSAGallon)
                    flUSAGallon=(float)(flLitres/3.7854/coeff);
                else if(-1 == flLitres)
                    flLitres = (float) (flUSAGallon * 3.7854 * coeff);
                if(inputUSAGallon != focusedEdit)
                    inputUSAGallon.setText(""+MyStr.roundDecimals(flUSAGallon,3));
                tvUSAGallon.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else{
                if(inputUSAGallon != focusedEdit) {
                    inputUSAGallon.setText(strInitial);
                    tvUSAGallon.setTextColor(Color.GRAY);
                }
            }
        }
        else{
            if(inputUSAGallon != focusedEdit) {
                inputUSAGallon.setText(strInitial);
                tvUSAGallon.setTextColor(Color.GRAY);
            }
        }

    }

    //***************************************buttons do it!self************************************

    public void onDoIt(View v){
        // Rebuilds every value from focusedEdit alone. All values but flM are reset to -1, the
        // text is parsed by MyStr.StringToFloat, and the matching case turns it into flLitres
        // before Convert fills the rest. Example with coeff 0.62137111 and 20 typed in miles:
        // flLitres = 20 × 0.62137 ≈ 12.427, and Convert shows British gallons as
        // 12.427/4.546/0.62137 ≈ 4.399.
        flLitres  = -1.0f;
        flMiles   = -1.0f;
        flGBGallon  = -1.0f;
        flUSAGallon= -1.0f;
        float fl = -1.0f;
        if(null != focusedEdit){
            String strCur = focusedEdit.getText().toString();
            if(strCur.length()>0)
                fl = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
            // Empty text, or a parse result of -1, skips the switch, so Convert runs with nothing
            // set and empties the other fields.
            if(-1 == fl){
                Convert(v);
                return;
            }
            // A field id outside these four leaves flLitres at -1, with the same effect as empty
            // text.
            switch(focusedEdit.getId()){
                case R.id.edTextMiles:
                    flMiles = fl;flLitres=flMiles*coeff;
                    break;
                case R.id.edTextLitres:
                    flM = fl;flLitres=flM;
                    break;
                case R.id.edTextGBGallon:
                    flGBGallon = fl;flLitres=(float) (flGBGallon*4.546*coeff);
                    break;
                case R.id.edTextUSAGallon:
                    flUSAGallon = fl;flLitres=(float)(flUSAGallon*3.7854*coeff);
                    break;
                default:
                    break;
            }

            Convert(v);
        }
    }

    /**
     * Gives the touched field's label the text_space background and makes the other three labels
     * transparent. It also installs a new onNumeralTouchListener on the other three fields, in
     * place of their current one. An id outside the four changes nothing.
     */
    private void makeFrame(EditText et){
        int id = et.getId();
        switch(id){
            case R.id.edTextLitres:
                inputMiles.setOnTouchListener(new onNumeralTouchListener());
                inputGBGallon.setOnTouchListener(new onNumeralTouchListener());
                inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(R.drawable.text_space);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvGBGallon.setBackgroundResource(android.R.color.transparent);
                tvUSAGallon.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextMiles:
                inputLitres.setOnTouchListener(new onNumeralTouchListener());
                inputGBGallon.setOnTouchListener(new onNumeralTouchListener());
                inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(R.drawable.text_space);
                tvGBGallon.setBackgroundResource(android.R.color.transparent);
                tvUSAGallon.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextGBGallon:
                inputLitres.setOnTouchListener(new onNumeralTouchListener());
                inputMiles.setOnTouchListener(new onNumeralTouchListener());
                inputUSAGallon.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvGBGallon.setBackgroundResource(R.drawable.text_space);
                tvUSAGallon.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextUSAGallon:
                inputLitres.setOnTouchListener(new onNumeralTouchListener());
                inputMiles.setOnTouchListener(new onNumeralTouchListener());
                inputGBGallon.setOnTouchListener(new onNumeralTouchListener());

                tvLitres.setBackgroundResource(android.R.color.transparent);
                tvMiles.setBackgroundResource(android.R.color.transparent);
                tvGBGallon.setBackgroundResource(android.R.color.transparent);
                tvUSAGallon.setBackgroundResource(R.drawable.text_space);
                break;
            default:
                break;
        }
    }
    /**
     * Expects focusedEdit to be set. If a request item exists and
     * alertKeyboard.isNetworkConnectionEnabled returns true, the item is titled with the request
     * text, the phrase for the focused field and a question mark, and then shown. Otherwise the
     * title is reset and the item hidden.
     */
    private void putQuestionInMenu(){
        if((null != request) && alertKeyboard.isNetworkConnectionEnabled(this)){

            String strQuestion = getString(R.string.request)+" ";
            switch(focusedEdit.getId()){
                case R.id.edTextMiles:
                    strQuestion += getString(R.string.litres_mi); break;
                case R.id.edTextLitres:
                    strQuestion += getString(R.string.litres_km); break;
                case R.id.edTextGBGallon:
                    strQuestion += getString(R.string.gb_gallon_mi); break;
                case R.id.edTextUSAGallon:
                    strQuestion += getString(R.string.usa_gallon_mi); break;
                default:
                    // Emptying the question here makes the length check below hide the item.
                    strQuestion="";break;
            }
            if(0 < strQuestion.length()){
                strQuestion += "?";
                request.setTitle(strQuestion);
                request.setVisible(true);
            }
            else{
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
        else if(null != request){
            request.setTitle(getString(R.string.request));
            request.setVisible(false);
        }
    }
    //classes
    //*************************************classes for editTexts*****************************************
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener {
        /**
         * Runs for every touch event on a field, so down, move and up each recalculate. The field
         * becomes focusedEdit, its label is framed and the menu question is updated. Then its
         * unchecked box is clicked, which enables the field and calls onDoIt, or onDoIt runs
         * directly.
         */
        @SuppressLint("InflateParams")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bPress = false;
            EditText et = (EditText)v;
            makeFrame(et);
            if(null != et ){
                focusedEdit = et;
                putQuestionInMenu();
                // An unknown field id leaves -1 here, findViewById then returns no view, and the
                // null check below sends control to onDoIt.
                int inputId = -1;
                switch(v.getId()){
                    case R.id.edTextMiles:
                        inputId= R.id.checkBoxMiles;
                        break;
                    case R.id.edTextLitres:
                        inputId= R.id.checkBoxLitres;
                        break;
                    case R.id.edTextGBGallon:
                        inputId=  R.id.checkBoxGBGallon;
                        break;
                    case R.id.edTextUSAGallon:
                        inputId=  R.id.checkBoxUSAGallon;
                        break;
                    default:
                        break;
                }
                CheckBox chBox = (CheckBox)findViewById(inputId);
                if((null!=chBox)&&(!chBox.isChecked()))
                    chBox.performClick();
                else
                    onDoIt(v);

                // Only ACTION_DOWN builds and shows a new keyboard bound to this field, and only
                // then is the event consumed. Other actions return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bPress = true;
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if (null != keyboard) {
                        keyboard.registerEditText(-1, et);
                        keyboard.showKeyboard(et);
                    }
                }
            }
            return bPress;
        }
    }
    /**
     * Watches one field. beforeTextChanged keeps the old text so that afterTextChanged can skip a
     * change that leaves the text the same.
     */
    public class textChangeWatcher implements TextWatcher {

        private String str = null;
        private EditText etForWatcher = null;
        public textChangeWatcher(EditText et){
            etForWatcher = et;
            // Starting text, so that a first setText with identical text is ignored.
            str = etForWatcher.getText().toString();
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            str = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The caret position is read before onDoIt runs and restored after it.
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1.0f;
            // Text that Float.parseFloat rejects, such as "." or "-", leaves -1 and is skipped
            // unless the field is empty. A negative number such as -2 is skipped too.
            try{floatEditable=Float.parseFloat(editable.toString());}catch(NumberFormatException ignored){}
            // React only to the focused field when it is emptied or holds zero or a positive number
            if((etForWatcher == focusedEdit)&&(null != editable) && ((editable.length()<=0)||(0f<=floatEditable))  && (!editable.toString().equals(str))){
                onDoIt(etForWatcher);
                // Storing the new text means a repeat of the same text is ignored.
                str = editable.toString();
                etForWatcher.setSelection(sel);
            }
        }
    }

}
