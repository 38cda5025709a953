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

public class SeaSpeed extends AppCompatActivity {
	/**
	 * finish drops the reference.
	 */
	private cryptoKeyboard keyboard = null;   //нажимаю кнопку на клавиатуре
	private KeyboardView kView = null;

	//рекламный банер
	private AdView mAdView=null;
	public static AdRequest adRequest = null;

	private CheckBox checkKlm,checkMiles,checkSeaMiles;
	TextView tvKlm; 					//метка скорости в км/ч
	TextView tvMiles;	//метка скорости в милях/ч
	TextView tvSeaMiles;	//значение  в морских милях
	EditText inputKlm;
	EditText inputMiles;
	EditText inputSeaMiles;
	private MenuItem request=null;
	private Toolbar toolbar;


	/**
	 * -1 means "no value" for every speed field, and Convert and onDoIt test for exactly -1, so a
	 * real speed of -1 can't be stored. The watcher only converts values above zero.
	 */
	float flKlm=-1;//скорость в км/час
	float flM=-1;//скорость в км/ч
	float flMiles=-1;
	float flSeaMiles=-1;

	private String strInitial ="";//изначальная строка для полей
	private EditText focusedEdit = null; //сфокусированный EdText

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.measures_sea_speed);

		//банер рекламный
		mAdView = (AdView) findViewById(R.id.adView);
		if(mAdView!=null){
			adRequest = new AdRequest.Builder().build();
			if(adRequest!=null)
				mAdView.loadAd(adRequest);
		}

		//делаем интерфейс
		toolbar = (Toolbar) findViewById(R.id.toolbar);//тулбар
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);//стрелка «назад»
		ab.setDisplayHomeAsUpEnabled(true);//показываем что можно вернуться назад
		ab.setIcon(R.drawable.ic_speed);

		//клавиатура
		kView = (KeyboardView)findViewById(R.id.keyboardview);
		// The system keyboard stays hidden, because input comes from the custom keyboard in kView.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		checkKlm=(CheckBox) findViewById(R.id.checkBoxKlm);//редактировать скорость в км/ч
		checkKlm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enabled state follows the box, and the branches below read it. On uncheck, focus
				// goes to another enabled field before this one is cleared, and focusedEdit too when
				// it is this field, so clearing it does not convert the empty text into the others.
				inputKlm.setEnabled(checkKlm.isChecked());//установим enable для EditText
				if(inputKlm.isEnabled()){
					inputKlm.requestFocus();
					onDoIt(inputKlm);
				}
				else {//нужно установить переключатель на активное поле
					if(inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if(focusedEdit==inputKlm) focusedEdit=inputMiles;
					}else if(inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if(focusedEdit==inputKlm) focusedEdit=inputSeaMiles;
					}
					inputKlm.setText(strInitial);
				}
			}
		});
		inputKlm = (EditText) findViewById(R.id.edTextKlm);//поле скорости км/ч
		// Text is set before the watcher is attached, so this first setText triggers no
		// conversion.
		inputKlm.setText(strInitial);
		inputKlm.setOnTouchListener(new onNumeralTouchListener());
		inputKlm.addTextChangedListener(new textChangeWatcher(inputKlm));
		focusedEdit=inputKlm;//поле в фокусе
		tvKlm=(TextView) findViewById(R.id.tvKlm);//метка скорости в км/ч
		tvKlm.setClickable(true);
		tvKlm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {//событие для текстовой метки
				if(!checkKlm.isChecked())//проставим переключатель если нет
					checkKlm.performClick();
			}
		});

		//миль/час
		checkMiles=(CheckBox) findViewById(R.id.checkBoxMiles);//редактировать скорость в милях/ч
		checkMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMiles.setEnabled(checkMiles.isChecked());//установим enable для EditText
				if(inputMiles.isEnabled()){
					inputMiles.requestFocus();
					onDoIt(inputMiles);
				}else {//нужно установить переключатель на активное поле
					if(inputSeaMiles.isEnabled()){
						inputSeaMiles.requestFocus();
						if(focusedEdit==inputMiles) focusedEdit=inputSeaMiles;
					}else if(inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if(focusedEdit==inputMiles) focusedEdit=inputKlm;
					}
					inputMiles.setText(strInitial);
				}
			}
		});
		inputMiles= (EditText) findViewById(R.id.edTextMiles);//поле скорости миль/ч
		inputMiles.setText(strInitial);
		inputMiles.setOnTouchListener(new onNumeralTouchListener());
		inputMiles.addTextChangedListener(new textChangeWatcher(inputMiles));
		//морских миль/час
		checkSeaMiles=(CheckBox) findViewById(R.id.checkBoxSeaMiles);//редактировать скорость в морских милях/ч
		// In the car group the knots row is hidden: box, field, label and separator.
		if(Altalin.carMenu ==Altalin.currentMode){
			checkSeaMiles.setVisibility(View.GONE);//скроем checkBox
		}
		checkSeaMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputSeaMiles.setEnabled(checkSeaMiles.isChecked());//установим enable для EditText
				if(inputSeaMiles.isEnabled()){
					inputSeaMiles.requestFocus();
					onDoIt(inputSeaMiles);
				}else {//нужно установить переключатель на активное поле
					if(inputKlm.isEnabled()){
						inputKlm.requestFocus();
						if(focusedEdit==inputSeaMiles) focusedEdit=inputKlm;
					}else if(inputMiles.isEnabled()){
						inputMiles.requestFocus();
						if(focusedEdit==inputSeaMiles) focusedEdit=inputMiles;
					}
					inputSeaMiles.setText(strInitial);
				}
			}
		});
		inputSeaMiles= (EditText) findViewById(R.id.edTextSeaMiles);//поле скорости морских миль/ч
		if(Altalin.carMenu ==Altalin.currentMode){
			inputSeaMiles.setVisibility(View.GONE);//скроем EditText
		}
		inputSeaMiles.setText(strInitial);
		inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
		inputSeaMiles.addTextChangedListener(new textChangeWatcher(inputSeaMiles));

		tvMiles=(TextView) findViewById(R.id.tvMiles);//метка скорости в милях/ч
		tvMiles.setClickable(true);
		tvMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {//событие для текстовой метки
				if(!checkMiles.isChecked())//проставим переключатель если нет
					checkMiles.performClick();
			}
		});
		tvSeaMiles=(TextView) findViewById(R.id.tvSeaMiles);//метка скорости в морских милях/ч
		tvSeaMiles.setClickable(true);
		tvSeaMiles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {//событие для текстовой метки
				if(!checkSeaMiles.isChecked())//проставим переключатель если нет
					checkSeaMiles.performClick();
			}
		});
		if(Altalin.carMenu ==Altalin.currentMode){
			tvSeaMiles.setVisibility(View.GONE);
		}
		//скрываем разделитель
		if(Altalin.carMenu ==Altalin.currentMode){
			findViewById(R.id.separator).setVisibility(View.GONE);
		}

		// With every value at -1, this fills the non-focused fields with strInitial and sets their
		// labels gray.
		if(focusedEdit!=null)
			Convert(focusedEdit);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAdView!=null)
			mAdView.destroy();
	}
	/**
	 * нажата кнопка возврата к предыдущему окну
	 */
	@Override
	public void onBackPressed() {
		// Back first hides the custom keyboard, and leaves the screen only when the keyboard is
		// not showing.
		if(keyboard!=null && keyboard.isKeyboardVisible())
			keyboard.hideKeyboard();
		else
			super.onBackPressed();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.request, menu);
		request = menu.findItem(R.id.action_request);
		if(request!=null)
			request.setVisible(false);

		//не нужно
		MenuItem favorite = menu.findItem(R.id.action_favorit);
		if(favorite!=null)
			favorite.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (android.R.id.home == id) {
			finish();
		}
		else if(R.id.action_request ==id){//send request
			Intent intent = new Intent(SeaSpeed.this, postView.class);
			// The current menu title goes to postView under the key "request".
			intent.putExtra("request",request.getTitle());
			startActivity(intent);
		}
		return true;
	}
	@Override
	public void finish(){
		if(keyboard!=null)	keyboard =null;
		System.gc();
		super.finish();
	}

	/**
	 * Очистить результаты
	 * @param v - *view
	 */
	public void onClear(View v){
		// Clearing the focused field fires its watcher, and that call to onDoIt clears and grays
		// the other fields.
		flKlm=-1;
		flM=-1;
		flMiles =-1;
		flSeaMiles =-1;

		inputKlm.setText(strInitial);//поле скорости км/ч
		inputMiles.setText(strInitial);//поле скорости миль/ч
		inputSeaMiles.setText(strInitial);//поле скорости морских миль/ч

		//обновим меню
		if(request!=null){
			request.setTitle(getString(R.string.request));
			request.setVisible(false);
		}
	}

	/**
	 * конвертируем
	 * @param v - *view
	 */
	@SuppressLint("ResourceAsColor")
	public void Convert(View v){
		//проверим тру
		if(-1!=flKlm && checkKlm.isChecked()) {
			flM = flKlm;

			// The focused field is never rewritten, so the user's typing and cursor stay as they
			// are.
			if (inputKlm != focusedEdit)
				inputKlm.setText("" + MyStr.roundDecimals(flM, 3));//округляем до три знака после запятой

			tvKlm.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
		}else if(inputKlm != focusedEdit){//зависим от переключателя
			inputKlm.setText(strInitial);
			tvKlm.setTextColor(Color.GRAY);
		}
		//проверим тру
		if((-1!=flMiles || -1!=flKlm) && checkMiles.isChecked()) {
			// Both are already set when miles is the focused field, because onDoIt has derived
			// flKlm. Then this block only shows the value.
			if(-1==flMiles)//ищим скорость в милях/ч (Миля равна 1 609,344 метра. 1 милю в час это 1,609344 км/ч)
				flMiles = (float) (flKlm * 0.6214);
			else if(-1==flKlm) //ищим скорость в км/ч
				flKlm = (float) (flMiles / 0.6214);

			if (inputMiles != focusedEdit)
				inputMiles.setText("" + MyStr.roundDecimals(flMiles, 3));//округляем до три знака после запятой
			tvMiles.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
		}else if(inputMiles != focusedEdit){//зависим от переключателя
			inputMiles.setText(strInitial);
			tvMiles.setTextColor(Color.GRAY);
		}
		//проверим тру
		if((-1!=flSeaMiles || -1!=flKlm) && checkSeaMiles.isChecked()) {
			if(-1==flSeaMiles)//ищим скорость в морских милях/ч (Мор.миля =1852м. 1 узел = 1.852 км/ч)
				flSeaMiles = (float) (flKlm * 0.539);
			else if(-1==flKlm) //ищим скорость в км/ч
				flKlm = (float) (flSeaMiles / 0.539);

			if (inputSeaMiles != focusedEdit)
				inputSeaMiles.setText("" + MyStr.roundDecimals(flSeaMiles, 3));//округляем до три знака после запятой
			tvSeaMiles.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
		}else if(inputSeaMiles != focusedEdit){//зависим от переключателя
			inputSeaMiles.setText(strInitial);
			tvSeaMiles.setTextColor(Color.GRAY);
		}
	}

	/**
	 * конвертируем для поля
	 * @param v - *view
	 */
	public void onDoIt(View v){
		MyStr myStr;//обработчик строк


		// All three are reset before parsing, so Convert sees only the focused field's value and
		// derives the others from it, never from stale results.
		flKlm =-1;
		flMiles =-1;
		flSeaMiles =-1;
		//проверяем тру
		if(focusedEdit!=null){
			float fl=-1;
			String strCur = focusedEdit.getText().toString();

			if (strCur.length()>0){//если есть которое
				myStr = new MyStr(focusedEdit.getContext());
				fl=myStr.StringToFloat(strCur);
			}

			// A result of -1 is treated as an empty field. Convert still runs so the other fields
			// are cleared and their labels turn gray.
			if(-1==fl)//действительно в этом EditText нет значения то посмотрим все
				Convert(v);
			else{
				switch (focusedEdit.getId()) {
					case R.id.edTextKlm://км/час
						flM=fl;
						flKlm =flM;
						break;
					case R.id.edTextMiles://миль/час
						flMiles = fl;
						// Example: 10 mi/h gives about 16.093 km/h, which Convert then uses for
						// knots.
						flKlm =(float) (flMiles / 0.6214);//ищим скорость в км/ч
						break;
					case R.id.edTextSeaMiles://морских миль/час
						flSeaMiles = fl;
						flKlm =(float) (flSeaMiles / 0.539);//ищим скорость в км/ч
						break;
					default:
						break;
				}
				Convert(v);
			}
		}
	}

	/**
	 * Highlights the label of the chosen field and sets fresh touch listeners on the other two.
	 */
	private void makeFrame(EditText et){//сделаем обрамление поля
		switch (et.getId()) {
			case R.id.edTextKlm:
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(R.drawable.text_space);//установить фон (на все TextView)
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextMiles:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputSeaMiles.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(R.drawable.text_space);//установить фон (на все TextView)
				tvSeaMiles.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextSeaMiles:
				inputKlm.setOnTouchListener(new onNumeralTouchListener());
				inputMiles.setOnTouchListener(new onNumeralTouchListener());
				tvKlm.setBackgroundResource(android.R.color.transparent);
				tvMiles.setBackgroundResource(android.R.color.transparent);
				tvSeaMiles.setBackgroundResource(R.drawable.text_space);//установить фон (на все TextView)
				break;
		}
	}
	/**
	 * The request item is shown only with a network connection and a known focused field. Its
	 * title is the request text, the unit name and "?".
	 */
	private void putQuestionInMenu(){//спросить пользователя  о
		if(request!=null && alertKeyboard.isNetworkConnectionEnabled(this)){//обновим меню
			String strQuestion =getString(R.string.request)+" ";

			switch (focusedEdit.getId()) {
				case R.id.edTextKlm://скорость в км/ч
					strQuestion += getString(R.string.km_hour);
					break;
				case R.id.edTextMiles:
					strQuestion += getString(R.string.mi_hour);
					break;
				case R.id.edTextSeaMiles:
					strQuestion += getString(R.string.sea_mi_hour);
					break;
				default: strQuestion ="";
					break;
			}
			if(strQuestion.length()>0){
				strQuestion+="?";
				request.setTitle(strQuestion);
				request.setVisible(true);
			}else{
				request.setTitle(getString(R.string.request));
				request.setVisible(false);
			}
		}
		else if(request!=null){
			request.setTitle(getString(R.string.request));
			request.setVisible(false);
		}
	}
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements View.OnTouchListener {
		@SuppressLint("InflateParams")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean activeTouch =false;//указатель была ли наша реакция на событие
			EditText et = (EditText) v;
			int inputId;
			CheckBox chBox;

			makeFrame(et);
			if (et != null) {
				focusedEdit = et;//поле в фокусе

				putQuestionInMenu();
				//проверим какой чекбокс переключить
				inputId = -1;
				switch (v.getId()) {
					case R.id.edTextKlm:
						inputId = R.id.checkBoxKlm;
						break;
					case R.id.edTextMiles:
						inputId = R.id.checkBoxMiles;
						break;
					case R.id.edTextSeaMiles:
						inputId = R.id.checkBoxSeaMiles;
						break;
				}
				chBox = (CheckBox) findViewById(inputId);
				// Checking the box runs onDoIt through its click listener, so the conversion runs
				// once either way. -1 is View.NO_ID, and looking it up finds no box.
				if (null != chBox && !chBox.isChecked()) {
					chBox.performClick();//установим переключатель в активное значение
				} else {//менять нечего, делаем конвертируем
					onDoIt(v);
				}
				//нажатие
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					keyboard = new cryptoKeyboard(null, kView,
							alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral,kView));
					if (keyboard != null) {
						keyboard.registerEditText(-1,et);
						keyboard.showKeyboard(et);
					}
					activeTouch = true;
				}
			}
			return activeTouch;
		}
	}

	/**реализуем watcher что бы проверить пока отоваль пальцы от поля все ли правильно ввели
	 * но только при таком условии, если мы вручную */
	public class textChangeWatcher implements TextWatcher {
		private String str =null;
		private EditText etForWatcher =null;
		public textChangeWatcher(EditText et){
			etForWatcher= et;
			str=etForWatcher.getText().toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count,
									  int after) {
			str= charSequence.toString();
		}
		@Override
		public void afterTextChanged(Editable editable) {
			float floatEditable=-1;
			int sel =etForWatcher.getSelectionEnd();

			try{
				floatEditable=Float.parseFloat(editable.toString());//проверим здесь так как при изменении поля в установке иногад null
			}catch (NumberFormatException ignored){}

			// Only the focused field converts, so setText on the other fields from Convert doesn't
			// call back into onDoIt. Empty text converts too, which clears the other fields.
			if(etForWatcher==focusedEdit &&//проверим в фокусе ли это поле
					null!= editable &&//есть ли значение
					(editable.length()<=0 || 0<=floatEditable)&&	//поле пустое или значение не меньше нуля
					!editable.toString().equals(str)){//удостоверяемся что что строки разные изначально

				onDoIt(etForWatcher);//конвертим
				str=editable.toString();
				// Puts the cursor back where it was before the conversion.
				etForWatcher.setSelection(sel);//установим курсор на прежнее место
			}
		}
	}
}
