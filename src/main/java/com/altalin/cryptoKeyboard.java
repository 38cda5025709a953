/*
 * Drives an in-app on-screen keyboard: a KeyboardView is loaded with a Keyboard built from an XML
 * layout, and key presses are written straight into an EditText's Editable rather than through the
 * system input method. Both constructors build the Keyboard and call onCreateInputView, which
 * attaches it and the action listener to the view. registerEditText then installs focus, click and
 * touch listeners that show or hide the view and place the cursor, and showKeyboard hides the
 * system soft input so only this view shows. A suggestion popup is shared state, dismissed on
 * hide, on a new popup and on every key press.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.Iterator;
import java.util.List;

public class cryptoKeyboard extends InputMethodService {

    /**
     * The view the keys are drawn in, either passed to a constructor or looked up by vId in
     * onCreateInputView.
     */
    private KeyboardView inputView;
    /**
     * Suggestion popup currently shown, or null once hideKeyboard or a key press has dismissed it.
     */
    private PopupWindow popup=null;
    private Keyboard keyboard;
    private Activity keyActivity;
    private Context keyContext;
    /**
     * Resource id of the keyboard view; -1 means none, and onCreateInputView then keeps inputView
     * as it is.
     */
    private int vId=-1;
    /**
     * Field that key presses fall back to when the focused view is not one of the recognised edit
     * text classes; set by registerEditText and retargeted by touches.
     */
    public EditText attachedEditText=null;
    /**
     * Static, so shared by all instances; it is created from the first registered field only.
     */
    private static InputConnection currentInputConnection=null;
    private static final int CodeDelete=Keyboard.KEYCODE_DELETE;
    private static final int CodeCancel=Keyboard.KEYCODE_CANCEL;
    /**
     * Custom key codes used in the keyboard XML; the four fraction codes insert their text in
     * onKey.
     */
    private static final int CodeDone=55005; //ENTER
    private static final int CodeCtrlBr=55008; //Ctrl Brackets and...
    private static final int Code1_9=55009; //1/9
    private static final int Code1_3=55010; //1/3
    private static final int Code2_3=55011; //2/3
    private static final int Code8_9=55012; //8/9
    /**
     * Static error text that the Done key puts on the field; null clears the error, and the
     * Context constructor resets it to null.
     */
    public static String strError=null;
    protected int kbBase= R.xml.numeral_only;
    /**
     * Pick the key count in getMaxValueOfNumberKeys; the numeral mode is checked first, so it wins
     * when both are set.
     */
    private boolean modeNumeral =false;
    private boolean modeCyrillic =false;

    private static final int maxNumberOfCyrKeys=13;
    private static final int maxNumberOfKeys=12;
    private static final int maxNumberOfNumeralKeys=11;

    public cryptoKeyboard(Activity activity, int id, int KB_Id){
        keyActivity=activity;
        // With no base context only keyActivity is set, so keyboard stays null and no view is
        // wired.
        keyContext=activity.getBaseContext();
        if(keyContext!=null) {
            vId = id;
            kbBase = KB_Id;
            keyboard = new Keyboard(activity, KB_Id);
            onCreateInputView();
        }
    }

    public cryptoKeyboard(Context context, KeyboardView KV, int KB_Id){
        strError=null;
        keyContext=context;
        // A null context falls back to the view's own context, so KV must not be null.
        if(keyContext==null)
            keyContext=KV.getContext();
        if(keyContext!=null) {
            keyActivity=MyStr.unwrap(keyContext);
            kbBase = KB_Id;
            // A negative id leaves vId at -1; otherwise onCreateInputView may replace KV with the
            // view found by that id in the activity.
            if(0<=KV.getId()) vId=KV.getId();
            keyboard = new Keyboard(keyContext, KB_Id);
            inputView = KV;
            onCreateInputView();
        }
    }

    @Override
    public View onCreateInputView(){
        // Lookup by id needs both an activity and a known id; otherwise the view given to the
        // constructor is kept.
        if((keyActivity!=null)&&(-1!=vId))
            inputView=keyActivity.findViewById(vId);
        if(inputView!=null){
            inputView.setKeyboard(keyboard);
            inputView.setOnKeyboardActionListener(keyboardActionListener);
            // Key preview starts off here; showKeyboard turns it on.
            inputView.setPreviewEnabled(false);
        }
        return inputView;
    }

    /**
     * Rebuilds the keyboard from a new layout; with a non-null v it is put on the view, v (which
     * must be an EditText) becomes the attached field and the keyboard is shown again, while with
     * a null v the view stays hidden and keeps its old keyboard.
     */
    public void keyboardUpdate(int KBaseId, View v) {
        hideKeyboard();
        keyboard = new Keyboard((keyActivity==null)?keyContext:keyActivity, KBaseId);
        if (v != null) {
            inputView.setKeyboard(keyboard);
            registerEditText(-1, (EditText) v);
            showKeyboard(v);
        }
    }

    /**
     * Hides and disables the view and the attached field's cursor; the popup goes first so it is
     * not left over a hidden keyboard.
     */
    public void hideKeyboard() {
        if(popup!=null){
            popup.dismiss();
            popup=null;
        }
        if(inputView!=null){
            if(attachedEditText!=null)
                attachedEditText.setCursorVisible(false);
            inputView.setVisibility(View.GONE);
            inputView.setEnabled(false);
        }
    }

    public void showKeyboard(View v) {
        if(inputView!=null){
            inputView.setEnabled(true);
            inputView.setPreviewEnabled(true);
            inputView.setVisibility(View.VISIBLE);
            if(v!=null){
                v.requestFocus();
                // The system soft keyboard is hidden for v's window so it does not cover or
                // compete with this one.
                if(keyActivity!=null)
                    ((InputMethodManager)keyActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                else
                    ((InputMethodManager)keyContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            if (attachedEditText!=null) {
                attachedEditText.setCursorVisible(true);
                // Moves the cursor to the end of the attached text, e.g. offset 5 for "12345".
                attachedEditText.setSelection(attachedEditText.getText().length());
            }
        }
    }

    public boolean isKeyboardVisible(){
        return ((inputView!=null)&&(View.VISIBLE==inputView.getVisibility()));
    }

    public boolean checkForCtrlBrck(){
        boolean brckSup=false;
        // Reads the layout currently set on the view, replacing the keyboard field, and only each
        // key's first code is compared.
        keyboard=inputView.getKeyboard();
        if(keyboard!=null) {
            List<Keyboard.Key> keyList = keyboard.getKeys();
            if(keyList!=null){
                Iterator<Keyboard.Key> iterator = keyList.iterator();
                Keyboard.Key key;
                while(iterator.hasNext()){
                    key=iterator.next();
                    if(CodeCtrlBr==key.codes[0]){
                        brckSup=true;
                        break;
                    }
                }
            }
        }
        return(brckSup);
    }

    public int getMaxValueOfNumberKeys(){
        // Returns 11 in numeral mode, else 13 in Cyrillic mode, else 12.
        return(modeNumeral)?maxNumberOfNumeralKeys
                :((modeCyrillic)?maxNumberOfCyrKeys
                :maxNumberOfKeys);
    }

    public void mapping(View v) {
        ViewTreeObserver viewObserver=v.getViewTreeObserver();
        // Width is 0 before layout, so scaling waits for the first global layout pass; the
        // listener removes itself so it runs once per call.
        viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override public void onGlobalLayout() {
                if(v!=null) {
                    ViewTreeObserver obs=v.getViewTreeObserver();
                    // The removal method was renamed at Jelly Bean; the older name is used below
                    // that level.
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN)
                        obs.removeOnGlobalLayoutListener(this);
                    else
                        obs.removeGlobalOnLayoutListener(this);
                    int kvWidth=v.getWidth();
                    // A view with no width yet is skipped so keys are not scaled to 0.
                    if(kvWidth>0)
                        setKeyboard(kvWidth,getMaxValueOfNumberKeys());
                }
            }
        });
    }

    /**
     * Scales key positions, widths and gaps by view width over display width. For example, a 540
     * px view on a 1080 px display gives 0.5, so a 108 px key becomes 54 and a 10 px gap becomes 5.
     * The int cast truncates.
     */
    private void setKeyboard(int KView_Width,int maxKey) {
        Display display;
        int widthDisplay;
        // Display width comes from the activity's window manager, or from the context's; with
        // neither, nothing is scaled.
        if(keyActivity!=null){
            display = keyActivity.getWindowManager().getDefaultDisplay();
            widthDisplay = display.getWidth();
        }
        else{
            if(keyContext==null) return;
            display = getDisplay(keyContext);
            widthDisplay = display.getWidth();
        }
        // Keys are taken from the keyboard set on the view, not from the keyboard field.
        List<Keyboard.Key> keyList=inputView.getKeyboard().getKeys();
        if(keyList!=null) {
            double koeff = ((double) KView_Width) / widthDisplay;
            for(Keyboard.Key key:keyList) {
                key.x=(int)(key.x*koeff);
                key.width=(int)(key.width*koeff);
                key.gap=(int)(key.gap*koeff);
            }
        }
    }

    /**
     * Returns null when the context is null or has no window manager.
     */
    public static Display getDisplay(final Context context) {
        if(context!=null) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                return wm.getDefaultDisplay();
            }
        }
        return null;
    }

    /**
     * A non-null editText wins over resID, and lookup by resID needs an activity; listeners set
     * here replace any the field already had.
     */
    public void registerEditText(int resID, EditText editText) {
        EditText edText;
        if(editText!=null)
            edText=editText;
        else
            edText=(EditText)keyActivity.findViewById(resID);
        attachedEditText=edText;
        // The connection is only built for the first field ever registered.
        if(currentInputConnection==null)
            currentInputConnection=new BaseInputConnection(edText, true);
        edText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the keyboard and clears any error; losing it hides the
                // keyboard.
                if (hasFocus) {
                    showKeyboard(v);
                    ((EditText)v).setError(null);
                    ((EditText)v).setCursorVisible(hasFocus);
                }
                else {
                    hideKeyboard();
                }
            }
        });
        edText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a visible field shows the keyboard again, e.g. after Done hid it
                // while focus stayed.
                if (View.VISIBLE == v.getVisibility()) {
                    showKeyboard(v);
                    ((EditText)v).setError(null);
                }
                else{
                    hideKeyboard();
                    if (View.VISIBLE == v.getVisibility())
                        v.clearFocus();
                }
            }
        });
        edText.setOnTouchListener(new View.OnTouchListener() {
            // Kept between touch events so later actions reuse the offset found on ACTION_DOWN
            int Offs;

            @SuppressLint({"ClickableViewAccessibility", "NewApi"})
            @Override
            public boolean onTouch(final View v, final MotionEvent e) {
                // Becomes true only when the touch is handled here, which stops further handling
                // of the event.
                boolean bRet=false;
                if( View.VISIBLE != v.getVisibility()) {
                    hideKeyboard();
                    if( View.VISIBLE == v.getVisibility())
                        v.clearFocus();
                }
                else {
                    EditText edt=(EditText)v;
                    // Retargets input to the touched field, compared by id, and gives it the focus
                    // onKey types into; attachedEditText must already be set.
                    if(attachedEditText.getId()!=edt.getId())
                        attachedEditText=edt;
                    edt.requestFocus();
                    edt.setError(null);
                    if(!isKeyboardVisible())
                        showKeyboard(v);
                    if(edt.getText().toString().isEmpty()){
                        int iType=edt.getInputType();
                        // Suppress the system soft keyboard while the touch is handled
                        edt.setInputType(InputType.TYPE_NULL);
                        edt.onTouchEvent(e);
                        edt.setInputType(iType);
                        // The field handled the touch itself above, so the event is reported as
                        // consumed.
                        bRet=true;
                    }
                    else {
                        // Only ACTION_DOWN works out a new offset; every other action reuses the
                        // kept one.
                        switch(e.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            try {
                                Layout layout = edt.getLayout();
                                // Scroll is added so the point is in text layout space, e.g. a
                                // touch at x 20 with scrollX 100 looks up x 120.
                                float x = e.getX() + edt.getScrollX();
                                float y = e.getY() + edt.getScrollY();
                                int yLine = layout.getLineForVertical((int) y);
                                Offs=layout.getOffsetForHorizontal(yLine, x);
                            } catch(Exception expt) {
                                // If the layout lookup fails, the cursor goes before the last
                                // character, e.g. length 5 gives 4, and length 0 or 1 gives 0.
                                Offs=(1>=edt.getText().length())?0:edt.getText().length()-1;
                            }
                            break;
                            case MotionEvent.ACTION_UP:
                            default:
                                break;
                        }
                        if(Offs>=0) {
                            final Editable t = edt.getText();
                            if (null != t) {
                                // Clamps a stale offset to the current text, e.g. offset 9 on 6
                                // characters becomes 6.
                                if (t.length() < Offs)
                                    Offs = t.length();
                                edt.setSelection(Offs);
                                bRet=true;
                            }
                        }
                    }
                }
                return(bRet);
            }
        });
    }

    /**
     * Keeps at most one popup, shown at the bottom and raised by 1.5 times the keyboard height,
     * e.g. 200 px gives 300 px.
     */
    public void showSuggWindow(PopupWindow popupWindow){
        if(popup!=null)
            popup.dismiss();
        if ((inputView!=null)&&(popupWindow!=null)){
            popup=popupWindow;
            popupWindow.showAtLocation(inputView, Gravity.BOTTOM,0,(int)(inputView.getHeight()*1.5));
        }
    }

KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
    // Picks the target field, gives a vibration and click sound, then edits the text at the
    // selection start.
    public void onKey(int primaryCode,int[] keyCodes){
        EditText editText=null;
        if(popup!=null){
            popup.dismiss();
            popup=null;
        }
        if(keyActivity!=null){
            View rootView=keyActivity.getWindow().getCurrentFocus();
            if(rootView!=null){
                // Classes are compared exactly, so subclasses of these types do not match here.
                if(EditText.class==rootView.getClass())
                     editText=((EditText)rootView);
                    else if(AutoCompleteTextView.class==rootView.getClass())
                         editText=((AutoCompleteTextView)rootView);
                        else if(AppCompatEditText.class==rootView.getClass())
                             editText=((AppCompatEditText)rootView);
                        else{
                            // When focus is on some other view, a child with the search_src_text
                            // id is tried inside it.
                            rootView=rootView.findViewById(R.id.search_src_text);
                            if(rootView!=null){
                                if(EditText.class==rootView.getClass())
                                     editText=((EditText)rootView);
                                    else if(AutoCompleteTextView.class==rootView.getClass())
                                         editText=((AutoCompleteTextView)rootView);
                                        else if(AppCompatEditText.class==rootView.getClass())
                                             editText=((AppCompatEditText)rootView);

                            }
                        }
            }
        }
        if(editText==null) editText=attachedEditText;
        if(editText!=null){
            AudioManager aManager=(AudioManager)((keyActivity==null)?keyContext:keyActivity).getSystemService(Activity.AUDIO_SERVICE);
            Vibrator vibr=(Vibrator)((keyActivity==null)?keyContext:keyActivity).getSystemService(Activity.VIBRATOR_SERVICE);
            // A 50 ms vibration and a half-volume click sound are given for every key before the
            // edit.
            vibr.vibrate(50);
            aManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
            Editable editable=editText.getText();
            int start=editText.getSelectionStart();
            // With no selection the text is appended at the end.
            if(0>start) start=editText.getText().length();
            try {
                // Fraction keys insert with a leading space, e.g. "3" with the cursor at the end
                // and the 1/3 key becomes "3 1/3".
                if(Code1_9==primaryCode){
                    if (null != editable)
                        editable.insert(start, " 1/9");
                }
                else if(Code1_3==primaryCode){
                    if (null != editable)
                        editable.insert(start, " 1/3");
                }
                else if(Code2_3==primaryCode){
                    if (null != editable)
                        editable.insert(start, " 2/3");
                }
                else if(Code8_9==primaryCode){
                    if (null != editable)
                        editable.insert(start, " 8/9");
                }
                else if(CodeCancel==primaryCode){
                    // Cancel empties the field, and an activity whose simple class name is Length
                    // is told input ended.
                    if (null != editable)
                        editable.clear();
                    String strReturnName=keyActivity.getClass().getSimpleName();
                    if("Length".equals(strReturnName)) Length.endInput(keyContext);
                }
                else if(CodeDelete==primaryCode){
                    // Deletes the one character before the cursor; at offset 0 nothing changes.
                    if (null != editable)
                        if (start > 0) editable.delete(start - 1, start);
                }
                else if (CodeDone == primaryCode) {
                    // Done moves the cursor to the end, hides the keyboard but keeps focus, and
                    // shows strError on the field.
                    editText.setSelection(editable.length());
                    editText.setCursorVisible(false);
                    hideKeyboard();
                    editText.requestFocus();
                    editText.setError(strError);
                    String strReturnName=keyActivity.getClass().getSimpleName();
                    if("Length".equals(strReturnName)) Length.endInput(keyContext);
                }
                // CodeCtrlBr has no action of its own here, so it types nothing.
                else if (CodeCtrlBr != primaryCode) editable.insert(start, Character.toString((char) primaryCode));
            }
            catch (Throwable e){}
        }
    }
    // The remaining listener callbacks do nothing; all key handling is in onKey.
    public void onPress(int primaryCode){
    }
    public void onRelease(int primaryCode){
    }
    public void onText(CharSequence text){
    }
    public void swipeDown(){
    }
    public void swipeLeft(){
    }
    public void swipeRight(){
    }
    public void swipeUp(){
    }
};

    /**
     * Hides the keyboard view and popup when this object is finalized.
     */
    @Override protected void finalize() throws Throwable {
        super.finalize();
        hideKeyboard();
    }
}
