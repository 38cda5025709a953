/*
 * Converts sock sizes between foot length (in cm or inches), a letter size and three numeric size
 * columns by looking up rows of a fixed table. It can also save the current length, or fill it
 * from a person's stored foot length, through the sizes helper. Touching a field makes it
 * currentInput and opens a custom KeyboardView for it. Edits reach textChangeWatcher, which calls
 * onDoIt only for currentInput. onDoIt resets the shared values, Convert fills flCm, flIn,
 * strEurope, flUK, flUSA and flRussia from a matching row, and setValues copies them into the
 * other checked fields. The static cryptoKeyboard.strError links the last two steps: setValues
 * changes nothing while it is non-null.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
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

public class Socks extends AppCompatActivity {
    /**
     * Banner ad from the layout, released in onDestroy.
     */
    private AdView mAdView = null;
    /**
     * Built in onCreate only when the layout has an AdView; being public and static, it outlives
     * this activity instance.
     */
    public static AdRequest adRequest = null;
    /**
     * One field per table column: inputLength column 0 (shown in cm or inches), inputEurope the
     * letter column 1, inputUK column 2, inputUSA column 3 and inputRussia column 4.
     */
    private EditText inputLength,inputEurope,inputUK,inputUSA,inputRussia;
    /**
     * Each checkbox enables its field, and setValues fills only the fields whose box is checked.
     */
    private CheckBox checkLength,checkEurope,checkUK,checkUSA,checkRussia;
    private RadioButton rdButtonInches,rdButtonCm;
    private RadioGroup rgLength ;

    private Toolbar toolbar;
    private Context context;
    private TextView tvLength,tvEurope,tvUK,tvUSA,tvRussia;
    /**
     * kView hosts the numeric keyboard for the four number fields, and kViewEu hosts the letter
     * keyboard for inputEurope.
     */
    private KeyboardView kView = null,kViewEu = null;
    /**
     * A new instance replaces each of these on every ACTION_DOWN in the touch listeners;
     * onBackPressed hides whichever one is visible.
     */
    private cryptoKeyboard keyboard = null,keyboardEurope = null;

    /**
     * Text the letter field is cleared to; numeric fields are cleared to strInitial instead.
     */
    private static String blanc = "";

    /**
     * Values of the matched row, with -1 meaning none. onDoIt sets unchecked numeric columns to 0,
     * and setValues writes a field only for a value above 0. flCm is in cm and flIn is flCm
     * divided by 2.54.
     */
    float flCm = -1f,flIn = -1f,flUK = -1f,flUSA = -1f,flRussia = -1f;
    /**
     * Letter code of the matched row, which setValues writes to inputEurope.
     */
    String strEurope = blanc;

    /**
     * Size table filled by LoadArrayList; each row holds length in cm, letter, column 2, USA and
     * Russia as strings.
     */
    private ArrayList<String[]> sizesTotal = new ArrayList<String[]>();
    /**
     * Field whose text Convert reads and which setValues never overwrites. The touch listeners and
     * the auto menu item set it, and textChangeWatcher reacts only to edits in it.
     */
    EditText currentInput = null;

    /**
     * Text that numeric fields are reset to.
     */
    String strInitial = "";

    /**
     * Person whose foot length the auto menu item last applied.
     */
    private Entry entryCurrent = null;
    /**
     * Foot length of the chosen person in cm. It is divided by 2.54 when inches are selected.
     */
    private float autoValue = 0;

    /**
     * Menu saved by onCreateOptionsMenu and passed on to sizes.openAllCards and sizes.getToSave.
     */
    private Menu mainMenu = null;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label with id palmSize in this layout is relabelled for foot length below.
        setContentView(R.layout.size_gloves);
        context = this;

        mAdView = (AdView) findViewById(R.id.adView);
        // The ad is requested only when the layout has an AdView.
        if(null != mAdView) {
            adRequest = new AdRequest.Builder().build();
            if(null != adRequest){
                mAdView.loadAd(adRequest);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_socks);

        ((TextView)findViewById(R.id.palmSize)).setText(R.string.footLength);

        kView = (KeyboardView)findViewById(R.id.keyboardview);
        kViewEu = (KeyboardView)findViewById(R.id.keyboardviewEu);

        // Input comes from the custom KeyboardViews, so the system keyboard is kept hidden.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The table must be filled before any conversion, including the setValues call at the end
        // of onCreate.
        LoadArrayList();

        rgLength = (RadioGroup)findViewById(R.id.rdGroupLength);
        // Switching units rewrites the length text in the new unit before converting: 25 cm
        // becomes 25 / 2.54 = 9.84…, passed to MyStr.roundDecimals with 1, and 10 in becomes 25.4
        // cm. The listener runs after the new button is checked, so when inputLength is
        // currentInput, its watcher converts the new text with the new unit.
        rgLength.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int idChecked) {
                String strLength = inputLength.getText().toString();

                switch ( idChecked ) {
                    case R.id.rdButtonInches:
                        // Text that does not parse is left as it is, and only the label switches.
                        if((!"".equals(strLength)) ){
                            try {
                                flIn = (float) (Float.parseFloat(strLength) / 2.54);
                                inputLength.setText(MyStr.roundDecimals(flIn,1));
                            } catch (NumberFormatException e) { }
                        }
                        tvLength.setText(getString(R.string.inches));
                        break;
                    case R.id.rdButtonCm:
                        if((!"".equals(strLength)) ){
                            try {
                                flCm = (float) (Float.parseFloat(strLength) * 2.54);
                                inputLength.setText(MyStr.roundDecimals(flCm, 1));
                            } catch (NumberFormatException e) { }

                        }
                        tvLength.setText(getString(R.string.cm));
                        break;
                }
               // An unchecked length box is clicked instead, which checks it, enables the field
               // and runs onDoIt through the box's listener.
               if(checkLength.isChecked())onDoIt(inputLength);
               else checkLength.performClick();
            }
        });

        checkLength = (CheckBox)findViewById(R.id.checkBoxLength);
        // Checking enables the field, focuses it and converts. Unchecking disables the field,
        // moves focus to the next enabled field in the cycle length, letter, column 2, USA,
        // Russia, and clears it. Focus moves do not change currentInput.
        checkLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLength.setEnabled(checkLength.isChecked());
                if(inputLength.isEnabled()) {
                    inputLength.requestFocus();
                    rgLength.setEnabled(true);
                    onDoIt(v);
                }else {
                    rgLength.setEnabled(false);
                    if (inputEurope.isEnabled()) inputEurope.requestFocus();
                    else if(inputUK.isEnabled())inputUK.requestFocus();
                    else if(inputUSA.isEnabled())inputUSA.requestFocus();
                    else if (inputRussia.isEnabled()) inputRussia.requestFocus();
                    inputLength.setText(strInitial);
                }
            }
        });
        inputLength = (EditText)findViewById(R.id.edTextLength);
        // The length field drives conversion until another field is touched.
        currentInput = inputLength;
        inputLength.setText(strInitial);
        inputLength.setOnTouchListener(new onNumeralTouchListener());
        // The watcher is added after the initial setText, so that text starts no conversion; its
        // constructor records the text as the starting value.
        inputLength.addTextChangedListener(new textChangeWatcher(inputLength));

        rdButtonCm = (RadioButton)findViewById(R.id.rdButtonCm);
        rdButtonInches = (RadioButton)findViewById(R.id.rdButtonInches);

        checkEurope = (CheckBox)findViewById(R.id.checkBoxEurope);
        // Same pattern as the length box, with its own focus cycle starting at column 2; the
        // letter field is cleared to blanc rather than strInitial.
        checkEurope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputEurope.setEnabled(checkEurope.isChecked());
                if(inputEurope.isEnabled()) {
                    inputEurope.requestFocus();
                    onDoIt(v);
                }else {
                    if(inputUK.isEnabled())inputUK.requestFocus();
                    else if(inputUSA.isEnabled())inputUSA.requestFocus();
                    else if (inputRussia.isEnabled()) inputRussia.requestFocus();
                    else if (inputLength.isEnabled()) inputLength.requestFocus();
                    inputEurope.setText(blanc);
                }
            }
        });
        inputEurope = (EditText)findViewById(R.id.edTextEurope);
        inputEurope.setOnTouchListener(new onEuropeTouchListener());
        inputEurope.addTextChangedListener(new textChangeWatcher(inputEurope));

        checkUK = (CheckBox)findViewById(R.id.checkBoxUK);
        checkUK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputUK.setEnabled(checkUK.isChecked());
                if(inputUK.isEnabled()) {
                    inputUK.requestFocus();
                    onDoIt(v);
                }else {
                    if(inputUSA.isEnabled())inputUSA.requestFocus();
                    else if (inputRussia.isEnabled()) inputRussia.requestFocus();
                    else if (inputLength.isEnabled()) inputLength.requestFocus();
                    else if (inputEurope.isEnabled()) inputEurope.requestFocus();
                    inputUK.setText(strInitial);
                }
            }
        });
        inputUK = (EditText)findViewById(R.id.edTextUK);
        inputUK.setOnTouchListener(new onNumeralTouchListener());
        inputUK.addTextChangedListener(new textChangeWatcher(inputUK));

        checkUSA = (CheckBox)findViewById(R.id.checkBoxUSA);
        checkUSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputUSA.setEnabled(checkUSA.isChecked());
                if(inputUSA.isEnabled()) {
                    inputUSA.requestFocus();
                    onDoIt(v);
                }else{
                    if (inputRussia.isEnabled()) inputRussia.requestFocus();
                    else if (inputLength.isEnabled()) inputLength.requestFocus();
                    else if (inputEurope.isEnabled()) inputEurope.requestFocus();
                    else if (inputUK.isEnabled()) inputUK.requestFocus();
                    inputUSA.setText(strInitial);
                }
            }
        });
        inputUSA = (EditText)findViewById(R.id.edTextUSA);
        inputUSA.setOnTouchListener(new onNumeralTouchListener());
        inputUSA.addTextChangedListener(new textChangeWatcher(inputUSA));


        checkRussia = (CheckBox)findViewById(R.id.checkBoxRussia);
        checkRussia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputRussia.setEnabled(checkRussia.isChecked());
                if(inputRussia.isEnabled()) {
                    inputRussia.requestFocus();
                    onDoIt(v);
                }else {
                    if(inputLength.isEnabled())inputLength.requestFocus();
                    else if(inputEurope.isEnabled())inputEurope.requestFocus();
                    else if (inputUK.isEnabled()) inputUK.requestFocus();
                    else if (inputUSA.isEnabled()) inputUSA.requestFocus();
                    inputRussia.setText(strInitial);
                }
            }
        });
        inputRussia = (EditText)findViewById(R.id.edTextRussia);
        inputRussia.setOnTouchListener(new onNumeralTouchListener());
        inputRussia.addTextChangedListener(new textChangeWatcher(inputRussia));

        tvLength = (TextView)findViewById(R.id.tvLength);
        tvLength.setClickable(true);
        // Tapping a label checks its box through performClick, which toggles the box and runs its
        // listener; a box that is already checked is left alone.
        tvLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkLength.isChecked()) checkLength.performClick();
            }
        });
        tvEurope = (TextView)findViewById(R.id.tvEurope);
        tvEurope.setClickable(true);
        tvEurope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkEurope.isChecked()) checkEurope.performClick();
            }
        });
        // The row of tvEurope shows the letter column under the international-size label, without
        // an icon.
        tvEurope.setText(getString(R.string.sizeInternational));
        tvEurope.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        tvUK = (TextView)findViewById(R.id.tvUK);
        tvUK.setClickable(true);
        tvUK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkUK.isChecked()) checkUK.performClick();
            }
        });
        // The row of tvUK, which edits column 2, gets the Europe label and the euro_flag icon.
        tvUK.setText(getString(R.string.Europe));
        Drawable img = getResources().getDrawable( R.drawable.euro_flag);
        tvUK.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        tvUSA = (TextView)findViewById(R.id.tvUSA);
        tvUSA.setClickable(true);
        tvUSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkUSA.isChecked()) checkUSA.performClick();
            }
        });

        tvRussia = (TextView)findViewById(R.id.tvRussia);
        tvRussia.setClickable(true);
        tvRussia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!checkRussia.isChecked()) checkRussia.performClick();
            }
        });

        // With every value still -1, this clears each checked field and colours the labels from
        // the checkbox states, provided cryptoKeyboard.strError is null.
        setValues();
    }

    /**
     * Drops both keyboard references and requests a garbage collection before the activity
     * finishes.
     */
    @Override
    public void finish(){
        if(null != keyboard) keyboard = null;
        if(null != keyboardEurope) keyboardEurope = null;
        System.gc();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes, in this order: the numeric keyboard, the letter keyboard, sizes.alert, then
        // the view with id sizes.idSubmenuView in upperLayout. Only when none of them is open does the
        // activity close.
        if(null != keyboard && keyboard.isKeyboardVisible())keyboard.hideKeyboard();
        else if (null != keyboardEurope && keyboardEurope.isKeyboardVisible()) keyboardEurope.hideKeyboard();
        else{
            // dismiss can throw IllegalArgumentException once the dialog's window is gone. The
            // press then falls through to the check for the view with id sizes.idSubmenuView.
            try {
                if ((null != sizes.alert) && sizes.alert.isShowing()) {
                    sizes.alert.dismiss();
                    return;
                }
            }catch (IllegalArgumentException e){}
            // The submenu view is searched within upperLayout, the same group passed to
            // setSubmenu, openAllCards and getToSave.
            ViewGroup groupLayout = (ViewGroup)findViewById(R.id.upperLayout);
            if((null != groupLayout) && (null != groupLayout.findViewById(sizes.idSubmenuView))) {
                groupLayout.removeView(groupLayout.findViewById(sizes.idSubmenuView));
            } else super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sizes, menu);
        mainMenu = menu;

        // Favourites show only when persons are saved. Auto also needs needSizesPersons to return
        // someone for mode_foot, the same mode passed to getToSave and setSubmenu.
        List<Entry> entries = sizes.getListOfPersons(context);

        if(null != entries && 0 < entries.size()){
            menu.findItem(R.id.action_favorit).setVisible(true);
            List<Entry> sizesFoot = sizes.needSizesPersons(context, sizes.mode_foot);
            if(null != sizesFoot && 0 < sizesFoot.size())menu.findItem(R.id.action_auto).setVisible(true);
            else  menu.findItem(R.id.action_auto).setVisible(false);
        }else {
            menu.findItem(R.id.action_auto).setVisible(false);
            menu.findItem(R.id.action_favorit).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the activity through finish, which also drops the keyboard
        // references.
        if (android.R.id.home == id) {
            this.finish();
        }else  if (R.id.action_favorit == id) {
            // Lists saved persons inside upperLayout; mainMenu and R.id.foot are handed to
            // sizes.openAllCards.
            sizes.openAllCards(context, (ViewGroup)findViewById(R.id.upperLayout), false,mainMenu,R.id.foot);
        }else if (R.id.action_save == id) {
            // Clicking an unchecked length box first converts currentInput, so flCm reflects it
            // before saving. The unit argument follows the radio group.
            if (!checkLength.isChecked()) checkLength.performClick();
            // The value passed is always in cm, and it is -1 when the last conversion found no
            // row.
            sizes.getToSave(context, (ViewGroup) findViewById(R.id.upperLayout),mainMenu,sizes.mode_foot,R.id.rdButtonCm == rgLength.getCheckedRadioButtonId() ? sizes.metric : sizes.imperial, 0, 0, flCm);
        }else if (R.id.action_auto == id) {
           // setSubmenu builds the person list for foot mode inside upperLayout; when it returns
           // null, the press does nothing more.
           LinearLayout layout = sizes.setSubmenu(context, (ViewGroup)findViewById(R.id.upperLayout), false, sizes.mode_foot);
            if(null != layout) {
                // With exactly two children, the submenu is removed at once and the first person
                // from needSizesPersons is applied without a choice. Otherwise each child becomes
                // a clickable name.
                if (2 == layout.getChildCount()) {
                    if (null != findViewById(sizes.idSubmenuView))
                        ((ViewGroup) findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));
                    List<Entry> entries = sizes.needSizesPersons(context, sizes.mode_foot);

                    entryCurrent = entries.get(0);

                    // getFoot is in cm. It is used as-is for cm and divided by 2.54 for inches.
                    autoValue = entryCurrent.getFoot();
                    // currentInput is set before setText, so the length watcher treats the new
                    // text as typed input and converts it.
                    currentInput = inputLength;
                    if (rdButtonCm.isChecked()) {
                        flCm = autoValue;
                        // The float is concatenated directly, so a stored 25 shows as 25.0.
                        inputLength.setText("" + flCm);
                    } else {
                        // For example, 25 cm gives 25 / 2.54 = 9.84…, which is passed to
                        // sizes.rounding with 1.
                        flIn = sizes.rounding(autoValue / 2.54, 1);
                        inputLength.setText("" + flIn);
                    }
                    currentInput.requestFocus();
                    // Checking the box also enables the field and runs another conversion.
                    if (!checkLength.isChecked()) checkLength.performClick();
                    // Names the applied person in a toast anchored to the length field.
                    new MyToast(context, context.getString(R.string.auto) + " " + entryCurrent.getName(), 2000).MakeToast(currentInput);
                } else {
                    // Each child is cast to TextView, and its text is used as the person's name.
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        TextView menuView = (TextView) layout.getChildAt(i);
                        menuView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != findViewById(sizes.idSubmenuView))
                                    ((ViewGroup) findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));
                                String strNick = ((TextView)view).getText().toString();
                                if((null != strNick) && (0 < strNick.length())){
                                    List<Entry>listEntries = sizes.getListOfPersons(context);
                                    // The first person whose name equals the tapped text is
                                    // applied the same way as in the single-person case, but
                                    // without a toast.
                                    for(Entry en : listEntries) if(strNick.equals(en.getName())) if(strNick.equals(en.getName())){
                                        entryCurrent = en;

                                        autoValue = entryCurrent.getFoot();
                                        currentInput = inputLength;
                                        if (rdButtonCm.isChecked()) {
                                            flCm = autoValue;
                                            inputLength.setText("" + flCm);
                                        } else {
                                            flIn = sizes.rounding(autoValue / 2.54, 1);
                                            inputLength.setText("" + flIn);
                                        }
                                        currentInput.requestFocus();
                                        if (!checkLength.isChecked()) checkLength.performClick();
                                        break;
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
     * Rows ascend by foot length. Letters and columns 3 and 4 repeat over groups of rows, so a
     * lookup by them stops at the first row of the group. For example, USA 9 and letter M both
     * select the row 23.5, M, 39, 9, 25.
     */
    protected void LoadArrayList(){
        sizesTotal.add(new String[] {"21.5", "S", "37", "8", "23"});
        sizesTotal.add(new String[] {"22", "S", "37.5", "8", "23"});
        sizesTotal.add(new String[] {"23", "S", "38", "8", "23"});
        sizesTotal.add(new String[] {"23.5", "M", "39", "9", "25"});
        sizesTotal.add(new String[] {"24", "M", "39.5", "9", "25"});
        sizesTotal.add(new String[] {"25", "M", "40", "9", "25"});
        sizesTotal.add(new String[] {"25.5", "L", "41", "10", "27"});
        sizesTotal.add(new String[] {"26.5", "L", "41.5", "10", "27"});
        sizesTotal.add(new String[] {"27", "L", "42", "10", "27"});
        sizesTotal.add(new String[] {"27.5", "XL", "43", "11", "29"});
        sizesTotal.add(new String[] {"28.5", "XL", "44", "11", "29"});
    }
    /**
     * Resets every value to -1 and clears each field except v, so the view passed in keeps its
     * text.
     */
    public void onClear(View v){
        flCm = -1f; flIn = -1f;
        flUK = -1f; flUSA = -1f; flRussia = -1f;

        if(v != inputLength)inputLength.setText(strInitial);
        if(v != inputEurope)inputEurope.setText(blanc);
        if(v != inputUK)inputUK.setText(strInitial);
        if(v != inputUSA)inputUSA.setText(strInitial);
        if(v != inputRussia)inputRussia.setText(strInitial);
    }

    /**
     * Finds the table row for the text of currentInput and loads all its columns into the shared
     * values. Numeric fields match by equal text or equal float; failing that, they match by equal
     * MyStr.roundDecimals at 0 decimals, and the last such row wins. The letter field matches by
     * text only. With no match, strError gets the invalid-size message and the values stay as
     * onDoIt left them.
     */
    public void Convert(){

        if(null != currentInput){
            int currentId = currentInput.getId();
            String strSizeNeeded = currentInput.getText().toString();

            // An empty field clears strError, so setValues blanks the other fields.
            if((null != strSizeNeeded) && (strSizeNeeded.length() > 0)){
                float sizeNeeded = -1f,flSize;

                // The letter field is never parsed, so sizeNeeded stays -1 and only text equality
                // can match it.
                if(R.id.edTextEurope != currentId){
                    try{
                        sizeNeeded = Float.parseFloat(strSizeNeeded);
                    }catch(NumberFormatException e){sizeNeeded = -1f;}
                }

                // Inch input is turned into cm, the unit of column 0; for example, 10 in gives
                // 25.4, and the text to compare becomes 25.4.
                if((R.id.edTextLength == currentId) && rdButtonInches.isChecked()) {
                    sizeNeeded = (float) (sizeNeeded * 2.54);
                    strSizeNeeded = sizeNeeded + "";
                }

                // Leading runs of X are normalised: four or more become a count, so XXXXL becomes
                // 4XL, while the prefixes 2X and 3X become XX and XXX, so 2XL becomes XXL. The
                // table has no such codes, so these inputs end with the invalid-size message.
                if(R.id.edTextEurope == currentId){ // parseCharX
                    int iLet = 0;
                    while(iLet < strSizeNeeded.length() && 'X' == strSizeNeeded.charAt(iLet)) iLet++;
                    if(4 <= iLet)strSizeNeeded = iLet + "X" + strSizeNeeded.substring(iLet);
                    if(strSizeNeeded.startsWith("3X"))strSizeNeeded = "XXX" +strSizeNeeded.substring(2);
                    else if(strSizeNeeded.startsWith("2X"))strSizeNeeded = "XX" +strSizeNeeded.substring(2);
                }

                // Index of the chosen row; it stays -1 until a row matches.
                int nearst = -1;
                for(int i = 0; i < sizesTotal.size(); i++){
                    String strSize = null;

                    switch(currentId){
                        case R.id.edTextUK:             strSize = sizesTotal.get(i)[2] ; break;
                        case R.id.edTextUSA:            strSize = sizesTotal.get(i)[3] ; break;
                        case R.id.edTextRussia:         strSize = sizesTotal.get(i)[4] ; break;
                        case R.id.edTextLength:         strSize = sizesTotal.get(i)[0] ; break;
                        case R.id.edTextEurope:         strSize = sizesTotal.get(i)[1] ; break;
                    }

                    // For the letter column flSize stays -1, so only the text comparison applies.
                    flSize = -1f;
                    if(R.id.edTextEurope != currentId){
                        try{
                            flSize = Float.parseFloat(strSize);
                        }catch(NumberFormatException e){flSize = -1f;}
                    }


                    // An exact match ends the search. A match found only after rounding to whole
                    // numbers is remembered, and any later row that also matches after rounding
                    // replaces it.
                    if(strSize.equals(strSizeNeeded) ||( (-1f != flSize) && (sizeNeeded == flSize))) {
                        nearst = i;
                        break;
                    }
                    else if((-1f != flSize)&&
                            (MyStr.roundDecimals(sizeNeeded,0).equals(MyStr.roundDecimals(flSize,0)))) nearst = i;
                }

                // Non-empty text with no matching row sets the error and returns before any value
                // is filled, so setValues then changes nothing.
                if(-1 == nearst){
                    if((0 < strSizeNeeded.length()) &&(!strSizeNeeded.equals(blanc)))cryptoKeyboard.strError = getString(R.string.invalidSize);
                    else cryptoKeyboard.strError = null;
                    return;
                }else {
                    // Row values replace the shared ones, and flIn is derived from flCm; for
                    // example, a 24 cm row gives 24 / 2.54, about 9.45 in. strError is cleared
                    // only when every column parses.
                    strEurope = sizesTotal.get(nearst)[1]  ;
                    flUK = -1f;flUSA = -1f;flRussia = -1f;flCm = -1f;flIn = -1f;
                    try{
                        flUK = Float.parseFloat(sizesTotal.get(nearst)[2]);
                        flUSA = Float.parseFloat(sizesTotal.get(nearst)[3]);
                        flRussia = Float.parseFloat(sizesTotal.get(nearst)[4]);
                        flCm = Float.parseFloat(sizesTotal.get(nearst)[0]);
                        flIn = (float) (flCm / 2.54);
                        cryptoKeyboard.strError = null;
                    }catch(NumberFormatException e){ }
                }

            }else cryptoKeyboard.strError = null;
        }
    }

    /**
     * Runs one conversion for currentInput. Values start at -1, with unchecked numeric columns at
     * 0; Convert then fills them from a matched row, and setValues shows them. When currentInput
     * is empty, they stay that way, so setValues blanks the other checked numeric fields and the
     * letter field.
     */
    public void onDoIt(View v){
        if(null == currentInput) return;

        flCm = -1f; flIn = -1f; strEurope = blanc;
        flUK = -1f; flUSA = -1f; flRussia = -1f;

        if(!checkEurope.isChecked())strEurope = blanc;
        if(!checkUK.isChecked())flUK = 0f;
        if(!checkUSA.isChecked())flUSA = 0f;
        if(!checkRussia.isChecked())flRussia = 0f;

        Convert();

        setValues();
    }


    /**
     * First clears error markers on all five fields. Then it writes the shared values, to one
     * decimal, into each checked field other than currentInput. The letter field and columns 2 to
     * 4 are cleared when unchecked or without a value. The length field is cleared only when it is
     * checked and has no value in the chosen unit. Labels turn the accent colour when set and grey
     * otherwise; the length label follows only its checkbox.
     */
    private void setValues(){

        if(null == cryptoKeyboard.strError) {
            inputLength.setError(null); inputEurope.setError(null); inputUK.setError(null); inputUSA.setError(null); inputRussia.setError(null);

            if(checkLength.isChecked()){
                // The selected unit picks flCm or flIn, and a value in the other unit is ignored.
                if((0 < flCm) && rdButtonCm.isChecked()){ if(currentInput != inputLength)inputLength.setText(MyStr.roundDecimals(flCm, 1)); }
                else if((0 < flIn) && rdButtonInches.isChecked()){ if(currentInput != inputLength)inputLength.setText(MyStr.roundDecimals(flIn, 1)); }
                else inputLength.setText(strInitial);
                tvLength.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }else tvLength.setTextColor(Color.GRAY);

            if(checkEurope.isChecked() && (null != strEurope) && (strEurope.length() > 0)) {
                if(currentInput != inputEurope)inputEurope.setText(strEurope);
                tvEurope.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
            }else {
                inputEurope.setText(blanc);
                tvEurope.setTextColor(Color.GRAY);
            }
            if(checkUK.isChecked() && (0 < flUK)) {
                if(currentInput != inputUK)inputUK.setText("" + MyStr.roundDecimals(flUK, 1));
                tvUK.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
            }else {
                inputUK.setText(strInitial);
                tvUK.setTextColor(Color.GRAY);
            }
            if(checkUSA.isChecked()&& (0 < flUSA)) {
                if(currentInput != inputUSA)inputUSA.setText("" + MyStr.roundDecimals(flUSA, 1));
                tvUSA.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
            }else {
                inputUSA.setText(strInitial);
                tvUSA.setTextColor(Color.GRAY);
            }
            if(checkRussia.isChecked()&& (0 < flRussia)) {
                if(currentInput != inputRussia)inputRussia.setText(MyStr.roundDecimals(flRussia, 1));
                tvRussia.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
            }else {
                inputRussia.setText(strInitial);
                tvRussia.setTextColor(Color.GRAY);
            }
        }
    }


    /**
     * Re-attaches fresh touch listeners to all five fields, then gives the label of et the
     * text_space background and makes the other four transparent. An et with any other id only
     * gets the listeners.
     */
    private void makeFrame(EditText et){

        inputLength.setOnTouchListener(new onNumeralTouchListener());
        inputEurope.setOnTouchListener(new onEuropeTouchListener());
        inputUK.setOnTouchListener(new onNumeralTouchListener());
        inputUSA.setOnTouchListener(new onNumeralTouchListener());
        inputRussia.setOnTouchListener(new onNumeralTouchListener());

        int id = et.getId();

        switch ( id ) {
            case R.id.edTextLength:
                tvLength.setBackgroundResource(R.drawable.text_space);
                tvEurope.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextEurope:
                tvLength.setBackgroundResource(android.R.color.transparent);
                tvEurope.setBackgroundResource(R.drawable.text_space);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextUK:
                tvLength.setBackgroundResource(android.R.color.transparent);
                tvEurope.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(R.drawable.text_space);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextUSA:
                tvLength.setBackgroundResource(android.R.color.transparent);
                tvEurope.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(R.drawable.text_space);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextRussia:
                tvLength.setBackgroundResource(android.R.color.transparent);
                tvEurope.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(R.drawable.text_space);
                break;
        }
    }

    /**
     * Starts a conversion on edits to its field. str holds the text from before each change, so an
     * edit that leaves the text equal, such as a setText with the same content, is ignored. Only
     * the watcher of currentInput converts, so text that setValues writes into the other fields
     * starts no further round.
     */
    public class textChangeWatcher implements TextWatcher{

        private String str = null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et) {
            etForWatcher = et;
            str = etForWatcher.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {  }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            str = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The caret end is read before onDoIt, which may rewrite other fields.
            int sel = etForWatcher.getSelectionEnd();

            // setValues leaves currentInput as typed; text equal to str starts no conversion.
            if((etForWatcher == currentInput) &&(!editable.toString().equals(str))){
                onDoIt(etForWatcher);
                str = editable.toString();
                // The caret position from before the update is put back.
                etForWatcher.setSelection(sel);
            }
        }
    }


    /**
     * Touch handling for the letter field: on every touch event it makes the field currentInput,
     * highlights its label and converts, through the checkbox when that is unchecked. On
     * ACTION_DOWN it also opens a fresh letter keyboard built from alertKeyboard.iXxls.
     */
    public class onEuropeTouchListener implements View.OnTouchListener{

        @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean handled = false;
            EditText et = (EditText) v;

            if(null != et){
                currentInput =  et;
                et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                makeFrame(et);
                if(!checkEurope.isChecked())checkEurope.performClick();
                else onDoIt(v);

                // Returning true for ACTION_DOWN keeps the EditText's own onTouchEvent from
                // receiving that event; other actions return false and reach it.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(blanc.equals(et.getText().toString())) et.setText("");
                    // Hiding the numeric keyboard first keeps only one of the two keyboards on
                    // screen.
                    if(null != keyboard&& keyboard.isKeyboardVisible())keyboard.hideKeyboard();
                    keyboardEurope = new cryptoKeyboard(null, kViewEu, alertKeyboard.getXmlForKeyboard(alertKeyboard.iXxls, kViewEu));

                    if(null != keyboardEurope){
                        keyboardEurope.registerEditText(-1, et);
                        keyboardEurope.showKeyboard(et);
                        handled = true;
                    }

                }
            }
            return handled;
        }
    }

    /**
     * Touch handling for the numeric fields: the same steps as the letter listener, but it finds
     * the field's checkbox through the id switch and opens a numeric keyboard built from
     * alertKeyboard.iNumeral.
     */
    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener{

        @SuppressLint("InflateParams")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean handled = false;
            EditText et = (EditText) v;

            if(null != et){

                currentInput =  et;
                et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                makeFrame(et);
                int inputId = -1;
                switch(v.getId()){
                    case R.id.edTextUK:         inputId = R.id.checkBoxUK ;break;
                    case R.id.edTextUSA:        inputId = R.id.checkBoxUSA ;break;
                    case R.id.edTextRussia:     inputId = R.id.checkBoxRussia; break;
                    case R.id.edTextLength:     inputId = R.id.checkBoxLength; break;
                }

                // An unchecked box is clicked, which checks it, enables the field and converts;
                // otherwise onDoIt runs directly, as it also does for an id outside the switch.
                if(-1 != inputId){
                    CheckBox chBox = (CheckBox)findViewById(inputId);

                    if((null != chBox) && (!chBox.isChecked())) chBox.performClick();
                    else onDoIt(v);
                }else onDoIt(v);

                // Hides the letter keyboard and binds a new numeric keyboard to et; returning true
                // consumes the down event.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(null != keyboardEurope && keyboardEurope.isKeyboardVisible())keyboardEurope.hideKeyboard();
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if(null != keyboard){
                        keyboard.registerEditText(-1, et);
                        keyboard.showKeyboard(et);
                        handled = true;
                    }
                }
            }
            return handled;
        }
    }
}
