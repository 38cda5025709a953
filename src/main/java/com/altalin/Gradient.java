/*
 * Converts a slope between an angle in degrees and a gradient in percent, using two input fields
 * that each have a check box and a label. Touching a field makes it focusedEdit, frames its label,
 * updates the request menu item and shows the custom numeric keyboard. Typing in the focused field
 * runs textChangeWatcher, which calls onDoIt. onDoIt parses the text into flDegree or flGradient,
 * and Convert then writes the derived value into the other field. The float fields use -1 to mean
 * "not set", and the views and keyboard are held in static fields that every listener reads.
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

public class Gradient extends AppCompatActivity {

  /**
   * Replaced by a new keyboard on every ACTION_DOWN in onNumeralTouchListener, checked in
   * onBackPressed and set to null in finish.
   */
  private static cryptoKeyboard keyboard = null;     // объект виртуальной клавиатуры
  private static KeyboardView kView = null;

  private static AdView  mAdView  = null;
  public static AdRequest adRequest = null;

  static EditText inputDegree = null;
  static EditText inputGradient = null;

  private CheckBox checkDegree = null;
  private CheckBox checkGradient = null;
  static TextView tvDegree = null;
  static TextView tvGradient = null;

  private MenuItem   request      = null;      // пункт меню запроса
  private Toolbar toolbar = null;             // верхняя панель

  // -1 означает, что значение не задано
  float flDegree = -1f;                     // угол в градусах
  /**
   * Holds the value parsed from the focused field before onDoIt decides which quantity it belongs
   * to; if it stays -1, the field counts as empty.
   */
  float flTemp = -1f;                     // для расчетов
  float flGradient = -1f;                   // продольный уклон

  /**
   * Empty text written into fields to clear them; with it, onDoIt sees length 0 and leaves
   * everything unset.
   */
  private String  strInitial  = "";
  /**
   * The field the user is typing into; Convert never overwrites it, so typed text is not replaced
   * by its own rounded value. It starts as the degrees field.
   */
  private EditText focusedEdit = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.gradient);

    mAdView = (AdView) findViewById(R.id.adView);
    if (null != mAdView) {
       adRequest = new AdRequest.Builder().build();
       if (null != adRequest) {
          mAdView.loadAd(adRequest);
       }
    }

    // Настройка интерфейса
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setIcon(R.drawable.ic_speed);

    kView = (KeyboardView) findViewById(R.id.keyboardview);
    // Keeps the system soft keyboard hidden so only the KeyboardView keyboard appears over the
    // fields.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    //======================= Флажок градусов
    checkDegree = (CheckBox) findViewById (R.id.checkBoxDegrees);
    // Checking the box enables the field, focuses it and recalculates through onDoIt, which reads
    // focusedEdit rather than v. Unchecking moves focus to the other enabled field and clears this
    // one. The watcher ignores that clearing unless this field is focusedEdit.
    checkDegree.setOnClickListener(new View.OnClickListener() {
       public void onClick(View v) {
          inputDegree.setEnabled(checkDegree.isChecked());
          if (inputDegree.isEnabled()) {
             inputDegree.requestFocus();
             onDoIt(inputDegree);
          }else{
             if (inputGradient.isEnabled()) {
                inputGradient.requestFocus();
             }
             inputDegree.setText (strInitial);
          }
       }
    });

    inputDegree = (EditText) findViewById(R.id.edTextDegrees);
    inputDegree.setText (strInitial);
    inputDegree.setOnTouchListener   (new onNumeralTouchListener());
    inputDegree.addTextChangedListener(new textChangeWatcher(inputDegree));
    focusedEdit    = inputDegree;
    tvDegree = (TextView) findViewById (R.id.tvDegrees);
    tvDegree.setClickable(true);
    // Tapping the label acts like checking the box, through performClick, so the same listener
    // runs. An already checked box is left alone rather than toggled off.
    tvDegree.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View view) {
          if(!checkDegree.isChecked()){ checkDegree.performClick();}
       }
    });

    // ============================ уклон   =======================================================
    checkGradient = (CheckBox) findViewById (R.id.checkBoxGradient);
    checkGradient.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        inputGradient.setEnabled(checkGradient.isChecked());
        if (inputGradient.isEnabled()) {
          inputGradient.requestFocus();
          onDoIt(inputGradient);
        }else{
          if (inputDegree.isEnabled()) {
            inputDegree.requestFocus();
          }
          inputGradient.setText (strInitial);
        }
      }
    });

    inputGradient = (EditText) findViewById(R.id.edTextGradient);
    inputGradient.setText (strInitial);
    inputGradient.setOnTouchListener   (new onNumeralTouchListener());
    inputGradient.addTextChangedListener(new textChangeWatcher(inputGradient));
    tvGradient = (TextView) findViewById (R.id.tvGradient);
    tvGradient.setClickable(true);
    tvGradient.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if(!checkGradient.isChecked()){ checkGradient.performClick();}
      }
    });

    // focusedEdit was just set to the degrees field, so this always runs. With every value at -1
    // it clears the gradient field and greys its label.
    if (focusedEdit != null){ // пересчет для активного поля
      Convert (focusedEdit);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // освобождаем рекламный блок
    if (null!= mAdView){ mAdView.destroy(); }
  }

  // Переопределение кнопки назад
  @Override
  public void onBackPressed() {
    // The first back press only hides the custom keyboard; only a press while no keyboard is shown
    // leaves the screen.
    if(keyboard != null && keyboard.isKeyboardVisible()) { // если показана клавиатура
      keyboard.hideKeyboard();                             // скрываем ее
    }else{
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.request, menu);
    // The request item stays hidden until putQuestionInMenu builds a question for the touched
    // field.
    request  = menu.findItem(R.id.action_request);
    if (null != request){
      request.setVisible(false);
    }
    MenuItem favorite = menu.findItem(R.id.action_favorit);
    if (null != favorite){ favorite.setVisible(false);  }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem itemMenu) {
    int id = itemMenu.getItemId();
    if (android.R.id.home == id){        // Respond to the action bar's Up/Home button
      finish();
    }else

    if (R.id.action_request == id){
      // Opens postView and passes the question currently shown as the menu title under the key
      // "request".
      Intent goDetail;
      goDetail = new Intent (this, postView.class);
      goDetail.putExtra("request", request.getTitle());
      startActivity(goDetail);
    }
    return true;
  }

  // Завершение активности с освобождением клавиатуры
  @Override
  public void finish() {
    // Drops the static keyboard reference so a new screen starts without the old keyboard.
    if(keyboard != null) {
      keyboard = null;
    }
    System.gc();
    super.finish();
  }

  // =============================================================================================
  // Очистка полей
  // =============================================================================================
  public void    onClear (View v) {
    // Resets every value to -1 and empties both fields; the watcher then sees empty text in the
    // focused field and recalculates with nothing set.
    flDegree    = -1f;                       // угол в градусах
    flTemp      = -1f;                       // для расчетов
    flGradient  = -1f;                       // продольный уклон
    inputDegree.setText(strInitial);
    inputGradient.setText (strInitial);

    if (null !=request){                     // прячем пункт запроса
      request.setTitle(getString(R.string.request));
      request.setVisible(false);
    }
  }
  
  @SuppressLint("ResourceAsColor")
  public void    Convert(View v) {
    // Shows the angle when it is known and its box is checked. Because onDoIt already derives
    // flDegree when the gradient is typed, this branch also shows the angle for gradient input. A
    // known value gets the accent colour; otherwise only the non-focused label turns grey.
    if (-1f != flDegree && checkDegree.isChecked()){ // вставляем если все ок
       flTemp = flDegree;
       if ( inputDegree != focusedEdit) {
          inputDegree.setText("" + MyStr.roundDecimals(flTemp, 3));
       }
       tvDegree.setTextColor(ContextCompat.getColor(Gradient.this, R.color.colorAccent));
    }else {
      if ( inputDegree != focusedEdit) {
        inputDegree.setText(strInitial);
        tvDegree.setTextColor(Color.GRAY);
      }
    }

    // A conversion runs whenever either value is known and the gradient box is checked. The
    // missing side is the slope in percent, 100 * tan(degrees), for example 10 degrees gives
    // 17.633 and 100 gives back 45.
    if ( (-1f != flGradient || -1f != flDegree) && checkGradient.isChecked() )  { // вставляем если все ок
      // After gradient input both values are already set, so neither formula runs and the values
      // are only displayed. After degree input only the first formula runs.
      if (-1f == flGradient){
        flGradient = (float) (100 * Math.tan(Math.toRadians(flDegree)));  // let's convert
      }else if (-1f == flDegree){
        flDegree = (float) Math.toDegrees(Math.atan(flGradient / 100));
      }

      if ( inputGradient != focusedEdit) {
        inputGradient.setText("" + MyStr.roundDecimals(flGradient, 3));
      }
      tvGradient.setTextColor(ContextCompat.getColor(Gradient.this, R.color.colorAccent));
    }else{
      if ( inputGradient != focusedEdit) {
        inputGradient.setText(strInitial);
        tvGradient.setTextColor(Color.GRAY);
      }
    }
  }

  /**
   * Every call starts from scratch: the three values are reset and only the focused field's text
   * is parsed. v is only passed on to Convert. For example, typing 10 in the gradient field sets
   * flGradient to 10 and flDegree to atan(0.1) in degrees, about 5.7106. Convert then writes 5.711
   * into the degrees field.
   */
  public void  onDoIt(View v) {
    // Подготовка переменных для расчетов

    flDegree    = -1f;
    flGradient  = -1f;
    flTemp      = -1f;

    if (null != focusedEdit ){
      String strCur = focusedEdit.getText().toString();
      if (strCur.length() > 0){
        flTemp  = new MyStr(focusedEdit.getContext()).StringToFloat(strCur);
      }
      // Empty or unparsed text leaves both quantities at -1, so Convert clears the other field and
      // greys its label.
      if (-1f == flTemp){      // значение не задано
        Convert(v);
      }else{
        switch (focusedEdit.getId()) {  // в какую величину записать введенное значение
           case R.id.edTextDegrees : { flDegree   = flTemp; break;}
           case R.id.edTextGradient: { flGradient = flTemp;
              flDegree = (float) Math.toDegrees(Math.atan(flGradient / 100)); break;}
           default                 : {break;}
        }
        Convert(v);
      }
    }
  }

  // Рисование рамки для активированного поля ввода
  private void makeFrame(EditText et) {
    // Frames the label of the touched field and removes the frame from the other label. It also
    // gives the other field a fresh touch listener.
    int id = et.getId();
    switch (id){
      case R.id.edTextDegrees: {
        inputGradient.setOnTouchListener(new onNumeralTouchListener());
       tvDegree.setBackgroundResource(R.drawable.text_space);     // рисуем рамку
        tvGradient.setBackgroundResource(android.R.color.transparent); // убираем рамку
        break;}

      case R.id.edTextGradient:  {
        inputDegree.setOnTouchListener(new onNumeralTouchListener());
        tvDegree.setBackgroundResource(android.R.color.transparent);
        tvGradient.setBackgroundResource(R.drawable.text_space);
        break;}
      default: {break;}
    }
  }
  
  // Формирование вопроса в пункте меню запроса
  private void putQuestionInMenu(){
    // A question is offered only when there is a request item and a network connection. The
    // question is built from string resources plus the unit of the focused field, and it ends with
    // "?". Any other field, or no connection, resets the title and hides the item.
    if (null != request && alertKeyboard.isNetworkConnectionEnabled(this)){
       String strQuestion = getString(R.string.request) + " " + getString(R.string.units_of_gradient) + " ";
       switch (focusedEdit.getId()){
        case R.id.edTextDegrees:        strQuestion += getString(R.string.degrees);         break;
        case R.id.edTextGradient:       strQuestion += getString(R.string.gradient_in_prs); break;
        default                 :       strQuestion = "";          break;
      }
      
      if (strQuestion.length() > 0){
        strQuestion += "?";
        request.setTitle(strQuestion);
        request.setVisible(true);
      }else{
        request.setTitle(getString(R.string.request));
        request.setVisible(false);
      }
    }else if (null != request){
      request.setTitle(getString(R.string.request));
      request.setVisible(false);
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  public class onNumeralTouchListener implements View.OnTouchListener {
    @Override
    @SuppressLint("InflateParams")
    public boolean onTouch(View v, final    MotionEvent event) {
       boolean     bReturn = false;
       final  EditText et  = (EditText)  v;

       makeFrame(et);

       if (null != et) {
          focusedEdit = et;
          putQuestionInMenu();
          
          int inId = -1;
          switch (v.getId()) {
             case R.id.edTextDegrees  : { inId = R.id.checkBoxDegrees;  break;}
             case R.id.edTextGradient : { inId = R.id.checkBoxGradient; break;}
             default       : { break; }
          }
          // chBox is null when the touched view is neither input field; in that case onDoIt runs
          // without touching a check box.
          CheckBox chBox = (CheckBox) findViewById(inId);

          if (null!= chBox && !chBox.isChecked()){
             chBox.performClick();
          } else {
            onDoIt(v);
          }
          
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
             // показываем виртуальную клавиатуру

            keyboard = new cryptoKeyboard(null, kView, alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
            if (keyboard != null) {
               keyboard.registerEditText(-1, et); // регистрируем поле
               keyboard.showKeyboard(et);         // показываем
            }
            bReturn = true;
          }
       }
       return bReturn;
    }
  }

  /**
   * Recalculates when the focused field's text really changes. Convert writes into the other
   * field, and that field's watcher does nothing because it is not focusedEdit, so the two fields
   * never update each other in a loop.
   */
  public class textChangeWatcher implements TextWatcher {

     private String str = null;
     private EditText etForWatcher = null;

     public textChangeWatcher(EditText et) {
        etForWatcher = et;
        // Starts from the field's current text so the first edit is compared against it.
        str = etForWatcher.getText().toString();
     }

     public void onTextChanged(CharSequence s, int start, int before, int count) { }

     public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
          // Saves the text as it was before the edit for the comparison in afterTextChanged.
          str = charSequence.toString();
     }

     public void afterTextChanged(Editable editable) {
        // The cursor position is read before onDoIt runs and put back afterwards.
        int sel = etForWatcher.getSelectionEnd();    // запоминаем позицию курсора
        float floatEditable = -1;
        try { floatEditable = Float.parseFloat(editable.toString()); } catch (NumberFormatException ignored) { /*nothing*/ }

        // Only empty text or a number above zero is acted on. For example, "0" parses to 0 and is
        // ignored, "." fails to parse and stays -1 and is ignored, and "12" recalculates.
        if (etForWatcher == focusedEdit && null != editable && (editable.length() <= 0  || 0f < floatEditable)) {
           // Skips edits that leave the text unchanged, then records the new text as the baseline
           // for the next edit.
           if(!editable.toString().equals(str)){
              onDoIt (etForWatcher);
              str = editable.toString();
              etForWatcher.setSelection(sel);
           }
        }
     }
  }
}
