/*
 * Builds and runs a modal card for viewing and editing one person's body measurements, plus the
 * pop-up lists of saved persons that open such cards. getPersonalCard inflates the card and copies
 * the given Entry, or an ideal one, into the static fields. It then wires listeners: tapping a
 * measurement label shows a pair of NumberPickers, and their listeners write each chosen value
 * back into both the static field and cardEntry. All lengths are kept in centimetres and are
 * converted to feet and inches only for display and for the picker ranges. The card's views, the
 * edited entry, unit, sex, age and the open dialog are all static, so each getPersonalCard call
 * replaces the state of the previous card. Persons are read from and written to the "sizes"
 * database through sqlDatabase, which is opened and closed around each access.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class sizes {
	/**
	 * Codes for unit, sex and age as stored in an Entry. A zero in an Entry field means it is not
	 * set, which is why getPersonalCard copies only positive values into the statics.
	 */
	static final int imperial = 2;
	static final int metric = 1;
	static final int male = 1;
	static final int female = 2;
	static final int anAdult = 1;
	static final int aChild = 2;

	/**
	 * Id given to the generated ScrollView that holds the person list; setSubmenu and the list
	 * click handlers find the previous list by this id and remove it.
	 */
	static final int idSubmenuView = 1010101;
	static final int age_id = 1000011;

	static int measures = metric;  // either in inches or in cm
	static int sex = male;   // 1 - male, 2 - female
	static int age = anAdult; // 1 - adult, 2 - child
	/**
	 * Views of the card currently shown, assigned in getPersonalCard. clearViewsFromNumberPickers
	 * uses them to put each label's text back from its content description after the pickers
	 * close.
	 */
	static private EditText etNick = null;
	static private TextView tvTall = null;
	static private TextView tvHat = null;
	static private TextView tvChest = null;
	static private TextView tvBosom = null;
	static private TextView tvWaist = null;
	static private TextView tvFoot = null;
	static private TextView tvPalm = null;

	/**
	 * Working values in centimetres, seeded here and overwritten from the entry or the ideal set.
	 * Because they are static and are overwritten only by positive entry values, a field that is
	 * zero in the entry keeps whatever the previous card left, or these defaults on first use.
	 */
	static float tall = 176;
	static float hat = 60;
	static float chest = 90;
	static float bosom = 100;
	static float waist = 70;
	static float foot = 25;
	static float palm = 18.2F;

	/**
	 * cardEntry is the copy being edited on the card. entryInitial is the entry passed in, or null
	 * for a new card, and later checks compare against it. The buttons are static so that
	 * listeners and checkVisibilityForSaveButton can reach them.
	 */
	static Entry cardEntry = null;
	static Entry entryInitial = null;
	static ImageButton ibSave = null;
	static ImageButton ibDelete = null;

	/**
	 * Measurement selectors; the values 0 to 6 choose the field in getNeedPickers, resetData,
	 * needSizesPersons and setEntryValue.
	 */
	static final int mode_nothing = -1;
	static final int mode_all = 7;  // is only used for showing list of persons as submenu view, but is not processed in getNeedPickers 
	static final int mode_tall = 0;
	static final int mode_hat = 1;
	static final int mode_chest = 2;
	static final int mode_bosom = 3;
	static final int mode_waist = 4;
	static final int mode_foot = 5;
	static final int mode_palm = 6;

	/**
	 * Measurement whose pickers were opened last. resetData re-applies the range only for this
	 * one, and with mode_nothing getNeedPickers returns null, so resetData changes nothing.
	 */
	static int mode = mode_nothing;

	/**
	 * Dialog holding the current card. openCard replaces it, and dismissAlert closes it.
	 */
	public static AlertDialog alert = null;
	/**
	 * Indexes into the array built by getIdealProportions; getIdealEntry reads back only tall,
	 * head, chest, bosom, waist, foot and palm length.
	 */
	static int i_tall = 0;
	static int i_chest = 1;
	static int i_bosom = 2;
	static int i_waist = 3;
	static int i_neck = 4;
	static int i_wrist = 5;
	static int i_head_length = 6;
	static int i_leg_length = 7;
	static int i_hand_length = 8;
	static int i_elbow_length = 9;
	static int i_palm_length = 10;
	static int i_foot = 11;
	static int i_head = 12;

	/**
	 * Label id that getToSave sets from the requested measurement, so that its list handlers can
	 * open the card with that row already expanded; -1 means no label.
	 */
	static int idToClick = -1;

	/**
	 * Inflates a card for entry, or for a new person when entry is null, and returns it without
	 * showing it; openCard puts it in a dialog. menu is passed on so that the save and delete
	 * paths can refresh its items through dismissAlert.
	 */
	static public View getPersonalCard(final Context context, final Entry entry, final Menu menu) throws InvocationTargetException {
		final View card = View.inflate(context,	R.layout.card, null);
		
		// Kept as passed so that later save-button checks compare edits against what the card was
		// opened with.
		entryInitial = entry;
		
		// A new person starts as an adult male with the ideal proportions for 176 cm;
		// getIdealEntry also overwrites the static sex, age and all seven measurements.
		if (null == entry) {
			age = anAdult;
			sex = male;
			cardEntry = getIdealEntry(sex, age);
		}
		else {
			// Edits go to the object returned by copyEntry, while entryInitial still refers to the
			// passed entry for comparisons.
			cardEntry = entry.copyEntry();
		}

		// Only positive fields override the statics. For example, an entry with foot 0 leaves foot
		// at its previous static value, which is 25 on first use.
		if (0 < cardEntry.getMeasures())
			measures = cardEntry.getMeasures();

		if (0 < cardEntry.getSex())
			sex = cardEntry.getSex();

		if (0 < cardEntry.getAge())
			age = cardEntry.getAge();

		if (0 < cardEntry.getTall())
			tall = cardEntry.getTall();

		if (0 < cardEntry.getHat())
			hat =  cardEntry.getHat();

		if (0 < cardEntry.getChest())
			chest = cardEntry.getChest();

		if (0 < cardEntry.getBosom())
			bosom = cardEntry.getBosom();

		if (0 < cardEntry.getWaist())
			waist =  cardEntry.getWaist();

		if (0 < cardEntry.getFoot())
			foot =  cardEntry.getFoot();

		if (0 < cardEntry.getPalm())
			palm =  cardEntry.getPalm();

		// The delete button is shown only when a stored person already has this card's name; with
		// no name its layout visibility is kept.
		ibSave = (ImageButton) card.findViewById(R.id.ibSave);
		ibDelete = (ImageButton) card.findViewById(R.id.ibDelete);
		checkVisibilityForDeleteButton(context, ibDelete);

		etNick = (EditText) card.findViewById(R.id.edit_name);
		// A named entry fills the name field. Otherwise a toast anchored to the field asks for a
		// name, because the save button appears only once the name is non-empty.
		if (null != entry && null != entry.getName()) {
			etNick.setText(cardEntry.getName());
			etNick.clearFocus();
		}
		else {
			MyToast alertToast = new MyToast(context, context.getString(R.string.need_to_save));
			alertToast.MakeToast(etNick);
		}

		// Every keystroke copies the text into cardEntry's name and shows save while the text is
		// non-empty, hiding it when the text is cleared.
		etNick.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {}

	        @Override
	        public void afterTextChanged(Editable txt) {
	        	ibSave.setVisibility( ( null != txt && 0 < txt.length() ) ? View.VISIBLE : View.GONE);
	        	cardEntry.setName(txt.toString());
	        }
	    });

		// Delete asks for confirmation in a themed dialog. On OK it removes the stored person
		// whose name matches the entry the card was opened with, then closes the card and
		// refreshes the menu.
		ibDelete.setOnClickListener(new OnClickListener() {
			   @SuppressLint("NewApi")
			@Override
			   public void onClick(View arg0) {
			      TextView tvQuestion = new TextView(context);
			      // Context.getColor(int) and TextView.setTextAppearance(int) are newer platform
			      // calls, hence the NewApi suppression on this method.
			      tvQuestion.setBackgroundColor(context.getColor(R.color.colorDownList));
			      tvQuestion.setGravity(Gravity.CENTER);
			      tvQuestion.setTextAppearance(R.style.mutualText);
			      tvQuestion.setBackgroundResource(R.drawable.text_frame_down_list);
			      tvQuestion.setText(context.getString(R.string.delete_card) + " " + sizes.cardEntry.getName() + "?");

			      ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.mutualAlert );
			      AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
			      adb.setView(tvQuestion);

			      adb.setCancelable(true)
			         .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
		      	              	dialog.dismiss();
		      	              	sqlDatabase sqlDb = new sqlDatabase(context, "sizes", null, sqlDatabase.BASE_VERSION);
		      	              	// The stored row is looked up by name first and deleted only when
		      	              	// it is found; a missing row still closes the card.
		      	              	Entry entryForDelete = sqlDb.findEntry(sqlDatabase.COLUMN_NAME, entry.getName());
		      	              	if (null != entryForDelete)
		      	              		sqlDb.deleteEntry(entryForDelete);
		      	              	sqlDb.close();
		      	              	dismissAlert(context, menu);
			               }
			         });

			      AlertDialog aDialog = adb.create();
			      aDialog.show();

			      // Dialog buttons exist only after show(), so the positive button and its button
			      // bar are styled afterwards.
			      Button btn = aDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			      ((ViewGroup)btn.getParent()).setBackgroundColor(context.getColor(R.color.colorDownList));
			      btn.setTextAppearance(R.style.mutualActionBarText);
			   }
			});

		// Save writes cardEntry through updateEntry in a short database session, then closes the
		// dialog and refreshes the menu items.
		ibSave.setOnClickListener(new OnClickListener() {
		   @Override
			   public void onClick(View arg0) {
			   	sqlDatabase sqlDb = new sqlDatabase(context, "sizes", null, sqlDatabase.BASE_VERSION);
		       	sqlDb.updateEntry(cardEntry);
		       	sqlDb.close();
		       	dismissAlert(context, menu);
			   }
			});

		// Switching units changes only how values are shown, since stored values stay in
		// centimetres. resetData then rebuilds the open pickers and re-renders every size text
		// that is already filled.
		RadioGroup rgMeasures = (RadioGroup) card.findViewById(R.id.groupMeasures);
		rgMeasures.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				 // Any other id leaves measures unchanged, but the rest of the handler still runs.
				 switch (id) {
		            case R.id.metric:
		                measures = metric;
		                break;
		            case R.id.imperial:
		                measures = imperial;
		                break;
				 }
				 cardEntry.setMeasures(measures);
				 checkVisibilityForSaveButton(ibSave, entry);
				 resetData(context, (ViewGroup) card);
			}
		});
		// An entry without a unit takes the current static one, so cardEntry carries a unit before
		// anything is saved.
		if (null != cardEntry && 0 < cardEntry.getMeasures())
			measures = cardEntry.getMeasures();
		cardEntry.setMeasures(measures);
		
		// The listener is already attached, so if this selects a different button than the
		// layout's default, it runs once here and resetData and the save-button check execute
		// during construction.
		rgMeasures.check( imperial == measures ? R.id.imperial : R.id.metric);

		RadioGroup rgSex = (RadioGroup) card.findViewById(R.id.groupSex);
		// The initial choice is checked before the listener is attached, because the listener
		// replaces every measurement with the ideal set and would wipe the person's data. The
		// child option takes precedence over sex.
		rgSex.check( aChild == age ? R.id.children : male == sex ? R.id.male : R.id.female);
		rgSex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {
				 switch (id) {
		            case R.id.male:
		                sex = male;
		                age = anAdult;
		                break;
		            case R.id.female:
		                sex = female;
		                age = anAdult;
		                break;
		            case R.id.children:
		                sex = male;
		                age = aChild;
		                break;
				 }
		       	// Choosing a sex or the child option replaces all measurements with the ideal set
		       	// for that choice; the person's name, id and unit stay.
		       	Entry person = cardEntry;
		       	cardEntry = getIdealEntry(sex, age);
		       	cardEntry.setId(person.getId());
		       	cardEntry.setName(person.getName());
		       	cardEntry.setMeasures(person.getMeasures());
		       	// The bust row is shown only for an adult woman.
		       	card.findViewById(R.id.bosomLayout).setVisibility( aChild == age ? View.GONE : female ==  sex ? View.VISIBLE : View.GONE );
		       	// tvChest is assigned further down, so it may still be null
		       	// when this listener runs.
		       	if (null != tvChest)
		       		tvChest.setText( female ==  sex ? context.getString(R.string.chest_female) : context.getString(R.string.chest) );
				checkVisibilityForSaveButton(ibSave, entry);
				resetData(context, (ViewGroup) card);
			}
		});

		// Each measurement row follows one pattern. The label caption is set, the size text is
		// filled only for an existing entry with a positive value, and a tap on either the caption
		// or the size opens that row's pickers.
		tvTall = (TextView) card.findViewById(R.id.tall);
		tvTall.setContentDescription(context.getString(R.string.tall));
		tvTall.setText(context.getString(R.string.tall));
		TextView tvTallSize = (TextView) card.findViewById(R.id.tall_size);
        if (null != entry){
	        if (0 < entry.getTall())
	        	tvTallSize.setText(getLengthValue(context, measures, sizes.tall));
        }
        // Tapping the value forwards to the label, so both share one handler.
        tvTallSize.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        	       tvTall.performClick();
        	  }
        });
		tvTall.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				// All rows are closed first so that only one picker pair is open. On non-tablets
				// the label text is cleared while its pickers show, and
				// clearViewsFromNumberPickers restores it.
				mode = mode_tall;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );

				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvTall.setText("");

				card.findViewById(R.id.tall_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.tall_next_picker).setVisibility(View.VISIBLE);

				NumberPicker[] needPickers = getNeedPickers(context, mode_tall, (ViewGroup) card);

				final TextView result = (TextView) card.findViewById(R.id.tall_size);
				
				// Height range in cm: child 60–200, woman 140–200, man 158–230. The current value
				// is clamped into it before the pickers are set; for example, a stored 240 for a
				// man becomes 230.
				float minValue = aChild == age ? 60 : female == sex ? 140 : 158;
				float maxValue = aChild == age || female == sex ? 200 : 230;

				if (minValue > tall)
					tall = minValue;

				if (maxValue < tall)
					tall = maxValue;

			   	// The clamped value is written back at once, so just opening a row can change the
			   	// entry.
			   	cardEntry.setTall(tall);
				tvTallSize.setText(getLengthValue(context, measures, sizes.tall));
			   	setLengthData(context, needPickers[0], needPickers[1], sizes.tall, minValue, maxValue);

				// Each listener is given the other picker, so a change on either picker recomputes
				// the full value from both.
				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));

				// Opening a row shows save only when save is hidden, the person has a name, and
				// either the card is new or the clamped value differs from the initial entry.
				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
					if (null == entryInitial || tall != entryInitial.getTall())
						ibSave.setVisibility(View.VISIBLE);
				}
	        } });

		tvHat = (TextView) card.findViewById(R.id.hat);
		tvHat.setContentDescription(context.getString(R.string.hat_circle));
		tvHat.setText(context.getString(R.string.hat_circle));
		TextView tvHatSize = (TextView) card.findViewById(R.id.hat_size);
        if (null != entry){
	        if (0 < entry.getHat())
	        	tvHatSize.setText(getLengthValue(context, measures, sizes.hat));
        }
        tvHatSize.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        	       tvHat.performClick();
        	  }
        });
		tvHat.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				mode = mode_hat;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );

				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvHat.setText("");

				card.findViewById(R.id.hat_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.hat_next_picker).setVisibility(View.VISIBLE);

				NumberPicker[] needPickers = getNeedPickers(context, mode_hat, (ViewGroup) card);

				final TextView result = (TextView) card.findViewById(R.id.hat_size);
				
				// Head circumference range is 54–65 cm whatever the sex or age.
				float minValue = 54;
				float maxValue = 65;

				if (minValue > hat)
					hat = minValue;

				if (maxValue < hat)
					hat = maxValue;

			   	cardEntry.setHat(hat);
			   	tvHatSize.setText(getLengthValue(context, measures, sizes.hat));
			   	setLengthData(context, needPickers[0], needPickers[1], sizes.hat, minValue, maxValue);

				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));

				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
					if (null == entryInitial || hat != entryInitial.getHat())
						ibSave.setVisibility(View.VISIBLE);
				}
	        } });

		tvChest = (TextView) card.findViewById(R.id.chest);
		// The caption depends on sex and is stored as the content description, which
		// clearViewsFromNumberPickers copies back into the text after the pickers close.
		tvChest.setContentDescription( female ==  sex ? context.getString(R.string.chest_female) : context.getString(R.string.chest) );
		tvChest.setText(tvChest.getContentDescription());
		TextView tvChestSize = (TextView) card.findViewById(R.id.chest_size);
        if (null != entry){
	        if (0 < entry.getChest())
	        	tvChestSize.setText(getLengthValue(context, measures, sizes.chest));
        }
        tvChestSize.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        	       tvChest.performClick();
        	  }
        });
		tvChest.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				mode = mode_chest;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );

				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvChest.setText("");

				final NumberPicker[] needPickers = getNeedPickers(context, mode_chest, (ViewGroup) card);
				card.findViewById(R.id.chest_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.chest_next_picker).setVisibility(View.VISIBLE);

				TextView result = (TextView) card.findViewById(R.id.chest_size);

				// Chest range in cm: child 55–84, woman 68–104, man 76–128.
				float minValue = aChild == age ? 55 : female == sex ? 68 : 76;
				float maxValue = aChild == age ? 84 : female == sex ? 104 : 128;

				if (minValue > chest)
					chest = minValue;

				if (maxValue < chest)
					chest = maxValue;

			   	cardEntry.setChest(chest);
				tvChestSize.setText(getLengthValue(context, measures, sizes.chest));
				setLengthData(context, needPickers[0], needPickers[1], sizes.chest, minValue, maxValue);

				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));

				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
					if (null == entryInitial || chest != entryInitial.getChest())
						ibSave.setVisibility(View.VISIBLE);
				}
	        } });

		// This checks only sex; the sex listener additionally hides the row for the child option.
		LinearLayout bosomLayout = (LinearLayout) card.findViewById(R.id.bosomLayout);
		bosomLayout.setVisibility(female ==  sex ? View.VISIBLE : View.GONE);

		tvBosom = (TextView) card.findViewById(R.id.bosom);
		tvBosom.setText(context.getString(R.string.bosom));
		TextView tvBosomSize = (TextView) card.findViewById(R.id.bosom_size);
        if (null != entry){
	        if (0 < entry.getBosom())
	        	tvBosomSize.setText(getLengthValue(context, measures, sizes.bosom));
        }
        tvBosomSize.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
        	       tvBosom.performClick();
        	  }
        });
		tvBosom.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				mode = mode_bosom;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );

				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvBosom.setText("");

				final NumberPicker[] needPickers = getNeedPickers(context, mode_bosom, (ViewGroup) card);
				card.findViewById(R.id.bosom_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.bosom_next_picker).setVisibility(View.VISIBLE);

				TextView result = (TextView) card.findViewById(R.id.bosom_size);

				// Bust range is 77–126 cm for everyone who can open this row.
				float minValue = 77;
				float maxValue = 126;

				if (minValue > bosom)
					bosom = minValue;

				if (maxValue < bosom)
					bosom = maxValue;

   			    cardEntry.setBosom(bosom);
				tvBosomSize.setText(getLengthValue(context, measures, sizes.bosom));
				setLengthData(context, needPickers[0], needPickers[1], sizes.bosom, minValue, maxValue);

				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));

				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
					if (null == entryInitial || bosom != entryInitial.getBosom())
						ibSave.setVisibility(View.VISIBLE);
				}
	        } });

		tvWaist = (TextView) card.findViewById(R.id.waist);
		tvWaist.setText(context.getString(R.string.waist_circumference));
		TextView tvWaistSize = (TextView) card.findViewById(R.id.waist_size);
        if (null != entry) {
	        if (0 < entry.getWaist())
	        	tvWaistSize.setText(getLengthValue(context, measures, sizes.waist));
        }
        tvWaistSize.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  		     tvWaist.performClick();
	  		}
  		});
		tvWaist.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				mode = mode_waist;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );

				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvWaist.setText("");

				NumberPicker[] needPickers = getNeedPickers(context, mode_waist, (ViewGroup) card);
				card.findViewById(R.id.waist_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.waist_next_picker).setVisibility(View.VISIBLE);

				TextView result = (TextView) card.findViewById(R.id.waist_size);

				// Waist minimum is 25 for a child, 58 for a woman and 72.3 for a man. The maximum
				// is 121 for an adult man and 104 otherwise.
				float minValue = 25;
				if (aChild == age)
					minValue = 25;
				else if (female == sex)
					minValue = 58;
				else
					minValue = 72.3F;

				float maxValue = 104;
				if (aChild != age && female != sex)
					maxValue = 121;

				if (minValue > waist)
					waist = minValue;

				if (maxValue < waist)
					waist = maxValue;

   			    cardEntry.setWaist(waist);
				tvWaistSize.setText(getLengthValue(context, measures, sizes.waist));
				setLengthData(context, needPickers[0], needPickers[1], sizes.waist, minValue, maxValue);

				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));

				// The same save-visibility rule as the other rows, written as one condition.
				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length() && (null == entryInitial || waist != entryInitial.getWaist()))
					ibSave.setVisibility(View.VISIBLE);
	        }
		});

		tvFoot = (TextView) card.findViewById(R.id.foot);
		tvFoot.setText(context.getString(R.string.footLength));
		TextView tvFootSize = (TextView) card.findViewById(R.id.foot_size);
        if (null != entry) {
	        if (0 < entry.getFoot())
	        	tvFootSize.setText(getLengthValue(context, measures, sizes.foot));
        }
        tvFootSize.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  			     tvFoot.performClick();
  			}
		});
		tvFoot.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				mode = mode_foot;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );
				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvFoot.setText("");
				NumberPicker[] needPickers = getNeedPickers(context, mode_foot, (ViewGroup) card);
				card.findViewById(R.id.foot_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.foot_next_picker).setVisibility(View.VISIBLE);
				TextView result = (TextView) card.findViewById(R.id.foot_size);
				float minValue;  // range is from 25 to 35 for male and from 22 to 29 for female
				if (aChild == age)
					minValue = 11;  // range is from 11 to 24.4 for child
				else if (female == sex)
					minValue = 22;
				else
					minValue = 25;
				float maxValue = aChild == age ? 24.4F : female == sex ? 29 : 35;
				if (minValue > foot)
					foot = minValue;
				if (maxValue < foot)
					foot = maxValue;
   			    cardEntry.setFoot(foot);
				tvFootSize.setText(getLengthValue(context, measures, sizes.foot));
				setLengthData(context, needPickers[0], needPickers[1], sizes.foot, minValue, maxValue);
				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));
				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
					if (null == entryInitial || foot != entryInitial.getFoot())
						ibSave.setVisibility(View.VISIBLE);
				}
	        } });

		tvPalm = (TextView) card.findViewById(R.id.palm);
		tvPalm.setText(context.getString(R.string.palmSize));
		TextView tvPalmSize = (TextView) card.findViewById(R.id.palm_size);
        if (null != entry) {
	        if (0 < entry.getPalm())
	        	tvPalmSize.setText(getLengthValue(context, measures, sizes.palm));
        }
        tvPalmSize.setOnClickListener(new View.OnClickListener() {
	  			public void onClick(View v) {
	  			     tvPalm.performClick();
	  			}
    	});
		tvPalm.setOnClickListener(new View.OnClickListener() {
			@Override
	        public void onClick(View v) {
				mode = mode_palm;
				clearViewsFromNumberPickers( context, (LinearLayout) card.findViewById(R.id.mainLayout) );
				if (! alertKeyboard.isTablet(MyStr.unwrap(context)))
					tvPalm.setText("");
				NumberPicker[] needPickers = getNeedPickers(context, mode_palm, (ViewGroup) card);
				card.findViewById(R.id.palm_picker).setVisibility(View.VISIBLE);
				card.findViewById(R.id.palm_next_picker).setVisibility(View.VISIBLE);
				TextView result = (TextView) card.findViewById(R.id.palm_size);
				// Palm range is 15.2–30.5 cm whatever the sex or age.
				float minValue = 15.2F;
				float maxValue = 30.5F;
				if (minValue > palm)
					palm = minValue;
				if (maxValue < palm)
					palm = maxValue;
   			    cardEntry.setPalm(palm);
				tvPalmSize.setText(getLengthValue(context, measures, sizes.palm));
				setLengthData(context, needPickers[0], needPickers[1], sizes.palm, minValue, maxValue);
				needPickers[0].setOnValueChangedListener(new onValueLengthChangeListener(context, needPickers[1], result));
				needPickers[1].setOnValueChangedListener(new onValueLengthNextChangeListener(context, needPickers[0], result));
				if (View.GONE == ibSave.getVisibility() && null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
					if (null == entryInitial || palm != entryInitial.getPalm())
						ibSave.setVisibility(View.VISIBLE);
				}
	        } });

		// The card is returned unattached; the caller must show it, as openCard does.
		return card;
	}

	/**
	 * Returns a measurement's pickers as {main, fractional}. Any other mode, including mode_all
	 * and mode_nothing, gives null, which resetData checks for.
	 */
	static NumberPicker[] getNeedPickers(Context context, int mode, ViewGroup vg) {
		NumberPicker[] needPickers = null;
		switch (mode) {
			case mode_tall:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerTall),
						 (NumberPicker) vg.findViewById(R.id.numberPickerTNext)};
				break;
			case mode_hat:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerHat),
						 (NumberPicker) vg.findViewById(R.id.numberPickerHNext)};
				break;
			case mode_chest:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerChest),
						 (NumberPicker) vg.findViewById(R.id.numberPickerCNext)};
				break;
			case mode_bosom:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerBosom),
						 (NumberPicker) vg.findViewById(R.id.numberPickerBNext)};
				break;
			case mode_waist:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerWaist),
						 (NumberPicker) vg.findViewById(R.id.numberPickerWNext)};
				break;
			case mode_foot:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerFoot),
						 (NumberPicker) vg.findViewById(R.id.numberPickerFNext)};
				break;
			case mode_palm:
				needPickers = new NumberPicker[] {(NumberPicker) vg.findViewById(R.id.numberPickerPalm),
						 (NumberPicker) vg.findViewById(R.id.numberPickerPNext)};
				break;
			default:
				break;
		}
		return needPickers;
	}

	/**
	 * Hides every picker pair and copies each label's content description back into its text. It
	 * uses the static label views, so it may run only after getPersonalCard has assigned all
	 * seven.
	 */
	static void clearViewsFromNumberPickers(Context context, LinearLayout ll) {

		if (null != ll) {
			ll.findViewById(R.id.tall_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.tall_next_picker).setVisibility(View.GONE);
			tvTall.setText(tvTall.getContentDescription());
	
			ll.findViewById(R.id.hat_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.hat_next_picker).setVisibility(View.GONE);
			tvHat.setText(tvHat.getContentDescription());
	
			ll.findViewById(R.id.chest_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.chest_next_picker).setVisibility(View.GONE);
			tvChest.setText(tvChest.getContentDescription());
	
			ll.findViewById(R.id.bosom_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.bosom_next_picker).setVisibility(View.GONE);
			tvBosom.setText(tvBosom.getContentDescription());
	
			ll.findViewById(R.id.waist_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.waist_next_picker).setVisibility(View.GONE);
			tvWaist.setText(tvWaist.getContentDescription());
	
			ll.findViewById(R.id.foot_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.foot_next_picker).setVisibility(View.GONE);
			tvFoot.setText(tvFoot.getContentDescription());
	
			ll.findViewById(R.id.palm_picker).setVisibility(View.GONE);
			ll.findViewById(R.id.palm_next_picker).setVisibility(View.GONE);
			tvPalm.setText(tvPalm.getContentDescription());	
		}
	}

	/**
	 * Opens a database session only when the card has a non-empty name and sets visibility from
	 * whether findEntry returns a row for that name.
	 */
	private static void checkVisibilityForDeleteButton(Context context, ImageButton deleteButton) {
		if (null != cardEntry && null != cardEntry.getName() && 0 < cardEntry.getName().length()) {
			sqlDatabase sqlDb = new sqlDatabase(context, "sizes", null, sqlDatabase.BASE_VERSION);
			Entry entry = sqlDb.findEntry(sqlDatabase.COLUMN_NAME, cardEntry.getName());
			sqlDb.close();
			deleteButton.setVisibility(null != entry ? View.VISIBLE : View.GONE);
		}
	}

	 /**
	  * Save shows when cardEntry has a non-empty name and areEntriseEqual reports a difference
	  * from the given entry; otherwise it is hidden.
	  */
	 private static void checkVisibilityForSaveButton(ImageButton saveButton, Entry entry) {
		 saveButton.setVisibility(null != cardEntry && 
				 null != cardEntry.getName() && !cardEntry.areEntriseEqual(entry) &&
			((0 < cardEntry.getName().length()) 
									) ? View.VISIBLE : View.GONE);
	 }

	 /**
	  * Closes the card dialog if it is open, then refreshes two menu items from the database. The
	  * favourites item is visible when any person is stored. The auto item is visible only when
	  * some person has the measurement this screen needs, as decided by getActiveSituation. With
	  * no persons, both items are hidden.
	  */
	 static void dismissAlert(Context context, Menu menu) {
		 if (null != alert && alert.isShowing())
			 alert.dismiss();
			
		 if (null != menu) { 
			 List<Entry> entries = getListOfPersons(context);			
			 if (null != entries && 0 < entries.size()) {	            	
					menu.findItem(R.id.action_favorit).setVisible(true);
					List<Entry> entriesSituation = getActiveSituation(context);
					if (null != entriesSituation && 0 < entriesSituation.size())
						menu.findItem(R.id.action_auto).setVisible(true);
					else
						menu.findItem(R.id.action_auto).setVisible(false);
			 }
			 else {
					menu.findItem(R.id.action_auto).setVisible(false);
					menu.findItem(R.id.action_favorit).setVisible(false);			 				
			 }
		 }		 
	 }

	/**
	 * Chooses the measurement by the exact class of context: Body_cloth uses bosom, Clothes chest,
	 * Gloves palm, Hats hat, Shoes and Socks foot, and Trousers uses tall merged with waist. Any
	 * other class, including a subclass or a wrapper of these, yields null.
	 */
	static List<Entry> getActiveSituation(Context context) {
		 List<Entry> entries = null;
    	if (context.getClass().equals(Body_cloth.class)) {
    		entries = needSizesPersons(context, mode_bosom);
    	}
    	else if (context.getClass().equals(Clothes.class)) {
    		entries = needSizesPersons(context, mode_chest);
    	}
    	else if (context.getClass().equals(Gloves.class)) {
    		entries = needSizesPersons(context, mode_palm);
    	}
    	else if (context.getClass().equals(Hats.class)) {
    		entries = needSizesPersons(context, mode_hat);
    	}
    	else if (context.getClass().equals(Shoes.class) || context.getClass().equals(Socks.class)) {
    		entries = needSizesPersons(context, mode_foot);
    	}
    	else if (context.getClass().equals(Trousers.class)) {
    		entries = needSizesPersons(context, mode_tall);
    		List<Entry> entries_for_waist = needSizesPersons(context, mode_waist);
    		if (null != entries_for_waist && 0 < entries_for_waist.size()) {
    			// here we have to sum two arrays without doubles (by names)
    			if (null != entries && 0 < entries.size()) {
    				// For each waist person, the height list is scanned. A name match stops the
    				// scan; reaching the last element without a match appends the waist person.
    				// For example, heights [A,B] and waists [B,C]: B matches B and stops, while C
    				// passes A, reaches B at the last index and is appended, giving [A,B,C]. The
    				// break right after add keeps the loop from continuing over the list it just
    				// changed.
    				for (Entry entry_w : entries_for_waist) {
    					for (Entry entry_t : entries) {
    						if (! entry_t.getName().equals(entry_w.getName())) {
    							if (entries.indexOf(entry_t) == entries.size() - 1) {
    								entries.add(entry_w);
    								break;
    							}
    							continue;
    						}
    						break;
    					}    					    					
    				}
    			}
    			else
    				entries = entries_for_waist;
    		}    		    			
    	}
		return entries;		
	}

	/**
	 * Formats a centimetre value either through getFeetAndInches or rounded to one decimal with
	 * the cm suffix. For example, 176 gives "176.0 cm" in metric and "5' 9''" in imperial.
	 */
	public static String getLengthValue(Context context, int height_mode, float height_value) {		
		return imperial == height_mode ? getFeetAndInches(height_value) : rounding(height_value, 1) + " " + 
							 context.getString(R.string.cm);
	}

	/**
	 * Whole feet in a centimetre value, taken as the floor of value / 30.48 by rounding and
	 * stepping down when the rounding went up. For example, 176 / 30.48 ≈ 5.774 rounds to 6, which
	 * is above 5.774, so the result is 5.
	 */
	public static float getFeet(float value) {
	   	float valueFeet = (float) Math.round(value / 30.48);
	   	if ( (value / 30.48) < valueFeet)
	   		valueFeet --;
	   	return valueFeet;
	}

	/**
	 * Inches beyond the whole feet, rounded to one decimal. For example, 176 cm leaves 23.6 cm,
	 * which is 9.291 in, giving 9.3. A result that rounds to 12 has twelve subtracted; for
	 * example, 182.8 cm gives 11.968, then 12.0, then 0.
	 */
	public static float getInches(float value) {
	   	float valueFeet = (float) Math.round(value / 30.48);
	   	if ( (value / 30.48) < valueFeet)
	   		valueFeet --;

	   	float rest = (float) ( (value / 30.48) - valueFeet);

	   	float inches = rounding(rest * 30.48 / 2.54, 1);
	   	if (12 <= inches) {
	   		valueFeet ++;
	   		inches -= 12;
	   	}
	   	return inches;
	}

	/**
	 * Builds text such as 5' 9'' from centimetres, rounding inches to whole numbers and carrying
	 * twelve inches into a foot. Zero parts are left out, so 30.48 gives "1'" and 0 gives an empty
	 * string. A value under a foot starts with a space before its inches.
	 */
	public static String getFeetAndInches(float value) {
		String strFeet = "";
	   	float valueFeet = (float) Math.round(value / 30.48);
	   	if ( (value / 30.48) < valueFeet)
	   		valueFeet --;
	   	float rest = (float) ( (value / 30.48) - valueFeet);
	   	float inches = (float) Math.round(rest * 30.48 / 2.54);
	   	if (12 <= inches) {
	   		valueFeet ++;
	   		inches -= 12;
	   	}
		if (0 < valueFeet)
	   		strFeet += (int) valueFeet + "'";
		if (0 < inches)
	   		strFeet += " " + (int) inches + "''";
		return strFeet;
	}

	/**
	 * Rounds half up to numberAfter decimals by scaling, rounding and scaling back. For example,
	 * 9.291 with 1 becomes 92.91, then 93, then 9.3.
	 */
	static float rounding(double d, int numberAfter) {
		int valueI = (int) Math.round(d * Math.pow(10, numberAfter));
		return (float) (valueI / Math.pow(10, numberAfter));
	}

	/**
	 * Re-clamps the value of the open measurement to the ranges for the current sex and age, then
	 * refreshes that measurement's pickers for the current unit and re-renders the size texts from
	 * cardEntry. These ranges must stay equal to those in the row click handlers in
	 * getPersonalCard.
	 */
	static void resetData(Context context, ViewGroup card) {
		NumberPicker[] needPickers = getNeedPickers(context, mode, card);
		float minValue = 0, maxValue = 0, value = 0;
		switch (mode) {
			case mode_tall:
				minValue = aChild == age ? 60 : female == sex ? 140 : 158;
				maxValue = aChild == age || female == sex ? 200 : 230;
				if (minValue > tall)
					tall = minValue;

				if (maxValue < tall)
					tall = maxValue;
			   	cardEntry.setTall(tall);
			   	value = tall;
				break;
			case mode_hat:
				minValue = 54;
				maxValue = 65;

				if (minValue > hat)
					hat = minValue;

				if (maxValue < hat)
					hat = maxValue;

   			    cardEntry.setHat(hat);
   			    value = hat;
				break;
			case mode_chest:
				minValue = aChild == age ? 55 : female == sex ? 68 : 76;
				maxValue = aChild == age ? 84 : female == sex ? 104 : 128;

				if (minValue > chest)
					chest = minValue;

				if (maxValue < chest)
					chest = maxValue;

   			    cardEntry.setChest(chest);
   			    value = chest;
				break;
			case mode_bosom:
				minValue = 77;
				maxValue = 126;

				if (minValue > bosom)
					bosom = minValue;

				if (maxValue < bosom)
					bosom = maxValue;

   			    cardEntry.setBosom(bosom);
   			    value = bosom;
				break;
			case mode_waist:
				if (aChild == age)
					minValue = 25;
				else if (female == sex)
					minValue = 58;
				else
					minValue = 72.3F;

				maxValue = aChild != age && female != sex ? 121 : 104;

				if (minValue > waist)
					waist = minValue;

				if (maxValue < waist)
					waist = maxValue;

   			    cardEntry.setWaist(waist);
				value = waist;
   			    break;
			case mode_foot:
				minValue = aChild == age ? 11 : female == sex ? 22 : 25;
				maxValue = aChild == age ? 24.4F : female == sex ? 29 : 35;
				if (minValue > foot)
					foot = minValue;
				if (maxValue < foot)
					foot = maxValue;

   			    cardEntry.setFoot(foot);
   			    value = foot;
				break;
			case mode_palm:
				minValue = 15.2F;
				maxValue = 30.5F;
				if (minValue > palm)
					palm = minValue;
				if (maxValue < palm)
					palm = maxValue;
   			    cardEntry.setPalm(palm);
   			    value = palm;
				break;
			default:
				break;
		}
		// Only size texts that already show something are re-rendered, so rows never set for this
		// person stay blank.
		if (null != needPickers) {
			setLengthData(context, needPickers[0], needPickers[1], value, minValue, maxValue);

			Integer[] ids = {R.id.tall_size, R.id.hat_size, R.id.chest_size, R.id.bosom_size, R.id.waist_size, R.id.foot_size, R.id.palm_size};
			for (int i = 0; i < ids.length; i++) {
				int viewId = ids[i];
				final TextView tv = (TextView) card.findViewById(viewId);
				String strSize = tv.getText().toString(); 
				if (null != strSize && 0 < strSize.length()) {
					value = 0;
					switch (viewId) {
						case R.id.tall_size:
							value = cardEntry.getTall();
							break;
						case R.id.hat_size: {
							value = cardEntry.getHat();

							break;
						}
						case R.id.chest_size: {
							value = cardEntry.getChest();

							break;
						}
						case R.id.bosom_size:
							value = cardEntry.getBosom();

							break;
						case R.id.waist_size: {
							value = cardEntry.getWaist();

							break;
						}
						case R.id.foot_size: {
							value = cardEntry.getFoot();

							break;
						}
						case R.id.palm_size: {
							value = cardEntry.getPalm();

							break;
						}
						default:
							break;
					}

					tv.setText( getLengthValue(context, measures, value) );
				}
			}
		}
	}

	/**
	 * Labels the units of the two pickers, using the first child of each picker's parent (cm/mm or
	 * ft/in), then sets their ranges and values. In metric, the main picker holds whole cm from
	 * min to max and the other holds tenths 0–9. In imperial, the main picker holds whole feet and
	 * the other holds inches 0–11. For example, 176.4 cm gives 176 and 4 in metric, and 5 and 9 in
	 * imperial. A non-positive value sets only the labels.
	 */
	@SuppressLint("NewApi")
	static void setLengthData(Context context, NumberPicker npMain, NumberPicker npNext, float value, float minValue, float maxValue) {
		ViewGroup vgMain = (ViewGroup) npMain.getParent();
		final TextView tvMeasure = (TextView) vgMain.getChildAt(0);
		ViewGroup vgNext = (ViewGroup) npNext.getParent();
		final TextView tvMeasureNext = (TextView) vgNext.getChildAt(0);
		if (imperial == measures) {
			tvMeasure.setText(context.getString(R.string.ft));
			tvMeasureNext.setText(context.getString(R.string.in));
		}
		else {
			tvMeasure.setText(context.getString(R.string.cm));
			tvMeasureNext.setText(context.getString(R.string.mm));
		}
		
		if ( 0 >= value) {
		} else {	
			// Imperial bounds go through getFeet; for example, a man's 158–230 cm becomes 5–7 ft.
			npMain.setMaxValue( Math.round(metric != measures ? getFeet(maxValue) : maxValue) );
			npMain.setMinValue( Math.round(metric != measures ? getFeet(minValue) : minValue) );
			
			npMain.setSaveFromParentEnabled(false);
			npMain.setSaveEnabled(true);
			npNext.setMaxValue(metric == measures ? 9 : 11);
			npNext.setMinValue(0);
			npNext.setSaveFromParentEnabled(false);
			npNext.setSaveEnabled(true);
			
			// Callers clamp value into min..max beforehand, so the main value falls inside the
			// range just set.
			npMain.setValue( metric == measures ? (int) value : (int) getFeet(value) );
			// In imperial, rounded inches are capped at 11, because getInches can return up to
			// 11.9, which would round to 12 and fall outside the 0–11 range.
			npNext.setValue( metric == measures ? 
					Math.round( (value - (int) value) * 10) : 
						Math.min(11, Math.round( getInches(value) )) );
		}
	}

	/**
	 * Replaces any previous person list in grouplayout with a scrolling list of names: all persons
	 * for mode_all, otherwise those that getActiveSituation selects, with women only on request. A
	 * hidden new-entry item is always appended last for callers to reveal. Returns the inner
	 * layout so callers can attach click handlers, or null when there are no persons, in which
	 * case nothing is added.
	 */
	@SuppressLint("NewApi")
	static public LinearLayout setSubmenu(final Context context, ViewGroup grouplayout, boolean bFemaleOnly, int mode) {
		if (null != grouplayout.findViewById(idSubmenuView)) {
			grouplayout.removeView(grouplayout.findViewById(idSubmenuView));
		}
        List<Entry> allEntries;
        
        if (mode_all == mode)
        	allEntries = getListOfPersons(context);
        else
        	allEntries = getActiveSituation(context);
		List<Entry> entries;
		
		if (bFemaleOnly && null != allEntries && 0 < allEntries.size()) {
			entries = new ArrayList<Entry>();
			for (Entry entry : allEntries) {	
					if (female == entry.getSex())
						entries.add(entry);
			}
		}
		else
			entries = allEntries;
		
        LinearLayout layout = null; 
        if (null != entries && 0 < entries.size()) {
        	ScrollView scrollView = new ScrollView(context);
		    LinearLayout.LayoutParams paramsScroll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		    scrollView.setLayoutParams(paramsScroll);
		    scrollView.setId(idSubmenuView);

		    layout = new LinearLayout(context);
		    layout.setOrientation(LinearLayout.VERTICAL);
			
	        for (Entry entry : entries) {
	            TextView menuView = new TextView(context);
	        	menuView.setText(entry.getName());
	        	menuView.setGravity(Gravity.CENTER_HORIZONTAL);
				menuView.setTextAppearance(R.style.mutualText);
				menuView.setBackgroundResource(R.drawable.text_frame_down_list);
				// 25 dp is converted to pixels with the display density; for example, a density of
				// 2.0 gives 50 px.
				int paddingDp = 25;
				float density = context.getResources().getDisplayMetrics().density;
				int paddingPixel = (int)(paddingDp * density);
				menuView.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
		        layout.addView(menuView);
	        }
	        TextView menuView = new TextView(context);
        	menuView.setText(context.getString(R.string.new_entry));
        	menuView.setGravity(Gravity.CENTER_HORIZONTAL);
			menuView.setTextAppearance(R.style.mutualText);
			menuView.setBackgroundResource(R.drawable.text_frame_down_list);
			menuView.setVisibility(View.GONE);
			int paddingDp = 25;
			float density = context.getResources().getDisplayMetrics().density;
			int paddingPixel = (int)(paddingDp * density);
			menuView.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
	        layout.addView(menuView);
		    scrollView.addView(layout);

		    // Placement depends on the parent type: second child aligned right in a LinearLayout,
		    // or right-aligned below the toolbar in a RelativeLayout. Any other parent type gets
		    // no list, though the layout is still returned.
		    if (grouplayout instanceof LinearLayout) {
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    params.gravity = Gravity.RIGHT;
			    scrollView.setLayoutParams(params);
			    grouplayout.addView(scrollView, 1);
		    }
		    else if (grouplayout instanceof RelativeLayout) {
			    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    params.addRule(RelativeLayout.BELOW, R.id.toolbar);
			    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    scrollView.setLayoutParams(params);
		    	grouplayout.addView(scrollView);		    			
		    }
        }
		return layout;
	}

    /**
     * Reads all stored persons in one database session.
     */
    public static List<Entry> getListOfPersons(Context context) {
    	sqlDatabase sqlDb = new sqlDatabase(context, "sizes", null, sqlDatabase.BASE_VERSION);
    	final List<Entry> listEntries = sqlDb.listEntries();
    	sqlDb.close();
     	return listEntries;
    }

	/**
	 * A person is listed only when the measurement of that mode_* is greater than zero.
	 */
	public static List<Entry> needSizesPersons(Context context, int mode) {
    	// Any mode that is not one of the seven measurements, such as mode_all, gives an empty
    	// list.
    	sqlDatabase sqlDb = new sqlDatabase(context, "sizes", null, sqlDatabase.BASE_VERSION);
    	final List<Entry> listEntries = sqlDb.listEntries();
    	sqlDb.close();
		List<Entry> listSizes = new ArrayList<Entry>();
        for (Entry entry : listEntries) {
        	switch (mode) {
        		case mode_tall:
        			if (0 < entry.getTall())
        				listSizes.add(entry);
        			break;
        		case mode_hat:
        			if (0 < entry.getHat())
        				listSizes.add(entry);
        			break;
        		case mode_chest:			
        			if (0 < entry.getChest())
        				listSizes.add(entry);
        			break;
        		case mode_bosom:
        			if (0 < entry.getBosom())
        				listSizes.add(entry);
        			break;
        		case mode_waist:
        			if (0 < entry.getWaist())
        				listSizes.add(entry);
        			break;
        		case mode_foot:
        			if (0 < entry.getFoot())
        				listSizes.add(entry);
        			break;
        		case mode_palm:
        			if (0 < entry.getPalm())
        				listSizes.add(entry);
        			break;
    			default:
    				break;
        	}
        }
     	return listSizes;
	}

	/**
	 * Used by getToSave to write a measurement straight into a stored person without opening a
	 * card.
	 */
	static void saveEntry(Context context, Entry entry) {
	   	sqlDatabase sqlDb = new sqlDatabase(context, "sizes", null, sqlDatabase.BASE_VERSION);
       	sqlDb.updateEntry(entry);
       	sqlDb.close();
	}

	/**
	 * Shows the list of all persons, optionally women only, with the new-entry item revealed.
	 * Tapping a name removes the list and opens that person's card, with the label idToClick
	 * clicked when it is not -1. Any other non-empty text opens a new card. Returns false only
	 * when there are no persons, in which case nothing is shown.
	 */
	static boolean openAllCards(final Context context, final ViewGroup vg, boolean femaleOnly, final Menu menu, final int idToClick) {
 		boolean bResult = false;
 		LinearLayout layout = setSubmenu(context, vg, femaleOnly, sizes.mode_all);
		if (null != layout) {

			// The last child is the hidden new-entry item appended by setSubmenu.
			final TextView tvLastRecord = (TextView) layout.getChildAt(layout.getChildCount() - 1);
			tvLastRecord.setVisibility(View.VISIBLE);
					
			for (int i = 0; i < layout.getChildCount(); i ++) {
				TextView menuView = (TextView) layout.getChildAt(i);

				menuView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View theView){
						if (null != vg.findViewById(idSubmenuView)) {
							vg.removeView( vg.findViewById(idSubmenuView) );
						}
						String strNick = ((TextView) theView).getText().toString(); 
						if (null != strNick && 0 < strNick.length()) {
					    	List<Entry> listEntries = getListOfPersons(context);
							for (Entry entry : listEntries) {
								if (strNick.equals(entry.getName())) {
						    		openCard(context, menu, entry, idToClick);
									return;
								}
							}
							// no person with this name, so a new card is opened
							openCard(context, menu, null, idToClick);
						}												
					}
				} );
			}
			bResult = true;
		}
		return bResult;			
	}

	/**
	 * Offers to store one measured value. It first picks the card label to auto-open for
	 * mode_size. With no stored persons, it opens a new card prefilled with the value. Otherwise
	 * it shows the person list: choosing a stored name writes the value into that person at once,
	 * and choosing anything else opens a new prefilled card. Always returns true.
	 */
	public static boolean getToSave(final Context context, final ViewGroup vg, final Menu menu, 
									final int mode_size, final int mode_measures, final int mode_sex, final int mode_age, final float value) {
		idToClick = -1;
		switch (mode_size) {
			case sizes.mode_tall:
				idToClick = R.id.tall;
				break;
			case sizes.mode_hat:
				idToClick = R.id.hat;
				break;
			case sizes.mode_chest:
				idToClick = R.id.chest;
				break;
			case sizes.mode_bosom:
				idToClick = R.id.bosom;
				break;
			case sizes.mode_waist:
				idToClick = R.id.waist;
				break;
			case sizes.mode_foot:
				idToClick = R.id.foot;
				break;
			case sizes.mode_palm:
				idToClick = R.id.palm;
				break;
			default:
				break;
		}
		
		LinearLayout layout = setSubmenu(context, vg, false, mode_all);
		if (null == layout) {
			// Same shape as getIdealEntry's entries: id -1, an empty name, then unit, sex and age,
			// followed by the seven measurements, all 0 except the one set next.
			Entry entry = new Entry(-1, "", mode_measures, mode_sex, mode_age, 0, 0, 0, 0, 0, 0, 0);
			entry = setEntryValue(entry, mode_size, value);
	    	openCard(context, menu, entry, idToClick);
		}
		else {
			final TextView tvLastRecord = (TextView) layout.getChildAt(layout.getChildCount() - 1);
			tvLastRecord.setVisibility(View.VISIBLE);
					
			for (int i = 0; i < layout.getChildCount(); i ++) {
				TextView menuView = (TextView) layout.getChildAt(i);
				menuView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View theView){
						if (null != vg.findViewById(idSubmenuView)) {
							vg.removeView( vg.findViewById(idSubmenuView) );
						}
						String strNick = ((TextView) theView).getText().toString(); 
						if (null != strNick && 0 < strNick.length()) {
					    	List<Entry> listEntries = getListOfPersons(context);
							for (Entry entry : listEntries) {
								if (strNick.equals(entry.getName())) {
									entry = setEntryValue(entry, mode_size, value);
							    	saveEntry(context, entry);
									break;
								}
								else if (listEntries.indexOf(entry) == listEntries.size() - 1) {
									Entry newEntry = new Entry(-1, "", mode_measures, mode_sex, mode_age, 0, 0, 0, 0, 0, 0, 0);
									newEntry = setEntryValue(newEntry, mode_size, value);
							    	openCard(context, menu, newEntry, idToClick);
									break;
								}
							}
						}												
					}
				} );
			}
		}
		return true;		
	}

	/**
	 * Writes value into the field chosen by mode_size and returns the same entry; a null entry or
	 * an unknown mode passes through unchanged.
	 */
	private static Entry setEntryValue(Entry entry, int mode_size, float value) {
		if (null != entry) {
			switch (mode_size) {
				case mode_nothing:
					break;
				case sizes.mode_tall:
					entry.setTall(value);						
					break;
				case sizes.mode_hat:
					entry.setHat(value);
					break;
				case sizes.mode_chest:
					entry.setChest(value);					
					break;
				case sizes.mode_bosom:
					entry.setBosom(value);					
					break;
				case sizes.mode_waist:
					entry.setWaist(value);
					break;
				case sizes.mode_foot:
					entry.setFoot(value);
					break;
				case sizes.mode_palm:
					entry.setPalm(value);
					break;
				default:
					break;
			}
		}
		return entry;
	}

	/**
	 * Builds the card, closes any card dialog that is showing, and shows the new card in a themed
	 * AlertDialog stored in alert, where dismissAlert and the save and delete buttons can close
	 * it. A label id other than -1 is clicked after show(), so that row's pickers open straight
	 * away.
	 */
	public static void openCard(final Context context, final Menu menu,	final Entry entry, int idToClickOnCard) { 
		View card = null;
		try {
			card = sizes.getPersonalCard(context, entry, menu);
		} catch (InvocationTargetException e1) {
		}
		
		// If getPersonalCard threw, card stays null and only this dismissal happens. Dismissing a
		// dialog whose window is gone can throw IllegalArgumentException, which is ignored here.
		try {
			if (null != sizes.alert && sizes.alert.isShowing()) {
				sizes.alert.dismiss();
			}
		}
		catch (IllegalArgumentException ex) {					
		}
		if (null != card) {
			ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.mutualAlert );
		  	AlertDialog.Builder adb = new AlertDialog.Builder(ctw);
		 	adb.setView(card);
	    	sizes.alert = adb.create();
	    	sizes.alert.show();

	    	if (-1 != idToClickOnCard) {
				final TextView tvClicks = (TextView) card.findViewById(idToClickOnCard);
				tvClicks.performClick();
	    	}
		}
	}

	/**
	 * Resets the static sex, age and all seven measurements to ideal proportions for a reference
	 * height of 167 cm for a woman and 176 otherwise, and returns them as an unnamed Entry with id
	 * -1 and unit 0. The child option uses the male values, because age does not enter the
	 * formulas. For example, a man gets chest 90.5, bust 99.5, waist 86, head 54.3, foot 27.8 and
	 * palm 17.6.
	 */
	private static Entry getIdealEntry(int aSex, int anAge) {
		age = anAge;
		sex = aSex;
		float[] ideal = getIdealProportions(sex, female == sex ? 167 : 176);
		tall =  ideal[i_tall];
		hat = ideal[i_head];
    	chest =  ideal[i_chest];
		bosom = ideal[i_bosom];		
		waist =  ideal[i_waist];
		foot = ideal[i_foot];
		palm = ideal[i_palm_length];
		
		return new Entry(-1, "", 0, sex, age, tall, hat, chest, bosom, waist, foot, palm);
	}

	/**
	 * Derives thirteen proportions from height, indexed by the i_* fields, and returns null for a
	 * non-positive height. Sex 2 uses the female formulas. For head length and foot, sex 0 gives
	 * height/7, while any other sex takes the male formula for head length and height/7 for foot.
	 */
	private static float[] getIdealProportions(int sex, float aTall) {
		float[] ideal = new float[13];
		if ( 0 >= aTall)
			ideal = null;
		else {
			ideal[i_tall] = aTall;
			// For example, 176 gives chest 90.5 and bust 99.5; the waist is height − 90 for a man
			// (86) and height − 100 for a woman (167 gives 67).
			ideal[i_chest] = (float) (aTall / 2 + 2.5);

			ideal[i_bosom] = ideal[i_chest] + 9;
			ideal[i_waist] = (female == sex ? aTall - 100 : aTall - 90 );
			ideal[i_neck] = (female == sex ? ideal[i_waist] / 2 : aTall / 5);
			ideal[i_wrist] = (female == sex ? ideal[i_neck] / 2 : aTall / 10);
			ideal[i_head_length] = (float) (0 == sex ? (aTall / 7) : (female == sex ? (aTall / 7.5) : aTall / 8));
			ideal[i_leg_length] = (female == sex) ? (aTall / 2 + 5) : (aTall / 2 + 7);
			ideal[i_hand_length] = aTall * 2 / 5;
			ideal[i_elbow_length] = aTall / 5;
			ideal[i_palm_length] = aTall / 10;
			ideal[i_foot] = (float) ((female == sex) ? (aTall / 100 * 15.5) : (male == sex) ? (aTall / 100 * 15.8) : aTall / 7);
			// Head circumference is three fifths of the chest: a man's 90.5 gives 54.3, inside the
			// 54–65 hat range, while a woman's 86 gives 51.6, which is raised to 54 when the hat
			// row opens.
			ideal[i_head] = ideal[i_chest] * 3 / 5;
		}
		return ideal;
	}
	
	/**
	 * Listener for the main picker. It combines the main picker's value with the fractional
	 * picker's into centimetres: metric 176 and 4 gives 176.4, and imperial 5 ft and 9 in gives
	 * 152.4 + 22.86 = 175.26. It shows the result, stores it in the static field and in cardEntry
	 * chosen by the result view's id, and then rechecks save visibility against entryInitial.
	 */
	public static class onValueLengthChangeListener implements OnValueChangeListener {
		private NumberPicker otherNumberPicker = null;	
		private TextView result = null;
		private Context context = null;
		public onValueLengthChangeListener(Context _context, NumberPicker _numberPicker, TextView _result) {
			context = _context;
			otherNumberPicker = _numberPicker;
			result = _result;
		}
	    @Override
	    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
	    	float value = (float) (metric == measures ? 
	    			(numberPicker.getValue() + otherNumberPicker.getValue() / 10f) : numberPicker.getValue() * 30.48 + otherNumberPicker.getValue() * 2.54);
			result.setText( getLengthValue(context, measures, value) );

			switch (result.getId()) {
				case R.id.tall_size: {
					tall = value;
				   	cardEntry.setTall(tall);
					break;
				}
				case R.id.hat_size: {
					hat = value;
					cardEntry.setHat(hat);
					break;
				}
				case R.id.chest_size: {
					chest = value;
					cardEntry.setChest(chest);
					break;
				}
				case R.id.bosom_size: {
					bosom = value;
				    cardEntry.setBosom(bosom);
					break;
				}
				case R.id.waist_size: {
					waist = value;
					cardEntry.setWaist(waist);
					break;
				}
				case R.id.foot_size: {
					foot = value;
	   			    cardEntry.setFoot(foot);
					break;
				}
				case R.id.palm_size: {
					palm = value;
	   			    cardEntry.setPalm(palm);
					break;
				}
				default:
					break;
			}
			checkVisibilityForSaveButton(ibSave, entryInitial);
		}
	}

	/**
	 * Listener for the fractional picker, the counterpart of the main one. It takes its own value
	 * from newVal and the whole part from the other picker's current value, then updates the same
	 * static field, cardEntry field and save button.
	 */
	public static class onValueLengthNextChangeListener implements OnValueChangeListener {
		private NumberPicker otherNumberPicker = null;	
		private TextView result = null;
		private Context context = null;

		public onValueLengthNextChangeListener(Context _context, NumberPicker _numberPicker, TextView _result) {
			context = _context;
			otherNumberPicker = _numberPicker;
			result = _result;
		}
	    @Override
	    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
	    	float value = (float) (metric == measures ? 
	    			(otherNumberPicker.getValue() + newVal / 10f) : otherNumberPicker.getValue() * 30.48 + newVal * 2.54);
			result.setText( getLengthValue(context, measures, value) );

			switch (result.getId()) {
				case R.id.tall_size: {
					tall = value;
					cardEntry.setTall(tall);
					break;
				}
				case R.id.hat_size: {
					hat = value;
					cardEntry.setHat(hat);
					break;
				}
				case R.id.chest_size: {
					chest = value;
					cardEntry.setChest(chest);
					break;
				}
				case R.id.bosom_size: {
					bosom = value;
				    cardEntry.setBosom(bosom);
					break;
				}
				case R.id.waist_size: {
					waist = value;
					cardEntry.setWaist(waist);
					break;
				}
				case R.id.foot_size: {
					foot = value;
	   			    cardEntry.setFoot(foot);
					break;
				}
				case R.id.palm_size: {
					palm = value;
	   			    cardEntry.setPalm(palm);
					break;
				}
				default:
					break;
			}
			checkVisibilityForSaveButton(ibSave, entryInitial);
	    }
	}
}
