/*
 * Converts between the diameter of a round stone, in millimetres or inches, and its carat weight,
 * using carat = d³ × 0.65 × 0.0061 with d in mm, and the cube-root inverse. Touching an input
 * field makes it focusedEdit, enables its check box, highlights its label and shows a custom
 * numeric keyboard. When the focused field's text changes to empty or to a positive number, onDoIt
 * parses it into the shared flMm/flIn/flCarat values. Convert then writes the result into the
 * other field and leaves the focused field's text untouched. The menu's request item is shown with
 * a field-specific title only when a field is touched while alertKeyboard reports a network
 * connection.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class JewelryWeight extends AppCompatActivity
{
	/**
	 * Replaced by a new instance on every ACTION_DOWN on an input field; onBackPressed checks it
	 * so that Back hides the keyboard before it leaves the activity.
	 */
	private cryptoKeyboard keyboard = null;
	private KeyboardView kView = null;

	private AdView mAdView = null;
	/**
	 * Static, so it holds the request built by the latest onCreate of any instance.
	 */
	public static AdRequest adRequest = null;

	private MenuItem request = null;	
	private Toolbar toolbar = null;
	/**
	 * -1 marks a value that is not known yet. onDoIt resets all four to -1 before parsing, and
	 * Convert fills in whichever of flMm and flCarat is still -1 from the other.
	 */
	float flM = -1, flMm = -1, flIn = -1, flCarat = -1;
	/**
	 * Text written to a field to blank it; clearing a field through setText also fires that
	 * field's textChangeWatcher.
	 */
	private String strInitial = "";
	/**
	 * The field the user last touched. Its text is the source of every calculation, and Convert
	 * and the watchers act on a field depending on whether it is this one.
	 */
	private EditText focusedEdit = null;
	private RadioButton rdButtonMm;
	private RadioButton rdButtonInches;
	private CheckBox checkDiameter;
	private CheckBox checkCarat;
	EditText inputDiameter, inputCarat;
	TextView tvCarat, tvDiameter;
	
	/****************************************************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jewelry_weight);

		mAdView = (AdView) findViewById(R.id.adView);
		if(null != mAdView)
		{
			adRequest = new AdRequest.Builder().build();
			if(null != adRequest) mAdView.loadAd(adRequest);
		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();					
		actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_diamond);

		kView = (KeyboardView) findViewById(R.id.keyboardview);
		// The system soft keyboard stays hidden because input comes from the custom keyboard shown
		// in kView on touch.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		rdButtonMm = (RadioButton)findViewById(R.id.rdButtonMm);                      
		rdButtonInches = (RadioButton)findViewById(R.id.rdButtonInches);  
		final RadioGroup rgDiameter = (RadioGroup)findViewById(R.id.rdGroupDiameter);               
		// On a unit change, converts the current diameter text to the new unit in place, relabels
		// the field and then recalculates.
		rgDiameter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup rg, int idChecked)                                           
			{             
	              String strDiameter = inputDiameter.getText().toString();
				  switch(idChecked) 
				  {
		                case R.id.rdButtonMm:
		                {            	    
		                    if(!"".equals(strDiameter))
		            	    {
			            	    try                        	    
			            	    {  
			            	    	// Switching to mm assumes the text was in inches: 0.25 in ×
			            	    	// 25.4 = 6.35 mm. Text that fails to parse is left as it is,
			            	    	// and only the label changes.
			            	    	flMm = (float)(Float.parseFloat(strDiameter)*25.4);
			            	    	inputDiameter.setText(MyStr.roundDecimals(flMm, 1));
			                    } 
			                    catch (NumberFormatException  ex) 
			                    { 
				      			} 
		            	    }

		                    tvDiameter.setText(getString(R.string.diameter_round) + " (" + getString(R.string.mm) + ")");
		                	break;
		                }
		                case R.id.rdButtonInches:
		                {
		                    if(!"".equals(strDiameter))
		                    {
				                try                    	    
					            {  
		                    		// The inverse: 6.35 mm / 25.4 = 0.25 in.
		                    		flIn = (float)(Float.parseFloat(strDiameter)/25.4);
		                    		inputDiameter.setText(MyStr.roundDecimals(flIn, 3));
	                    	    } 
	                            catch (NumberFormatException  ex) 
		                        { 
		      			        } 
		                    }
			                
		                    tvDiameter.setText(getString(R.string.diameter_round) + " (" + getString(R.string.inches) + ")");
		                    break;
		                }
	                }
	                // Makes the carat side follow the converted diameter. If the diameter box is
	                // off, it is clicked first, and its handler then calls onDoIt.
	                if(checkDiameter.isChecked()) onDoIt(inputDiameter); 
	                else checkDiameter.performClick();
			}
		});		
		
		checkDiameter = (CheckBox)findViewById(R.id.checkBoxDiameter);
		checkDiameter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The check box state drives the input. When the box is unchecked, focus and
				// focusedEdit move to the carat field if it is enabled, and the diameter text is
				// cleared.
				inputDiameter.setEnabled(checkDiameter.isChecked());
				if(inputDiameter.isEnabled())
				{
					inputDiameter.requestFocus();         
					rgDiameter.setEnabled(true);         
					// onDoIt reads focusedEdit, which this branch does not change, so the source
					// field stays the one last touched.
					onDoIt(inputDiameter); 
				}
				else
				{
					rgDiameter.setEnabled(false);         
				  	if(inputCarat.isEnabled())
					{
						inputCarat.requestFocus();
						focusedEdit = inputCarat;
					}
				  	// Blanking fires the diameter watcher, which recalculates only if the diameter
				  	// field is still focusedEdit.
				  	inputDiameter.setText(strInitial);
				}	
			}
		});
		inputDiameter = (EditText)findViewById(R.id.edTxtDiameter); 
		inputDiameter.setText(strInitial);
		inputDiameter.setOnTouchListener(new onNumeralTouchListener());
		inputDiameter.addTextChangedListener(new textChangeWatcher(inputDiameter));    
		
		focusedEdit = inputDiameter;
		
		tvDiameter = (TextView)findViewById(R.id.tvDiameter);
		// The label's unit follows whichever radio button the layout checks at start.
		tvDiameter.setText(getString(R.string.diameter_round) + " (" + (rdButtonMm.isChecked() ? getString(R.string.mm) : getString(R.string.inches)) + ")");
		
		tvDiameter.setClickable(true);
		tvDiameter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Tapping the label enables the field by clicking its box; it does nothing when
				// the field is already enabled.
				if(!checkDiameter.isChecked())  checkDiameter.performClick();
			}
		});
		
		checkCarat = (CheckBox)findViewById(R.id.checkBoxCarat);
		checkCarat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputCarat.setEnabled(checkCarat.isChecked());
				if(inputCarat.isEnabled())
				{
					inputCarat.requestFocus();         
					onDoIt(inputCarat); 
				}
				else
				{
				  	if(inputDiameter.isEnabled())
					{
						inputDiameter.requestFocus();
						focusedEdit = inputDiameter;
					}
				  	inputCarat.setText(strInitial);
				}	
			}
		});
		inputCarat = (EditText)findViewById(R.id.edTxtCarat); 
		inputCarat.setText(strInitial);
		inputCarat.setOnTouchListener(new onNumeralTouchListener());
		inputCarat.addTextChangedListener(new textChangeWatcher(inputCarat));   
		
		tvCarat = (TextView)findViewById(R.id.tvCarat);
		tvCarat.setClickable(true);
		tvCarat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(!checkCarat.isChecked())  checkCarat.performClick();
			}
		});

		// At start all values are -1 and focusedEdit is the diameter field, so this blanks the
		// carat field and greys its label.
		if(null != focusedEdit) Convert(focusedEdit);
	}
	/****************************************************************************************************************************************/
	@Override
	protected void onDestroy() 
	{  
		super.onDestroy();    
	    if(null != mAdView) mAdView.destroy();
	}  
	/****************************************************************************************************************************************/
	 @Override
	 public void onBackPressed()
	 {    	
	    // Back first dismisses the custom keyboard; only a press with it hidden leaves the
	    // activity.
	    if((null != keyboard) && keyboard.isKeyboardVisible()) keyboard.hideKeyboard();
	    else super.onBackPressed();  
	 }
	/****************************************************************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.request, menu);
		request = menu.findItem(R.id.action_request);	
		// The request item stays hidden until putQuestionInMenu shows it for a touched field.
		if(null != request) request.setVisible(false);
		
		MenuItem favorite = menu.findItem(R.id.action_favorit);
		if(null != favorite) favorite.setVisible(false);		
    	return true;
	}
	/****************************************************************************************************************************************/
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		final int id = item.getItemId();
		if (android.R.id.home == id) finish(); 
		else if (R.id.action_request == id) 
		{
	        Intent intent = new Intent(JewelryWeight.this, postView.class);
	        // postView receives the item's current title, such as the request string, a space, the
	        // carat label and "?", under the extra key "request".
	        intent.putExtra("request", request.getTitle());
	        startActivity(intent);
	    }
		return true;
    }	
	/****************************************************************************************************************************************/
	@Override
	public void finish()
	{   	
    	if(keyboard != null)
    	{
    		// The reference is dropped here to keep the keyboard from outliving the activity.
    		keyboard = null;
    	}
    	
		// System.gc is only a hint to the runtime; a collection is not guaranteed.
		System.gc();

		super.finish();		
	} 
	/****************************************************************************************************************************************/
	public void onClear(View v)
	{   
		// Resets every value, blanks both fields and returns the request item to its hidden
		// default. Blanking the focused field fires its watcher with empty text, which runs onDoIt
		// and then Convert to grey both labels.
		flM = flMm = flIn = flCarat = -1;
		inputDiameter.setText(strInitial);
		inputCarat.setText(strInitial);
		if(null != request)
		{
			request.setTitle(getString(R.string.request));
			request.setVisible(false);	
		}	
	}
	/****************************************************************************************************************************************/
	@SuppressLint("ResourceAsColor")
	public void Convert(View v) 
	{  	
		// The diameter field is filled only when a diameter is known, its box is checked and the
		// user is not typing in it. The unit shown follows the radio buttons, and a value for the
		// checked unit that is not positive blanks the field.
		if((-1 != flMm) && checkDiameter.isChecked() && (inputDiameter != focusedEdit))
		{
			if((0 < flMm) && rdButtonMm.isChecked()) inputDiameter.setText(MyStr.roundDecimals(flMm, 1));
			else if((0 < flIn) && rdButtonInches.isChecked()) inputDiameter.setText(MyStr.roundDecimals(flIn, 3));
			else inputDiameter.setText(strInitial);
			
			tvDiameter.setTextColor(ContextCompat.getColor(this, R.color.colorAccent)); // set color for activated text view
		}
    	else if(inputDiameter != focusedEdit)
    	{
    		inputDiameter.setText(strInitial);
    		tvDiameter.setTextColor(Color.GRAY);
    	}
		if((-1 != flCarat) || (-1 != flMm)) // "or" for error processing
		{
			// With the carat box off, the carat side is blanked and the method returns before
			// deriving anything.
			if(!checkCarat.isChecked())
			{
		    	if(inputCarat != focusedEdit)
		    	{
		    		inputCarat.setText(strInitial);
		    		tvCarat.setTextColor(Color.GRAY);
		    	}
				return;
			}
			    
    		// For example, 6.5 mm gives 6.5³ = 274.625; × 0.65 = 178.506; × 0.0061 ≈ 1.089 ct.
    		if(-1 == flCarat) flCarat = (float)(flMm*flMm*0.65*flMm*0.0061);
    		else if(-1 == flMm)
    		{
    			// For example, 1 ct / 0.0061 / 0.65 ≈ 252.2; its cube root is ≈ 6.32 mm, or ≈
    			// 0.249 in.
    			flMm = (float)Math.cbrt(flCarat / 0.0061 / 0.65);
    			flIn = (float)(flMm/25.4);
    		}
		    
    	    if(inputCarat != focusedEdit) inputCarat.setText("" + MyStr.roundDecimals(flCarat, 3));
    	    
    	    tvCarat.setTextColor(ContextCompat.getColor(this, R.color.colorAccent)); // set color for activated text view
		}
    	else
    	{
	    	if(inputCarat != focusedEdit)
	    	{
	    		inputCarat.setText(strInitial);
	    		tvCarat.setTextColor(Color.GRAY);
	    	}
    	}
    	
 		return;
	}
	/****************************************************************************************************************************************/
	public void onDoIt(View v)        
	{ 	
		// Starting every call from -1 means only the focused field's text decides the result, so
		// stale values derived earlier never carry over.
		flM = flMm = flIn = flCarat = -1;
		
        float fl = -1;
        String strCur;
        if(focusedEdit != null)
        {
			strCur = focusedEdit.getText().toString();
			// Empty text leaves fl at -1, so Convert then blanks the other field.
			if(strCur.length() > 0) fl = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
			if (-1 == fl) Convert(v);
        	else
        	{
		        // Carat input derives mm and inches. Diameter input takes mm directly, or
		        // multiplies inches by 25.4 when the inch button is checked, and then derives
		        // carat. Both paths end in Convert, which writes the other field.
		        switch(focusedEdit.getId())
		        {
			        case R.id.edTxtCarat: // ct
			        {
			        	flCarat = fl;
	                    flMm = (float)Math.cbrt((flCarat / 0.0061) / 0.65);
	        			flIn = (float)(flMm/25.4);			        	
		        		break;
			        }
			        case R.id.edTxtDiameter:
			        {
	                    if(rdButtonMm.isChecked()) flMm = fl;
	                    else 
	                    {
	                    	flIn = fl;
	                    	flMm = fl * 25.4f;
	                    }
			        	flCarat = (float)(flMm*flMm*0.65*flMm*0.0061);
			        	break;
			        }
			    } 
		        Convert(v);
        	}		    
        }
	}   
	/****************************************************************************************************************************************/
    public class textChangeWatcher implements TextWatcher
    {    	
    	/**
    	 * Text from before the latest edit. afterTextChanged compares against it so that setting
    	 * identical text again does not recalculate.
    	 */
    	private String str =  null;
    	private EditText etForWatcher = null;
    	public textChangeWatcher(EditText et) 
    	{
    		etForWatcher = et;
    		str = etForWatcher.getText().toString();
		}   	
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
		}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count,
				int after)
		{
			str = charSequence.toString();
		}
		@Override
		public void afterTextChanged(Editable editable) 
		{ 			
            // The cursor end position is saved before recalculating and restored afterwards.
            int sel = etForWatcher.getSelectionEnd();
            float floatEditable = -1;
            try                    	    
            {  
            	// Unparseable text such as "." leaves -1, which is not positive, so no
            	// recalculation follows; "0" fails the positive test too.
            	floatEditable = Float.parseFloat(editable.toString());
            } 
            catch (NumberFormatException  ex){}
			// Convert's setText on the other field fires that field's watcher too; this test keeps
			// it from looping back into onDoIt.
			if(etForWatcher == focusedEdit)
			{
				if((editable != null) && ((editable.length() <= 0) || (0 < floatEditable)) && !editable.toString().equals(str))
				{
					onDoIt(etForWatcher);
			        str = editable.toString();
			        etForWatcher.setSelection(sel);
				}
			}
		}    
    }
    /***********************************************************************************************************************/
    @SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements View.OnTouchListener
    {
        @SuppressLint("InflateParams")
        @Override
        public boolean onTouch(View v, final MotionEvent event)
        {
        	boolean bShowIME = false;
 			EditText et = ((EditText)v);
        	makeFrame(et);
        	if(null != et)
        	{
        		focusedEdit = et;

        		putQuestionInMenu();

        		// For a view with neither id, chBoxId stays -1 (View.NO_ID), findViewById returns
        		// null and onDoIt runs directly.
        		int chBoxId = -1;
        		switch(v.getId())
        		{
 		        	case R.id.edTxtDiameter: 
 		        		chBoxId = R.id.checkBoxDiameter;
 		        		break;
 		        	case R.id.edTxtCarat:  
 		        		chBoxId = R.id.checkBoxCarat;
 		        		break;
        		}
        		CheckBox chBox = (CheckBox)findViewById(chBoxId);
        		if((null != chBox) && !chBox.isChecked())
        		{
            		// An unchecked box is clicked so that its handler enables the field and runs
            		// onDoIt; a checked box means the calculation runs directly.
            		chBox.performClick();
        		}
        		else  onDoIt(v);
        		
            	if(event.getAction() == MotionEvent.ACTION_DOWN)
	            {
	            	// A new keyboard is built on every press, bound only to this field, and it
	            	// replaces any earlier one held in keyboard.
	            	keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
		            if( keyboard != null )
		            {	
		            	keyboard.registerEditText(-1, et);
			            keyboard.showKeyboard(et);
		            }	            
	            	// Returning true consumes the press, so the EditText's own touch handling does
	            	// not run for it; other actions return false and pass through.
	            	bShowIME = true;
	            } 
	            else bShowIME = false;      	
	            
        	}	            
            return bShowIME;
        }
    }    

	/**
	 * Gives the touched field's label the text_space background and clears the other label's
	 * background, and it also sets a new touch listener on the other field.
	 */
	private void makeFrame(EditText et)
    {
        switch(et.getId())
        {
	        case R.id.edTxtCarat:
	        	inputDiameter.setOnTouchListener(new onNumeralTouchListener());
	        	tvDiameter.setBackgroundResource(android.R.color.transparent);   
	        	tvCarat.setBackgroundResource(R.drawable.text_space);
	        	break;
	        case R.id.edTxtDiameter:
	        	inputCarat.setOnTouchListener(new onNumeralTouchListener());
	        	tvDiameter.setBackgroundResource(R.drawable.text_space);
	        	tvCarat.setBackgroundResource(android.R.color.transparent);
	        	break;
        }
    } 	
	/**
	 * Builds the title from the focused field, for example the request string, a space, the
	 * diameter label and "?", and shows the item. With no network connection, or with focus on
	 * neither field, the item gets the plain request title and is hidden.
	 */
	private void putQuestionInMenu()
	{	
		if((request != null) && alertKeyboard.isNetworkConnectionEnabled(this))
    	{    		
    		String strQuestion = getString(R.string.request) + " ";
    		switch(focusedEdit.getId())
    		{
    			case R.id.edTxtCarat: 
    			{
    				strQuestion += getString(R.string.carat); 
    				break;
    			}
    			case R.id.edTxtDiameter: 
    			{
    				strQuestion += getString(R.string.diameter_round); 
    				break;
    			}
    			default: strQuestion = "";
    		}
    		if(strQuestion.length() > 0)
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
		else if(request != null)
		{
    		request.setTitle(getString(R.string.request));
    		request.setVisible(false);	
		}
			
	}  
}
