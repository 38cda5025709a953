/*
 * Shows a message screen whose text comes from the starting intent's extras, where an "additional"
 * extra takes precedence over an "error" extra. The text is shown in bold through Html.fromHtml.
 * The back key is swallowed, so the screen closes through onOk.
 */
package com.altalin;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class warningAbout extends Activity 
{
	private TextView tvText;
	private String strAdditional = "";
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning);

        // getExtras is used without a null check, so the starting intent must carry extras.
        Bundle bundleForShow = this.getIntent().getExtras();
        // если сообщение об ошибке то паказываем сообщение об ошибке
        if (bundleForShow.containsKey("additional"))
        	strAdditional = bundleForShow.getString("additional");
        else if (bundleForShow.containsKey("error"))
        	strAdditional = bundleForShow.getString("error");
        else // если standart то показываем что стандартное сообщение
        	strAdditional = "";
        Button buttonOk = (Button) findViewById(R.id.button);
		buttonOk.requestFocus();
		buttonOk.setFocusableInTouchMode(true);
       
        tvText = (TextView) findViewById(R.id.textView);
        String strHtml = null;
        StringBuffer buffer = new StringBuffer();
        
        if (strAdditional.length() > 0)
        	buffer.append("<br/><b>" + strAdditional + "</b>");
        
        strHtml = buffer.toString();
        
        // When there is no message, the text view keeps whatever text the layout gives it.
        if ((strHtml != null) && (strHtml.length() > 0))
        	tvText.setText(Html.fromHtml(strHtml), TextView.BufferType.SPANNABLE);
    }
    
    @Override
    public void finish() 
    {
    	System.gc();
    	super.finish();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Returning false without calling super stops the back key from closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		
		return super.onKeyDown(keyCode, msg);
	}
    
    /**
     * Takes a View so the layout can bind it as the button's click handler.
     */
    public void onOk(View v)
	{
    	finish();
		return;
	}
}
