package com.altalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.toast.ToastCompat;

import java.net.URL;
import java.net.URLConnection;

public class postView extends Activity {
    private WebView WView;
    private String strUrl;
    private static final int TWO_SECOND = 2000;
    /**
     * Time of the last back press; static, so it is shared by all instances of this activity.
     */
    private static long back_pressed;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_view);
        WView=findViewById(R.id.WView);
        WView.setWebViewClient(new WebPostClient());
        WView.getSettings().setJavaScriptEnabled(true);
        Bundle extras=getIntent().getExtras();
        // The starting intent must carry extras; a non-empty request takes priority over the mail
        // address.
        String strRequest = extras.getString("request");
        if((strRequest!=null)&&(!strRequest.isEmpty())){
            // The request text is appended to the query string as it is.
            String searchUrl="https://www.google.ru/search?q="+strRequest+"&hl=ru&rlz=1T4AURU_ruRU502RU510&sxsrf=ALeKk011WUWfWiIw97GdPeL3GtOSo84Ucw%3A1620570557925&ei=vfGXYP75N4OXjgb4-p7IAQ";
            WView.loadUrl(searchUrl);
        }
        else {
            String url = extras.getString("mail");
            boolean dontAdd = extras.containsKey("dontAdd") ? extras.getBoolean("dontAdd") : false;
            if (!dontAdd) {
                if (url.endsWith(".com") || url.contains(".com/")) { //--------- .com ---------------
                    //Nothing to do
                } else if (url.endsWith(".ru") || url.contains(".ru/")) { //--------- .ru ---------------
                    //Nothing to do
                } else {
                    url = url + ".com";
                }
            }
            if ((!dontAdd) && (!url.startsWith("https://www."))) {
                strUrl = "https://www." + url;
            } else strUrl = url;
            try{
                URL url_t=new URL(strUrl);
                // openConnection only builds the connection object without connecting; a malformed
                // URL throws and closes the activity.
                URLConnection conn=url_t.openConnection();
                if(conn!=null) new WebPostClient().shouldOverrideUrlLoading(WView, strUrl);
                else finish();
            }
            catch(Exception e){
                finish();
            }
        }
    }

    /**
     * Loads every navigation inside this WebView instead of handing it to another app.
     */
    private class WebPostClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url);
            return(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // History is stepped back unless the last press was under 2000 ms ago, e.g. presses at
            // 0 and 1500 ms reach onBackPressed instead.
            if (WView.canGoBack() && (back_pressed + TWO_SECOND <= System.currentTimeMillis()))
                WView.goBack();
            else
                onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // Leaves only on a second press within two seconds; otherwise a toast with the twoClicks
        // text is shown, and the time is stored in both cases.
        if (back_pressed + TWO_SECOND > System.currentTimeMillis())
            super.onBackPressed();
        else {
            Toast toastBase= new Toast(this);
            ToastCompat toast=new ToastCompat(this,toastBase);
            LinearLayout toastView = new LinearLayout(this);
            TextView textViewToast=new TextView(this);
            textViewToast.setText(getString(R.string.twoClicks));
            toastView.addView(textViewToast);
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
        back_pressed = System.currentTimeMillis();
    }

}
