/*
 * Converts a shoe size typed into one of five fields (foot length in centimetres or inches,
 * Europe, UK, USA, Russia) into the other four. It does this by looking up a row in one of three
 * fixed tables, chosen by the men, women or children radio button. Touching a field makes it
 * currentInput and opens a custom numeric keyboard, and typing into currentInput fires its
 * watcher. onDoIt then resets the six float values to -1, Convert fills them from the matching
 * row, and setValues writes them into the other ticked fields. Checkboxes enable or clear each
 * field, tapping a label ticks its box, and the menu can save the length or fill it from a stored
 * person through the sizes helpers.
 */
package com.altalin;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.List;

public class Shoes extends AppCompatActivity {
	private AdView mAdView = null;
	/**
	 * Static, so one request object is shared by every instance of this activity; each onCreate
	 * that finds an ad view replaces it.
	 */
	public static AdRequest adRequest = null;
	private Context context = null;
	private Toolbar toolbar = null;
	private KeyboardView kView = null;
	/**
	 * A new instance is created on every ACTION_DOWN in onNumeralTouchListener, replacing the
	 * previous one; onBackPressed hides it and finish drops the reference.
	 */
	private cryptoKeyboard keyboard = null;
    private RadioGroup rgLength = null;
	private EditText inputLength = null;
	private EditText inputEurope = null;
	private EditText inputUK = null;
	private EditText inputUSA = null;
	private EditText inputRussia = null;
	private CheckBox checkLength = null;
	private CheckBox checkEurope = null;
	private CheckBox checkUK = null;
	private CheckBox checkUSA = null;
	private CheckBox checkRussia = null;
	private TextView tvLength = null;
	private TextView tvEurope = null;
	private TextView tvUK = null;
    private TextView tvUSA = null;
    private TextView tvRussia = null;
    private RadioButton rdButtonCm = null;
    private RadioButton rdButtonInches = null;
	/**
	 * The six values use -1 to mean no value; setValues writes a field only when its value is
	 * greater than zero.
	 */
	float flCm = -1;
    float flIn = -1;
	float flEurope = -1;
	float flUK = -1;
	float flUSA = -1;
	float flRussia = -1;

    /**
     * Each row holds strings in the column order length in cm, Europe, UK, USA, Russia, the same
     * indexes Convert reads. Rows are in ascending order of length.
     */
    private ArrayList<String []> sizesMenTotal = new ArrayList<>();
    private ArrayList<String []> sizesWimenTotal = new ArrayList<>();
    private ArrayList<String []> sizesChildrenTotal = new ArrayList<>();

	/**
	 * Points at one of the three tables; onGender switches it and the men's table is the default.
	 */
	ArrayList<String []> currentValues = null;

	/**
	 * The field whose text is the source of a conversion; the touch listener and setEntry set it,
	 * and only its watcher triggers onDoIt.
	 */
	EditText currentInput = null;
    String strInitial = "";
	//-------------------------------------------------------------------------
	private Entry entryCurrent = null;
	/**
	 * Foot length in centimetres taken from the chosen stored person in setEntry.
	 */
	private float autoValue = 0;
	private Menu mainMenu = null;
	//-------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.size_shoes);
		context = this;

		mAdView = (AdView) findViewById(R.id.adView);
		if(mAdView != null) {
			// The request is built and loaded only when the layout contains an ad view.
			adRequest = new AdRequest.Builder().build();
			if(adRequest != null) {
				mAdView.loadAd(adRequest);
			}
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The up arrow sends android.R.id.home, which onOptionsItemSelected answers with finish.
		setSupportActionBar(toolbar);
		ActionBar action = getSupportActionBar();
		action.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
		action.setDisplayHomeAsUpEnabled(true);
		action.setIcon(R.drawable.ic_shoes);

		// Host view for the custom keyboard; every cryptoKeyboard created on touch is given this
		// view.
		kView = (KeyboardView) findViewById(R.id.keyboardview);

		// The system soft keyboard is kept hidden because input comes from the custom
		// KeyboardView.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		LoadArrayLists();
		currentValues = sizesMenTotal;

        rgLength = (RadioGroup) findViewById(R.id.rdGroupLength);
        // Changing the unit converts the text already in the length field in place and then reruns
        // the lookup. The setText calls also fire the length watcher, which converts again when
        // inputLength is currentInput.
        rgLength.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int idChecked) {
                String strLength = inputLength.getText().toString();
                switch(idChecked) {
                    case R.id.rdButtonInches:
                        if(!"".equals(strLength)) { // convert
                            try {
                                // Centimetres to inches: 27 cm / 2.54 gives about 10.63, which
                                // MyStr.roundDecimals formats with 1 as the decimals argument
                                // before it is written back.
                                flIn = (float) (Float.parseFloat(strLength) / 2.54);
                                inputLength.setText(MyStr.roundDecimals(flIn, 1));
                            } catch (NumberFormatException e) {}
                        }
                        tvLength.setText(getString(R.string.inches));
                        break;
                    case R.id.rdButtonCm:
                        if(!"".equals(strLength)) { // convert
                            try {
                                // Inches to centimetres: 10.6 in × 2.54 gives 26.924 before
                                // formatting.
                                flCm = (float) (Float.parseFloat(strLength) * 2.54);
                                inputLength.setText(MyStr.roundDecimals(flCm, 1));
                            } catch (NumberFormatException e) {}
                        }
                        tvLength.setText(getString(R.string.cm));
                        break;
                }
				// If the length box is unticked, clicking it enables the field and runs onDoIt
				// through its own listener, so the lookup happens on both paths.
				if (checkLength.isChecked()) {
					onDoIt(inputLength);
				} else {
					checkLength.performClick();
				}
            }
        });

		// Ticking enables the length field and its unit group, focuses it and converts. Unticking
		// disables both, moves focus to the first enabled field in the order Europe, UK, USA,
		// Russia, and blanks the length text.
		checkLength = (CheckBox) findViewById(R.id.checkBoxLength);
		checkLength.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputLength.setEnabled(checkLength.isChecked());
				if (inputLength.isEnabled()) {
					inputLength.requestFocus();
                    rgLength.setEnabled(true);
					onDoIt(v);
				} else {
                    rgLength.setEnabled(false);
                    if (inputEurope.isEnabled()) {
                        inputEurope.requestFocus();
                    } else if (inputUK.isEnabled()) {
                        inputUK.requestFocus();
                    } else if (inputUSA.isEnabled()) {
                        inputUSA.requestFocus();
                    } else if (inputRussia.isEnabled()) {
                        inputRussia.requestFocus();
                    }
					// Blanking only reruns a conversion through the watcher when inputLength is
					// currentInput.
					inputLength.setText(strInitial);
				}
			}
		});
		inputLength = (EditText) findViewById(R.id.edTextLength);
		// The length field is the starting source before any field is touched.
		currentInput = inputLength;
		inputLength.setText(strInitial);
		// The touch listener makes this field currentInput and shows the keyboard; the watcher
		// converts after each change made while it is currentInput.
		inputLength.setOnTouchListener(new onNumeralTouchListener());
		inputLength.addTextChangedListener(new textChangeWatcher(inputLength));

        rdButtonCm = (RadioButton) findViewById(R.id.rdButtonCm);
		rdButtonInches = (RadioButton) findViewById(R.id.rdButtonInches);

		checkEurope = (CheckBox) findViewById(R.id.checkBoxEurope);
		// Same pattern as the length box. When unticked, the focus fallback starts at UK and wraps
		// round through Russia to length.
		checkEurope.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputEurope.setEnabled(checkEurope.isChecked());
				if (inputEurope.isEnabled()) {
					inputEurope.requestFocus();
					onDoIt(v);
				} else {
					if (inputUK.isEnabled()) {
						inputUK.requestFocus();
					} else if (inputUSA.isEnabled()) {
						inputUSA.requestFocus();
					} else if (inputRussia.isEnabled()) {
						inputRussia.requestFocus();
					} else if (inputLength.isEnabled()) {
						inputLength.requestFocus();
					}
					inputEurope.setText(strInitial);
				}
			}
		});
		inputEurope = (EditText) findViewById(R.id.edTextEurope);
		inputEurope.setOnTouchListener(new onNumeralTouchListener());
		inputEurope.addTextChangedListener(new textChangeWatcher(inputEurope));

		checkUK = (CheckBox) findViewById(R.id.checkBoxUK);
		// When unticked, the focus fallback starts at USA and wraps round to length and Europe.
		checkUK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputUK.setEnabled(checkUK.isChecked());
				if (inputUK.isEnabled()) {
					inputUK.requestFocus();
					onDoIt(v);
				} else {
					if (inputUSA.isEnabled()) {
						inputUSA.requestFocus();
					} else if (inputRussia.isEnabled()) {
						inputRussia.requestFocus();
					} else if (inputLength.isEnabled()) {
						inputLength.requestFocus();
                    } else if (inputEurope.isEnabled()) {
                        inputEurope.requestFocus();
                    }
					inputUK.setText(strInitial);
				}
			}
		});
		inputUK = (EditText) findViewById(R.id.edTextUK);
		inputUK.setOnTouchListener(new onNumeralTouchListener());
		inputUK.addTextChangedListener(new textChangeWatcher(inputUK));

		checkUSA = (CheckBox) findViewById(R.id.checkBoxUSA);
		// When unticked, the focus fallback starts at Russia and wraps round to length, Europe and
		// UK.
		checkUSA.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputUSA.setEnabled(checkUSA.isChecked());
				if (inputUSA.isEnabled()) {
					inputUSA.requestFocus();
					onDoIt(v);
				} else {
					if (inputRussia.isEnabled()) {
						inputRussia.requestFocus();
					} else if (inputLength.isEnabled()) {
						inputLength.requestFocus();
                    } else if (inputEurope.isEnabled()) {
                        inputEurope.requestFocus();
                    } else if (inputUK.isEnabled()) {
                        inputUK.requestFocus();
                    }
					inputUSA.setText(strInitial);
				}
			}
		});
		inputUSA = (EditText) findViewById(R.id.edTextUSA);
		inputUSA.setOnTouchListener(new onNumeralTouchListener());
		inputUSA.addTextChangedListener(new textChangeWatcher(inputUSA));

		checkRussia = (CheckBox) findViewById(R.id.checkBoxRussia);
		// When unticked, the focus fallback wraps round to length first, then Europe, UK and USA.
		checkRussia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputRussia.setEnabled(checkRussia.isChecked());
				if (inputRussia.isEnabled()) {
					inputRussia.requestFocus();
					onDoIt(v);
				} else {
					if (inputLength.isEnabled()) {
						inputLength.requestFocus();
					} else if (inputEurope.isEnabled()) {
						inputEurope.requestFocus();
					} else if (inputUK.isEnabled()) {
						inputUK.requestFocus();
                    } else if (inputUSA.isEnabled()) {
                        inputUSA.requestFocus();
                    }
					inputRussia.setText(strInitial);
				}
			}
		});
		inputRussia = (EditText) findViewById(R.id.edTextRussia);
		inputRussia.setOnTouchListener(new onNumeralTouchListener());
		inputRussia.addTextChangedListener(new textChangeWatcher(inputRussia));

		tvLength = (TextView) findViewById(R.id.tvLength);
		tvLength.setClickable(true);
		// A label tap only ticks its box when it is unticked; it never unticks, so a second tap
		// does nothing.
		tvLength.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkLength.isChecked()) {
					checkLength.performClick();
				}
			}
		});
		tvEurope = (TextView) findViewById(R.id.tvEurope);
		tvEurope.setClickable(true);
		tvEurope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkEurope.isChecked()) {
					checkEurope.performClick();
				}
			}
		});

		tvUK = (TextView) findViewById(R.id.tvUK);
		tvUK.setClickable(true);
		tvUK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkUK.isChecked()) {
					checkUK.performClick();
				}
			}
		});
		tvUSA = (TextView) findViewById(R.id.tvUSA);
		tvUSA.setClickable(true);
		tvUSA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkUSA.isChecked()) {
					checkUSA.performClick();
				}
			}
		});
		tvRussia = (TextView) findViewById(R.id.tvRussia);
		tvRussia.setClickable(true);
		tvRussia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!checkRussia.isChecked()) {
					checkRussia.performClick();
				}
			}
		});
        // With every value still -1, this blanks the fields and greys the labels, provided
        // cryptoKeyboard.strError is null.
        setValues();
    }

	/**
	 * Drops the keyboard reference and asks for a garbage collection before the normal finish.
	 */
	@Override
	public void finish() {
		if(keyboard != null) {
			keyboard = null;
		}
		System.gc();
		super.finish();
	}
	//-------------------------------------------------------------------------
	@Override
	protected void onDestroy() {
		// Releases the ad view, if one was found, after the base class has run its own destroy.
		super.onDestroy();
		if(mAdView != null) {
			mAdView.destroy();
		}
	}
    //----------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		// Back is consumed in steps: first hide the custom keyboard, then dismiss an open
		// sizes.alert, then remove the overlay submenu, and only when none applies leave the
		// activity.
		if(keyboard != null && keyboard.isKeyboardVisible()) {
			keyboard.hideKeyboard();
		} else {
			try {
				// An IllegalArgumentException from the check or the dismiss is ignored, and
				// handling falls through to the overlay check.
				if (sizes.alert != null && sizes.alert.isShowing()) {
					sizes.alert.dismiss();
					return;
				}
			} catch (IllegalArgumentException ex){}
			// sizes.idSubmenuView is the id of the overlay view placed on upperLayout
			ViewGroup groupLayout = (ViewGroup) findViewById(R.id.upperLayout);
			if (groupLayout != null && groupLayout.findViewById(sizes.idSubmenuView) != null) {
				groupLayout.removeView(groupLayout.findViewById(sizes.idSubmenuView));
			} else {
				super.onBackPressed();
			}
		}
	}
	//-------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// mainMenu is kept so the sizes helpers can change the menu later.
		getMenuInflater().inflate(R.menu.sizes, menu);
		mainMenu = menu;

		List<Entry> entries = sizes.getListOfPersons(context);
		// The favourites item is shown only when any stored person exists. The auto item also
		// needs at least one person returned by needSizesPersons for mode_foot.
		if(entries != null && entries.size() > 0) {
			menu.findItem(R.id.action_favorit).setVisible(true);
			List<Entry> sizesFoot = sizes.needSizesPersons(context, sizes.mode_foot);
			if(sizesFoot != null && sizesFoot.size() > 0) {
				menu.findItem(R.id.action_auto).setVisible(true);
			} else {
				menu.findItem(R.id.action_auto).setVisible(false);
			}
		} else {
			menu.findItem(R.id.action_auto).setVisible(false);
			menu.findItem(R.id.action_favorit).setVisible(false);
		}
		return true;
	}
    //----------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, including ids that no branch handles.
		int id = item.getItemId();
		if (android.R.id.home == id) {
			finish();
		} else if (R.id.action_favorit == id) {
			sizes.openAllCards(context, (ViewGroup) findViewById(R.id.upperLayout), false, mainMenu, R.id.foot);
		} else if (R.id.action_save == id) {
			// Ticking the length box first runs a conversion, so flCm reflects the current input
			// before it is saved.
			if (!checkLength.isChecked()) {
				checkLength.performClick();
			}
			// The same group gives both the sex and the age. A checked child button passes male as
			// the sex, because only rdButtonF selects female.
			RadioGroup rg = (RadioGroup) findViewById(R.id.rdGroup);
			// flCm is passed as centimetres whichever unit is shown, because Convert fills it from
			// column 0 of the matched row; it is -1 when nothing matched.
			sizes.getToSave(context, (ViewGroup) findViewById(R.id.upperLayout), mainMenu, sizes.mode_foot,
					R.id.rdButtonCm == rgLength.getCheckedRadioButtonId() ? sizes.metric : sizes.imperial,
					R.id.rdButtonF == rg.getCheckedRadioButtonId() ? sizes.female : sizes.male,
					R.id.rdButtonCh == rg.getCheckedRadioButtonId() ? sizes.aChild : sizes.anAdult,
					flCm);
		} else if (R.id.action_auto == id) {
			// sizes.setSubmenu places a layout of name views over upperLayout; a null result
			// leaves the screen unchanged.
			final LinearLayout layout = sizes.setSubmenu(context, (ViewGroup) findViewById(R.id.upperLayout), false, sizes.mode_foot);
			if (layout != null) {
				// With exactly two children, the overlay is removed at once and the first person
				// from needSizesPersons is applied, with a toast naming them.
				if (2 == layout.getChildCount()) {
					if (findViewById(sizes.idSubmenuView) != null) {
						((ViewGroup) findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));
					}
					entryCurrent = sizes.needSizesPersons(context, sizes.mode_foot).get(0);
					setEntry(entryCurrent);
					new MyToast(context, context.getString(R.string.auto) + " " + entryCurrent.getName(), 2000).MakeToast(currentInput);
				} else {
					// Otherwise every child is cast to TextView and given a listener that closes
					// the overlay and applies the person whose name equals the tapped text.
					for (int i = 0; i < layout.getChildCount(); i++) {
						TextView menuView = (TextView) layout.getChildAt(i);
						menuView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (findViewById(sizes.idSubmenuView) != null) {
									((ViewGroup) findViewById(R.id.upperLayout)).removeView(findViewById(sizes.idSubmenuView));
								}
								String strNick = ((TextView) view).getText().toString();
								if (strNick != null && strNick.length() > 0) {
									// The search runs over all stored persons, not only those with
									// foot sizes. With duplicate names the first match is applied,
									// and an unmatched name changes nothing.
									List<Entry> listEntries = sizes.getListOfPersons(context);
									for (Entry entry : listEntries) {
										if (strNick.equals(entry.getName())) {
											if (strNick.equals(entry.getName())) {
												entryCurrent = entry;
												setEntry(entryCurrent);
												break;
											}
										}
									}
								}
							}
						});
					}
				}
			}
		}
		return true;
	}
	//---------------------------------------------------------------------------------------------
	private void setEntry(Entry entry) {
		if (sizes.aChild == entry.getAge()) {
			((RadioButton) findViewById(R.id.rdButtonCh)).performClick();
		} else if (sizes.female == entry.getSex()) {
			((RadioButton) findViewById(R.id.rdButtonF)).performClick();
		} else {
			((RadioButton) findViewById(R.id.rdButtonM)).performClick();
		}
		// The stored foot length is in centimetres. It is used as-is for cm and divided by 2.54
		// for inches.
		autoValue = entryCurrent.getFoot();
		// currentInput must be the length field before setText so that its watcher treats the new
		// text as the source.
		currentInput = inputLength;
		if (rdButtonCm.isChecked()) {
			flCm = autoValue;
			inputLength.setText(flCm + "");
		} else {
			// For inches, 27 cm / 2.54 gives about 10.63, which sizes.rounding is asked to round
			// with 1 as the decimals argument.
			flIn = sizes.rounding(autoValue / 2.54, 1);
			inputLength.setText(flIn + "");
		}
		// currentInput is set before setText, so the watcher converts the new text. The checkbox
		// click below covers the unticked case.
		currentInput.requestFocus();

		// convert the foot length to the other size systems
		if (!checkLength.isChecked()) {
			checkLength.performClick();
		}
	}
	//-----------------------------------------------------------------------------------------
	protected void LoadArrayLists() {
        // Called once from onCreate; calling it again would append duplicate rows. Strings are
        // kept so Convert can compare typed text exactly before comparing numbers.
        sizesMenTotal.add(new String[]{"25", "39.5", "6", "7", "39"});
        sizesMenTotal.add(new String[]{"25.5", "40", "6.5", "7.5", "39.5"});
        sizesMenTotal.add(new String[]{"26", "40.5", "7", "8", "40"});
        sizesMenTotal.add(new String[]{"26.5", "41", "7.5", "8.5", "40.5"});
        sizesMenTotal.add(new String[]{"27", "42", "8", "9", "41"});
        sizesMenTotal.add(new String[]{"27.5", "42.5", "8.5", "9.5", "41.5"});
        sizesMenTotal.add(new String[]{"28", "43", "9", "10", "42"});
        sizesMenTotal.add(new String[]{"28.5", "44", "9.5", "10.5", "42.5"});
        sizesMenTotal.add(new String[]{"29", "44.5", "10", "11", "43"});
        sizesMenTotal.add(new String[]{"29.5", "45", "10.5", "11.5", "43.5"});
        sizesMenTotal.add(new String[]{"30", "46", "11", "12", "44"});
        sizesMenTotal.add(new String[]{"31", "47", "12", "13", "45"});
        sizesMenTotal.add(new String[]{"32", "47.5", "13", "14", "46"});
        sizesMenTotal.add(new String[]{"33", "48", "14", "15", "47"});
        sizesMenTotal.add(new String[]{"34", "48.5", "15", "16", "48"});
        sizesMenTotal.add(new String[]{"35", "49", "16", "17", "49"});

        sizesWimenTotal.add(new String[]{"22", "35", "2.5", "5", "34.5"});
        sizesWimenTotal.add(new String[]{"22.5", "35.5", "3", "5.5", "35"});
        sizesWimenTotal.add(new String[]{"23", "36", "3.5", "6", "35.5"});
        sizesWimenTotal.add(new String[]{"23.5", "37", "4", "6.5", "36"});
        sizesWimenTotal.add(new String[]{"24", "37.5", "4.5", "7", "36.5"});
        sizesWimenTotal.add(new String[]{"24.5", "38", "5", "7.5", "37"});
        sizesWimenTotal.add(new String[]{"25", "38.5", "5.5", "8", "37.5"});
        sizesWimenTotal.add(new String[]{"25.5", "39", "6", "8.5", "38"});
        sizesWimenTotal.add(new String[]{"26", "39.5", "6.5", "9", "38.5"});
        sizesWimenTotal.add(new String[]{"26.5", "40", "7", "9.5", "39"});
        sizesWimenTotal.add(new String[]{"27", "40.5", "7.5", "10", "39.5"});
        sizesWimenTotal.add(new String[]{"27.5", "41", "8", "10.5", "40"});
        sizesWimenTotal.add(new String[]{"28", "42", "8.5", "11", "40.5"});
        sizesWimenTotal.add(new String[]{"29", "43", "9", "12", "41.5"});

        // The children's Russia column holds 26 twice, at 16 cm and 16.8 cm, so Convert's exact
        // and rounded passes can pick different rows for nearby inputs.
        sizesChildrenTotal.add(new String[]{"11.7", "21", "3", "4", "19"});
        sizesChildrenTotal.add(new String[]{"12.6", "22", "4", "5", "20"});
        sizesChildrenTotal.add(new String[]{"13.4", "23", "5", "6", "22"});
        sizesChildrenTotal.add(new String[]{"14.3", "24", "6", "7", "23"});
        sizesChildrenTotal.add(new String[]{"15.1", "25", "7", "8", "24"});
        sizesChildrenTotal.add(new String[]{"16", "26", "8", "9", "26"});
        sizesChildrenTotal.add(new String[]{"16.8", "28", "9", "10", "26"});
        sizesChildrenTotal.add(new String[]{"17.7", "29", "10", "11", "27"});
        sizesChildrenTotal.add(new String[]{"18.5", "30", "11", "12", "29"});
        sizesChildrenTotal.add(new String[]{"19.4", "31", "12", "13", "30"});
        sizesChildrenTotal.add(new String[]{"20.2", "33", "13", "1", "31"});
        sizesChildrenTotal.add(new String[]{"21", "34", "1", "2", "33"});
        sizesChildrenTotal.add(new String[]{"21.9", "35", "2", "3", "34"});
        sizesChildrenTotal.add(new String[]{"22.7", "37", "3", "4", "35"});
        sizesChildrenTotal.add(new String[]{"23.6", "38", "4", "5", "36"});
        sizesChildrenTotal.add(new String[]{"24.4", "39", "5", "6", "37"});
    }
    //-------------------------------------------------------------------------
	public void onClear(View v) {
		flCm = -1;
        flIn = -1;
        flEurope = -1;
		flUK = -1;
		flUSA = -1;
		flRussia = -1;
		if(v != inputLength) {
			inputLength.setText(strInitial);
		}
		if (v != inputEurope) {
			inputEurope.setText(strInitial);
		}
		if (v != inputUK) {
			inputUK.setText(strInitial);
		}
		if (v != inputUSA) {
			inputUSA.setText(strInitial);
		}
		if (v != inputRussia) {
			inputRussia.setText(strInitial);
		}
	}	
	//-------------------------------------------------------------------------
	public void onGender(View v) {
        // A view with any other id leaves the current table unchanged.
        switch (v.getId()) {
            case R.id.rdButtonM:
                currentValues = sizesMenTotal;
                break;
            case R.id.rdButtonF:
                currentValues = sizesWimenTotal;
                break;
            case R.id.rdButtonCh:
                currentValues = sizesChildrenTotal;
        }
        // With the length box ticked, a conversion runs only when v is in touch mode. With it
        // unticked, the checkbox click converts instead.
        if(checkLength.isChecked() && v.isInTouchMode()) {
        	onDoIt(v);
		} else if (!checkLength.isChecked()) {
			checkLength.performClick();
		}
    }
	//-------------------------------------------------------------------------
	public void Convert(View v) {
		if (currentInput != null) {
			int currentId = currentInput.getId();
			String strSizeNeeded = currentInput.getText().toString();
			if (strSizeNeeded != null && strSizeNeeded.length() > 0) {
				float sizeNeeded = -1;
				try {
					// Unparseable text leaves sizeNeeded at -1, which cannot equal or round to any
					// positive table value, so only an exact string match could still succeed.
					sizeNeeded = Float.parseFloat(strSizeNeeded);
				} catch (NumberFormatException e) {
				}
				// Inch input is converted to centimetres and its text is rewritten, so column 0 is
				// compared in centimetres: 10 in becomes 25.4.
				if ((R.id.edTextLength == currentId) && rdButtonInches.isChecked()) {
					sizeNeeded = (float) (sizeNeeded * 2.54);
					strSizeNeeded = "" + sizeNeeded;
				}
				int nearest = -1;
				String strSize = null;
				// The column read depends on the source field's id; an id outside the five leaves
				// strSize null.
				for (int i = 0; i < currentValues.size(); i++) {
					switch (currentId) {
						case R.id.edTextLength:
							strSize = currentValues.get(i)[0];
							break;
						case R.id.edTextEurope:
							strSize = currentValues.get(i)[1];
							break;
						case R.id.edTextUK:
							strSize = currentValues.get(i)[2];
							break;
						case R.id.edTextUSA:
							strSize = currentValues.get(i)[3];
							break;
						case R.id.edTextRussia:
							strSize = currentValues.get(i)[4];
							break;

					}
					float flSize = -1;
					try {
						flSize = Float.parseFloat(strSize);
					} catch (NumberFormatException e) {
					}

					// An exact string or float match takes its row and stops the search. For
					// example, children's Russia 26 stops at the 16 cm row.
					if (strSize.equals(strSizeNeeded) || ((-1 != flSize) && (sizeNeeded == flSize))) {
						nearest = i;
						break;
					} else if (-1 != flSize && MyStr.roundDecimals(sizeNeeded, 0).equals(MyStr.roundDecimals(flSize, 0))) {
						nearest = i;
					}
				}
				if (-1 == nearest) {
					// strError is static on cryptoKeyboard. While it is set, setValues changes
					// nothing, so the other fields keep their previous text.
					cryptoKeyboard.strError = getString(R.string.invalidSize);
				} else {
					flEurope = -1;
					flUK = -1;
					flUSA = -1;
					flRussia = -1;
					flCm = -1;
					flIn = -1;

					// The six values are parsed in order. A failure leaves the rest at -1 and
					// strError as it was before.
					try {
						flEurope = Float.parseFloat(currentValues.get(nearest)[1]);
						flUK = Float.parseFloat(currentValues.get(nearest)[2]);
						flUSA = Float.parseFloat(currentValues.get(nearest)[3]);
						flRussia = Float.parseFloat(currentValues.get(nearest)[4]);
						flCm = Float.parseFloat(currentValues.get(nearest)[0]);
						// flIn is derived rather than read from the table: 28 cm / 2.54 is about
						// 11.02.
						flIn = (float) (flCm / 2.54);
						cryptoKeyboard.strError = null;
					} catch (NumberFormatException e) {
					}
				}
			} else {
				// Empty input clears the error, so setValues blanks every other field, because all
				// values are still -1.
				cryptoKeyboard.strError = null;
			}
		}
	}
	//-------------------------------------------------------------------------
	public void onDoIt(View v) {
		if(currentInput != null) {
			flCm = -1;
            flIn = -1;
            flEurope = -1;
			flUK = -1;
			flUSA = -1;
			flRussia = -1;

			Convert(v);
			setValues();
		}
	}
	//-------------------------------------------------------------------------
	private void setValues() {
		if(cryptoKeyboard.strError == null) {
			inputLength.setError(null);
			inputEurope.setError(null);
			inputUK.setError(null);
			inputUSA.setError(null);
			inputRussia.setError(null);

			// The length row follows the unit buttons rather than checkLength. Men's Europe 43,
			// for example, fills length 28 cm, UK 9, USA 10 and Russia 42.
			if ((0 < flCm) && (rdButtonCm.isChecked())) {
				// The field being edited is not rewritten, so typed text and the cursor stay as
				// they are; the other fields' watchers ignore these writes because those fields
				// are not currentInput.
				if (currentInput != inputLength) inputLength.setText(MyStr.roundDecimals(flCm, 1));
				tvLength.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			} else if((0 < flIn) && (rdButtonInches.isChecked())) {
                if (currentInput != inputLength) inputLength.setText(MyStr.roundDecimals(flIn, 1));
                tvLength.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
				inputLength.setText(strInitial);
				tvLength.setTextColor(Color.GRAY);
			}
			if ((0 < flEurope) && checkEurope.isChecked()) {
				if (currentInput != inputEurope) inputEurope.setText("" + MyStr.roundDecimals(flEurope, 1));
				tvEurope.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			} else {
				inputEurope.setText(strInitial);
				tvEurope.setTextColor(Color.GRAY);
			}
			if ((0 < flUK) && checkUK.isChecked()) {
				if (currentInput != inputUK) inputUK.setText("" + MyStr.roundDecimals(flUK, 1));
				tvUK.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			} else {
				inputUK.setText(strInitial);
				tvUK.setTextColor(Color.GRAY);
			}
			if ((0 < flUSA) && checkUSA.isChecked()) {
				if (currentInput != inputUSA) inputUSA.setText("" + MyStr.roundDecimals(flUSA, 1));
				tvUSA.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			} else {
				inputUSA.setText(strInitial);
				tvUSA.setTextColor(Color.GRAY);
			}
			if ((0 < flRussia) && checkRussia.isChecked()) {
				if (currentInput != inputRussia) inputRussia.setText("" + MyStr.roundDecimals(flRussia, 1));
				tvRussia.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
			} else {
				inputRussia.setText(strInitial);
				tvRussia.setTextColor(Color.GRAY);
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	private void makeFrame(EditText et) {
		int idFrame = et.getId();
		switch (idFrame) {
			case R.id.edTextLength:
				inputEurope.setOnTouchListener(new onNumeralTouchListener());
				inputUK.setOnTouchListener(new onNumeralTouchListener());
				inputUSA.setOnTouchListener(new onNumeralTouchListener());
				inputRussia.setOnTouchListener(new onNumeralTouchListener());

				tvLength.setBackgroundResource(R.drawable.text_space);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);

				break;
			case R.id.edTextEurope:
				inputLength.setOnTouchListener(new onNumeralTouchListener());
				inputUK.setOnTouchListener(new onNumeralTouchListener());
				inputUSA.setOnTouchListener(new onNumeralTouchListener());
				inputRussia.setOnTouchListener(new onNumeralTouchListener());

				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(R.drawable.text_space);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);

				break;
			case R.id.edTextUK:
				inputLength.setOnTouchListener(new onNumeralTouchListener());
				inputEurope.setOnTouchListener(new onNumeralTouchListener());
				inputUSA.setOnTouchListener(new onNumeralTouchListener());
				inputRussia.setOnTouchListener(new onNumeralTouchListener());

				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(R.drawable.text_space);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(android.R.color.transparent);

				break;
			case R.id.edTextUSA:
				inputLength.setOnTouchListener(new onNumeralTouchListener());
				inputEurope.setOnTouchListener(new onNumeralTouchListener());
				inputUK.setOnTouchListener(new onNumeralTouchListener());
				inputRussia.setOnTouchListener(new onNumeralTouchListener());

				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(R.drawable.text_space);
				tvRussia.setBackgroundResource(android.R.color.transparent);
				break;
			case R.id.edTextRussia:
				inputLength.setOnTouchListener(new onNumeralTouchListener());
				inputEurope.setOnTouchListener(new onNumeralTouchListener());
				inputUK.setOnTouchListener(new onNumeralTouchListener());
				inputUSA.setOnTouchListener(new onNumeralTouchListener());

				tvLength.setBackgroundResource(android.R.color.transparent);
				tvEurope.setBackgroundResource(android.R.color.transparent);
				tvUK.setBackgroundResource(android.R.color.transparent);
				tvUSA.setBackgroundResource(android.R.color.transparent);
				tvRussia.setBackgroundResource(R.drawable.text_space);
				break;
		}
	}
	//-------------------------------------------------------------------------
	@SuppressLint("ClickableViewAccessibility")
	public class onNumeralTouchListener implements  View.OnTouchListener {
		@Override
		@SuppressLint("InflateParams")
		public boolean onTouch(View v, MotionEvent event) {
			boolean bResult = false;
			EditText et = (EditText) v;
			currentInput = et;

			makeFrame(et);

			if (et != null) {
				int idCheck = -1;
				switch (v.getId()) {
					case R.id.edTextLength:
						idCheck = R.id.checkBoxLength;
						break;
					case R.id.edTextEurope:
						idCheck = R.id.checkBoxEurope;
						break;
					case R.id.edTextUK:
						idCheck = R.id.checkBoxUK;
						break;
					case R.id.edTextUSA:
						idCheck = R.id.checkBoxUSA;
						break;
					case R.id.edTextRussia:
						idCheck = R.id.checkBoxRussia;
						break;
				}

				if (-1 != idCheck) {
					CheckBox chBox = ((CheckBox) findViewById(idCheck));
					if (chBox != null && !chBox.isChecked()) {
						chBox.performClick();
					} else {
						onDoIt(v);
					}
				} else {
					onDoIt(v);
				}

				// Only ACTION_DOWN opens the keyboard and returns true, which consumes that event;
				// later events of the gesture return false and reach the EditText's own handling.
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// A new numeral keyboard is built on kView for each press and bound to the
						// touched field before it is shown.
						keyboard = new cryptoKeyboard(
								null,
								kView,
								alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView));
						if (keyboard != null) {
							keyboard.registerEditText(-1, et);
							keyboard.showKeyboard(et);
						}
						bResult = true;
						break;
				}
			}
			return bResult;
		}
	}
	//-------------------------------------------------------------------------
	public class textChangeWatcher implements TextWatcher {
		private String previousText = null;
		private EditText etForWatcher = null;

		public textChangeWatcher(EditText et) {
			etForWatcher = et;
			// Starts from the text at attach time, so the first comparison has a baseline.
			previousText = etForWatcher.getText().toString();
		}
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			// Records the text before every change, whether typed or written by code, so
			// afterTextChanged compares against the latest state.
			previousText = charSequence.toString();
		}
		@Override
		public void afterTextChanged(Editable editable) {
			// The cursor end is read before onDoIt, which may write to other fields and move
			// focus-related state.
			int sel = etForWatcher.getSelectionEnd();
			// setValues leaves the field being edited as typed. Comparing with the text captured
			// in beforeTextChanged skips edits that leave the text unchanged. Only currentInput
			// triggers a conversion, so programmatic updates to the other fields are ignored.
			if(etForWatcher == currentInput && !editable.toString().equals(previousText)) {
				onDoIt(etForWatcher);
				// The new text becomes the baseline, so a repeated notification with the same text
				// is skipped.
				previousText = editable.toString();
				// The cursor position saved before the conversion is restored.
				etForWatcher.setSelection(sel);
			}
		}
	}
}
