/*
 * Converts gold fineness between three linked fields: a percentage, a carat value on the 0–24
 * scale, and a figure ten times the percentage. The percentage is the hub: carat = pct × 24 / 100
 * and metric = pct × 10. Touching a field makes it focusedEdit, highlights its label, updates the
 * request menu item, makes sure its checkbox is on and opens a custom numeric keyboard. Each edit
 * then goes through textChangeWatcher to onDoIt, which parses the text into one float field and
 * derives flPrs; Convert then writes the other checked fields. The float fields use -1 as "no
 * value" and are shared by all these methods.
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

public class Gold extends AppCompatActivity  {

    TextView  tvPrs  = null;
    TextView  tvCarat= null;
    TextView  tvMetric= null;
    
    EditText  inputPrs     = null;
    EditText inputCarat= null;
    EditText  inputMetric  = null;

    private CheckBox chBoxPrs   = null;
    private CheckBox chBoxCarat = null;
    private CheckBox chBoxMetric= null;

    /**
     * Rebuilt on every ACTION_DOWN in onNumeralTouchListener; onBackPressed uses it to hide the
     * keyboard before leaving.
     */
    private cryptoKeyboard keyboard = null;
    private KeyboardView kView = null;

    private MenuItem      request       = null;

    private AdView mAdView   = null;
    /**
     * Static, so it is shared by every instance, and each onCreate replaces it.
     */
    public  static AdRequest adRequest= null;

    private Toolbar       toolbar       = null;

    /**
     * All four use -1 as "no value". Convert tests for exactly -1, so an entered value of -1
     * counts as empty.
     */
    float           flPrs         = -1f;
	float           flM           = -1f;
	float           flCarat       = -1f;  		/* gold: 0-24 carats*/
	float           flMetric      = -1f;
	
    private String        strInitial    = "";
  
    /**
     * The field the user last touched. onDoIt reads this field, not its argument. Convert never
     * rewrites the field held here, so the user's own text is left alone.
     */
    private EditText      focusedEdit   = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold);

		    mAdView = (AdView)findViewById(R.id.adView);

        if( mAdView != null )
        {
            adRequest = new AdRequest.Builder().build();
            if( adRequest != null )
            {
                mAdView.loadAd(adRequest);
            }
        }
        
        toolbar  = (Toolbar)findViewById(R.id.toolbar);
	      setSupportActionBar(toolbar);
        
	      ActionBar actionBar = getSupportActionBar();
			  actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
			  actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setIcon(R.drawable.ic_gold);

        kView = (KeyboardView) findViewById(R.id.keyboardview);
        // The system soft keyboard stays hidden because input comes through the cryptoKeyboard
        // that the touch listener shows in kView.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        chBoxPrs  = (CheckBox) findViewById(R.id.checkBoxPrs);
        // These click listeners read inputPrs, inputCarat and inputMetric, which are assigned
        // further down; that holds only because clicks arrive after onCreate returns. Unchecking
        // moves focus to the next enabled field in the cycle Prs, Carat, Metric, with focusedEdit
        // when it is the unchecked field, and empties the text.
        chBoxPrs.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                inputPrs.setEnabled(chBoxPrs.isChecked());
                if (inputPrs.isEnabled()) {
                    inputPrs.requestFocus();
                    onDoIt(inputPrs);
                } else {
                    if (inputCarat.isEnabled()) {
                        inputCarat.requestFocus();
                        if (focusedEdit == inputPrs) focusedEdit = inputCarat;
                    } else if (inputMetric.isEnabled()) {
                        inputMetric.requestFocus();
                        if (focusedEdit == inputPrs) focusedEdit = inputMetric;
                    }
                    inputPrs.setText(strInitial);
                }
            }
        });

        inputPrs =(EditText) findViewById(R.id.edTxtPrs);
				// The text is set before the watcher is attached, so this setText does not reach
				// onDoIt; the watcher's constructor then records it as the starting text.
				inputPrs.setText(strInitial);
				inputPrs.setOnTouchListener(new onNumeralTouchListener());
				inputPrs.addTextChangedListener(new textChangeWatcher(inputPrs));

	      // Prs starts as the focused field, so the Convert call at the end of onCreate leaves its
	      // text and label colour untouched.
	      focusedEdit = inputPrs;

        tvPrs   = (TextView) this.findViewById(R.id.tvPrs);
        tvPrs.setClickable(true);
        // Tapping the label switches the field on through the checkbox's own listener.
        // performClick toggles the box, so it is called only when the box is unchecked; on a
        // checked box a tap would switch the field off.
        tvPrs.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if( ! chBoxPrs.isChecked() ) {
                    chBoxPrs.performClick();
                }
            }
        });

        chBoxCarat  = (CheckBox) findViewById(R.id.checkBoxCarat);
        chBoxCarat.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                // Checking the box calls onDoIt, which recomputes from focusedEdit, not from
                // inputCarat, because requestFocus does not change focusedEdit. Unchecking falls
                // back to Metric, then Prs.
                inputCarat.setEnabled(chBoxCarat.isChecked());
                if (inputCarat.isEnabled()) {
                    inputCarat.requestFocus();
                    onDoIt(inputCarat);
                } else {
                    if (inputMetric.isEnabled()) {
                        inputMetric.requestFocus();
                        if (focusedEdit == inputCarat) focusedEdit = inputMetric;
                    } else if (inputPrs.isEnabled()) {
                        inputPrs.requestFocus();
                        if (focusedEdit == inputCarat) focusedEdit = inputPrs;
                    }
                    inputCarat.setText(strInitial);
                }
            }
        });

        inputCarat =(EditText) findViewById(R.id.edTxtCarat);
        inputCarat.setText(strInitial);
        inputCarat.setOnTouchListener(new onNumeralTouchListener());
        inputCarat.addTextChangedListener(new textChangeWatcher(inputCarat));
        
        chBoxMetric  = (CheckBox) findViewById(R.id.checkBoxMetric);
        chBoxMetric.setOnClickListener(new View.OnClickListener() {
             @Override
            public void onClick(View v) {
                // As for the other boxes; unchecking falls back to Prs, then Carat.
                inputMetric.setEnabled(chBoxMetric.isChecked());
                if (inputMetric.isEnabled()) {
                    inputMetric.requestFocus();
                    onDoIt(inputMetric);
                } else {
                    if (inputPrs.isEnabled()) {
                        inputPrs.requestFocus();
                        if (focusedEdit == inputMetric) focusedEdit = inputPrs;
                    } else if (inputCarat.isEnabled()) {
                        inputCarat.requestFocus();
                        if (focusedEdit == inputMetric) focusedEdit = inputCarat;
                    }
                    inputMetric.setText(strInitial);
                }
            }
        });

        inputMetric =(EditText) findViewById(R.id.edTxtMetric);
        inputMetric.setText(strInitial);
        inputMetric.setOnTouchListener(new onNumeralTouchListener());
        inputMetric.addTextChangedListener(new textChangeWatcher(inputMetric));

        tvCarat   = (TextView) this.findViewById(R.id.tvCarat);
        tvCarat.setClickable(true);
        tvCarat.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if( ! chBoxCarat.isChecked() ) {
                    chBoxCarat.performClick();
                }
            }
        });

        tvMetric   = (TextView) this.findViewById(R.id.tvMetric);
        tvMetric.setClickable(true);
        tvMetric.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if( ! chBoxMetric.isChecked() ) {
                    chBoxMetric.performClick();
                }
            }
        });


        // All float fields are still -1 here, so Convert only clears the unfocused fields and
        // greys their labels.
        if( focusedEdit != null ){
            Convert(focusedEdit);
        }
    }

   @Override
 protected void onDestroy() {
		super.onDestroy();
		if( mAdView != null ) {
		    mAdView.destroy();
        }
	}

	@Override
	public void onBackPressed() {
        // A visible custom keyboard takes the first Back press; only the next press leaves the
        // activity.
        if( (keyboard != null) && keyboard.isKeyboardVisible() ){
            keyboard.hideKeyboard();
        } else {
		      super.onBackPressed();
        }
	}

	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Both items start hidden. putQuestionInMenu later reveals request; nothing shown here reveals
    // favourite.
    getMenuInflater().inflate(R.menu.request, menu); 
    request = menu.findItem(R.id.action_request);
    if( request != null ){
        request.setVisible(false);
    }
    MenuItem favorite = menu.findItem(R.id.action_favorit);
    if( favorite != null ) {
        favorite.setVisible(false);
    }
    return true;
  }

	@Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	  int id = item.getItemId();

      if (android.R.id.home == id) { 
    	   finish();
      } else if ( R.id.action_request == id ){
    	  // The request item's current title, which putQuestionInMenu sets to name the touched
    	  // field, goes to postView under the key "request".
    	  Intent intn = new Intent(this, postView.class);		    

          intn.putExtra("request", request.getTitle());

          startActivity(intn);
      }
    return true;
  }

	@Override
	public void finish(){
      // keyboard is dropped here so it does not outlive this activity.
      if( keyboard != null ){
          keyboard = null;
      }

	  System.gc();
	  super.finish();
	}  

    public void
    onClear(View v){
        // Resets every value to the -1 sentinel. If the focused field held text, clearing it fires
        // its watcher, which runs onDoIt on the now empty text and lets Convert clear the rest.
        flPrs    = -1f;
	      flM      = -1f;      
	      flCarat  = -1f;
	      flMetric = -1f;

        inputPrs .setText(strInitial);
        inputCarat.setText(strInitial);
        inputMetric.setText(strInitial);

        if( request != null ){
            request.setTitle(getString(R.string.request));
		        request.setVisible(false);
        }
    }

    @SuppressLint( { "ResourceAsColor" })
    public void
    Convert(View v) {
        // strError is static on cryptoKeyboard. Clearing it first stops a message from an earlier
        // pass from being shown again.
        cryptoKeyboard.strError = null; // initialisation

        // The percentage block runs first and uses flPrs as it stands on entry. The carat and
        // metric blocks below may derive flPrs when it is -1, but that value reaches this field
        // only on the next Convert.
        if( ((-1) != flPrs) && chBoxPrs.isChecked() ){
            flM = flPrs;
            if( inputPrs != focusedEdit ) {
                inputPrs.setText("" + MyStr.roundDecimals(flM, 1));
            }
            tvPrs.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            // Any flPrs below -1, or of 100 or more, sets the invalid-size message shown at the
            // end.
            if( ( -1f > flPrs ) || ( 100f <= flPrs ) ) {
                cryptoKeyboard.strError = getString(R.string.invalidSize);
            }
        } else {
            // Unfocused fields are emptied and their labels greyed; the focused field keeps its
            // text and colour.
            if( inputPrs != focusedEdit ) {
                inputPrs.setText(strInitial);
                tvPrs.setTextColor(Color.GRAY);
            }
        }

        // Runs when the box is checked and either carat or percentage is known; the missing one is
        // derived from the other. A percentage of 75 gives 24 × 75 / 100 = 18 carats, and 18
        // carats gives 18 × 100 / 24 = 75 percent. The result is shown with one decimal.
        if( (((-1) != flCarat) || ((-1) != flPrs)) && chBoxCarat.isChecked() ){
            if( (-1f) == flCarat ){ //
                flCarat = (24f*flPrs)/100f;      // (75%)*24 = 18
            } else if( (-1f) == flPrs ){ //
                flPrs   = (flCarat*100f)/24f;  // (100/24)*18 = 75
            }

            if( inputCarat != focusedEdit ) {
                inputCarat.setText("" + MyStr.roundDecimals(flCarat, 1));
            }
            tvCarat.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        }else {
            if( inputCarat != focusedEdit ) {
                inputCarat.setText(strInitial);
                tvCarat.setTextColor(Color.GRAY);
            }
        }

        // Metric is ten times the percentage: 75 gives 750, and 750 gives 75. It is rounded to a
        // whole number for display.
        if( (((-1) != flMetric) || ((-1) != flPrs)) && chBoxMetric.isChecked() ){
            if( (-1f) == flMetric ){ //
                flMetric = flPrs*10f;/* 75*10 = 750*/
            } else if( (-1f) == flPrs ){ //
		            flPrs = flMetric/10f;/* 750/10 = 75*/
            }

		        if( inputMetric != focusedEdit ) {
                inputMetric.setText(""+ MyStr.roundDecimals(flMetric, 0));
            }
		        tvMetric.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        } else {
            if( inputMetric != focusedEdit ) {
                inputMetric.setText(strInitial);
                tvMetric.setTextColor(Color.GRAY);
            }
        }

        // A non-empty message is passed to Length.initializeOfSnackbar together with inputPrs, the
        // toolbar and the correct string.
        if( (cryptoKeyboard.strError != null ) && (cryptoKeyboard.strError.length() > 0) ){
            Length.initializeOfSnackbar(this, inputPrs, toolbar, cryptoKeyboard.strError, getString(R.string.correct), null);
        }
    }

    public void
    onDoIt(View v) {
		    // Clears the three inputs so only the focused field's value survives. Convert derives
		    // a value only when it is -1, so a value left over from an earlier pass would block
		    // the new one.
		    flPrs    = -1f;
        flCarat  = -1f;
        flMetric = -1f;

        float fl = -1f;
		    if( focusedEdit != null ) {
            // Reads focusedEdit, not v; v is only passed on to Convert, which does not use it.
            // Empty text leaves fl at -1.
            String str = focusedEdit.getText().toString();
            if( str.length() > 0 ) {
                MyStr myStr= new MyStr(focusedEdit.getContext());
                fl = myStr.StringToFloat(str);
                myStr = null;
            } 

            // With no value, Convert runs with every input at -1 and clears the other fields.
            if( (-1f) == fl ){
                Convert(v);
            } else {
                // Each case stores the entered value and turns it into the percentage, so carat 18
                // gives 75 and metric 750 gives 75; Convert then fills the rest from flPrs. An
                // unknown id leaves every value at -1.
                switch( focusedEdit.getId() ){
                    case R.id.edTxtPrs :{
                        flM = fl;
                        flPrs = flM;
                        break;
                    }
                    case R.id.edTxtCarat :{
                        flCarat = fl;
                        flPrs   = (flCarat*100f)/24f;/* (100/24)*18 = 75*/
                        break;
                    }
                    case R.id.edTxtMetric :{
					              flMetric = fl;
                        flPrs    = flMetric/10f;/* 750/10 = 75*/
                        break;
                    }
                    default :
                }
                
                Convert(v);
            }
        } 

    }

    @SuppressLint("ClickableViewAccessibility")
    public class onNumeralTouchListener implements View.OnTouchListener
    {
        @SuppressLint("InflateParams")
        @Override
    public boolean onTouch(View v, MotionEvent event)
        {
            EditText et = (EditText)v;
            makeFrame(et);
			
            if( et != null )
            {
                focusedEdit = et;
                if( focusedEdit != null ) {
                    putQuestionInMenu();
                }

                // -1 is View.NO_ID, so a field other than these three leaves chBox null and falls
                // through to onDoIt.
                int inputId= -1;
                switch (v.getId())
                {
                    case R.id.edTxtPrs:
                    {
                        inputId = R.id.checkBoxPrs;
                        break;
                    }
                    case R.id.edTxtCarat:
                    {
                        inputId = R.id.checkBoxCarat;
                        break;
                    }
                    case R.id.edTxtMetric:
                    {
                        inputId = R.id.checkBoxMetric;
                        break;
                    }
                    default:
                }
                CheckBox chBox= (CheckBox) findViewById(inputId);
                // An unchecked box is switched on through performClick, whose listener enables the
                // field and runs onDoIt. A checked box runs onDoIt directly, so either path
                // recomputes once.
                if( (chBox != null) && (!chBox.isChecked()) ){
                    chBox.performClick();
                }else{
					          onDoIt(v);
		            }
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    // A new keyboard is built on each press and replaces the previous one.
                    // Returning true consumes the press, so the EditText's own touch handling does
                    // not run for it.
                    keyboard= new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
                    if( keyboard != null )
                    {				
                        keyboard.registerEditText(-1, et);
                        keyboard.showKeyboard(et);
                     }

                     return true;
                }
            }

	          return false;
        }
    }

    /**
     * Puts the text_space background on the touched field's label, clears it from the other two
     * labels, and gives the other two fields fresh touch listeners. An unknown id changes nothing.
     */
    private void
    makeFrame(EditText et)
    {  
        int id= et.getId();
        switch (id)
    {
           case R.id.edTxtPrs   :
                {
                    inputCarat.setOnTouchListener(new onNumeralTouchListener());
                    inputMetric.setOnTouchListener(new onNumeralTouchListener());
	                    tvPrs.setBackgroundResource(R.drawable.text_space);
                    tvCarat.setBackgroundResource(android.R.color.transparent);
                    tvMetric.setBackgroundResource(android.R.color.transparent);
                    break;
                }
            case R.id.edTxtCarat   :
                {
                    inputPrs.setOnTouchListener(new onNumeralTouchListener());
                    inputMetric.setOnTouchListener(new onNumeralTouchListener());
                    tvPrs.setBackgroundResource(android.R.color.transparent);
	                    tvCarat.setBackgroundResource(R.drawable.text_space);
                    tvMetric.setBackgroundResource(android.R.color.transparent);
                    break;
                }
            case R.id.edTxtMetric   :
                {
                    inputPrs.setOnTouchListener(new onNumeralTouchListener());
                    inputCarat.setOnTouchListener(new onNumeralTouchListener());
                    tvPrs.setBackgroundResource(android.R.color.transparent);
                    tvCarat.setBackgroundResource(android.R.color.transparent);
	                    tvMetric.setBackgroundResource(R.drawable.text_space);
                    break;
                }
    		    default:
    		    }
      }

    /**
     * Shows the request item only when it exists and a network connection is enabled. Its title is
     * the request string, a space, the touched field's name and a question mark. In every other
     * case the title is reset and the item hidden. focusedEdit must be non-null, because its id is
     * read.
     */
    private void putQuestionInMenu(){
        if( (request != null) && alertKeyboard.isNetworkConnectionEnabled(this) ) {
            String question = (getString(R.string.request))+" ";

            switch (focusedEdit.getId()) {
                case R.id.edTxtPrs: {
                    question += getString(R.string.prs_gold);
                    break;
                }
                case R.id.edTxtCarat: {
                    question += getString(R.string.carat);
                    break;
                }
                case R.id.edTxtMetric: {
                    question += getString(R.string.metric);
                    break;
                }
                default:
                    question = "";
            }

            if( question.length() > 0 ){
                request.setTitle(question + "?");
                request.setVisible(true);
            } else {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        } else {
            if( request != null ) {
                request.setTitle(getString(R.string.request));
                request.setVisible(false);
            }
        }
    }

	  /**
	   * Recomputes only for the focused field, so the setText calls Convert makes on the other
	   * fields do not feed back into onDoIt. The text must be empty or parse to a float of zero or
	   * above, and must differ from the text before the edit; partial input such as "." is ignored
	   * until it parses.
	   */
	  public class textChangeWatcher implements TextWatcher {

        /**
         * The text as it was just before the current edit. The constructor sets it first, and
         * beforeTextChanged refreshes it on every change.
         */
        private String str   = null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et) {
            super();

            etForWatcher = et;
            str = etForWatcher.getText().toString();
		    }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            str = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The caret end is taken before onDoIt runs and put back afterwards.
            int sel = etForWatcher.getSelectionEnd();
                    
            float fl= -1;
            try { fl = Float.parseFloat(s.toString()); } catch(NumberFormatException nfe) {}

            if( (etForWatcher == focusedEdit) && (s != null) && ( (s.length() <= 0) || (0f <= fl) ) ) {
                      
                if(!s.toString().equals(str)) {
                    onDoIt(etForWatcher);

                    str = s.toString();
                    etForWatcher.setSelection(sel);
            }
            }
          }
      }
  }
