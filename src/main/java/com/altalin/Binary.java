package com.altalin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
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

public class Binary extends AppCompatActivity {
    protected EditText edTxt10 = null; 		// Base 10
    protected EditText edTxt2 = null; 		// Base 2
    protected EditText edTxt16 = null; 		// Base 16
    protected EditText edTxtRom = null; 	// Base alfa letters ROM
    /**
     * Decimal value shared by all conversions; -1 means no value.
     */
    protected int fl10=-1;
    /**
     * Derived strings; an empty string means nothing to show in that field.
     */
    protected String str2="";
    protected String str16="";
    protected String strRom="";

    protected CheckBox checkBox10 = null;
    protected CheckBox checkBox2 = null;
    protected CheckBox checkBox16 = null;
    protected CheckBox checkBoxRom = null;
    private TextView tv10=null;
    private TextView tv2=null;
    private TextView tv16=null;
    private TextView tvRom=null;

    private Snackbar snackbar; // snack message

    private Toolbar toolbar = null;
    private AdView mAdView = null;
    public static AdRequest adRequest = null;
    private KeyboardView kView; // simple keyboard view
    private cryptoKeyboard keyboard;
    /**
     * Running total of the Roman parse; -1 marks an invalid entry.
     */
    private int intAnne=0;			// templ.

    private MenuItem request =null;
    EditText focusedEdit = null;
    String strInitial = "";

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binary);

        mAdView = (AdView) findViewById(R.id.adView);
        if(mAdView != null) {
            adRequest = new AdRequest.Builder().build();
            if(adRequest != null) {
                mAdView.loadAd(adRequest);
            }
        }// eol AdView

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_romanian);

        kView = (KeyboardView) findViewById(R.id.keyboardview);
        // The system keyboard is kept hidden because input comes from the custom keyboard shown on
        // touch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        edTxtRom=(EditText)findViewById(R.id.edTxtRom);
        // The Roman field is the focused field at start, so the first conversion and the menu
        // question refer to it.
        focusedEdit = edTxtRom;
        // Text is set before the watcher is added, so the initial value does not trigger a
        // conversion; the other three fields follow the same order.
        edTxtRom.setText(strInitial);
        edTxtRom.setOnTouchListener(new onRomTouchListener());
        edTxtRom.setMovementMethod(new ScrollingMovementMethod()); // beautifier
        edTxtRom.addTextChangedListener(new textChangeWatcher(edTxtRom));
        checkBoxRom=(CheckBox)findViewById(R.id.checkBoxRom); // eol checkBox
        checkBoxRom.setOnClickListener(new View.OnClickListener() {
            // The box state has already toggled when onClick runs. Checking enables the field and
            // converts the focused field. Unchecking passes focus to the next enabled field, in the
            // order decimal, binary, hex, with focusedEdit when it is this field, and clears it.
            public void onClick(View v) { // if just using this listener then first the state is and then the corresponding action
                edTxtRom.setEnabled(checkBoxRom.isChecked());// enable text view
                if(edTxtRom.isEnabled()) {
                    edTxtRom.requestFocus();
                    onBinaryDoIt(v); // simply convert
                } else {
                    if(edTxt10.isEnabled()) {
                        edTxt10.requestFocus();
                        if(focusedEdit == edTxtRom) focusedEdit = edTxt10;
                    } else if(edTxt2.isEnabled()) {
                        edTxt2.requestFocus();
                        if(focusedEdit == edTxtRom) focusedEdit = edTxt2;
                    } else if(edTxt16.isEnabled()) {
                        edTxt16.requestFocus();
                        if(focusedEdit == edTxtRom) focusedEdit = edTxt16;
                    }
                    edTxtRom.setText(strInitial);
                } // eol not for ROM
            }
        });

        edTxt10 = (EditText)findViewById(R.id.edTxt10);
        edTxt10.setMovementMethod(new ScrollingMovementMethod()); // beautifier
        edTxt10.setText(strInitial);
        edTxt10.addTextChangedListener(new textChangeWatcher(edTxt10));
        edTxt10.setOnTouchListener(new onNumeralTouchListener());
        checkBox10 = (CheckBox)findViewById(R.id.checkBox10); // eol checkBox
        checkBox10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // if just using this listener then first the state is and then the corresponding action
                edTxt10.setEnabled(checkBox10.isChecked());// enable text view
                if(edTxt10.isEnabled()) {
                    edTxt10.requestFocus();
                    onBinaryDoIt(v); // simply convert
                } else {
                    if(edTxt2.isEnabled()) {
                        edTxt2.requestFocus();
                        if(focusedEdit == edTxt10) focusedEdit = edTxt2;
                    } else if(edTxt16.isEnabled()) {
                        edTxt16.requestFocus();
                        if(focusedEdit == edTxt10) focusedEdit = edTxt16;
                    } else if(edTxtRom.isEnabled()) {
                        edTxtRom.requestFocus();
                        if(focusedEdit == edTxt10) focusedEdit = edTxtRom;
                    }
                    edTxt10.setText(strInitial);
                } // eol not for decimal
            }
        });

        edTxt2 = (EditText)findViewById(R.id.edTxt2);
        edTxt2.setMovementMethod(new ScrollingMovementMethod()); // beautifier
        edTxt2.setText(strInitial);
        edTxt2.setOnTouchListener(new onBinaryTouchListener());
        edTxt2.addTextChangedListener(new textChangeWatcher(edTxt2));
        checkBox2 = (CheckBox)findViewById(R.id.checkBox2); // eol checkBox
        checkBox2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // if just using this listener then first the state is and then the corresponding action
                edTxt2.setEnabled(checkBox2.isChecked());// enable text view
                if(edTxt2.isEnabled()) {
                    edTxt2.requestFocus();
                    onBinaryDoIt(v); // simply convert
                } else {
                    if(edTxt16.isEnabled()) {
                        edTxt16.requestFocus();
                        if(focusedEdit == edTxt2) focusedEdit = edTxt16;
                    } else if(edTxtRom.isEnabled()) {
                        edTxtRom.requestFocus();
                        if(focusedEdit == edTxt2) focusedEdit = edTxtRom;
                    } else if(edTxt10.isEnabled()) {
                        edTxt10.requestFocus();
                        if(focusedEdit == edTxt2) focusedEdit = edTxt10;
                    }
                    edTxt2.setText(strInitial);
                } // eol not for binary
            }
        });

        edTxt16 = (EditText)findViewById(R.id.edTxt16);
        edTxt16.setMovementMethod(new ScrollingMovementMethod()); // beautifier
        edTxt16.setText(strInitial);
        edTxt16.setOnTouchListener(new onHexTouchListener());
        edTxt16.addTextChangedListener(new textChangeWatcher(edTxt16));
        checkBox16 = (CheckBox)findViewById(R.id.checkBox16); // eol checkBox
        checkBox16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { // if just using this listener then first the state is and then the corresponding action
                edTxt16.setEnabled(checkBox16.isChecked());// enable text view
                if(edTxt16.isEnabled()) {
                    edTxt16.requestFocus();
                    onBinaryDoIt(v); // simply convert
                } else {
                    if(edTxtRom.isEnabled()) {
                        edTxtRom.requestFocus();
                        if(focusedEdit == edTxt16) focusedEdit = edTxtRom;
                    } else if(edTxt10.isEnabled()) {
                        edTxt10.requestFocus();
                        if(focusedEdit == edTxt16) focusedEdit = edTxt10;
                    } else if(edTxt2.isEnabled()) {
                        edTxt2.requestFocus();
                        if(focusedEdit == edTxt16) focusedEdit = edTxt2;
                    }
                    edTxt16.setText(strInitial);
                } // eol not for hexadecimal
            }
        });

        tv10=(TextView)findViewById(R.id.tv10);
        tv10.setClickable(true);
        tv10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A label click can only check its box, never uncheck it.
                if(!checkBox10.isChecked()) // action on the contrary of the button state
                    checkBox10.performClick();
            }
        });
        tv2=(TextView)findViewById(R.id.tv2);
        tv2.setClickable(true);
        tv2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!checkBox2.isChecked()) // action on the contrary of the button state
                    checkBox2.performClick();
            }
        });
        tv16=(TextView)findViewById(R.id.tv16);
        tv16.setClickable(true);
        tv16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!checkBox16.isChecked()) // action on the contrary of the button state
                    checkBox16.performClick();
            }
        });
        tvRom=(TextView)findViewById(R.id.tvRom);
        tvRom.setClickable(true);
        tvRom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!checkBoxRom.isChecked()) // action on the contrary of the button state
                    checkBoxRom.performClick();
            }
        });

        // Fills all fields at start. With no values yet, every field that is not focused is
        // blanked and its label greyed.
        if(focusedEdit != null) {
            BinaryConvert(focusedEdit);// convert it as you enter the activity with the focused field
        }
    }// eol OnCreate()
    // = = = = = = eol on create

    @Override
    public void finish() {
        if (keyboard != null) {
            // Drops the keyboard reference before leaving.
            keyboard = null;
        }
        System.gc(); // clean memory
        super.finish();
    } // eol finish

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdView != null)
            mAdView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard. Only a back press with no keyboard visible leaves
        // the activity.
        if (keyboard != null && keyboard.isKeyboardVisible()) {
            keyboard.hideKeyboard();
            keyboard = null;
        } else  { // default exit
            // in case used the phone back button only
            super.onBackPressed();
        }
    } // eol onBackPressed

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.request, menu);
        request = menu.findItem(R.id.action_request);
        if(request != null) {
            // The request item stays hidden until putQuestionInMenu finds a network connection and
            // a known focused field.
            request.setVisible(false); // default deactivated
        }
        MenuItem favorite = menu.findItem(R.id.action_favorit);
        if(favorite != null) {
            favorite.setVisible(false); // default deactivated
        }
        return true;
    }

    //     + + + + + + +  action elements handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item clicks here.
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        } else if(R.id.action_request == id) {
            Intent intent = new Intent(Binary.this, postView.class);
            // The item's title, the question built in putQuestionInMenu, is passed as the
            // "request" extra.
            intent.putExtra("request",request.getTitle()); // bundle parameter of the request
            startActivity(intent);
        }
        return true;
    }

    @SuppressLint("NewApi")
    public void BinaryConvert(View v) {
        // put in view
        if(-1 != fl10 && checkBox10.isChecked()) {
            // This can also rewrite the focused field. Its textChangeWatcher only reconverts when
            // the text differs from the text before the edit, so the write-back stops once the
            // text is stable.
            edTxt10.setText("" +  fl10);
            tv10.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if(edTxt10 != focusedEdit) { // just to be fast
                edTxt10.setText(strInitial);
                tv10.setTextColor(Color.GRAY);
            }
        }
        if(!str2.isEmpty() && checkBox2.isChecked()) {
            edTxt2.setText(str2);
            tv2.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if(edTxt2 != focusedEdit) { // just to be fast
                edTxt2.setText(strInitial);
                tv2.setTextColor(Color.GRAY);
            }
        }
        if(!str16.isEmpty() && checkBox16.isChecked()) { // put only allowed
            for (int i=0; i<str16.length(); i++) { // include all the string
                // Lower-case a to f become upper case by subtracting 32, the ASCII distance
                // between the cases, e.g. 'a' (97) becomes 'A' (65).
                if(-1 !=("abcdef").indexOf(str16.charAt(i))) {
                    str16=str16.substring(0,i)+(char)(str16.charAt(i)-32)+str16.substring(i+1); // replace with upper case
                } // eol if
            } // eol for trough all string
            // The focused hex field is not rewritten, so its text and cursor stay as typed. Only
            // the copy shown elsewhere uses the upper-case form.
            if(edTxt16 != focusedEdit)   // just to be fast
                edTxt16.setText(str16);
            tv16.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if(edTxt16 != focusedEdit) { // just to be fast
                edTxt16.setText(strInitial);
                tv16.setTextColor(Color.GRAY);
            }
        }
        if(!strRom.isEmpty() && checkBoxRom.isChecked()) {
            edTxtRom.setText(strRom);
            tvRom.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if(edTxtRom != focusedEdit) { // just to be fast
                edTxtRom.setText(strInitial);
                tvRom.setTextColor(Color.GRAY);
            }
        }
    } // eol Binary Convert

    public void onRomToNum() {
        int intM;
        strRom=edTxtRom.getText().toString();
        // "---" is what onNumToRom writes for values above 12000. It is not parsed, and fl10 is
        // left as it was.
        if(!"---".equals(strRom)) {
            // First pass builds an upper-case copy, so the lookahead in the second pass only has
            // to test capitals. Other characters are copied unchanged, which keeps the copy the
            // same length as strRom.
            String latinIntRomain="";
            intAnne=0;
            for(intM=0;intM<strRom.length();intM++) {
                switch(strRom.charAt(intM)) {
                    case 'c': latinIntRomain+="C";break;
                    case 'd': latinIntRomain+="D";break;
                    case 'i': latinIntRomain+="I";break;
                    case 'l': latinIntRomain+="L";break;
                    case 'm': latinIntRomain+="M";break;
                    // A lower-case o becomes the zero letter O only when it is the whole input.
                    // Elsewhere it is kept as typed, and the second pass then turns the value into
                    // -1.
                    case 'o': if(1==strRom.length()) // just for zero
                        latinIntRomain+="O"; // zero
                    else latinIntRomain+=strRom.charAt(intM); // eol if
                        break;
                    case 'v': latinIntRomain+="V";break;
                    case 'x': latinIntRomain+="X";break;
                    default:latinIntRomain+=strRom.charAt(intM);break; // do not adapt
                }		// eol sw[itch]
            }		// eol for
            letters: for(intM=0;intM<strRom.length();intM++) {
                latinIntRomain=latinIntRomain.substring(1);	// drop the current letter, keep the rest
                switch(strRom.charAt(intM)) {
                    case '0': // Low O accepted
                    case 'o': // Low O accepted
                    // 0, o or O standing alone means zero. With any other letters present the
                    // value becomes -1, the error marker, and the scan ends.
                    case 'O': if(1==strRom.length()) // that only
                        intAnne=0; // only zero is defined  ROM
                    else {intAnne=-1; break letters;} // not allowed
                        break;
                    case 'i': // Low I accepted
                    case 'I': if(latinIntRomain.contains("M") || latinIntRomain.contains("D") || latinIntRomain.contains("C") || latinIntRomain.contains("L") || latinIntRomain.contains("X") ||  latinIntRomain.contains("V")) { // subtract if a greater letter follows
                        intAnne--;
                    } else intAnne++;	// eol if
                        break;
                    case 'V':
                    case 'v': if(latinIntRomain.contains("M") || latinIntRomain.contains("D") || latinIntRomain.contains("C") || latinIntRomain.contains("L") || latinIntRomain.contains("X")) { // subtract if a greater letter follows
                        intAnne-=5;
                    } else intAnne+=5;	// eol if
                        break;
                    case 'x':
                    case 'X':if(latinIntRomain.contains("M") || latinIntRomain.contains("D") || latinIntRomain.contains("C") || latinIntRomain.contains("L")) { // subtract if a greater letter follows
                        intAnne-=10;
                    } else intAnne+=10;
                        break;
                    case 'l':
                    case 'L':if(latinIntRomain.contains("M") || latinIntRomain.contains("D") || latinIntRomain.contains("C")) { // subtract if a greater letter follows
                        intAnne-=50;
                    } else intAnne+=50;// read Roman	// eol if
                        break;
                    case 'c':
                    case 'C':if(latinIntRomain.contains("M") || latinIntRomain.contains("D")) { // subtract if a greater letter follows
                        intAnne-=100;
                    } else intAnne+=100;
                        break;
                    case 'd':
                    case 'D':if(latinIntRomain.contains("M")) { // subtract if a greater letter follows
                        intAnne-=500;
                    } else intAnne+=500;// read Roman
                        break;
                    case 'm':
                    // M has no greater letter, so it is always added.
                    case 'M':intAnne+=1000;// that's all. else
                        break;
                    // Any unrecognised character sets the running total to -1, the value that
                    // marks an error below, and ends the scan so later letters cannot change it.
                    default:intAnne=-1;break letters;
                } // eol switch(...
            }	// eol for
            // fl10 takes the result even when it is -1, so a rejected Roman entry leaves no
            // decimal value for the other fields.
            fl10=intAnne; // put but do not control at the setText
            // attention do not put error at the setText
            if(-1 == intAnne) {
                edTxtRom.setError(getString(R.string.wrongRom));
            } else edTxtRom.setError(null);
        } else {
            intAnne=-1;
        }
    } // eol onRomToNum

    /**
     * Greedy conversion of fl10 to Roman letters, largest first, trying each subtractive pair CM,
     * CD, XC, XL, IX, IV once. Example 1994: M leaves 994, CM leaves 94, XC leaves 4, IV gives
     * "MCMXCIV".
     */
    public void onNumToRom() {
        strRom="";
        // Negative values, including the -1 "no value" marker, are treated as 0. Zero produces no
        // letters, so strRom stays empty.
        intAnne=fl10 >0 ?  fl10:0; // if not positive except 0
        // Above 12000 the result is the marker "---" instead of a run of more than twelve M
        // letters.
        if(intAnne<=12000) {
            int intCur=intAnne;
            while(1000<=intCur) {
                strRom+="M";
                intCur-=1000;
            }// eol while 1000
            if(900<=intCur) {
                strRom+="CM";
                intCur-=900;
            }
            if(500<=intCur) {
                strRom+="D";
                intCur-=500;
            }
            if(400<=intCur) {
                strRom+="CD";
                intCur-=400;
            }
            while(100<=intCur) {
                strRom+="C";
                intCur-=100;
            }// eol while 100
            if(90<=intCur) {
                strRom+="XC";
                intCur-=90;
            }
            if(50<=intCur) {
                strRom+="L";
                intCur-=50;
            }
            if(40<=intCur) {
                strRom+="XL";
                intCur-=40;
            }
            while(10<=intCur) {
                strRom+="X";
                intCur-=10;
            }// eol while 10
            if(9<=intCur) {
                strRom+="IX";
                intCur-=9;
            }
            if(5<=intCur) {
                strRom+="V";
                intCur-=5;
            }
            if(4<=intCur) {
                strRom+="IV";
                intCur-=4;
            }
            while(1<=intCur) {
                strRom+="I";
                intCur--;
            } // while 1
        }
        else strRom="---"; // unspoken
    } // eol onNumToRom[an]

    /**
     * Resets the decimal value and the Roman text, blanks all four fields and dismisses a shown
     * snackbar.
     */
    public void onClear(View v) {
        fl10=-1;
        strRom="";
        edTxt10.setText(strInitial);
        edTxt2.setText(strInitial);
        edTxt16.setText(strInitial);
        edTxtRom.setText(strRom);
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        } // clear clear
    } // eol onClear

    /**
     * Parses the focused field in its own base and derives the other three forms. All derived
     * values are reset first, so empty input leaves the other fields blank.
     */
    public void onBinaryDoIt(View v) {
        fl10=-1;
        str2="";
        str16="";
        strRom="";
        int fl=-1;
        if(focusedEdit != null) {// if focus view is text view
            String strCur=focusedEdit.getText().toString();
            if(0<strCur.length()) {
                if(R.id.edTxt16==focusedEdit.getId()) { // Hexa to integer value
                    fl=new MyStr(focusedEdit.getContext()).StringFromHexadecimalToInt(strCur);
                } else if(R.id.edTxtRom==focusedEdit.getId()) { // ROM to numerical integer
                    onRomToNum();
                    fl=fl10;
                } else { // return numeric integer
                    fl=new MyStr(focusedEdit.getContext()).StringToInt(strCur);
                }
            }
            // fl stays -1 for empty input, and a -1 from any parser is handled the same way. In
            // that case BinaryConvert only blanks the fields that are not focused.
            if(-1 == fl) { // back or continue nothing incoming
                BinaryConvert(v);
            } else {
                switch(focusedEdit.getId()) {
                    case R.id.edTxtRom:
                        // fl10 was already set by onRomToNum, so binary and hex are built from its
                        // decimal text.
                        str2=new MyStr(focusedEdit.getContext()).StringToBinary(""+fl10);/* bi*/
                        str16 =new MyStr(focusedEdit.getContext()).StringToHexadecimal(""+fl10);/* hexa*/
                        break;
                    case R.id.edTxt10: // if numerical letter 10 scale
                        fl10=fl;
                        // Binary and hex are built from the typed text itself, not from the parsed
                        // number.
                        str2 = new MyStr(focusedEdit.getContext()).StringToBinary(strCur); // i binary
                        str16=new MyStr(focusedEdit.getContext()).StringToHexadecimal(strCur); // and hexadecimal
                        onNumToRom();
                        break;
                    case R.id.edTxt2: { // if binary letter 2 scale
                        str2=strCur;
                        boolean bCorrect=true;
                        // Only 0 and 1 are accepted. The first other character sets an error and
                        // stops the scan, leaving fl10 at -1, so the decimal, hex and Roman fields
                        // are blanked.
                        for (int i = 0; i < str2.length(); i++) {
                            char chifre = str2.charAt(i);
                            if (('0' != chifre) && ('1' != chifre)) {
                                bCorrect = false;
                                edTxt2.setError(chifre + " " + getString(R.string.symbolError));
                                break; // break for only
                            }// eol if
                        } // eol for
                        if (bCorrect) {
                            fl10 = new MyStr(focusedEdit.getContext()).StringFromBinaryToInt(strCur); // important - keep
                            str16 = new MyStr(focusedEdit.getContext()).StringToHexadecimal("" + fl10); // and hexadecimal
                            onNumToRom();
                        }
                        break;
                    }
                    case R.id.edTxt16: // if hexa letter 16 scale
                        fl10=new MyStr(focusedEdit.getContext()).StringFromHexadecimalToInt(strCur);
                        str2 =new MyStr(focusedEdit.getContext()).StringToBinary(""+fl10); // to bi
                        // The typed hex is kept as the hex string; BinaryConvert upper-cases it.
                        str16=strCur; // and direct hex
                        onNumToRom();
                        break;
                }	// eol switch
                BinaryConvert(v); // finally doConvert and printToScreen
            } // eol else
        }
    } // eol onBinaryDoit

    /**
     * Builds the menu question "request + scale name + ?" for the focused field and shows it only
     * with a network connection. For any other field the item is hidden.
     */
    private void putQuestionInMenu() { // according to focused view
        if(alertKeyboard.isNetworkConnectionEnabled(this)) {
            String strQuestion=getString(R.string.request)+" ";
            switch(focusedEdit.getId()) {
                case R.id.edTxtRom:strQuestion +=tvRom.getText().toString(); break;
                case R.id.edTxt10:strQuestion +=getString(R.string.decimalScale); break;
                case R.id.edTxt2: strQuestion +=getString(R.string.binaryScale); break;
                case R.id.edTxt16:strQuestion +=getString(R.string.hexadecimalScale); break;
                default:strQuestion=""; break;
            }// eol switch
            if(0<strQuestion.length()) {
                strQuestion +="?";
                request.setTitle(strQuestion); // and title
                request.setVisible(true);
            } else { // default string - not one of begin
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        } else { // no networks
            if(request != null) {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
    } // eol putQuestionInMenu

    /**
     * Touch listener for the binary field. Each touch installs fresh listeners on the other three
     * fields, highlights this field's label, makes this field the focused one and converts.
     */
    @SuppressLint("ClickableViewAccessibility") // do not show warnings and errors (blue and red lines)
    public class onBinaryTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed=false;
            edTxt10.setOnTouchListener(new onNumeralTouchListener());
            edTxt16.setOnTouchListener(new onHexTouchListener());
            edTxtRom.setOnTouchListener(new onRomTouchListener());
            tv10.setBackgroundResource(android.R.color.transparent);
            tv2.setBackgroundResource(R.drawable.text_space);
            tv16.setBackgroundResource(android.R.color.transparent);
            tvRom.setBackgroundResource(android.R.color.transparent);
            EditText et= (EditText) v; // cast
            if (et != null) {
                // set question in menu as received
                focusedEdit = et;// assign the right edittext;
                putQuestionInMenu();
                // An unchecked box is checked through performClick, whose handler enables the
                // field and converts. Otherwise the conversion is called directly, so it runs once
                // either way.
                if(!checkBox2.isChecked()) // check the switch if needed
                    checkBox2.performClick();// do click as we are here
                else onBinaryDoIt(v); // just convert
                // The custom keyboard is rebuilt only on ACTION_DOWN, and the old one is hidden
                // first so two never show. Returning true consumes the down event, so the
                // EditText's own touch handling does not run for it.
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    if(keyboard!=null)keyboard.hideKeyboard();
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iBinary, kView));
                    if(keyboard != null) {
                        keyboard.registerEditText(-1, et);// register edit field
                        keyboard.showKeyboard(et);
                        et.setCursorVisible(true);
                    }
                    consumed=true;
                } // eol ACTION - DOWN :-)
            }
            return(consumed);
        } // eol onTouch
    } // eol class onBinaryTouchListener implements OnTouchListener

    /**
     * Same steps as onBinaryTouchListener, for the hex field with the hex keyboard.
     */
    @SuppressLint("ClickableViewAccessibility") // do not show warnings and errors (blue and red lines)
    public class onHexTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed=false;
            edTxt10.setOnTouchListener(new onNumeralTouchListener());
            edTxt2.setOnTouchListener(new onBinaryTouchListener());
            edTxtRom.setOnTouchListener(new onRomTouchListener());
            tv10.setBackgroundResource(android.R.color.transparent);
            tv2.setBackgroundResource(android.R.color.transparent);
            tv16.setBackgroundResource(R.drawable.text_space);
            tvRom.setBackgroundResource(android.R.color.transparent);
            EditText et= (EditText) v; // cast
            if(et != null) {
                // set question in menu as received
                focusedEdit = et;// assign the right edittext;
                putQuestionInMenu();
                if(!checkBox16.isChecked()) // check the switch if needed
                    checkBox16.performClick(); // do click as we are here
                else onBinaryDoIt(v); // just convert
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    if(keyboard!=null)keyboard.hideKeyboard();
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iHex, kView));
                    if(keyboard != null) {
                        keyboard.registerEditText(-1, et);// register edit field
                        keyboard.showKeyboard(et);
                        et.setCursorVisible(true);
                    }
                    consumed=true;
                } // eol ACTION - DOWN :-)
            }
            return(consumed);
        } // eol onTouch
    } // eol class onHexTouchListener implements OnTouchListener

    /**
     * Same steps as onBinaryTouchListener, for the decimal field with the numeral keyboard.
     */
    @SuppressLint("ClickableViewAccessibility") // do not show warnings and errors (blue and red lines)
    public class onNumeralTouchListener implements View.OnTouchListener {
        @SuppressLint("NewApi") // below minSdkVersion=".*" in the Manifest.
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed=false;
            edTxt2.setOnTouchListener(new onBinaryTouchListener());
            edTxt16.setOnTouchListener(new onHexTouchListener());
            edTxtRom.setOnTouchListener(new onRomTouchListener());
            tv10.setBackgroundResource(R.drawable.text_space);
            tv2.setBackgroundResource(android.R.color.transparent);
            tv16.setBackgroundResource(android.R.color.transparent);
            tvRom.setBackgroundResource(android.R.color.transparent);
            EditText et= (EditText) v; // cast
            if(et != null) {
                // set question in menu as received
                focusedEdit = et;// assign the right edittext;
                putQuestionInMenu();
                if(!checkBox10.isChecked()) // check the switch if needed
                    checkBox10.performClick();// do click as we are here
                else
                    onBinaryDoIt(v); // just convert
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    if(keyboard!=null)keyboard.hideKeyboard();
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if(keyboard != null) {
                        keyboard.registerEditText(-1, et);// register edit field
                        keyboard.showKeyboard(et);
                        et.setCursorVisible(true);
                    }
                    consumed=true;
                } // eol ACTION - DOWN :-)
            }
            return(consumed);
        } // eol onTouch
    } // eol class onNumeralTouchListener implements OnTouchListener

    /**
     * Same steps as onBinaryTouchListener, for the Roman field with the Roman keyboard.
     */
    @SuppressLint("ClickableViewAccessibility") // do not show warnings and errors (blue and red lines)
    public class onRomTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed=false;
            edTxt10.setOnTouchListener(new onNumeralTouchListener());
            edTxt16.setOnTouchListener(new onHexTouchListener());
            edTxt2.setOnTouchListener(new onBinaryTouchListener());
            tv10.setBackgroundResource(android.R.color.transparent);
            tv2.setBackgroundResource(android.R.color.transparent);
            tv16.setBackgroundResource(android.R.color.transparent);
            tvRom.setBackgroundResource(R.drawable.text_space);
            EditText et= (EditText) v; // cast
            if(et != null) {
                // set question in menu as received
                focusedEdit = et;// assign the right edittext;
                putQuestionInMenu();
                if(!checkBoxRom.isChecked()) // check the switch if needed
                    checkBoxRom.performClick();// do click as we are here
                else onBinaryDoIt(v); // just convert
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    if(keyboard!=null)keyboard.hideKeyboard();
                    keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iRom, kView));
                    if(keyboard != null) {
                        keyboard.registerEditText(-1, et);// register edit field
                        keyboard.showKeyboard(et);
                        et.setCursorVisible(true);
                    }
                    consumed=true;
                } // eol ACTION - DOWN :-)
            }
            return(consumed);
        } // eol onTouch
    } // eol class onRomTouchListener implements OnTouchListener

    public class textChangeWatcher implements TextWatcher {
        private String str=null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et) {
            etForWatcher = et;// set et
            // Starts from the current text, so the first edit is compared against it.
            str=etForWatcher.getText().toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }// eol ontextchanged
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Keeps the text as it was before each edit, for the unchanged-text check after it.
            str = charSequence.toString();
        }
        /**
         * Reacts only for the field the user last touched, so text written into the other fields
         * by BinaryConvert does not start another conversion.
         */
        public void afterTextChanged(Editable editable) {
            // The cursor position is taken before converting, because rewriting the field with
            // setText moves the cursor; it is put back afterwards, at most at the end of the new
            // text, which is shorter when a leading zero is dropped.
            int sel=etForWatcher.getSelectionEnd();
            if(etForWatcher == focusedEdit) {// only for the focused edit
                if (editable != null) {
                    // A lone minus is left alone so a sign can be typed first. Text equal to the
                    // text before the edit is skipped, which ends the loop when a conversion
                    // writes back the same text.
                    if((0<editable.length() && "-".equals(editable.toString())) || editable.toString().equals(str)) {// do nothing: lone minus or unchanged text
                    } else {// if changed
                        onBinaryDoIt(etForWatcher);
                        str = editable.toString();
                        etForWatcher.setSelection(Math.min(sel, etForWatcher.length()));
                    }
                }
            }
        }// eol text change
    } // eol textChangeWatcher


} // eol convert
