/*
 * Converts a ring size entered in one system (inner diameter in millimetres or inches, Japan, UK,
 * USA or Russia) into the others by looking it up in a fixed table of equivalent sizes. Touching
 * an input makes it currentInput, highlights its label through makeFrame and shows a custom
 * on-screen keyboard. Each edit to that field runs onDoIt, which resets the per-system results,
 * calls Convert to find the matching table row, and then calls setValues to write the results into
 * every other checked field. Check boxes turn each system on or off, and the labels and the unit
 * radio group feed into the same onDoIt path. Convert reports a failed lookup through the static
 * cryptoKeyboard.strError, and setValues writes nothing while that is set.
 */
package com.altalin;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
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

import java.util.ArrayList;

public class RingSizes extends AppCompatActivity {

    private RadioButton rdButtonMm;
    private RadioButton rdButtonInches;

    private CheckBox checkDiameter;
    private CheckBox checkJapan;
    private CheckBox checkUK;
    private CheckBox checkUSA;
    private CheckBox checkRussia;

    private TextView tvDiameter;
    private TextView tvJapan;
    private TextView tvUK;
    private TextView tvUSA;
    private TextView tvRussia;

    private EditText inputDiameter;
    private EditText inputJapan;
    private EditText inputUK;
    private EditText inputUSA;
    private EditText inputRussia;

    /**
     * The keyboard view from the layout and the custom keyboard bound to it. A new cryptoKeyboard
     * is built on each touch-down in an input, and finish drops the reference.
     */
    private KeyboardView kView = null;
    private cryptoKeyboard keyboard = null;

    private Toolbar toolbar;

    /**
     * Blank text written into any field that should be shown empty; it is also strUK's "no UK
     * size" value.
     */
    String strInitial = "";

    /**
     * Results of the last lookup, one per system. -1 means not computed, and 0 means the system's
     * box was unchecked when onDoIt ran; setValues only shows a value above 0. strUK is a string
     * because UK sizes are letters, so empty text plays the role of -1.
     */
    float flMm = -1;
    float flIn = -1;
    float flJapan = -1;
    String strUK = strInitial;
    float flUSA = -1;
    float flRussia = -1;

    /**
     * Lookup table filled by LoadArrayList. Each row holds the same ring size as five strings in
     * the column order mm, Japan, UK, USA, Russia, and Convert indexes the columns 0 to 4 in that
     * order.
     */
    private ArrayList<String[]> sizesTotal = new ArrayList<String[]>();

    /**
     * Static, so the built request outlives this activity instance; it is only assigned when the
     * layout contains the ad view.
     */
    public static AdRequest adRequest = null;
    private AdView mAdView = null;

    /**
     * The input the user last touched. Convert reads its text as the source size, and setValues
     * never overwrites it. It starts as the diameter field.
     */
    EditText currentInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ring_sizes);

        mAdView = (AdView) findViewById(R.id.adView);
        if (null != mAdView) {
            adRequest = new AdRequest.Builder().build();
            if (null != adRequest) {
                mAdView.loadAd(adRequest);
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(android.R.drawable.arrow_up_float);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.drawable.ic_ring);

        kView = (KeyboardView) findViewById(R.id.keyboardview);

        // The system soft keyboard is kept hidden because input comes from the in-layout
        // KeyboardView shown by onNumeralTouchListener.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The table must be filled before any listener can call Convert.
        LoadArrayList();

        // Listeners registered here use inputDiameter and checkDiameter, which are assigned
        // further down. This works because the listeners only run on later user actions, after
        // onCreate has finished.
        final RadioGroup rgDiameter = (RadioGroup) findViewById(R.id.rdGroupDiameter);
        rgDiameter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int idChecked) {
                // Switching units converts whatever is typed, in place. Choosing millimetres
                // multiplies by 25.4, so 0.7 becomes 17.78 before MyStr.roundDecimals formats it
                // with one decimal; choosing inches divides by 25.4. Text that doesn't parse is
                // left as it was, and an empty field is not converted.
                String strDiameter = inputDiameter.getText().toString();
                switch(idChecked) {
                    case R.id.rdButtonMm:
                        if (!"".equals(strDiameter)) {
                            try {
                                flMm = (float) (Float.parseFloat(strDiameter) * 25.4);
                                inputDiameter.setText(MyStr.roundDecimals(flMm, 1));
                            } catch (NumberFormatException e) {

                            }
                        }
                        tvDiameter.setText(getString(R.string.mm));
                        break;
                    case R.id.rdButtonInches:
                        if (!"".equals(strDiameter)) {
                            try {
                                flIn = (float) (Float.parseFloat(strDiameter) / 25.4);
                                inputDiameter.setText(MyStr.roundDecimals(flIn, 1));
                            } catch (NumberFormatException e) {

                            }
                        }
                        tvDiameter.setText(getString(R.string.inches));
                        break;
                }
                // After the unit change the other systems are recomputed. If the diameter box is
                // unchecked, clicking it checks and enables the field, and its listener then runs
                // onDoIt.
                if (checkDiameter.isChecked()) {
                    onDoIt(inputDiameter);
                } else {
                    checkDiameter.performClick();
                }
            }
        });

        checkDiameter = (CheckBox) findViewById(R.id.checkBoxDiameter);
        // Each system's check box enables or disables its input. Enabling focuses the field and
        // recalculates. Disabling moves focus to the next enabled input in the cyclic order
        // diameter, Japan, UK, USA, Russia, then blanks this field. The four boxes below follow
        // the same pattern, each starting the search at the system after its own.
        checkDiameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDiameter.setEnabled(checkDiameter.isChecked());
                if (inputDiameter.isEnabled()) {
                    inputDiameter.requestFocus();
                    // The unit radio group is only usable while the diameter takes part in the
                    // conversion.
                    rgDiameter.setEnabled(true);
                    onDoIt(v);
                } else {
                    rgDiameter.setEnabled(false);
                    if (inputJapan.isEnabled()) {
                        inputJapan.requestFocus();
                    } else if (inputUK.isEnabled()) {
                        inputUK.requestFocus();
                    } else if (inputUSA.isEnabled()) {
                        inputUSA.requestFocus();
                    } else if (inputRussia.isEnabled()) {
                        inputRussia.requestFocus();
                    }
                    // Blanking the field fires its watcher, which recalculates only if this field
                    // is currentInput.
                    inputDiameter.setText(strInitial);
                }
            }
        });

        inputDiameter = (EditText) findViewById(R.id.edTextDiameter);
        // The diameter field is the initial source, so Convert has an input before any touch.
        currentInput = inputDiameter;
        inputDiameter.setText(strInitial);
        inputDiameter.setOnTouchListener(new onNumeralTouchListener());
        // Each input gets its own watcher holding a reference to it, so afterTextChanged can tell
        // whether the edit came from the field being typed in.
        inputDiameter.addTextChangedListener(new textChangeWatcher(inputDiameter));

        rdButtonMm = (RadioButton) findViewById(R.id.rdButtonMm);
        rdButtonInches = (RadioButton) findViewById(R.id.rdButtonInches);

        checkJapan = (CheckBox) findViewById(R.id.checkBoxJapan);
        checkJapan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputJapan.setEnabled(checkJapan.isChecked());
                if (inputJapan.isEnabled()) {
                    inputJapan.requestFocus();
                    onDoIt(v);
                } else {
                    if (inputUK.isEnabled()) {
                        inputUK.requestFocus();
                    } else if (inputUSA.isEnabled()) {
                        inputUSA.requestFocus();
                    } else if (inputRussia.isEnabled()) {
                        inputRussia.requestFocus();
                    } else if (inputDiameter.isEnabled()) {
                        inputDiameter.requestFocus();
                    }
                    inputJapan.setText(strInitial);
                }
            }
        });

        inputJapan = (EditText) findViewById(R.id.edTextJapan);
        inputJapan.setOnTouchListener(new onNumeralTouchListener());
        inputJapan.addTextChangedListener(new textChangeWatcher(inputJapan));

        checkUK = (CheckBox) findViewById(R.id.checkBoxUK);
        checkUK.setOnClickListener(new View.OnClickListener() {
            @Override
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
                    } else if (inputDiameter.isEnabled()) {
                        inputDiameter.requestFocus();
                    } else if (inputJapan.isEnabled()) {
                        inputJapan.requestFocus();
                    }
                    inputUK.setText(strInitial);
                }
            }
        });

        inputUK = (EditText) findViewById(R.id.edTextUK);
        inputUK.setOnTouchListener(new onNumeralTouchListener());
        inputUK.addTextChangedListener(new textChangeWatcher(inputUK));

        checkUSA = (CheckBox) findViewById(R.id.checkBoxUSA);
        checkUSA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputUSA.setEnabled(checkUSA.isChecked());
                if (inputUSA.isEnabled()) {
                    inputUSA.requestFocus();
                    onDoIt(v);
                } else {
                    if (inputRussia.isEnabled()) {
                        inputRussia.requestFocus();
                    } else if (inputDiameter.isEnabled()) {
                        inputDiameter.requestFocus();
                    } else if (inputJapan.isEnabled()) {
                        inputJapan.requestFocus();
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
        checkRussia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputRussia.setEnabled(checkRussia.isChecked());
                if (inputRussia.isEnabled()) {
                    inputRussia.requestFocus();
                    onDoIt(v);
                } else {
                    if (inputDiameter.isEnabled()) {
                        inputDiameter.requestFocus();
                    } else if (inputJapan.isEnabled()) {
                        inputJapan.requestFocus();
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

//click by label
        tvDiameter = (TextView) findViewById(R.id.tvDiameter);
        tvDiameter.setClickable(true);
        // Tapping a label only ever turns its system on and never unchecks the box. performClick
        // runs the box's listener exactly as a direct tap would. tvDiameter's text also shows the
        // unit, set by the radio group listener.
        tvDiameter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkDiameter.isChecked()) {
                    checkDiameter.performClick();
                }
            }
        });

        tvJapan = (TextView) findViewById(R.id.tvJapan);
        tvJapan.setClickable(true);
        tvJapan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkJapan.isChecked()) {
                    checkJapan.performClick();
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

        // Initial pass: with no error pending, every field other than currentInput is filled or
        // blanked, and every label is colored from the check states the layout starts with.
        setValues();
    }

    /**
     * Drops the keyboard reference and asks for a garbage collection before the activity closes.
     */
    @Override
    public	void finish() {
        if (null != keyboard) {
            keyboard = null;
        }
        System.gc();
        super.finish();
    }

    /**
     * Releases the ad view when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mAdView) {
            mAdView.destroy();
        }
    }

    /**
     * Back first hides the custom keyboard if it is showing; only a second press leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (null != keyboard && keyboard.isKeyboardVisible()) {
            keyboard.hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow closes the activity. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (android.R.id.home == id) {
            finish();
        }

        return true;
    }

    /**
     * Fills sizesTotal with one row per ring size, ascending by diameter. Several systems repeat a
     * value over neighbouring rows, for example Japan 9 in the 15.7 and 15.9 rows and UK L in the
     * 16.1 and 16.3 rows, so Convert's first-match rule decides which row such a value maps to.
     * Values use fraction characters such as ½ and forms such as "16 1/3", which Convert passes to
     * Hats.toFloat.
     */
    protected void LoadArrayList() {
        //	mm           Japan        UK           USA           Russia
        sizesTotal.add(new String [] {"14.05",   "4", "F",    "3",          "14"        });
        sizesTotal.add(new String [] {"14.4",    "5", "H",    "3½",       "14½"       });
        sizesTotal.add(new String [] {"14.8",    "7", "H½",   "4",          "15"        });
        sizesTotal.add(new String [] {"15.3",    "8", "I½",   "4½",          "15½"       });
        sizesTotal.add(new String [] {"15.7",    "9", "J½",   "5",          "15¾"       });
        sizesTotal.add(new String [] {"15.9",    "9", "K",    "5¼",          "16"        });
        sizesTotal.add(new String [] {"16.1",   "10", "L",    "5½",         "16"        });
        sizesTotal.add(new String [] {"16.3",   "11", "L",    "5¾",         "16 1/3"    });
        sizesTotal.add(new String [] {"16.5",   "12", "M",    "6",          "16½"       });
        sizesTotal.add(new String [] {"16.7",   "12", "M",    "6¼",         "16 2/3"    });
        sizesTotal.add(new String [] {"16.9",   "13", "N",    "6½",          "17"       });
        sizesTotal.add(new String [] {"17.1",   "13", "N",    "6¾",         "17 1/9"    });
        sizesTotal.add(new String [] {"17.3",   "14", "O",    "7",          "17¼"       });
        sizesTotal.add(new String [] {"17.5",   "14", "O",    "7¼",          "17½"       });
        sizesTotal.add(new String [] {"17.7",   "15", "P",    "7½",          "17¾"       });
        sizesTotal.add(new String [] {"17.9",   "15", "P",    "7¾",          "17 8/9"    });
        sizesTotal.add(new String [] {"18.2",   "16", "Q",    "8",           "18"        });
        sizesTotal.add(new String [] {"18.3",   "16", "Q",    "8¼",          "18 1/3"    });
        sizesTotal.add(new String [] {"18.5",   "17", "Q½",   "8½",          "18½"       });
        sizesTotal.add(new String [] {"18.7",   "17", "R",    "8¾",          "18 2/3"    });
        sizesTotal.add(new String [] {"18.9",   "18", "R½",   "9",           "19"        });
        sizesTotal.add(new String [] {"19.1",   "18", "S",    "9¼",          "19 1/9"    });
        sizesTotal.add(new String [] {"19.3",   "19", "S½",   "9½",          "19 1/3"    });
        sizesTotal.add(new String [] {"19.5",   "19", "T",    "9¾",          "19½"       });
        sizesTotal.add(new String [] {"19.8",   "20", "T½",   "10",         "20"        });
        sizesTotal.add(new String [] {"20.2",   "22", "U½",   "10½",         "20¼"       });
        sizesTotal.add(new String [] {"20.3",   "22", "V",    "10¾",          "20 1/3"    });
        sizesTotal.add(new String [] {"20.7",   "23", "V½",   "11",         "20¾"       });
        sizesTotal.add(new String [] {"21",     "24", "W",    "11½",         "21"        });
        sizesTotal.add(new String [] {"21.2",   "25", "W½",   "12",         "21¼"       });
        sizesTotal.add(new String [] {"21.9",   "26", "Z",    "12½",         "21¾"       });
    }
    /**
     * Resets the stored results and blanks every input except the view passed in, so a field can
     * clear the rest without losing its own text.
     */
    public void onClear(View v) {
        flMm = -1;
        flIn = -1;
        strUK = strInitial;
        flUSA = -1;
        flRussia = -1;
        if (v != inputDiameter) {
            inputDiameter.setText(strInitial);
        }
        if (v != inputJapan) {
            inputJapan.setText(strInitial);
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

    /**
     * Finds the table row for currentInput's text and stores that row's values in all result
     * fields. It returns early when there is no current input or its text is empty, leaving the
     * results and cryptoKeyboard.strError unchanged.
     */
    public void Convert() {
        if (null == currentInput) {
            return;
        }

        int currentId = currentInput.getId();
        String strSizeNeeded = currentInput.getText().toString();
        if (null == strSizeNeeded || 0 >= strSizeNeeded.length()) {
            return;
        }
        float sizeNeeded;
        // UK sizes are letters, so the UK column is matched by exact string only. The -1 here and
        // for flSize below switches off the numeric comparisons.
        if (R.id.edTextUK == currentId) {
            sizeNeeded = -1;
        } else {
            sizeNeeded = Hats.toFloat(strSizeNeeded);
        }
        // The table is in millimetres, so an inch diameter is converted first and its string
        // rebuilt. For example, 0.65 inches becomes about 16.51, which equals no table string and
        // can only be matched by number.
        if (R.id.edTextDiameter == currentId && rdButtonInches.isChecked()) {
            sizeNeeded = (float) (sizeNeeded * 25.4);
            strSizeNeeded = "" + sizeNeeded;
        }

        int i = 0;
        int nearst = -1;

        float flSize;
        // Scans every row in table order. An exact string match or an equal float match takes that
        // row and stops at once, so for a repeated value such as Japan "9" the first row (15.7 mm)
        // wins. Otherwise a row is remembered when its value gives the same MyStr.roundDecimals
        // string at zero decimals as the input. Because the scan continues past it, the last such
        // row is kept.
        for (i = 0; i < sizesTotal.size(); i++) {
            String strSize = null;
            // Picks the column for the system being typed in; the row order mm, Japan, UK, USA,
            // Russia fixes the index.
            switch (currentId) {
                case R.id.edTextDiameter:
                    strSize = sizesTotal.get(i)[0];
                    break;
                case R.id.edTextJapan:
                    strSize = sizesTotal.get(i)[1];
                    break;
                case R.id.edTextUK:
                    strSize = sizesTotal.get(i)[2];
                    break;
                case R.id.edTextUSA:
                    strSize = sizesTotal.get(i)[3];
                    break;
                case R.id.edTextRussia:
                    strSize = sizesTotal.get(i)[4];
                    break;
            }
            if (R.id.edTextUK == currentId) {
                flSize = -1;
            } else {
                flSize = Hats.toFloat(strSize);
            }
            if (strSize.equals(strSizeNeeded) || (-1 != flSize && sizeNeeded == flSize)) {
                nearst = i;
                break;
            }
            if (-1 != flSize && MyStr.roundDecimals(sizeNeeded, 0).equals(MyStr.roundDecimals(flSize, 0))) {
                nearst = i;
            }
        }
        // No row matched. The error text goes into the shared strError, which makes setValues skip
        // all updates, and the results keep the values onDoIt gave them.
        if (-1 == nearst) {
            cryptoKeyboard.strError = getString(R.string.invalidSize);
            return;
        }

        // Every system is taken from the same row, including the source system itself. The inch
        // value is derived from the row's millimetres, so 16.5 mm gives about 0.65 in.
        flJapan = Hats.toFloat(sizesTotal.get(nearst)[1]);
        strUK = sizesTotal.get(nearst)[2];
        flUSA = Hats.toFloat(sizesTotal.get(nearst)[3]);
        flRussia = Hats.toFloat(sizesTotal.get(nearst)[4]);
        flMm = Hats.toFloat(sizesTotal.get(nearst)[0]);
        flIn = (float) (flMm / 25.4);

        // Clearing the error lets setValues write the new results.
        cryptoKeyboard.strError = null;
    }

    /**
     * Recalculates from currentInput. All results are reset to -1, and systems whose box is
     * unchecked get 0 instead; then Convert looks up the row and setValues shows the outcome. The
     * 0s only last when Convert finds nothing, and setValues also tests each box, so an unchecked
     * system stays blank either way. Edits in the current field, touches, unit changes and
     * enabling a box all lead here.
     */
    public void onDoIt(View v) {
        if (null == currentInput) {
            return;
        }
        flMm = -1;
        flIn = -1;
        flJapan = -1;
        strUK = strInitial;
        flUSA = -1;
        flRussia = -1;
        if (!checkJapan.isChecked()) {
            flJapan = 0;
        }
        if (!checkUK.isChecked()) {
            strUK = strInitial;
        }
        if (!checkUSA.isChecked()) {
            flUSA = 0;
        }
        if (!checkRussia.isChecked()) {
            flRussia = 0;
        }

        Convert();

        setValues();
    }

    /**
     * Writes the stored results into the inputs and colors the labels, but only when no lookup
     * error is pending; otherwise the screen is left as it was. currentInput is never rewritten,
     * so the user's own text stays. The other fields' watchers fire on these setText calls but do
     * nothing, because those fields aren't currentInput.
     */
    private void setValues() {
        if (null == cryptoKeyboard.strError) {
            inputDiameter.setError(null);
            inputJapan.setError(null);
            inputUK.setError(null);
            inputUSA.setError(null);
            inputRussia.setError(null);

            // The diameter is shown in the selected unit, rounded to one decimal. A checked
            // diameter that is currentInput keeps its text and color. An unchecked diameter is
            // grayed, but its text is left alone.
            if (checkDiameter.isChecked() && inputDiameter != currentInput) {
                if (0 < flMm && rdButtonMm.isChecked()) {
                    inputDiameter.setText(MyStr.roundDecimals(flMm, 1));
                } else if (0 < flIn && rdButtonInches.isChecked()) {
                    inputDiameter.setText(MyStr.roundDecimals(flIn, 1));
                } else {
                    inputDiameter.setText(strInitial);
                }
                tvDiameter.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else if (!checkDiameter.isChecked()) {
                tvDiameter.setTextColor(Color.GRAY);
            }
            // The other systems are filled only when checked and above 0. In any other case they
            // are blanked and grayed, unless that field is the one being typed in.
            if (checkJapan.isChecked() && 0 < flJapan && inputJapan != currentInput) {
                inputJapan.setText(Hats.toString(flJapan, true));
                tvJapan.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else if (inputJapan != currentInput) {
                inputJapan.setText(strInitial);
                tvJapan.setTextColor(Color.GRAY);
            }
            if (checkUK.isChecked() && 0 < strUK.length() && inputUK != currentInput) {
                inputUK.setText(strUK);
                tvUK.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else if (inputUK != currentInput) {
                inputUK.setText(strInitial);
                tvUK.setTextColor(Color.GRAY);
            }
            if (checkUSA.isChecked() && 0 < flUSA && inputUSA != currentInput) {
                inputUSA.setText(Hats.toString(flUSA, true));
                tvUSA.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else if (inputUSA != currentInput) {
                inputUSA.setText(strInitial);
                tvUSA.setTextColor(Color.GRAY);
            }
            if (checkRussia.isChecked() && 0 < flRussia && inputRussia != currentInput) {
                inputRussia.setText(Hats.toString(flRussia, true));
                tvRussia.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else if (inputRussia != currentInput) {
                inputRussia.setText(strInitial);
                tvRussia.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * Highlights the label of the given input with the text_space background and makes the other
     * four transparent. It also gives all five inputs fresh touch listeners.
     */
    private void makeFrame(EditText et) {
        inputDiameter.setOnTouchListener(new onNumeralTouchListener());
        inputJapan.setOnTouchListener(new onNumeralTouchListener());
        inputUK.setOnTouchListener(new onNumeralTouchListener());
        inputUSA.setOnTouchListener(new onNumeralTouchListener());
        inputRussia.setOnTouchListener(new onNumeralTouchListener());

        int id = et.getId();

        switch (id) {
            case R.id.edTextDiameter:
                tvDiameter.setBackgroundResource(R.drawable.text_space);
                tvJapan.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextJapan:
                tvDiameter.setBackgroundResource(android.R.color.transparent);
                tvJapan.setBackgroundResource(R.drawable.text_space);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextUK:
                tvDiameter.setBackgroundResource(android.R.color.transparent);
                tvJapan.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(R.drawable.text_space);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextUSA:
                tvDiameter.setBackgroundResource(android.R.color.transparent);
                tvJapan.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(R.drawable.text_space);
                tvRussia.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.edTextRussia:
                tvDiameter.setBackgroundResource(android.R.color.transparent);
                tvJapan.setBackgroundResource(android.R.color.transparent);
                tvUK.setBackgroundResource(android.R.color.transparent);
                tvUSA.setBackgroundResource(android.R.color.transparent);
                tvRussia.setBackgroundResource(R.drawable.text_space);
                break;
        }
    }

/**
 * Touch handler shared by all five inputs. Each touch makes the field the source of the conversion
 * and, on a press, opens the custom keyboard for it.
 */
@SuppressLint("ClickableViewAccessibility")
public class onNumeralTouchListener implements View.OnTouchListener {

    public onNumeralTouchListener() {

    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch action, not only the press, runs the steps down to onDoIt.
        EditText et = (EditText) v;
        if (null == et) {
            return false;
        }
        currentInput = et;
        et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Maps the touched input to its check box. An unchecked box is clicked, so its listener
        // enables the field and runs onDoIt; a checked box means a direct recalculation. An id
        // outside the five leaves inputId at -1 and just recalculates.
        makeFrame(et);
        int inputId = -1;
        switch (v.getId()) {
            case R.id.edTextDiameter:
                inputId = R.id.checkBoxDiameter;
                break;
            case R.id.edTextJapan:
                inputId = R.id.checkBoxJapan;
                break;
            case R.id.edTextUK:
                inputId = R.id.checkBoxUK;
                break;
            case R.id.edTextUSA:
                inputId = R.id.checkBoxUSA;
                break;
            case R.id.edTextRussia:
                inputId = R.id.checkBoxRussia;
                break;
        }
        if (-1 != inputId) {
            CheckBox chBox = (CheckBox) findViewById(inputId);
            if (null != chBox && !chBox.isChecked()) {
                chBox.performClick();
            } else {
                onDoIt(v);
            }
        } else {
            onDoIt(v);
        }

        // On a press, a new cryptoKeyboard is built for this field with a key layout chosen by
        // system; diameter and Japan take theirs from alertKeyboard.getXmlForKeyboard. Returning
        // true consumes the press, so the EditText's own touch handling doesn't run for it. Other
        // actions return false and reach the EditText.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // UK sizes need letters; USA and Russia sizes need plain numbers
            int kbID = R.xml.num_lettre;
            if (R.id.checkBoxUK == inputId) {
                kbID = R.xml.num_lettre;
            } else if (R.id.checkBoxUSA == inputId || R.id.checkBoxRussia == inputId) {
                kbID = R.xml.num_num;
            } else {
                kbID = alertKeyboard.getXmlForKeyboard(alertKeyboard.iNumeral, kView);
            }

                keyboard = new cryptoKeyboard(null, kView, kbID);
                if (null != keyboard) {
                    keyboard.registerEditText(-1, et);
                    keyboard.showKeyboard(et);
                    return true;
                }
        }
        return false;
    }
}

    /**
     * Recalculates whenever the user edits the field being typed in. beforeTextChanged keeps the
     * old text in str, and afterTextChanged runs onDoIt only if this field is currentInput and the
     * text really changed. This keeps setValues' writes into the other fields from starting
     * further conversions.
     */
    public class textChangeWatcher implements TextWatcher {
        private String str = null;
        private EditText etForWatcher = null;

        public textChangeWatcher(EditText et) {
            // Starts str from the current text so the first comparison has a baseline.
            etForWatcher = et;
            str = etForWatcher.getText().toString();
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            str = charSequence.toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The cursor position is read before onDoIt and set back afterwards, keeping the caret
            // where the edit left it.
            int sel = etForWatcher.getSelectionEnd();
            if ((etForWatcher == currentInput) && !editable.toString().equals(str)) {
                onDoIt(etForWatcher);
                str = editable.toString();
                etForWatcher.setSelection(sel);
            }
        }
    }

}
