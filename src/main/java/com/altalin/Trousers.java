/*
 * Converts a trouser size typed in any one system into all the others: waist in centimetres or
 * inches, letter size, American W size, and the French, Italian, Spanish, US and Russian columns,
 * using hard-coded tables for men and women. Touching a field makes it currentInput, highlights
 * its caption, ticks its checkbox and opens a custom on-screen keyboard. Each edit of currentInput
 * then runs onDoIt: it clears the fl* results, Convert picks a table row, and setValues writes
 * that row into every other ticked field. The listeners share currentInput, currentValues,
 * modeGender, flTall and the fl* results, and the static cryptoKeyboard.strError carries the
 * lookup outcome from Convert to setValues. A height group maps the wearer's height to a 30–38 leg
 * size, and the toolbar menu saves waist and height into stored person entries or applies them
 * back through setEntry.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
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

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class Trousers extends AppCompatActivity
{
   /**
    * Set to this activity in onCreate; the menu handlers and the sizes helper calls receive it.
    */
   private Context context = null;							// текущий контекст
   /**
    * Radio group of leg sizes; setTallTexts casts every child to RadioButton, so the group must
    * hold only radio buttons.
    */
   private RadioGroup rgSizes =   null;					// группа флажков - размеры по высоте
   /**
    * Clickable caption of the height group; holds the height label plus the checked size's range
    * text, and a tap on it toggles the group the same way as checkTall.
    */
   private TextView tvTall =  null;
   /**
    * Its checked button decides how Convert reads inputLength and which unit the height range
    * captions use.
    */
   private RadioGroup rgLength;								// группа флажков - единицы измерения длины
   
   private RadioButton    rdButtonCm;						// кнопка длина в см
   private RadioButton    rdButtonInches;					// кнопка длина в дюймах

   /**
    * Apart from checkTall, each box enables its matching input, and setValues fills a field only
    * while its box is ticked; the standard and American standard boxes also set rgSizes' enabled
    * state to their own.
    */
   private CheckBox     checkLength, 					// флаж длина
                        checkStandard,					// флажок классического
                        checkFrance,   					// флажок Франции
                        checkItaly,   						// флажок Италии
                        checkSpain,   						// флажок Испании
                        checkUSA,      					// флажок США
                        checkRussia,   					// флажок России
                        checkTall, 								// флажок высоты
   						    checkAmericanStandard;		// флажок американского обычного размера
   
   /**
    * inputAmericanL shows the leg size code flTall rather than a table column; each of the other
    * fields maps to one table column in Convert.
    */
   private EditText  	inputLength, 					// ввод окружности талии
				  			inputStandard, 				// ввод классического размера
				  			inputFrance,    				// ввод размера во Франции
				  			inputItaly,    				// ввод размера в Италии
				  			inputSpain,   					// ввод размера в Испании
				  			inputUSA,       				// ввод размера в США
				  			inputRussia,    				// ввод размера в России
				  			inputAmericanL,			   // ввод длины в дюймах
				  			inputAmericanStandard; 	// ввод американского стандартного размера
   
   /**
    * setValues turns a caption to the accent colour when it fills the field and grey when it
    * empties it; makeFrame gives only the current field's caption the text_space background.
    */
   private TextView     tvLength, 						// подпись ввода талии
							   tvStandard, 					// подпись классической
							   tvFrance, 						// подпись Франции
							   tvItaly, 	   				// подпись итальянской
							   tvSpain, 	   					// подпись испанской
							   tvUSA, 	      				// подпись США
							   tvRussia, 	   				// подпись России
							   tvAmericanStandard; 		// подпись американской
   
   /**
    * Codes stored as the sex of an Entry and compared in setEntry, getSizeTall, getTallInCm and
    * getStringByTallSize.
    */
   private final int modeGender_man = 1,		// выбран мужской вид
							    modeGender_woman = 2;	// выбран женский вид
   /**
    * Set by onGender or setEntry; it also picks the height thresholds and representative heights
    * the height helpers use.
    */
   private int modeGender = modeGender_man;  		// режим вида, по умолчанию
   private AdView mAdView = null;				// рекламный баннер
   /**
    * Static, so it is shared by every instance of the activity; onCreate builds a new one whenever
    * the banner view exists.
    */
   public static AdRequest adRequest = null;			// запрос баннера
   
   /**
    * Host view for the custom keyboard; every keyboard built in the touch listeners is bound to
    * it.
    */
   private KeyboardView kView = null;					// экран клавиатуры
   /**
    * Replaced by a fresh instance on each ACTION_DOWN on an input; onBackPressed hides it while it
    * is visible, and finish drops the reference.
    */
   private cryptoKeyboard keyboard = null;			// собственно клавиатура
   
   /**
    * -1 means no waist is known. onDoIt and onClear reset both values to -1, Convert fills them
    * from the matched row, and getWaistInCm and the save menu test for the sentinel. Example: a
    * matched row with waist 86 gives flCm 86 and flIn 86 / 2.54 ≈ 33.86.
    */
   float flCm = -1,												// длина в сантиметрах
  		  	flIn = -1;												// длина в дюймах
   /**
    * Leg size code. Every assignment in this class stores 30, 32, 34, 36 or 38, starting at 32, so
    * the flTall > 0 and -1 != flTall tests always pass.
    */
   int flTall = 32;					// размер по росту
   /**
    * Cells of the matched table row; each stays null until Convert finds a row, and setValues
    * writes a non-null cell into its ticked field.
    */
   String flStandard = null;								// размер классический
   String flAmericanStandard = null;					// американский обычный
   String flFrance = null;									// размер во Франции
   String flItaly = null;									// размер в Италии
   String flSpain = null;									// размер в Испании
   String flUSA = null;										// размер в США
   String flRussia = null;									// размер в России
   
   // главные массивы всех доступных значений
   private ArrayList<String []> sizesMenTotal = new ArrayList<String []>();
   /**
    * Both tables use one column layout, read by index in Convert: [0] waist in cm, [1] France, [2]
    * Italy, [3] Spain, [4] USA, [5] Russia, [6] American W size, [7] letter size. onGender points
    * currentValues at one of them. Rows must keep rising waist order, because Convert falls back
    * to the first row larger than the input.
    */
   private ArrayList<String []> sizesWimenTotal = new ArrayList<String []>();
   // текущий массив значений
   ArrayList<String []> currentValues = null;
   // текущее поле ввода
   EditText currentInput = null;
   // начальное значение полей ввода
   String strInitial = "";
   /**
    * Person entry last saved or applied from the menu; setEntry reads sex, height and waist from
    * it, and the auto toast reads its name.
    */
   private Entry entryCurrent = null;					// вариант из меню авто
   /**
    * Waist taken from the applied entry, in centimetres; setEntry converts it when inches are
    * selected.
    */
   private float autoValue = 0.0F;		// значение из записи
   /**
    * Kept from onCreateOptionsMenu so the save handler can reveal menu items after saving and
    * insertPersonalCard can pass it to the card.
    */
   private Menu mainMenu = null;       				// меню из тулбара
   
   private Toolbar toolbar;									// тулбар

   /**
    * Wires the layout and its listeners, then clicks the men's button and calls setValues. Early
    * listeners refer to fields assigned further down. That works because no listener fires until
    * the programmatic clicks at the end, after every field is set.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.size_trousers);
      
      context = this;
      
      // The banner is optional in the layout; a request is built and loaded only when the view
      // exists.
      mAdView = (AdView) findViewById(R.id.adView);
      if (null != mAdView)
      {
         adRequest = new AdRequest.Builder().build();
         if(null != adRequest)
            mAdView.loadAd(adRequest);
      }
      
      //  заменяем ActionBar тулбаром
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      // getSupportActionBar below returns the bar installed here, so this call must come first.
      setSupportActionBar(toolbar);
      // устанавливаем что в заголовке actionBar
      ActionBar actionBar = getSupportActionBar();
      actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
      actionBar.setDisplayHomeAsUpEnabled(true);
      // ставим иконку
      actionBar.setIcon(R.drawable.trousers);
      
      // экран клавиатуры
      kView = (KeyboardView)findViewById(R.id.keyboardview);
      // не выдавать клавиатуру по умолчанию
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
   
      // загрузить массивы значений
      LoadArrayLists();
      // установить главные массивы для начала
      currentValues = sizesMenTotal;
      
      // найти флажки средние размеры
      rgSizes = ((RadioGroup) findViewById(R.id.rgTall));
      // Picking a leg size stores its code in flTall and copies the checked button's range text
      // into tvTall. The code is mirrored into inputAmericanL, whose watcher recaptions tvTall
      // with the same text. Any id other than the four listed counts as 38.
      rgSizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
         public void onCheckedChanged(RadioGroup group, int checkedId)
         {
            switch (checkedId)
            {
               case R.id.check30:
                  flTall = 30;
               break;

               case R.id.check32:
                  flTall = 32;
                  break;

               case R.id.check34:
                  flTall = 34;
               break;

               case R.id.check36:
                  flTall = 36;
               break;

               default:
                  flTall = 38;
               break;
            }
            // для кнопки установить текущие значения
            tvTall.setText(getString(R.string.tall)
                  + " "
                  + ((RadioButton)findViewById(checkedId)).getText());
            // для америкики тоже
            inputAmericanL.setText("" + flTall);
            // onDoIt ignores its argument and looks up currentInput, so passing inputLength does
            // not make the length field current. With the American box off, clicking it enables
            // that field and recomputes through its listener.
            if(checkAmericanStandard.isChecked())
               onDoIt(inputLength);
            else
               checkAmericanStandard.performClick();
         }
		});
      
      // флажок прячет/раскрывает высоту
      checkTall = (CheckBox)findViewById(R.id.checkBoxClose);
      // Toggles the height group by the group's current visibility, not by the checkbox state, and
      // swaps the arrow icon to match.
      checkTall.setOnClickListener(new OnClickListener()
      {
         @SuppressLint("NewApi")
			@Override
         public void onClick(View v)
         {
            if (rgSizes.getVisibility() == View.VISIBLE)
            {
               checkTall.setButtonDrawable(v.getContext().getResources().getDrawable(android.R.drawable.arrow_down_float));
               rgSizes.setVisibility(View.GONE);
               // Hiding: the caption keeps the checked range, so the choice stays readable while
               // the group is gone.
               if (flTall > 0)
                  tvTall.setText(getString(R.string.tall) + " "
                        + ((RadioButton)findViewById(rgSizes.getCheckedRadioButtonId())).getText());
            }
            else
            {
               rgSizes.setVisibility(View.VISIBLE);
               checkTall.setButtonDrawable(v.getContext().getResources().getDrawable(android.R.drawable.arrow_up_float));
               // Showing: re-checks the button for flTall, which fires the rgSizes listener and
               // recomputes when the checked button changes. The range captions are then refreshed
               // for the current gender and unit.
               if (flTall > 0)
               {
                  int checkedId = 0;
                  switch (flTall)
                  {
                     case 30:
                        checkedId = R.id.check30;
                     break;
   
                     case 32:
                        checkedId = R.id.check32;
                     break;
   
                     case 34:
                        checkedId = R.id.check34;
                     break;
   
                     case 36:
                        checkedId = R.id.check36;
                     break;
   
                     default:
                        checkedId = R.id.check38;
                     break;
                  }
                  rgSizes.check(checkedId);
                  setTallTexts();
               
                  rgSizes.requestFocus();
               }
            }
         }
      });
   
      // кнопка - подпись флажка
      tvTall = (TextView) findViewById(R.id.tvTall);
      tvTall.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // переключить размеры по высоте во включить выключить ту же опцию
            checkTall.performClick();
         }
      });
      
      // группа флажков - единицы измерения длины
      rgLength = ((RadioGroup) findViewById(R.id.rdGroupLength));
      // Runs after the new unit button is already checked. It converts the text in inputLength to
      // the new unit, refreshes the height captions and recomputes. If inputLength is current, its
      // watcher reads the new text under the new unit. Example: 81.7 cm becomes 81.7 / 2.54 ≈
      // 32.165, passed to roundDecimals with one decimal place.
      rgLength.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
      {
         public void onCheckedChanged(RadioGroup group, int checkedId)
         {
         // Read before either branch, so the number is still in the old unit.
         String strLength = inputLength.getText().toString();
         switch (checkedId)
         {
            case R.id.rdButtonInches:
               // конвертируем сантиметры в дюймы
               if (!"".equals(strLength))
               {
                  // Text that fails parseFloat, such as "1.2.3", stays as it is; only the caption
                  // changes.
                  try
                  {
                     flIn = (float) (Float.parseFloat(strLength) / 2.54);
                     inputLength.setText(MyStr.roundDecimals(flIn, 1));
                  } catch (NumberFormatException e)
                  {}
               }
               tvLength.setText(getString(R.string.inches));
               break;

            case R.id.rdButtonCm:
               // конвертируем дюймы в сантиметры
               if (!"".equals(strLength))
               {
                  try
                  {
                     // Example: 32.2 inches becomes 32.2 * 2.54 = 81.788 cm before rounding to one
                     // decimal place.
                     flCm = (float) (Float.parseFloat(strLength) * 2.54);
                     inputLength.setText(MyStr.roundDecimals(flCm, 1));
                  } catch (NumberFormatException e)
                  {}
               }
                  tvLength.setText(getString(R.string.cm));
               break;
            }
            // надпис размеры по высоте в соответствии с выбором
            setTallTexts();
            // кнопки меняем с учетом изменений
            tvTall.setText(getString(R.string.tall)
               + " "
               + ((RadioButton)findViewById(rgSizes.getCheckedRadioButtonId())).getText());
            // создать по изменившемуся значению новый размер
            if(checkLength.isChecked())
               onDoIt(inputLength);
            else
               checkLength.performClick();
         }
		});
      
      // флажок на длину
      checkLength = (CheckBox)findViewById(R.id.checkBoxLength);
      // Sets inputLength and rgLength enabled to match the box. Turning it off moves focus to the
      // first enabled field in a fixed order and empties the length text. That empty text starts
      // no lookup, because the watcher ignores empty input.
      checkLength.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            inputLength.setEnabled(checkLength.isChecked());
            
            if(inputLength.isEnabled())
            {
               inputLength.requestFocus();
               rgLength.setEnabled(true);
               onDoIt(v);
            }
            else
            {
               rgLength.setEnabled(false);
               if(inputStandard.isEnabled())
                  inputStandard.requestFocus();
               else
                  if(inputAmericanStandard.isEnabled())
                     inputAmericanStandard.requestFocus();
                  else
                     if(inputFrance.isEnabled())
                        inputFrance.requestFocus();
                     else
                        if(inputItaly.isEnabled())
                           inputItaly.requestFocus();
                        else
                           if(inputSpain.isEnabled())
                              inputSpain.requestFocus();
                           else
                              if(inputUSA.isEnabled())
                                 inputUSA.requestFocus();
                              else
                                 if(inputRussia.isEnabled())
                                    inputRussia.requestFocus();
               inputLength.setText(strInitial);
            }
         }
      });
      // поле длины
      inputLength = (EditText)findViewById(R.id.edTextLength);
      // пусто
      inputLength.setText(strInitial);
      // по касанию
      inputLength.setOnTouchListener(new onNumeralTouchListener());
      
      // при изменении...
		inputLength.addTextChangedListener(new textChangeWatcher(inputLength));
		
      // флажок классического
      checkStandard = (CheckBox)findViewById(R.id.checkBoxStandard);
      // Same pattern as the length box, except that it sets rgSizes' enabled state instead of
      // rgLength's, and its focus fallback starts at the length field.
      checkStandard.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            inputStandard.setEnabled(checkStandard.isChecked());
            
            if(inputStandard.isEnabled())
            {
               inputStandard.requestFocus();
               rgSizes.setEnabled(true);
               onDoIt(v);
            }
            else
            {
               rgSizes.setEnabled(false);
               if(inputLength.isEnabled())
                  inputLength.requestFocus();
               else
                  if(inputAmericanStandard.isEnabled())
                     inputAmericanStandard.requestFocus();
                  else
                     if(inputFrance.isEnabled())
                        inputFrance.requestFocus();
                     else
                        if(inputItaly.isEnabled())
                           inputItaly.requestFocus();
                        else
                           if(inputSpain.isEnabled())
                              inputSpain.requestFocus();
                           else
                              if(inputUSA.isEnabled())
                                 inputUSA.requestFocus();
                              else
                                 if(inputRussia.isEnabled())
                                    inputRussia.requestFocus();
               inputStandard.setText(strInitial);
            }
         }
      });
      // поле классического размера
      inputStandard = (EditText)findViewById(R.id.edTextStandard);
      // The empty start text is set before the watcher is attached, so it reaches no watcher; the
      // length field follows the same order.
      inputStandard.setText(strInitial);
      inputStandard.setOnTouchListener(new onNumeralTouchListener());
		inputStandard.addTextChangedListener(new textChangeWatcher(inputStandard));
		
      // флажок американского обычного
      checkAmericanStandard = (CheckBox)findViewById(R.id.checkBoxAmericanStandard);
      // Same pattern as the standard box: it sets rgSizes' enabled state too, and on switching off
      // it hands focus first to length, then to standard.
      checkAmericanStandard.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            inputAmericanStandard.setEnabled(checkAmericanStandard.isChecked());

            if(inputAmericanStandard.isEnabled())
            {
               inputAmericanStandard.requestFocus();
               rgSizes.setEnabled(true);
               onDoIt(v);
            }
            else
            {
               rgSizes.setEnabled(false);
               if(inputLength.isEnabled())
                  inputLength.requestFocus();
               else
                  if(inputStandard.isEnabled())
                     inputStandard.requestFocus();
                  else
                     if(inputFrance.isEnabled())
                        inputFrance.requestFocus();
                     else
                        if(inputItaly.isEnabled())
                           inputItaly.requestFocus();
                        else
                           if(inputSpain.isEnabled())
                              inputSpain.requestFocus();
                           else
                              if(inputUSA.isEnabled())
                                 inputUSA.requestFocus();
                              else
                                 if(inputRussia.isEnabled())
                                    inputRussia.requestFocus();
               inputAmericanStandard.setText(strInitial);
            }
         }
      });
      // поле американского обычного
      inputAmericanStandard = (EditText)findViewById(R.id.edTextAmericanStandard);
      inputAmericanStandard.setText(strInitial);
      // текущее поле по умолчанию
      currentInput = inputAmericanStandard;
      inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
		inputAmericanStandard.addTextChangedListener(new textChangeWatcher(inputAmericanStandard));
		
      // американская длина в дюймах
      inputAmericanL = (EditText)findViewById(R.id.edTextAmericanL);
		// This watcher only updates flTall and tvTall; it never starts a size lookup.
		inputAmericanL.addTextChangedListener(new americanLChangeWatcher(inputAmericanL));
      // Opens a numeric keyboard for the leg size without making this field current, so typing
      // here changes flTall but recomputes nothing.
      inputAmericanL.setOnTouchListener(new View.OnTouchListener()
      {
         @SuppressLint("ClickableViewAccessibility")
			@Override
         public boolean onTouch(View v, MotionEvent event)
         {
            boolean retVal = false;
            // Only ACTION_DOWN does the work; returning true for it keeps that event from the
            // field's own touch handling.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
               // отключить высоту
               if(checkTall.isChecked())
                  checkTall.performClick();
               
               // создадим числовую клавиатуру
               keyboard = new cryptoKeyboard(
               		null, kView,
               		alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
               if (keyboard != null)
               {
                  // регистрим наш эдит (любой!)
                  keyboard.registerEditText(-1, inputAmericanL);
                  keyboard.showKeyboard(inputAmericanL);
               }
               retVal = true;
            }
            return retVal;
         }
      });
      
      // радиокнопки
      rdButtonCm = (RadioButton) findViewById(R.id.rdButtonCm);
      rdButtonInches = (RadioButton) findViewById(R.id.rdButtonInches);
      
      // флажок французского
      checkFrance = (CheckBox)findViewById(R.id.checkBoxFrance);
      // Unlike the length and standard boxes, this one leaves rgSizes alone. Its fallback focus
      // order starts with Italy and ends with the length, standard and American standard fields.
      checkFrance.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            inputFrance.setEnabled(checkFrance.isChecked());
            
            if(inputFrance.isEnabled())
            {
               inputFrance.requestFocus();
               onDoIt(v);
            }
            else
            {
               if(inputItaly.isEnabled())
                  inputItaly.requestFocus();
               else
                  if(inputSpain.isEnabled())
                     inputSpain.requestFocus();
                  else
                     if(inputUSA.isEnabled())
                        inputUSA.requestFocus();
                     else
                        if(inputRussia.isEnabled())
                           inputRussia.requestFocus();
                        else
                           if(inputLength.isEnabled())
                              inputLength.requestFocus();
                           else
                              if(inputStandard.isEnabled())
                                 inputStandard.requestFocus();
                              else
                                 if(inputAmericanStandard.isEnabled())
                                    inputAmericanStandard.requestFocus();
               inputFrance.setText(strInitial);
            }
         }
      });
      inputFrance = (EditText)findViewById(R.id.edTextFrance);
      inputFrance.setOnTouchListener(new onNumeralTouchListener());
		inputFrance.addTextChangedListener(new textChangeWatcher(inputFrance));
		
      // флажок итальянского
      checkItaly = (CheckBox)findViewById(R.id.checkBoxItaly);
      // Same as France; the fallback order starts with Spain and puts France last.
      checkItaly.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            inputItaly.setEnabled(checkItaly.isChecked());
            
            if(inputItaly.isEnabled())
            {
               inputItaly.requestFocus();
               onDoIt(v);
            }
            else
            {
               if(inputSpain.isEnabled())
                  inputSpain.requestFocus();
               else
                  if(inputUSA.isEnabled())
                     inputUSA.requestFocus();
                  else
                     if(inputRussia.isEnabled())
                        inputRussia.requestFocus();
                     else
                        if(inputLength.isEnabled())
                           inputLength.requestFocus();
                        else
                           if(inputStandard.isEnabled())
                              inputStandard.requestFocus();
                           else
                              if(inputAmericanStandard.isEnabled())
                                 inputAmericanStandard.requestFocus();
                           else
                              if(inputFrance.isEnabled())
                                 inputFrance.requestFocus();
               inputItaly.setText(strInitial);
            }
         }
      });
      inputItaly = (EditText)findViewById(R.id.edTextItaly);
      inputItaly.setOnTouchListener(new onNumeralTouchListener());
		inputItaly.addTextChangedListener(new textChangeWatcher(inputItaly));
		
      // флажок испанского
      checkSpain = (CheckBox)findViewById(R.id.checkBoxSpain);
      // Same as France; the fallback order starts with Italy and puts France last.
      checkSpain.setOnClickListener(new OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            inputSpain.setEnabled(checkSpain.isChecked());
            
            if(inputSpain.isEnabled())
            {
               inputSpain.requestFocus();
               onDoIt(v);
            }
            else
            {
               if(inputItaly.isEnabled())
                  inputItaly.requestFocus();
               else
                  if(inputUSA.isEnabled())
                     inputUSA.requestFocus();
                  else
                     if(inputRussia.isEnabled())
                        inputRussia.requestFocus();
                     else
                        if(inputLength.isEnabled())
                           inputLength.requestFocus();
                        else
                           if(inputStandard.isEnabled())
                              inputStandard.requestFocus();
                           else
                              if(inputAmericanStandard.isEnabled())
                                 inputAmericanStandard.requestFocus();
                           else
                              if(inputFrance.isEnabled())
                                 inputFrance.requestFocus();
               inputSpain.setText(strInitial);
            }
         }
      });
      inputSpain = (EditText)findViewById(R.id.edTextSpain);
      inputSpain.setOnTouchListener(new onNumeralTouchListener());
		inputSpain.addTextChangedListener(new textChangeWatcher(inputSpain));
		
      // флажок США
			checkUSA = (CheckBox)findViewById(R.id.checkBoxUSA);
			// Same as France; the fallback order starts with Russia and ends with France, Italy
			// and Spain.
			checkUSA.setOnClickListener(new OnClickListener()
			{
			   @Override
			   public void onClick(View v)
			   {
			      inputUSA.setEnabled(checkUSA.isChecked());
			      
			      if(inputUSA.isEnabled())
			      {
			         inputUSA.requestFocus();
			         onDoIt(v);
			      }
			      else
			      {
			         if(inputRussia.isEnabled())
			            inputRussia.requestFocus();
			         else
			            if(inputLength.isEnabled())
			               inputLength.requestFocus();
			            else
			               if(inputStandard.isEnabled())
			                  inputStandard.requestFocus();
			               else
			                  if(inputAmericanStandard.isEnabled())
			                     inputAmericanStandard.requestFocus();
			                  else
			                     if(inputFrance.isEnabled())
			                        inputFrance.requestFocus();
			                  else
			                  if(inputItaly.isEnabled())
			                     inputItaly.requestFocus();
			                  else
			                  if(inputSpain.isEnabled())
			                     inputSpain.requestFocus();
			         inputUSA.setText(strInitial);
			      }
			   }
			});
      inputUSA = (EditText)findViewById(R.id.edTextUSA);
      inputUSA.setOnTouchListener(new onNumeralTouchListener());
		inputUSA.addTextChangedListener(new textChangeWatcher(inputUSA));
		
      // флажок России
		checkRussia = (CheckBox)findViewById(R.id.checkBoxRussia);
		// Same as France; the fallback order starts with the length field and ends with USA.
		checkRussia.setOnClickListener(new OnClickListener()
		{
		   @Override
		   public void onClick(View v)
		   {
		      inputRussia.setEnabled(checkRussia.isChecked());
		      
		      if(inputRussia.isEnabled())
		      {
		         inputRussia.requestFocus();
		         onDoIt(v);
		      }
		      else
		      {
		         if(inputLength.isEnabled())
		            inputLength.requestFocus();
		         else
		            if(inputStandard.isEnabled())
		               inputStandard.requestFocus();
		            else
		               if(inputAmericanStandard.isEnabled())
		                  inputAmericanStandard.requestFocus();
		               else
		                  if(inputFrance.isEnabled())
		                     inputFrance.requestFocus();
		               else
		               if(inputItaly.isEnabled())
		                  inputItaly.requestFocus();
		               else
		               if(inputSpain.isEnabled())
		                  inputSpain.requestFocus();
		               else
		               if(inputUSA.isEnabled())
		                  inputUSA.requestFocus();
		         inputRussia.setText(strInitial);
		      }
		   }
		});
      inputRussia = (EditText)findViewById(R.id.edTextRussia);
      inputRussia.setOnTouchListener(new onNumeralTouchListener());
		inputRussia.addTextChangedListener(new textChangeWatcher(inputRussia));
		
      // тексты запросов
      tvLength = (TextView) findViewById(R.id.tvWaiste);
      // The caption acts as a second switch that can only turn its box on; a tap on an already
      // ticked box's caption changes nothing.
      tvLength.setClickable(true);
      // нажатие на подпись включает флажок
      tvLength.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkLength.isChecked())
               checkLength.performClick();
         }
      });
      
      // тексты запросов
      tvAmericanStandard = (TextView) findViewById(R.id.tvAmericanStandard);
      // Same on-only switch for the American standard box.
      tvAmericanStandard.setClickable(true);
      // нажатие на подпись включает флажок
      tvAmericanStandard.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkAmericanStandard.isChecked())
               checkAmericanStandard.performClick();
         }
      });
      
    // тексты запросов
      tvStandard = (TextView) findViewById(R.id.tvStandard);
      // Same on-only switch for the standard box.
      tvStandard.setClickable(true);
      // нажатие на подпись включает флажок
      tvStandard.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkStandard.isChecked())
               checkStandard.performClick();
         }
      });
      
      // тексты запросов
      tvFrance = (TextView) findViewById(R.id.tvFrance);
      // Same on-only switch for the French box.
      tvFrance.setClickable(true);
      // нажатие на подпись включает флажок
      tvFrance.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkFrance.isChecked())
               checkFrance.performClick();
         }
      });
      
      // тексты запросов
      tvItaly = (TextView) findViewById(R.id.tvItaly);
      // Same on-only switch for the Italian box.
      tvItaly.setClickable(true);
      // нажатие на подпись включает флажок
      tvItaly.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkItaly.isChecked())
               checkItaly.performClick();
         }
      });
      
      // тексты запросов
      tvSpain = (TextView) findViewById(R.id.tvSpain);
      // Same on-only switch for the Spanish box.
      tvSpain.setClickable(true);
      // нажатие на подпись включает флажок
      tvSpain.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkSpain.isChecked())
               checkSpain.performClick();
         }
      });
   
      // тексты запросов
      tvUSA = (TextView) findViewById(R.id.tvUSA);
      // Same on-only switch for the US box.
      tvUSA.setClickable(true);
      // нажатие на подпись включает флажок
      tvUSA.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkUSA.isChecked())
               checkUSA.performClick();
         }
      });
   
      // тексты запросов
      tvRussia = (TextView) findViewById(R.id.tvRussia);
      // Same on-only switch for the Russian box.
      tvRussia.setClickable(true);
      // нажатие на подпись включает флажок
      tvRussia.setOnClickListener(new OnClickListener()
      {   
         @Override
         public void onClick(View v)
         {
            if(!checkRussia.isChecked())
               checkRussia.performClick();
         }
      });
      
      // кнопка мужского пола
      RadioButton rdButton = (RadioButton) findViewById(R.id.rdButtonM);
      // нажимается сама, что настраивает
      rdButton.performClick();
      // установка размеров по умолчанию
      setValues();
   }
   
	/**
	 * Drops the keyboard reference and requests a garbage collection before finishing; System.gc
	 * is only a hint to the runtime.
	 */
	@Override
	public void finish()
	{
		if(keyboard != null)
		{
			keyboard = null;
		}
		System.gc();
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
	   super.onDestroy();
	   // Releases the banner once the activity is destroyed; a layout without the banner skips
	   // this.
	   if (mAdView != null)
	   {
	      mAdView.destroy();
	   }
	};
	
   /**
    * Back closes one layer per press. A visible custom keyboard goes first, then the dialog kept
    * in sizes.alert, then the submenu view found under upperLayout. Only when none of these is
    * open does the screen close.
    */
   @Override
   public void onBackPressed()
   {
      // прячем сначала клавиатуру, потом ищем диалог
      if (keyboard != null && keyboard.isKeyboardVisible())
         keyboard.hideKeyboard();
      else
      {
         // если диалог открыт, закрыть его
      	try
      	{
	         // An IllegalArgumentException from isShowing or dismiss is swallowed, and handling
	         // falls through to the submenu check.
	         if (sizes.alert != null && sizes.alert.isShowing())
	         {
	            sizes.alert.dismiss();
	            return;
	         }
      	}catch(IllegalArgumentException prob){}

         // убрать подменю, если оно показано
         ViewGroup groupLayout = (ViewGroup)findViewById(R.id.upperLayout);
         if (groupLayout != null)
         {
            // Removing a present submenu consumes the press; without one, the default back
            // handling runs.
            View v = groupLayout.findViewById(sizes.idSubmenuView);
            if (v != null)
            {
               groupLayout.removeView(v);
               return;
            }
            else
               super.onBackPressed();
         }
         else
            super.onBackPressed();
      }
   }
   
   /**
    * Shows the favourites item only when persons are stored. The auto item additionally needs
    * getActiveSituation to return entries; with no persons both items are hidden.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // Inflate the menu; this adds items to the action bar if it is present.
      getMenuInflater().inflate(R.menu.sizes, menu);
      mainMenu = menu;
      
      // пункты меню показываются только при наличии записей о персоналиях
      List<Entry> entries = sizes.getListOfPersons(context);
      // A null list is treated like an empty one.
      if (null != entries && entries.size() > 0)
      {
         mainMenu.findItem(R.id.action_favorit).setVisible(true);

         // но теперь о тех, за кого что-то выставляется
         List<Entry> entriesSize = sizes.getActiveSituation(context);
         if (null != entriesSize && entriesSize.size() > 0)
            mainMenu.findItem(R.id.action_auto).setVisible(true);
         else
            mainMenu.findItem(R.id.action_auto).setVisible(false);
      }
      else
      {
         mainMenu.findItem(R.id.action_auto).setVisible(false);
         mainMenu.findItem(R.id.action_favorit).setVisible(false);
      }
      
      return true;
   }

   /**
    * Home finishes the activity, favourites opens the stored cards, save offers a list of persons,
    * and auto applies a stored entry. Every path returns true, including unknown ids.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
   	int id = item.getItemId();
   	
   	if (android.R.id.home == id)
   		finish();
  	else
  		if (R.id.action_favorit == id)
   		// открыть все карточки
  			sizes.openAllCards(context, (ViewGroup)findViewById(R.id.upperLayout),
         								 false, mainMenu, R.id.waist);
   	else
   		if (R.id.action_save == id)
   		{
   		   // подменю сохранения
            LinearLayout layout = sizes.setSubmenu(context,
            		(ViewGroup)findViewById(R.id.upperLayout),
                  false, sizes.mode_all);
            
            // если подменю нет, сразу создать карточку
            if (null == layout)
            {
               // With no submenu there is nobody to choose, so a new personal card opens at once.
               insertPersonalCard(null);
            }
            else
            {
               // показать последнюю кнопку меню
               layout.getChildAt(layout.getChildCount() - 1).setVisibility(View.VISIBLE);
               // если обхват не задан, определить его
               if(0.0F >= flCm) 
                  flCm = getWaistInCm();
               // Height is fixed now, from the leg size and gender. flCm is read again when a name
               // is tapped, and getWaistInCm above may have left it at -1.
               final float tall =  getTallInCm();
               
               // вставить обработчики нажатия
               for(int i = 0; i < layout.getChildCount(); i++)
               {
                  TextView menuView = (TextView)layout.getChildAt(i);
               
                  // Each child is a TextView holding a person's name. A tap removes the submenu
                  // and matches that text against getListOfPersons.
                  menuView.setOnClickListener(new OnClickListener()
                  {
                     @Override
                     public void onClick(View view)
                     {
                        if (null != findViewById(sizes.idSubmenuView))
                           ((ViewGroup)findViewById(R.id.upperLayout))
	                           .removeView(findViewById(sizes.idSubmenuView));
                              String strNick = ((TextView)view).getText().toString();
                           
                           if (null != strNick && strNick.length() > 0)
                           {
                              List<Entry> listEntries = sizes.getListOfPersons(context);
                              // A match stores the current waist and height in that entry, saves
                              // it and reveals both menu items. When the last entry passes without
                              // a match, as with a child whose text is no stored name, a new card
                              // opens instead. An empty list does nothing.
                              for (Entry entry : listEntries)
                              {
                                 if (strNick.equals(entry.getName()))
                                 {
                                    entryCurrent = entry;
                                    // записанное в текущем значении
                                    if (!checkLength.isChecked())
                                       checkLength.performClick();
                                    entryCurrent.setWaist(flCm);
                                    entryCurrent.setTall(tall);
                                    
                                    sizes.saveEntry(context, entryCurrent);
                                    // показать пункты меню
                                    mainMenu.findItem(R.id.action_auto).setVisible(true);
                                    mainMenu.findItem(R.id.action_favorit).setVisible(true);
                                    // выходим, если нашли
                                    return;
                                 }
                                 // дошли до последней записи и не нашли -
                                 // вставить таблицу создания карточки
                                 if (listEntries.indexOf(entry) == (listEntries.size() - 1))
                                 {
                                    insertPersonalCard(null);
                                    return;
                                 }
                              } // for
                           } // if
                        } // view
                     }); // setOnClickListener
                  } // for
               } // else
         	} // R.id.action_save
         else
         	if (R.id.action_auto == id)
         	{
            // A null submenu means the auto item does nothing.
            LinearLayout layout = sizes.setSubmenu(context,
            		(ViewGroup)findViewById(R.id.upperLayout), false, 0);
            // проверка, есть ли альтернативы
            if (null != layout)
            {
               // единственный вариант - применить его сразу
               if(2 == layout.getChildCount())
               {
                  if (null != findViewById(sizes.idSubmenuView))
                     ((ViewGroup)findViewById(R.id.upperLayout))
                        .removeView(findViewById(sizes.idSubmenuView));
                  
                  List<Entry> entries = sizes.getActiveSituation(context);
                  // With no active entries, focus falls back to the length field only when no
                  // field is current.
                  if (null != entries && entries.size() > 0)
                  {
                     entryCurrent = entries.get(0);
                     setEntry(entryCurrent);
                  }
                  else
                  // если записей нет, фокусируемся на длине
                  if (null == currentInput)
                  { 
                     currentInput = inputLength;
                     currentInput.requestFocus();
                  }
                  
                  // The toast names entryCurrent, which is the entry just applied, or otherwise
                  // the one kept from an earlier save or choice.
                  new MyToast(context, context.getString(R.string.auto)
                        + " " + entryCurrent.getName(),
                        2000).MakeToast(currentInput);
               }
               else // выбор из списка
               {
                  // Several choices: each child applies the active entry whose name equals its
                  // text.
                  for(int i = 0; i < layout.getChildCount(); i++)
                  {
                     TextView menuView = (TextView)layout.getChildAt(i);
                  
                     menuView.setOnClickListener(new OnClickListener()
                     {
                        @Override
                        public void onClick(View view)
                        {
                           if (null != findViewById(sizes.idSubmenuView))
                              ((ViewGroup)findViewById(R.id.upperLayout))
	                                 .removeView(findViewById(sizes.idSubmenuView));
                           String strNick = ((TextView)view).getText().toString();
                           
                           if (null != strNick && strNick.length() > 0)
                           {
                              // The active entries are read again at tap time, not when the
                              // submenu was built.
                              List<Entry> listEntries = sizes.getActiveSituation(context);
                              for (Entry entry : listEntries)
                              {
                                 if (strNick.equals(entry.getName()))
                                    if (strNick.equals(entry.getName()))
                                    {
                                       // setEntry resets gender, height and waist from the chosen
                                       // entry.
                                       entryCurrent = entry;
                                       setEntry(entryCurrent);
                                       return;
                                    }// if
                              } // for
                           } // if
                        } // view
                     }); // setOnClickListener
                  } // for
               } // else
            }
         }
      
      return true;
   }
   
   // показать персональную карточку
   private void insertPersonalCard(Entry entry)
   {
      // убрать прежнюю карточку
      if (null != findViewById(R.id.card_personal))
         ((ViewGroup)findViewById(R.id.upperLayout))
            .removeView(findViewById(R.id.card_personal));
      // если записи нет, создать её на основе настроек
      if (null == entry)
      {
         // по основным меркам
         if(0.0F >= flCm) 
            flCm = getWaistInCm();
         // The sex is modeGender's code, and the measures not known here stay zero. flCm may still be -1 here if getWaistInCm found
         // nothing.
         entry = new Entry(-1, // id
                           "", // name
                           R.id.rdButtonCm == rgLength.getCheckedRadioButtonId()
                              ? sizes.metric
                              : sizes.imperial,
                           modeGender, //sex
                           0, // age
                           getTallInCm(),//рост
                           0.0F, // hat
                           0.0F, // chest
                           0.0F, // bosom
                           flCm, // waiste
                           0.0F, // foot
                           0.0F); // palm
      } // if
      // If sizes.getPersonalCard throws InvocationTargetException, v stays null and no dialog
      // opens.
      View v = null;
      try
      {
         v = sizes.getPersonalCard(this, entry, mainMenu);
      }catch(InvocationTargetException inc){}
      if (null != v)
      {
         // The dialog is kept in sizes.alert so that onBackPressed can dismiss it.
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         // передать созданный руками вид
         builder.setView(v);
         sizes.alert = builder.create();
         sizes.alert.show();
         // entry cannot be null here, since a missing one was built above, so the card's waist
         // view is always clicked once the dialog shows.
         if (null != entry)
         {
            TextView tv = (TextView) v.findViewById(R.id.waist);
            tv.performClick();
         }
      } // if
   }
   
   // установить значения размера, которые обнаружены в записи
   private void setEntry(Entry entry)
   {
      // A null entry changes nothing.
      if (null != entry)
      {
         modeGender = entry.getSex();
         
         // Clicking the matching gender button applies the gender the same way a tap on it would.
         if(modeGender_woman == modeGender)
         {
            RadioButton rdButton = (RadioButton)findViewById(R.id.rdButtonF);
            rdButton.performClick();
         }
         else
         {
            RadioButton rdButton = (RadioButton)findViewById(R.id.rdButtonM);
            rdButton.performClick();
         }
         // The cast truncates before sizing. A man's 182.9 cm becomes 182 and gets 32, while 183
         // would get 34.
         float tall = (int) entry.getTall();
         flTall = getSizeTall(tall);
         
         autoValue = entry.getWaist();
         
         // Hiding the group first makes the checkTall click below take its showing branch, which
         // checks the button for the new flTall. If the box is already ticked, no click happens
         // and the group stays hidden.
         rgSizes.setVisibility(View.GONE);
         if(!checkTall.isChecked())
            checkTall.performClick();
         
         currentInput = inputLength;
         // autoValue is in centimetres, so the text follows the unit button: cm shows it as
         // stored, and inches divide it by 2.54 and round with 1 passed to sizes.rounding, e.g. 86
         // gives about 33.86 before rounding.
         if(rdButtonCm.isChecked())
         {
            flCm = autoValue;
            inputLength.setText("" + flCm);
         }
         else
         {
            flIn = sizes.rounding(autoValue / 2.54, 1);
            inputLength.setText("" + flIn);
         }
         
         // inputLength becomes current before it gets its text, so its watcher recomputes. The
         // checkLength click below recomputes when the box was off.
         currentInput.requestFocus();
         if(!checkLength.isChecked())
            checkLength.performClick();
      }
   }
   
   // получить код размера для флага по высоте
   private int getSizeTall(float tall)
   {
   	// Thresholds are half-open ranges. For women the bounds are 172, 178, 182 and 186; for men
   	// 172, 183, 193 and 198. Anything at or above the last bound is 38. Example: 185 cm gives 34
   	// for a man and 36 for a woman.
   	int size;
   	
      if (modeGender_woman == modeGender)
      {
         if (172.0F > tall)
            size = 30;
         else
            if (172.0F <= tall && 178.0F > tall)
               size = 32;
            else
               if (178.0F <= tall && 182.0F > tall)
                  size = 34;
               else
                  if (182.0F <= tall && 186.0F > tall)
                     size = 36;
                  else
                     size = 38;
      }
      else
      {
         if (172.0F > tall)
            size = 30;
         else
            if (172.0F <= tall && 183.0F > tall)
               size = 32;
            else
               if (183.0F <= tall && 193.0F > tall)
                  size = 34;
               else
                  if (193.0F <= tall && 198.0F > tall)
                     size = 36;
                  else
                     size = 38;
      }
   	return size;
   }
   
   // выдать средний рост по размеру высоты с учетом пола
   private float getTallInCm()
   {
   	// Returns one representative height per size: 30 gives 150 for a woman or 160 for a man, 32
   	// gives 175 or 180, 34 gives 180 or 188, 36 gives 184 or 195, and anything else 190 or 210.
   	// Each value falls inside getSizeTall's range for that size and gender, so
   	// getSizeTall(getTallInCm()) returns flTall unchanged.
   	float heightCm;
   	
      // The -1 branch would give 175 or 180, the size-32 heights.
      if(-1 != flTall)
         switch (flTall)
         {
            case 30:
               heightCm = modeGender_woman == modeGender
                  ? 150
                  : 160;
            break;
   
            case 32:
               heightCm = modeGender_woman == modeGender
                  ? 175
                  : 180;
            break;
   
            case 34:
               heightCm = modeGender_woman == modeGender
                  ? 180
                  : 188;
            break;
   
            case 36:
            heightCm = modeGender_woman == modeGender
                  ? 184
                  : 195;
            break;
   
            default:
               heightCm = modeGender_woman == modeGender
                  ? 190
                  : 210;
            break;
         }
      else
         heightCm = modeGender_woman == modeGender
             ? 175
             : 180;
   	return heightCm;
   }
   
   // не умно, но вынужденная необходимость
   private float getWaistInCm()
   { // определиться, если длина
      // -1 is returned when no waist can be found.
      float waistCm = -1.0F;
      
      // A waist is derived only when none is known and the length box is off. The first ticked
      // field with text, in the order France, Italy, Spain, USA, Russia, standard, leads to a
      // click on the length box. That box's listener recomputes flCm from currentInput, not from
      // the field tested, and writes it into inputLength.
      if(-1.0F == flCm && !checkLength.isChecked())
      {
         if(checkFrance.isChecked())
         {
            String strFrance = inputFrance.getText().toString();
            if(null != strFrance && strFrance.length() > 0)
            {
               checkLength.performClick();
               // Returns whatever flCm the recomputation left, which stays -1 when the lookup
               // fails.
               return flCm;
            }
         }
         if(checkItaly.isChecked())
         {
            String strItaly = inputItaly.getText().toString();
            if(null != strItaly && strItaly.length() > 0)
            {
               checkLength.performClick();
               return flCm;
            }
         }
         if(checkSpain.isChecked())
         {
            String strSpain = inputSpain.getText().toString();
            if(null != strSpain && strSpain.length() > 0)
            {
               checkLength.performClick();
               return flCm;
            }
         }
         if(checkUSA.isChecked())
         {
            String strUSA = inputUSA.getText().toString();
            if(null != strUSA && strUSA.length() > 0)
            {
               checkLength.performClick();
               return flCm;
            }
         }
         if(checkRussia.isChecked())
         {
            String strRussia = inputRussia.getText().toString();
            if(null != strRussia && strRussia.length() > 0)
            {
               checkLength.performClick();
               return flCm;
            }
         }
         if(checkStandard.isChecked())
         {
            String strStandard = inputStandard.getText().toString();
            if(null != strStandard && strStandard.length() > 0)
            {
               checkLength.performClick();
               waistCm = flCm;
            }
         }
      }
      else
         waistCm = flCm;
      return waistCm;
   }
   
   // загрузить таблицы значений, на основе которых работать с запросом
   protected void LoadArrayLists()
   {
		// мужские
		sizesMenTotal.add(new String[] { "72.3", "38", "42", "71", "2-4", "44",
				"28W", "XS" });
		// Men's rows rise by waist from 72.3 to 121 cm. Cells such as "42/44" or "6-8" never parse
		// as numbers, so Convert matches them only by exact text. A cell repeated in two rows,
		// such as "L/XL", always resolves to the earlier row.
		sizesMenTotal.add(new String[] { "74", "40", "42/44", "71", "4", "44",
				"29W", "XS/S" });
		sizesMenTotal.add(new String[] { "77", "40", "44", "76", "6", "46",
				"30W", "S" });
		sizesMenTotal.add(new String[] { "79", "42", "44/46", "76", "6-8",
				"46-48", "31W", "S/M" });
		sizesMenTotal.add(new String[] { "81.7", "42/44", "46", "81", "8", "48",
				"32W", "M" });
		sizesMenTotal.add(new String[] { "84", "42/44", "46/48", "81", "8.5",
				"48-50", "33W", "M/L" });
		sizesMenTotal.add(new String[] { "86", "44", "48", "87", "10", "50",
				"34W", "L" });
		sizesMenTotal.add(new String[] { "88", "44/46", "48/50", "89", "10-12",
				"50-52", "35W", "L/XL" });
		sizesMenTotal.add(new String[] { "91", "46", "50", "92", "12", "52",
				"36W", "L/XL" });
		sizesMenTotal.add(new String[] { "96", "48", "52", "97", "12-14",
				"52-54", "38W", "XL" });
		sizesMenTotal.add(new String[] { "101", "50", "54", "102", "14",
				"54-56", "40W", "XXL" });
		sizesMenTotal.add(new String[] { "105", "50/52", "54/56", "105", "16",
				"56", "41W", "XXL" });
		sizesMenTotal.add(new String[] { "107", "52", "56", "107", "16-18",
				"56-58", "42W", "XXXL" });
		sizesMenTotal.add(new String[] { "112", "52/54", "58", "113", "18", "58",
				"44W", "XXXL" });
		sizesMenTotal.add(new String[] { "116", "54", "60", "118", "20", "60",
				"46W", "XXXL/XXXXL" });
		sizesMenTotal.add(new String[] { "121", "54/56", "62", "123", "22", "62",
				"48W", "XXXXL" });
		// женские
		sizesWimenTotal.add(new String[] { "58", "32", "36", "58", "0", "38",
				"24W", "XXS" });
		// Women's rows rise from 58 to 104 cm; cells like "0-2" or "24+" likewise match only when
		// typed exactly.
		sizesWimenTotal.add(new String[] { "62", "34", "38", "62", "0-2", "40",
				"25W", "XS" });
		sizesWimenTotal.add(new String[] { "66", "36", "40", "66", "2", "42",
				"26W", "S" });
		sizesWimenTotal.add(new String[] { "68", "36/38", "40/42", "69", "2.5",
				"42-44", "27W", "S/M" });
		sizesWimenTotal.add(new String[] { "70", "38", "42", "71", "4", "44",
				"28W", "M" });
		sizesWimenTotal.add(new String[] { "72", "38/40", "42/44", "71", "4.5",
				"44-46", "29W", "M" });
		sizesWimenTotal.add(new String[] { "74", "40", "44", "76", "6", "46",
				"30W", "M" });
		sizesWimenTotal.add(new String[] { "76", "40/42", "44/46", "76", "6.5",
				"46-48", "31W", "M/L" });
		sizesWimenTotal.add(new String[] { "78", "42", "46", "81", "8", "48",
				"32W", "L" });
		sizesWimenTotal.add(new String[] { "80", "42/44", "46/48", "81", "8.5",
				"48-50", "33W", "L" });
		sizesWimenTotal.add(new String[] { "82", "44", "48", "87", "10", "50",
				"34W", "L" });
		sizesWimenTotal.add(new String[] { "84", "44/46", "48/50", "89", "10.5",
				"50-52", "35W", "L/XL" });
		sizesWimenTotal.add(new String[] { "86", "46", "50", "92", "12", "52",
				"36W", "XL" });
		sizesWimenTotal.add(new String[] { "90", "48", "52", "97", "14", "54",
				"38W", "XXL" });
		sizesWimenTotal.add(new String[] { "94", "52", "56", "102", "18", "58",
				"40W", "XXXL" });
		sizesWimenTotal.add(new String[] { "98", "54", "58", "105", "20", "60",
				"41W", "4XL" });
		sizesWimenTotal.add(new String[] { "100", "56", "60", "107", "22", "62",
				"42W", "4XL" });
		sizesWimenTotal.add(new String[] { "104", "60", "64", "113", "24+", "66",
				"44W", "5XL" });
   }
   
   // очистить поля ввода, кроме поля v
   public void onClear(View v)
   {
      // Resets every result to its empty state and empties each field except v, so a caller can
      // keep the field being typed in. The emptied text reaches the watchers, but they act only on
      // the current field with non-empty text, so clearing starts no lookup.
      flCm = -1.0F;
      flIn = -1.0F;
      flStandard = null;
      flAmericanStandard = null;
      flFrance = null;
      flItaly = null;
      flSpain = null;
      flUSA = null;
      flRussia = null;
      if(v != inputLength)
         inputLength.setText(strInitial);
      if(v != inputStandard)
         inputStandard.setText(strInitial);
      if(v != inputAmericanStandard)
         inputAmericanStandard.setText(strInitial);
      if(v != inputAmericanL)
         inputAmericanL.setText(strInitial);
      if(v != inputFrance)
         inputFrance.setText(strInitial);
      if(v != inputItaly)
         inputItaly.setText(strInitial);
      if(v != inputSpain)
         inputSpain.setText(strInitial);
      if(v != inputUSA)
         inputUSA.setText(strInitial);
      if(v != inputRussia)
         inputRussia.setText(strInitial);
   }
   
   // выдать фут и дюйм
   private String getFeetAndInches(float value)
   {
      String strFeet = "";
      
      // Rounds to the nearest foot and steps back one when that overshoots, which yields the whole
      // feet. Example: 172 cm is 5.643 ft and rounds to 6, but 5.643 < 6 gives 5. The remaining
      // 0.643 ft is 7.72 in, cut to 7, giving 5' 7''.
      float valueFeet = (float)Math.round(value / 30.48);
      if(value / 30.48 < valueFeet)
         valueFeet--;
      strFeet += (int)valueFeet + "'";
      
      float rest = (float) (value / 30.48 - valueFeet);
      float inches = (float) (rest * 30.48 / 2.54);
      strFeet += " " + (int)inches + "''";
      
      return strFeet;
   }
   
   // получить результат в зависимости от флажка
   private String getHeightValue(float height)
   {
      // Inches selected gives feet-and-inches text; otherwise centimetres go through roundDecimals
      // with one decimal place.
      return rdButtonInches.isChecked()
         ? getFeetAndInches(height)
            : "" + MyStr.roundDecimals(height, 1);
   }
   
   // получить подпись по размеру
   private String getStringByTallSize(int size)
   {
      String strTall;
      // Builds a size's caption from the same bounds getSizeTall uses, in the selected unit.
      // Example for a man, size 34, inches: 183 cm is 6' 0'' and 193 cm is 6' 3'', giving "6' 0''
      // - 6' 3''".
      switch(size)
      {
         case 30:
            strTall = "< " + getHeightValue(172.0F);
         break;
               
         case 32:
            strTall = getHeightValue(172.0F)
               + " - "
               + (modeGender_woman == modeGender
                     ? getHeightValue(178.0F)
                     : getHeightValue(183.0F));
         break;
            
         case 34:
            strTall = (modeGender_woman == modeGender
                  ? getHeightValue(178.0F)
                  : getHeightValue(183.0F))
               + " - "
               + (modeGender_woman == modeGender
                     ? getHeightValue(182.0F)
                     : getHeightValue(193.0F));
         break;
            
         case 36:
            strTall = (modeGender_woman == modeGender
                     ? getHeightValue(182.0F)
                     : getHeightValue(193.0F))
               + " - "
               + (modeGender_woman == modeGender
                     ? getHeightValue(186.0F)
                     : getHeightValue(198.0F));
         break;
            
         default:
            strTall = "> "
               + (modeGender_woman == modeGender
                       ? getHeightValue(186.0F)
                       : getHeightValue(198.0F));
         }
      return strTall;
   }
   
   // установить подписи по полу обязательно здесь,
   // поскольку вызываться может не только по изменению флажков
   private void setTallTexts()
   {
      // Must run after any gender or unit change, because each caption embeds both. A child whose
      // id is not among the four listed gets the size-38 caption.
      for(int i = 0; i < rgSizes.getChildCount(); i++)
      {
         // получить текущую кнопку
         RadioButton rb = (RadioButton)rgSizes.getChildAt(i);
         if(null != rb)
         {
         	String strText;
            switch (rb.getId())
            {
               case R.id.check30:
               	strText = getStringByTallSize(30);
               break;
               
               case R.id.check32:
               	strText = getStringByTallSize(32);
               break;
                     
               case R.id.check34:
               	strText = getStringByTallSize(34);
               break;
                     
               case R.id.check36:
               	strText = getStringByTallSize(36);
               break;
                     
               default:
               	strText = getStringByTallSize(38);
               break;
            }
            rb.setText(strText);
         }
      }
   }
   
   // выбор пола
	public void onGender(View v)
	{
	   // Ids other than the two gender buttons change neither table nor gender but still refresh
	   // the captions. A recalculation follows only when the length, standard or American standard
	   // box is ticked and the view reports touch mode. With none of those three ticked, the
	   // standard box is clicked instead, and its listener recomputes.
	   switch(v.getId())
	   {
	      case R.id.rdButtonM:
	         currentValues = sizesMenTotal;
	         modeGender = modeGender_man;
	      break;
	      
	      case R.id.rdButtonF:
	         currentValues = sizesWimenTotal;
	         modeGender = modeGender_woman;
	      break;
	   }
	   // высота надписью отдельно
	   setTallTexts();
	   // макет настраивается по нажатию
	   if((checkLength.isChecked() && v.isInTouchMode())
	   	|| (checkStandard.isChecked() && v.isInTouchMode())
	   	|| (checkAmericanStandard.isChecked() && v.isInTouchMode()))
	   	// пересчитаем, если работаем
	      onDoIt(v);
	   else
	      if(!checkLength.isChecked()
	      	&& !checkStandard.isChecked()
	      	&& !checkAmericanStandard.isChecked())
	         checkStandard.performClick();	
	}
	
	// нет ли в строке чего-то, кроме цифр и точки
	private boolean areOnlyNumbersInString(String str)
	{
	   // Accepts only digits and dots. An empty string passes, and so does "1.2.3", which then
	   // fails parseFloat inside the callers' try blocks.
	   String strNumber = "0123456789.";
	   boolean bIsNumber = true;

	   for(int iChar = 0; iChar < str.length(); iChar++)
	   {
	      if(strNumber.indexOf(str.charAt(iChar)) == -1)
	      {
	         bIsNumber = false;
	         break;
	      }
	   }
	   return bIsNumber;
	}
	   
   // найти строку таблицы по значению текущего поля ввода
   // и запомнить размеры всех систем
   public void Convert(View v)
   {
      // Without a current field nothing is looked up, and the results stay as onDoIt cleared them.
      if (null != currentInput)
      {
         int currentId = currentInput.getId();
         // получить строчку, с которой работаем
         String strSizeNeeded = currentInput.getText().toString();
         // Empty text leaves strError as it was. For the American field, "32" gets a W appended so
         // it can equal the table text "32W".
         if (null != strSizeNeeded && strSizeNeeded.length() > 0)
         {
            // если американский обычный и нет буквы W, добавить
            // для сравнения при поиске
            if(R.id.edTextAmericanStandard == currentId
                  && -1 == strSizeNeeded.indexOf("W") )
               strSizeNeeded = strSizeNeeded + "W";
            // Stays -1 for text that is not a plain number, such as the letter size "M", which can
            // then match only by text.
            float sizeNeeded = -1;
            // только цифры и точка?
            if(areOnlyNumbersInString(strSizeNeeded))
            {
               try
               {
                  sizeNeeded = Float.parseFloat(strSizeNeeded);
               } catch (NumberFormatException prob)
               {}
            }
            // если длина в дюймах, то в сантиметры
            if (-1 != sizeNeeded && R.id.edTextLength == currentId
                  && rdButtonInches.isChecked())
            {
               // Inches typed into the length field are turned into centimetres, text included, so
               // both comparisons run against the cm column. Example: 32 becomes 81.28.
               sizeNeeded = (float) (sizeNeeded * 2.54);
               strSizeNeeded = "" + sizeNeeded;
            }
            // Index of the chosen row, -1 while none is found. An exact text or numeric match wins
            // and ends the loop. Otherwise the first row whose numeric cell exceeds the input is
            // kept, which, with rising rows, is the next larger size. Example, men, 80 cm: no row
            // equals 80, and the first larger value is 81.7 on the M row; 86 would match its row
            // exactly.
            int nearst = -1;
            // сравнивать сначала строкой, потом вещественным числом
            for (int i = 0; i < currentValues.size(); i++)
            {
               String strSize;
               // The current field's id picks the column, following the row layout of
               // LoadArrayLists. Any other id gives null, and every row is then skipped.
               switch (currentId)
               {
                  case R.id.edTextUSA:
                     strSize = currentValues.get(i)[4];
                  break;
      
                  case R.id.edTextRussia:
                     strSize = currentValues.get(i)[5];
                  break;
       
                  case R.id.edTextLength:
                     strSize = currentValues.get(i)[0];
                  break;

                  case R.id.edTextItaly:
                     strSize = currentValues.get(i)[2];
                  break;

                  case R.id.edTextAmericanStandard:
                     strSize = currentValues.get(i)[6];
                  break;

                  case R.id.edTextStandard:
                     strSize = currentValues.get(i)[7];
                  break;

                  case R.id.edTextFrance:
                     strSize = currentValues.get(i)[1];
                  break;

                  case R.id.edTextSpain:
                     strSize = currentValues.get(i)[3];
                  break;

                  default:
                     strSize = null;
                  break;
               }
               
               if (strSize != null && strSize.length() > 0)
               {
                  float flSize = -1.0F;
                  if(areOnlyNumbersInString(strSize))
                  {
                     try
                     {
                        flSize = Float.parseFloat(strSize);
                     } catch (NumberFormatException prob)
                     {}
                  }
   
                  // либо символьное, либо числовое, но точное совпадение
                  if (strSize.equals(strSizeNeeded) ||
                        -1 != flSize && sizeNeeded == flSize)
                  {
                     nearst = i;
                     break;
                  }
                  else
                  {
                     // When the input is not numeric, sizeNeeded is -1, so any numeric cell counts
                     // as larger. For men, USA text that matches nothing exactly lands on the row
                     // holding "4".
                     if(-1 != flSize && nearst < 0 && flSize > sizeNeeded)
                        nearst = i;	
                  }
               }
            }// for 
            
            // On a hit every column is copied into the fl* fields, and the waist comes from column
            // 0; flIn is that waist divided by 2.54.
            if(nearst >= 0 && currentValues.size() > nearst)
            {
               flStandard = currentValues.get(nearst)[7];
               flAmericanStandard = currentValues.get(nearst)[6];
               flFrance = currentValues.get(nearst)[1];
               flItaly = currentValues.get(nearst)[2];
               flSpain = currentValues.get(nearst)[3];
               flUSA = currentValues.get(nearst)[4];
               flRussia = currentValues.get(nearst)[5];
               // по основным меркам, которые не всегда заданы
               flCm = -1.0F;
               flIn = -1.0F;
               try
               {
                  flCm = Float.parseFloat(currentValues.get(nearst)[0]);
                  flIn = (float) (flCm / 2.54);
                  // A successful parse clears the shared error so that setValues writes the
                  // results.
                  cryptoKeyboard.strError = null;
               }
               catch (NumberFormatException prob)
               {
                  cryptoKeyboard.strError = getString(R.string.invalidSize);
               }// try
               
            }
            else		// not found, at last
            {
               // No row found: setValues skips all output, so every field keeps its text.
               cryptoKeyboard.strError = getString(R.string.invalidSize);
            }
         }// if
      }
   }
   
   // что делать, если работа с текстом
   public void onDoIt(View v)
   {
      // Clears every result first, so a failed lookup cannot leave values from the previous row. v
      // is passed on, but Convert reads currentInput instead.
      if (null != currentInput)
      {
         flCm = -1.0F;
         flIn = -1.0F;
         flStandard = null;
         flAmericanStandard = null;
         flFrance = null;
         flItaly = null;
         flSpain = null;
         flUSA = null;
         flRussia = null;
         // найти размер по введенному значению
         Convert(v);
         // установим тексты, но не в то место, где вводили
         setValues();
      }
   }
   
   // вывести найденные размеры во все поля, кроме текущего
   private void setValues()
	{
      // Does nothing while cryptoKeyboard.strError holds a message. Otherwise errors are cleared,
      // and each field other than currentInput is filled when its box is ticked and its value
      // exists; if not, the field is emptied and its caption greyed. Skipping currentInput keeps
      // the user's typing intact, and since only the current field's watcher recomputes, these
      // writes start no further lookups.
      if (cryptoKeyboard.strError == null)
      {
         inputLength.setError(null);
         inputStandard.setError(null);
         inputAmericanStandard.setError(null);
         inputFrance.setError(null);
         inputItaly.setError(null);
         inputSpain.setError(null);
         inputUSA.setError(null);
         inputRussia.setError(null);

         // The length text follows the unit button, flCm for centimetres and flIn for inches. A
         // value of 0 or less, such as the -1 sentinel, empties the field.
         if (inputLength != currentInput)
         {
            if (checkLength.isChecked() && 0.0F < flCm
                  && rdButtonCm.isChecked())
            {
               inputLength.setText(MyStr.roundDecimals(flCm, 1));
               tvLength.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
               if (checkLength.isChecked() && inputLength != currentInput
                     && 0.0F < flIn && rdButtonInches.isChecked())
               {
                  inputLength.setText(MyStr.roundDecimals(flIn, 1));
                  tvLength.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
               }
            else
               if (inputLength != currentInput)
               {
                  inputLength.setText(strInitial);
                  tvLength.setTextColor(Color.GRAY);
               } // if
         } // if

         if (inputAmericanStandard != currentInput)
         {
            if (null != flAmericanStandard && checkAmericanStandard.isChecked())
            {
               // The table's W suffix is cut off for display, so "32W" shows as "32"; Convert
               // appends it again when this field is the input.
               if(-1 != flAmericanStandard.indexOf('W'))
                  flAmericanStandard = flAmericanStandard.
                     substring(0,
                     flAmericanStandard.indexOf('W'));
               inputAmericanStandard.setText(flAmericanStandard);
               
               // flTall is always positive, so the leg size is written into inputAmericanL
               // together with the W size.
               if(flTall > 0)
                  inputAmericanL.setText("" + flTall);
               
               tvAmericanStandard.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
               
            }
            else
            {
               inputAmericanStandard.setText(strInitial);
               tvAmericanStandard.setTextColor(Color.GRAY);
            } // if
         } // if

         if (inputStandard != currentInput)
         {
            if (flStandard != null && checkStandard.isChecked())
            {
               inputStandard.setText(flStandard);
               tvStandard.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
            {
               inputStandard.setText(strInitial);
               tvStandard.setTextColor(Color.GRAY);
            } // if
         } // if

         if (inputFrance != currentInput)
         {
            if (flFrance != null && checkFrance.isChecked())
            {
               inputFrance.setText(flFrance);
               tvFrance.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
            {
               inputFrance.setText(strInitial);
               tvFrance.setTextColor(Color.GRAY);
            } // if
         } // if

         if (inputItaly != currentInput)
         {
            if (flItaly != null && checkItaly.isChecked())
            {
               inputItaly.setText(flItaly);
               tvItaly.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
            {
               inputItaly.setText(strInitial);
               tvItaly.setTextColor(Color.GRAY);
            } // if
         } // if

         if (inputSpain != currentInput)
         {
            if (flSpain != null && checkSpain.isChecked())
            {
               inputSpain.setText(flSpain);
               tvSpain.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
            {
               inputSpain.setText(strInitial);
               tvSpain.setTextColor(Color.GRAY);
            } // if
         } // if

         if (inputUSA != currentInput)
         {
            if (flUSA != null && checkUSA.isChecked())
            {
               inputUSA.setText(flUSA);
               tvUSA.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
            {
               inputUSA.setText(strInitial);
               tvUSA.setTextColor(Color.GRAY);
            } // if
         } // if

         if (inputRussia != currentInput)
         {
            if (flRussia != null && checkRussia.isChecked())
            {
               inputRussia.setText(flRussia);
               tvRussia.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            else
            {
               inputRussia.setText(strInitial);
               tvRussia.setTextColor(Color.GRAY);
            } // if
         } // if
      }
   }
   
   // выделить подпись текущего поля, остальным полям поставить новые слушатели
   private void makeFrame(EditText et)
   {
      // Gives every other input a fresh onNumeralTouchListener and marks only this field's caption
      // with text_space, leaving the other captions transparent. An id outside the listed cases
      // changes nothing.
      int id = et.getId();
      switch(id)
      {
         case R.id.edTextUSA:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(R.drawable.text_space);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
         
         case R.id.edTextRussia:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(R.drawable.text_space);
         break;
         
         case R.id.edTextLength:
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(R.drawable.text_space);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
               
         case R.id.edTextItaly:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(R.drawable.text_space);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
     
         case R.id.edTextAmericanStandard:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(R.drawable.text_space);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
               
         case R.id.edTextStandard:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(R.drawable.text_space);
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
               
         case R.id.edTextFrance:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputSpain.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(R.drawable.text_space);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(android.R.color.transparent);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
               
         case R.id.edTextSpain:
            inputLength.setOnTouchListener(new onNumeralTouchListener());
            inputAmericanStandard.setOnTouchListener(new onNumeralTouchListener());
            inputStandard.setOnTouchListener(new onNumeralTouchListener());
            inputFrance.setOnTouchListener(new onNumeralTouchListener());
            inputItaly.setOnTouchListener(new onNumeralTouchListener());
            inputUSA.setOnTouchListener(new onNumeralTouchListener());
            inputRussia.setOnTouchListener(new onNumeralTouchListener());
            tvLength.setBackgroundResource(android.R.color.transparent);
            tvAmericanStandard.setBackgroundResource(android.R.color.transparent);
            tvStandard.setBackgroundResource(android.R.color.transparent);
            tvFrance.setBackgroundResource(android.R.color.transparent);
            tvItaly.setBackgroundResource(android.R.color.transparent);
            tvSpain.setBackgroundResource(R.drawable.text_space);
            tvUSA.setBackgroundResource(android.R.color.transparent);
            tvRussia.setBackgroundResource(android.R.color.transparent);
         break;
      }
   }

   /**
    * Watches inputAmericanL. A non-empty text that differs from the text before the change is
    * taken as the leg size when it is exactly 30, 32, 34, 36 or 38, and tvTall is then recaptioned
    * from flTall either way. Unlike textChangeWatcher, it never calls onDoIt.
    */
   public class americanLChangeWatcher implements TextWatcher
   {
   	/**
   	 * Text before the latest change, refreshed in beforeTextChanged, so that afterTextChanged can
   	 * skip edits that leave the text the same.
   	 */
   	private String str = null;
   	private EditText et = null;
   	
   	public americanLChangeWatcher(EditText etForWatcher)
   	{
   		et = etForWatcher;
   		str = et.getText().toString();
   	}
   	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{str = charSequence.toString();}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			// The caret end is saved before and restored after the update.
			int sel = et.getSelectionEnd();
         if(editable.length() > 0)
         {
				if (!editable.toString().equals(str)){
					// Any other text, such as "33", leaves flTall unchanged, and the caption then
					// shows the previous size.
					switch(editable.toString())
					{
						case "30":
						   flTall = 30;
						break;
						
						case "32":
						   flTall = 32;
						break;
						
						case "34":
						   flTall = 34;
						break;
						
						case "36":
						   flTall = 36;
						break;
						
						case "38":
						   flTall = 38;
						break;
					}
					str = editable.toString();
					et.setSelection(sel);
					// подпись размера по высоте
					tvTall.setText(getString(R.string.tall) + " "
							+ getStringByTallSize(flTall));
				}
			}
		}
   }
   
   // пересчёт при изменении текущего поля ввода
   public class textChangeWatcher implements TextWatcher
   {
   	/**
   	 * Text before the latest change, as in americanLChangeWatcher, used to skip edits that leave
   	 * the text the same.
   	 */
   	private String str = null;
   	private EditText et = null;
   	
   	public textChangeWatcher(EditText etForWatcher)
   	{
   		et = etForWatcher;
   		str = et.getText().toString();
   	}
   	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
		{str = charSequence.toString();}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			int sel = et.getSelectionEnd();
         // Only the current field recomputes. Text that setValues or onClear writes into other
         // fields passes through here without effect, and empty text does nothing, so erasing the
         // input leaves the last results on screen.
         if(et == currentInput)
         {
   			if(editable.length() > 0)
   				if (!editable.toString().equals(str))
   				{
   					// The lookup never rewrites this field's own text, so the saved caret position
   					// still fits after it.
   					onDoIt(et);
   					str = editable.toString();
   					et.setSelection(sel);
   				}
			}
		}
   }
   
   // касание поля: сделать его текущим и показать клавиатуру
	@SuppressLint("ClickableViewAccessibility")
   public class onNumeralTouchListener implements View.OnTouchListener
	{
      @SuppressLint("InflateParams") @Override
      public boolean onTouch(View v, MotionEvent event)
      {
         // Every event of a touch, not only ACTION_DOWN, makes this field current, reframes the
         // captions, and either ticks its box or recomputes. Only ACTION_DOWN builds and shows the
         // keyboard and is consumed.
         boolean retVal = false;
         EditText et = (EditText)v;
         
         currentInput = et;
         
         if(et != null)
         {
            // выделить подпись текущего поля
            makeFrame(et);
            
            // The field gets a fresh listener of the same kind; the listener keeps no state, so
            // its behaviour stays the same.
            et.setOnTouchListener(new onNumeralTouchListener());
            // найти флажок и клавиатуру для поля
            int id = v.getId();
            int idCheck = -1;
            int idKeyboard = -1;
            // The letter-size field gets the iXxls keyboard layout, and every other listed field
            // the numeric one.
            switch(id)
            {
               case R.id.edTextRussia:
                  idCheck = R.id.checkBoxRussia;
                  idKeyboard = alertKeyboard.iNumeral;
               break;
   
               case R.id.edTextLength:
                  idCheck = R.id.checkBoxLength;
                  idKeyboard = alertKeyboard.iNumeral;
               break;
                     
               case R.id.edTextItaly:
                  idCheck = R.id.checkBoxItaly;
                  idKeyboard = alertKeyboard.iNumeral;
               break;
                     
               case R.id.edTextAmericanStandard:
                  idCheck = R.id.checkBoxAmericanStandard;
                  idKeyboard = alertKeyboard.iNumeral;
               break;

               case R.id.edTextStandard:
                  idCheck = R.id.checkBoxStandard;
                  idKeyboard = alertKeyboard.iXxls;
               break;

               case R.id.edTextFrance:
                  idCheck = R.id.checkBoxFrance;
                  idKeyboard = alertKeyboard.iNumeral;
               break;
               
               case R.id.edTextSpain:
                  idCheck = R.id.checkBoxSpain;
                  idKeyboard = alertKeyboard.iNumeral;
               break;
               
               case R.id.edTextUSA:
                  idCheck = R.id.checkBoxUSA;
                  idKeyboard = alertKeyboard.iNumeral;
               break;
            }
            // An unticked box is clicked, and its listener enables the field and recomputes; a
            // ticked box, a box not found, or an unlisted id recomputes directly. Either way the
            // lookup runs once per event.
            if(-1 != idCheck)
            {
               CheckBox chBox = (CheckBox)findViewById(idCheck);
               if(null != chBox && !chBox.isChecked())
                  chBox.performClick();
               else
                  onDoIt(v);
            }
            else
            {
               onDoIt(v);
            }
   
            // If the height box is ticked it is clicked, and that click toggles the height group
            // according to its visibility.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
               // отключить высоту
               if(checkTall.isChecked())
                  checkTall.performClick();
               // создадим клавиатуру
               keyboard = new cryptoKeyboard(
               		null, kView,
               		alertKeyboard.getXmlForKeyboard(idKeyboard, kView));
   
               // A new keyboard is built on every press, so its layout always matches the field
               // just touched.
               if (keyboard != null)
               {
                  // регистрим наш эдит (любой!)
                  keyboard.registerEditText(-1, et);
                  keyboard.showKeyboard(et);
               }
   
               retVal = true;
            }
         }
         return retVal;
      }
	}
   
}// class
