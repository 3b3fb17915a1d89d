/*
 * Runs a four-step mix sheet form (field size, spray volume per area, tank size and nozzle) and
 * hands the result to the EnterUseRates screen. The working values live in a MixSheetModel kept as
 * a parcelable extra on this activity's own Intent. Each handler reads the model from there,
 * changes it through prepareDataAndSetIntent and writes it back, so no field of the class holds
 * the data. Text watchers parse each entry and unlock the next group in a chain: field size, then
 * spray volume, then tank size, then nozzle and the next-screen button. The enable methods dim and
 * cascade in that same order. Gaining focus strips the unit so the bare number can be edited;
 * losing focus, changing a unit or tapping the background rebuilds the text with units.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralsavik.precisionlabs.mixtank.R;
import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.precisionlabs.mixtank.utility.LHTLogger;
import com.ralsavik.utility.Utility;

import java.util.Arrays;

/**
 * The only fields are views, so everything that must outlive a recreation goes through the Intent
 * extras, which onSaveInstanceState and onRestoreInstanceState carry across.
 */
public class Calculator extends Activity implements RadioGroup.OnCheckedChangeListener {

    /**
     * ButterKnife.bind in onCreate fills these views. They stay null until then, so bind must run
     * before any setup method that touches them.
     */
    @BindView(R.id.field_size_edit_text)
    EditText fieldSizeEditText;

    @BindView(R.id.spray_volume_edit_text)
    EditText sprayVolumeEditText;

    @BindView(R.id.tank_size_edit_text)
    EditText tankSizeEditText;

    @BindView(R.id.nozzle_used_edit_text)
    EditText nozzleUsedEditText;

    /**
     * Label for the nozzle field. setNozzleUsedFieldVisibility switches its colour between white
     * and the overlay colour.
     */
    @BindView(R.id.enter_nozzle_used)
    TextView nozzleUsedTextView;

    /**
     * Arrow beside the nozzle field, bound from the size_field_arrow id. Its drawable swaps
     * between a plain arrow and a tick mark, and its alpha follows the nozzle group.
     */
    @BindView(R.id.size_field_arrow)
    ImageView nozzleArrowImageView;

    @BindView(R.id.nozzle_used_linear_layout)
    LinearLayout nozzleUsedLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calculate_mix_sheet_screen);
        // Binding must come first because every setup call below dereferences the bound fields.
        ButterKnife.bind(this);
        setTypeFaceOfViews();
        setCheckChangedListener();
        addTextChangeListener();
        setOnClickListeners();
        // This call also requests focus on the field size box before attaching that box's
        // listener, so the initial focus does not run the unit-stripping handler.
        setOnFocusChangeListeners();
        setOnEditorActionListener();
        // Start the three dependent groups dimmed with 0x66, the same alpha used for a disabled
        // group. The field size group is left at full alpha.
        setSprayVolumeGroupVisibility(0x66);
        setTankSizeFieldVisibility(0x66);
        setNozzleUsedFieldVisibility(0x66);
        // Resets the values to zero, the units to Acres and Gallons and the nozzle to a single
        // space, then writes the model into the Intent. The framework calls onRestoreInstanceState
        // after onCreate and onStart, so a restored model then replaces these defaults.
        setMixSheetInitialValuesInIntent();
    }

    /**
     * One listener, this activity, serves both radio groups. onCheckedChanged tells them apart by
     * group id.
     */
    private void setCheckChangedListener() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.area_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.volume_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Records the creation event, plus a nozzle event when the nozzle box holds non-blank text. It
     * then forwards the four ids from the incoming Intent (0 when an id is absent) and the rounded
     * model to EnterUseRates. finish() ends this screen after the next one starts, so Back from
     * there does not return here.
     */
    public void onEnterProductRatesButtonClick(View v) {
        SharedMethod.logMixSheetIntoFlurry(ApplicationConstants.MIX_SHEET_CREATED, ApplicationConstants.MIX_SHEET_CREATED);
        if(nozzleUsedEditText != null && nozzleUsedEditText.getText().toString().trim().length() > 0){
            SharedMethod.logMixSheetIntoFlurry(ApplicationConstants.NOZZLE_UNIT_ENTERED, ApplicationConstants.NOZZLE_UNIT_ENTERED);
        }
        Intent mixSheetIntent = new Intent(this, EnterUseRates.class);
        mixSheetIntent.putExtra("sprayLogID", getIntent().getIntExtra("sprayLogID", 0));
        mixSheetIntent.putExtra("sprayLogServerIdForIntent", getIntent().getIntExtra("sprayLogServerIdForIntent", 0));
        mixSheetIntent.putExtra("mixingOrderID", getIntent().getIntExtra("mixingOrderID", 0));
        mixSheetIntent.putExtra("mixingOrderServerIdForIntent", getIntent().getIntExtra("mixingOrderServerIdForIntent", 0));
        // roundValuesAndGetMixSheetData also writes the rounded model back into this Intent. When
        // no model extra exists it yields null, and that null is what gets put.
        mixSheetIntent.putExtra(MixSheetModel.class.getSimpleName(), roundValuesAndGetMixSheetData());
        startActivity(mixSheetIntent);
        finish();
    }

    /*This method round off values of field size, spray volume,tank size.
     First get mix sheet object from  intent  and then round off value of above fields and set back to Mix Sheet Object
     and then set the rounded off mix sheet object in intent*/
    private MixSheetModel roundValuesAndGetMixSheetData() {
        // Reads the raw extra rather than calling getDataFromIntent, so a missing model gives null
        // instead of a freshly built one.
        MixSheetModel mixSheetModel = getMixSheetDataFromIntent();
        if (mixSheetModel == null)
            return null;

        // Only the three numeric values pass through Utility.roundTo2Decimals. The nozzle text and
        // the units are left unchanged.
        mixSheetModel.fieldSize = Utility.roundTo2Decimals(mixSheetModel.fieldSize);
        mixSheetModel.sprayVolume = Utility.roundTo2Decimals(mixSheetModel.sprayVolume);
        mixSheetModel.tankSize = Utility.roundTo2Decimals(mixSheetModel.tankSize);
        setDataToIntent(mixSheetModel);
        return mixSheetModel;
    }

    /**
     * Tapping the background closes the keyboard and re-renders all three numeric boxes with their
     * units, just as a focus loss does.
     */
    public void onParentLayoutClick(View v) {
        Utility.hideSoftKeyboard(this,v.getApplicationWindowToken());
        setUnitToEditText();
    }

    private MixSheetModel getMixSheetDataFromIntent() {
        // Unlike getDataFromIntent, returns the extra as it is, null included, and never fills in
        // the mixing order ids.
        return getIntent().getParcelableExtra(MixSheetModel.class.getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The model lives only in the Intent, so it is copied into the saved state together with
        // the two mixing order ids.
        outState.putParcelable(MixSheetModel.class.getSimpleName(), getMixSheetDataFromIntent());
        outState.putInt("mixingOrderID", getMixingOrderIdFromIntent());
        outState.putInt("mixingOrderServerIdForIntent", getMixingOrderServerIdFromIntent());
        super.onSaveInstanceState(outState);
    }

    private int getMixingOrderServerIdFromIntent() {
        return getIntent().getIntExtra("mixingOrderServerIdForIntent", 0);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Copies the saved model and ids back into the Intent so later reads through
        // getDataFromIntent see them. A missing key gives null for the model and 0 for each id.
        MixSheetModel mixSheetModel = savedInstanceState.getParcelable(MixSheetModel.class.getSimpleName());
        setDataToIntent(mixSheetModel);
        setMixingOrderIdToIntent(savedInstanceState.getInt("mixingOrderID"));
        setMixingOrderServerIdToIntent(savedInstanceState.getInt("mixingOrderServerIdForIntent"));

    }

    private void setMixingOrderServerIdToIntent(int mixingOrderServerID) {
        getIntent().putExtra("mixingOrderServerIdForIntent",mixingOrderServerID);
    }

    /**
     * @param status
     * This method enable & disable sprayVolume group like its background ,color of text and gallons,liters radio button .
     * The tank size field follows when a spray volume is already filled.
     */
    private void setVolumeFieldEnabled(boolean status) {

        EditText editText = (EditText) findViewById(R.id.spray_volume_edit_text);
        editText.setEnabled(status);
        setHintTextColor(editText, status);

        RadioButton galButton = (RadioButton) findViewById(R.id.gallons_button);
        galButton.setEnabled(status);

        RadioButton litBut = (RadioButton) findViewById(R.id.liters_button);
        litBut.setEnabled(status);

        //Show tick mark or plain arrow on the area arrow image
        setAreaArrowImageBackground(status);

        // Example: clearing field size while spray volume 20 and tank size 300 are stored disables
        // tank size here, and setTankSizeFieldEnabled then disables the nozzle group and the
        // product rates button too.
        MixSheetModel mixSheetModel = getDataFromIntent();
        if (mixSheetModel.sprayVolume > 0.0) {
            setTankSizeFieldEnabled(status);
        }
        // The alpha step comes after the arrow drawable swap above because
        // setSprayVolumeGroupVisibility also sets the alpha of the area arrow's background. In the
        // reverse order the alpha would land on the drawable about to be replaced.
        if (status)
            setSprayVolumeGroupVisibility(0xFF);
        else
            setSprayVolumeGroupVisibility(0x66);
    }

    /**
     * Same pattern one step down. It toggles the tank size box and its hint colour, marks the
     * volume arrow, and passes the state to the nozzle group only when a tank size above 0 is
     * stored. Last it sets the group alpha, 0xFF when enabled and 0x66 when disabled.
     */
    private void setTankSizeFieldEnabled(boolean status) {
        tankSizeEditText.setEnabled(status);
        setHintTextColor(tankSizeEditText, status);
        setVolumeArrowImageBackground(status);
        MixSheetModel mixSheetModel = getDataFromIntent();
        if (mixSheetModel.tankSize > 0.0) {
            setNozzleUsedFieldEnabled(status);
        }
        if (status)
            setTankSizeFieldVisibility(0xFF);
        else
            setTankSizeFieldVisibility(0x66);
    }

    /**
     * This method enable & disable the nozzle used field and the enter product rates button, set nozzle arrow image background
     * and then call setNozzleUsedFieldVisibility() method to set edittext background alpha and nozzle arrow visibilty
     */
    private void setNozzleUsedFieldEnabled(boolean status) {
        nozzleUsedEditText.setEnabled(status);
        setHintTextColor(nozzleUsedEditText, status);
        setNozzleUsedArrowImageBackground(status);
        // The product rates button follows the nozzle group here, so disabling tank size disables
        // the button even when nozzle text is present.
        setEnterProductRatesViewEnabled(status);
        if (status)
            setNozzleUsedFieldVisibility(0xFF);
        else
            setNozzleUsedFieldVisibility(0x66);
    }

    private void setHintTextColor(EditText editText, boolean isEnabled) {
        if (isEnabled) {
            editText.setHintTextColor(getResources().getColor(R.color.tap_to_enter_size_hint_text_color));
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.hint_text_disabled_color));
        }

    }

    /**
     * Applies one alpha (0 to 255) to the backgrounds of the spray volume box, both volume unit
     * buttons and the area arrow. Any value below 0xFF also switches the label to the overlay
     * colour, so 0x66 gives a dimmed group and 0xFF a lit one.
     */
    private void setSprayVolumeGroupVisibility(int visibility) {
        sprayVolumeEditText.getBackground().setAlpha(visibility);

        RadioButton gallonsButton = (RadioButton) findViewById(R.id.gallons_button);
        gallonsButton.getBackground().setAlpha(visibility);

        RadioButton litersButton = (RadioButton) findViewById(R.id.liters_button);
        litersButton.getBackground().setAlpha(visibility);

        TextView enterSprayVolumeLabel = (TextView) findViewById(R.id.enter_spray_volume_lbl);
        if (visibility < 0xFF) {
            enterSprayVolumeLabel.setTextColor(getResources().getColor(R.color.gallon_overlay));
        } else {
            enterSprayVolumeLabel.setTextColor(getResources().getColor(R.color.white));
        }
        ImageView areaImageView = (ImageView) findViewById(R.id.area_field_arrow);
        areaImageView.getBackground().setAlpha(visibility);

    }

    /**
     * Tank size counterpart: dims the tank box and the volume arrow, and recolours the tank label
     * by the same below-0xFF rule.
     */
    private void setTankSizeFieldVisibility(int visibility) {
        tankSizeEditText.getBackground().setAlpha(visibility);
        ImageView volumeImageView = (ImageView) findViewById(R.id.volume_field_arrow);
        volumeImageView.getBackground().setAlpha(visibility);
        TextView enterTankSizeLabel = (TextView) findViewById(R.id.enter_tank_size_lbl);
        if (visibility < 0xFF) {
            enterTankSizeLabel.setTextColor(getResources().getColor(R.color.gallon_overlay));
        } else {
            enterTankSizeLabel.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Nozzle counterpart: the alpha goes to the nozzle box and its bound arrow, and the bound
     * label takes the overlay colour below 0xFF.
     */
    private void setNozzleUsedFieldVisibility(int visibilty) {
        nozzleUsedEditText.getBackground().setAlpha(visibilty);
        nozzleArrowImageView.getBackground().setAlpha(visibilty);

        if (visibilty < 0xFF) {
            nozzleUsedTextView.setTextColor(getResources().getColor(R.color.gallon_overlay));
        } else {
            nozzleUsedTextView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void setEnterProductRatesViewEnabled(boolean isEnabled) {
        // Only the enabled flag of this control changes; it gets no alpha dimming from the
        // visibility methods.
        TextView nextButton = (TextView) findViewById(R.id.enter_product_rate_button);
        nextButton.setEnabled(isEnabled);
    }

    //Call When we tap on area,Volume, tank size & nozzle used views
    private void setOnClickListeners() {
        // Clicks run the same unit-stripping step as a focus gain. This covers a tap on a box that
        // already has focus and so gets no focus change.
        fieldSizeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editTextView = (EditText) v;
                MixSheetModel mixModelObject = getDataFromIntent();
                setValueWithoutUnitForDouble(editTextView, mixModelObject.fieldSize);
            }
        });

        sprayVolumeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editTextView = (EditText) v;
                MixSheetModel mixModelObject = getDataFromIntent();
                setValueWithoutUnitForDouble(editTextView, mixModelObject.sprayVolume);
            }
        });

        tankSizeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editTextView = (EditText) v;
                MixSheetModel mixModelObject = getDataFromIntent();
                setValueWithoutUnitForDouble(editTextView, mixModelObject.tankSize);
            }
        });

        nozzleUsedEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText editTextView = (EditText) v;
                MixSheetModel mixModelObject = getDataFromIntent();
                // Nozzle uses the String variant because its stored value is text, not a number.
                setValueWithoutUnit(editTextView, mixModelObject.nozzle);
            }
        });
    }

    //We call this method when tap on edit text
    private void setValueWithoutUnit(EditText editTextView, String value) {
        // Replaces the text only when a value is stored (length above 0) and the current text
        // contains a space, the mark of text rendered with a unit. Text without a space, such as a
        // bare number being typed, is never overwritten.
        if (value.length() > 0) {
            String fieldSizeValueWithUnit = editTextView.getText().toString().trim();
            if (!fieldSizeValueWithUnit.contains(" "))
                return;
            editTextView.setText(value);
        }

    }

    /**
     * For a stored value above 0 and text containing a space, shows the bare number, with a
     * decimal point only when there is a fractional part. Example: 12.5 becomes "12.5" and 12.0
     * becomes "12". A stored 0 leaves the box and its hint untouched.
     */
    private void setValueWithoutUnitForDouble(EditText editTextView, double value) {
        if (value > 0.0) {
            String fieldSizeValueWithUnit = editTextView.getText().toString().trim();
            if (!fieldSizeValueWithUnit.contains(" "))
                return;
            String newValue;
            if (SharedMethod.getDecimalPartOfValue(value) > 0.0) {
                newValue = String.valueOf(value);
            } else {
                newValue = "" + (int) value;
            }
            editTextView.setText(newValue);
        }
    }

    private void setOnFocusChangeListeners() {
        // Focus is requested before the listener below is attached, so this first focus does not
        // trigger the handler.
        fieldSizeEditText.requestFocus();
        fieldSizeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText editTextView = (EditText) v;
                    MixSheetModel mixModelObject = getDataFromIntent();
                    setValueWithoutUnitForDouble(editTextView, mixModelObject.fieldSize);
                } else {
                    // Losing focus re-renders all three numeric boxes from the model, not just
                    // this one.
                    setUnitToEditText();
                }

            }
        });

        sprayVolumeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText editTextView = (EditText) v;
                    MixSheetModel mixModelObject = getDataFromIntent();
                    setValueWithoutUnitForDouble(editTextView, mixModelObject.sprayVolume);
                } else {
                    setUnitToEditText();
                }

            }
        });

        tankSizeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText editTextView = (EditText) v;
                    MixSheetModel mixModelObject = getDataFromIntent();
                    setValueWithoutUnitForDouble(editTextView, mixModelObject.tankSize);
                } else {
                    setUnitToEditText();
                }
            }
        });

        nozzleUsedEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EditText editText = (EditText) v;
                    MixSheetModel mixSheetModel = getDataFromIntent();
                    setValueWithoutUnit(editText, mixSheetModel.nozzle);
                } else {
                    setUnitToEditText();
                }
            }
        });
    }

    private void setOnEditorActionListener() {
        // Returning true marks the IME action as handled, which holds focus in a box whose stored
        // value is still zero. Returning false lets the default action, such as moving to the next
        // field, go ahead.
        fieldSizeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MixSheetModel mixModelObject = getDataFromIntent();
                if (mixModelObject.fieldSize == 0)
                    return true;
                else
                    return false;
            }
        });

        sprayVolumeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MixSheetModel mixModelObject = getDataFromIntent();
                if (mixModelObject.sprayVolume == 0)
                    return true;
                else
                    return false;
            }
        });

        tankSizeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MixSheetModel mixModelObject = getDataFromIntent();
                if (mixModelObject.tankSize == 0)
                    return true;
                else {
                    // Tank size and nozzle add units back before letting the action through. Field
                    // size and spray volume get theirs from the focus-loss handler.
                    setUnitToEditText();
                    return false;
                }
            }
        });

        nozzleUsedEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MixSheetModel mixSheetModel = getDataFromIntent();
                // The stored nozzle starts as a single space, length 1, so the action goes
                // through. Only an empty string, as stored after the box is cleared, holds it
                // back.
                if (mixSheetModel.nozzle.length() == 0)
                    return true;
                else {
                    setUnitToEditText();
                    return false;
                }
            }
        });
    }

    /**
     * @param isAreaFieldFilled This method set tick image to area arrow image view in main Layout. If Area field is
     *                          already filled
     */
    private void setAreaArrowImageBackground(boolean isAreaFieldFilled) {
        if (isAreaFieldFilled) {
            ImageView areaArrowImage = (ImageView) findViewById(R.id.area_field_arrow);
            areaArrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mix_sheet_tick_mark_with_arrow_small));
        } else {
            ImageView areaArrowImage = (ImageView) findViewById(R.id.area_field_arrow);
            areaArrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mix_sheet_arrow));
        }
    }

    /**
     * @param isVolumeFieldFilled This method set tick image to volume arrow image view in main Layout. If Volume field is
     *                            already filled
     */
    private void setVolumeArrowImageBackground(boolean isVolumeFieldFilled) {
        if (isVolumeFieldFilled) {
            ImageView volumeArrowImage = (ImageView) findViewById(R.id.volume_field_arrow);
            volumeArrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mix_sheet_tick_mark_with_arrow_small));
        } else {
            ImageView areaArrowImage = (ImageView) findViewById(R.id.volume_field_arrow);
            areaArrowImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.mix_sheet_arrow));
        }
    }

    /**
     * @param isTankSizeFilled
     * This method set tick image to nozzle arrow image view in main Layout. If Tank size field is already filled
     */
    private void setNozzleUsedArrowImageBackground(boolean isTankSizeFilled) {
        if (isTankSizeFilled) {
            nozzleArrowImageView.setBackgroundResource(R.drawable.mix_sheet_tick_mark_with_arrow_small);
        } else {
            nozzleArrowImageView.setBackgroundResource(R.drawable.mix_sheet_arrow);
        }
    }

    private MixSheetModel getDataFromIntent() {
        // Always returns a model, never null. With no extra it builds a new one carrying the
        // mixing order ids but does not store it, so changes to it persist only if the caller
        // writes it back, as prepareDataAndSetIntent and setMixSheetInitialValuesInIntent do.
        MixSheetModel mixSheetModel = getIntent().getParcelableExtra(MixSheetModel.class.getSimpleName());
        if (mixSheetModel == null) {
            mixSheetModel = new MixSheetModel();
            mixSheetModel.mixingOrderID = getMixingOrderIdFromIntent();
            mixSheetModel.mixingOrderServerID = getMixingOrderServerIdFromIntent();
            return mixSheetModel;
        }
        // A stored model whose mixingOrderID is 0 gets both ids from the Intent's own int extras
        // and is written back, so later reads already carry them.
        if (mixSheetModel.mixingOrderID == 0) {
            mixSheetModel.mixingOrderID = getMixingOrderIdFromIntent();
            mixSheetModel.mixingOrderServerID = getMixingOrderServerIdFromIntent();
            setDataToIntent(mixSheetModel);
        }
        return mixSheetModel;
    }

    private void setMixingOrderIdToIntent(int mixingOrderID) {
        getIntent().putExtra("mixingOrderID", mixingOrderID);
    }

    private void setDataToIntent(MixSheetModel mixSheetModel) {
        // Every change to the model goes through here. It replaces the extra under the class's
        // simple name, the key every read in this class uses.
        getIntent().putExtra(MixSheetModel.class.getSimpleName(), mixSheetModel);
    }

    private int getMixingOrderIdFromIntent() {
        return getIntent().getIntExtra("mixingOrderID", 0);
    }

    /**
     * @param group     The radio group whose selection changed.
     * @param checkedId This is a OnCheckChangeListener method. This method call when we tap on Acre, square feet,
     *                  hectares etc.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any unit tap closes the keyboard first. The stored number is kept and only its unit
        // changes, then every box is re-rendered. Example: 12 with hectares picked shows "12
        // Hectares".
        Utility.hideSoftKeyboard(this,group.getWindowToken());
        MixSheetModel mixSheetModel = getDataFromIntent();
        if (group.getId() == R.id.area_radiogroup) {
            UnitType unitType = getUnit(group, checkedId, true);
            prepareDataAndSetIntent(mixSheetModel.fieldSize, getUnitAsString(unitType), FieldType.area, " ");
            setUnitToEditText();
        } else if (group.getId() == R.id.volume_radiogroup) {
            UnitType unitType = getUnit(group, checkedId, false);
            // A volume unit change also sets the tank size unit, through the volume branch of
            // prepareDataAndSetIntent.
            prepareDataAndSetIntent(mixSheetModel.sprayVolume, getUnitAsString(unitType), FieldType.volume, " ");
            setUnitToEditText();
        }
    }

    /**
     * fieldType picks the model slots to write. Area sets size and unit; volume sets spray volume
     * and both the spray and tank units; size sets tank size and its unit; nozzle sets only the
     * nozzle text. fieldValue and unitValue are ignored for nozzle, and nozzleValue for the rest,
     * which is why callers pass 0 or " " there.
     */
    private void prepareDataAndSetIntent(double fieldValue, String unitValue, FieldType fieldType, String nozzleValue) {
        MixSheetModel mixSheetModel = getDataFromIntent();
        if (fieldType.equals(FieldType.area)) {
            mixSheetModel.fieldSize = fieldValue;
            mixSheetModel.fieldSizeUnit = unitValue;
        } else if (fieldType.equals(FieldType.volume)) {
            mixSheetModel.sprayVolume = fieldValue;
            mixSheetModel.sprayVolumeUnit = unitValue;
            // Tank size is measured in the spray volume's unit, so the two units change together.
            mixSheetModel.tankSizeUnit = unitValue;
        } else if (fieldType.equals(FieldType.size)) {
            mixSheetModel.tankSize = fieldValue;
            mixSheetModel.tankSizeUnit = unitValue;
        } else if (fieldType.equals(FieldType.nozzle)) {
            mixSheetModel.nozzle = nozzleValue;
        }
        setDataToIntent(mixSheetModel);

    }

    private void setMixSheetInitialValuesInIntent() {
        // Overwrites only the values, units and nozzle. Other fields of the model, such as the
        // mixing order ids filled in by getDataFromIntent, are kept.
        MixSheetModel mixSheetModel = getDataFromIntent();
        mixSheetModel.fieldSize = 0.0;
        mixSheetModel.fieldSizeUnit = getUnitAsString(UnitType.acres);
        mixSheetModel.sprayVolume = 0.0;
        mixSheetModel.sprayVolumeUnit = getUnitAsString(UnitType.gallons);
        mixSheetModel.tankSize = 0.0;
        mixSheetModel.tankSizeUnit = getUnitAsString(UnitType.gallons);
        mixSheetModel.nozzle = " ";
        setDataToIntent(mixSheetModel);
    }

    /**
     * Rebuilds the text of the three numeric boxes from the model. A value above 0 shows with its
     * unit, with two decimals when it has a fractional part and none otherwise; a value of 0
     * leaves the text as it is and sets a unit hint. Example: field size 12.5 reads "12.50 Acres",
     * spray volume 20 reads "20 Gallons/Acres" and tank size 300 reads "300 Gallons".
     */
    @SuppressLint("DefaultLocale")
    private void setUnitToEditText() {
        MixSheetModel mixSheetModel = getDataFromIntent();
        if (mixSheetModel == null)
            return;
        if (mixSheetModel.fieldSize > 0.0) {
            if (SharedMethod.getDecimalPartOfValue(mixSheetModel.fieldSize) > 0.0) {
                // %.2f follows the default locale, as the annotation on this method allows, so the
                // decimal mark depends on the device setting.
                String fieldSize = String.format("%.2f", mixSheetModel.fieldSize) + " " + mixSheetModel.fieldSizeUnit;
                // Setting this text fires the field size watcher. "12.50 Acres" does not parse as
                // a double, so the watcher only logs the error and the stored 12.5 stays as it
                // was.
                fieldSizeEditText.setText(fieldSize);
            } else {
                fieldSizeEditText.setText((int) mixSheetModel.fieldSize + " " + mixSheetModel.fieldSizeUnit);
            }
        } else {
            setHintTextToEditText(mixSheetModel.fieldSizeUnit, FieldType.area);
        }

        if (mixSheetModel.sprayVolume > 0.0) {
            if (SharedMethod.getDecimalPartOfValue(mixSheetModel.sprayVolume) > 0.0) {
                String volume = String.format("%.2f", mixSheetModel.sprayVolume)
                        + " " + mixSheetModel.sprayVolumeUnit + "/" + mixSheetModel.fieldSizeUnit;
                sprayVolumeEditText.setText(volume);
            } else {
                sprayVolumeEditText.setText((int) mixSheetModel.sprayVolume + " " + mixSheetModel.sprayVolumeUnit + "/" + mixSheetModel.fieldSizeUnit);
            }
        } else {
            // Spray volume is per area, so its text and hint join the volume unit and the area
            // unit with a slash.
            setHintTextToEditText(mixSheetModel.sprayVolumeUnit + "/" + mixSheetModel.fieldSizeUnit, FieldType.volume);
        }

        if (mixSheetModel.tankSize > 0.0) {
            if (SharedMethod.getDecimalPartOfValue(mixSheetModel.tankSize) > 0.0) {
                // Tank size shows sprayVolumeUnit, not tankSizeUnit; the two are set together when
                // the volume unit changes.
                tankSizeEditText.setText(String.format("%.2f", mixSheetModel.tankSize) + " " + mixSheetModel.sprayVolumeUnit);
            } else {
                tankSizeEditText.setText((int) mixSheetModel.tankSize + " " + mixSheetModel.sprayVolumeUnit);
            }
        } else {
            setHintTextToEditText(mixSheetModel.sprayVolumeUnit, FieldType.size);
        }
    }

    @SuppressLint("DefaultLocale")
    private void setHintTextToEditText(String unit, FieldType fieldType) {
        // Each hint is a fixed prefix plus the lowercased unit. Example: "Tap to enter spray
        // volume/gallons/acres".
        if (fieldType.equals(FieldType.area))
            fieldSizeEditText.setHint("Tap to enter field size/" + unit.toLowerCase());
        if (fieldType.equals(FieldType.volume))
            sprayVolumeEditText.setHint("Tap to enter spray volume/" + unit.toLowerCase());
        if (fieldType.equals(FieldType.size))
            tankSizeEditText.setHint("Tap to enter tank size/" + unit.toLowerCase());

    }

    private String getUnitAsString(UnitType type) {
        // A null unit, from an unchecked group or an id the mapping does not know, becomes an
        // empty string instead of throwing.
        if (type == null)
            return "";
        return type.getTag();
    }

    private UnitType getUnit(RadioGroup radiogroup, int checkedId, boolean inputUnit) {
        // -1 is the RadioGroup value for no selection. Area ids are matched when inputUnit is true
        // and volume ids otherwise; any other id gives null.
        if (checkedId == -1)
            return null;
        if (inputUnit) {
            if (checkedId == R.id.acres_button) {
                return UnitType.acres;
            }
            if (checkedId == R.id.thousnad_square_feet_button) {
                return UnitType.squareFeet;
            }
            if (checkedId == R.id.thousnad_square_meter_button) {
                return UnitType.squareMeter;
            }
            if (checkedId == R.id.hectares_button) {
                return UnitType.hectares;
            }
        } else {
            if (checkedId == R.id.gallons_button) {
                return UnitType.gallons;
            }
            if (checkedId == R.id.liters_button) {
                return UnitType.liters;
            }
        }
        return null;
    }

    private void addTextChangeListener() {
        // Each numeric watcher parses the whole text and stores it with the unit currently checked
        // in the matching group. A non-zero value unlocks the next group, and a cleared box stores
        // 0 and locks it. Tank size and nozzle take their unit from the volume group.
        fieldSizeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RadioGroup squareRadioGroup = (RadioGroup) findViewById(R.id.area_radiogroup);
                int checkedId = squareRadioGroup.getCheckedRadioButtonId();
                UnitType unit = getUnit(squareRadioGroup, checkedId, true);
                // Blank text, empty or spaces only, counts as cleared: 0 is stored and the spray
                // volume group is disabled, cascading further down when later values exist.
                if (s.toString().trim().equals("")) {
                    prepareDataAndSetIntent(0, getUnitAsString(unit),FieldType.area, " ");
                    setVolumeFieldEnabled(false);
                } else {
                    double enteredValue = 0;
                    try {
                        // Text carrying a unit, such as "12 Acres" written by setUnitToEditText,
                        // throws here and is only logged, so the stored value is kept. A parsed 0
                        // is stored but changes no enabled state.
                        enteredValue = Double.parseDouble(s.toString());
                        prepareDataAndSetIntent(enteredValue, getUnitAsString(unit), FieldType.area, " ");
                        if(enteredValue != 0)
                            setVolumeFieldEnabled(true);
                    } catch (NumberFormatException e) {
                        LHTLogger.instance().error("Jordan", "Calculator", "afterTextChanged", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
                    }
                }
            }
        });

        sprayVolumeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RadioGroup volumeRadioGroup = (RadioGroup) findViewById(R.id.volume_radiogroup);
                int checkedId = volumeRadioGroup.getCheckedRadioButtonId();
                UnitType unit = getUnit(volumeRadioGroup, checkedId, false);
                // Clearing spray volume stores 0 and locks tank size. Through the cascade it also
                // locks the nozzle group when a tank size is stored.
                if (s.toString().trim().equals("")) {
                    prepareDataAndSetIntent(0, getUnitAsString(unit), FieldType.volume, " ");
                    setTankSizeFieldEnabled(false);
                } else {
                    double enteredValue = 0;
                    try {
                        enteredValue = Double.parseDouble(s.toString());
                        prepareDataAndSetIntent(enteredValue, getUnitAsString(unit), FieldType.volume, " ");
                        if (enteredValue != 0)
                            setTankSizeFieldEnabled(true);

                    } catch (NumberFormatException e) {
                        LHTLogger.instance().error("Jordan", "Calculator", "afterTextChanged", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
                    }

                }
            }
        });

        tankSizeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RadioGroup volumeRadioGroup = (RadioGroup) findViewById(R.id.volume_radiogroup);
                int checkedId = volumeRadioGroup.getCheckedRadioButtonId();
                UnitType unit = getUnit(volumeRadioGroup, checkedId, false);
                // Clearing tank size stores 0 with the volume group's unit and locks the nozzle
                // group, which also disables the product rates button.
                if (s.toString().trim().equals("")) {
                    prepareDataAndSetIntent(0, getUnitAsString(unit),FieldType.size, " ");
                    setNozzleUsedFieldEnabled(false);
                } else {
                    double enteredValue = 0;
                    try {
                        enteredValue = Double.parseDouble(s.toString());
                        prepareDataAndSetIntent(enteredValue, getUnitAsString(unit), FieldType.size, " ");
                        if(enteredValue != 0)
                        setNozzleUsedFieldEnabled(true);
                    } catch (NumberFormatException e) {
                        LHTLogger.instance().error("Jordan", "Calculator", "afterTextChanged", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
                    }
                }
            }
        });

        nozzleUsedEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RadioGroup volumeRadioGroup = (RadioGroup) findViewById(R.id.volume_radiogroup);
                int checkedId = volumeRadioGroup.getCheckedRadioButtonId();
                UnitType unit = getUnit(volumeRadioGroup, checkedId, false);
                // Nozzle text is stored as typed, spaces included. The button follows whether the
                // trimmed text is empty, and the numeric and unit arguments are ignored for this
                // field type.
                if (s.toString().trim().equals("")) {
                    prepareDataAndSetIntent(0, getUnitAsString(unit), FieldType.nozzle, s.toString());
                    setEnterProductRatesViewEnabled(false);
                } else{
                    try {
                        prepareDataAndSetIntent(0, getUnitAsString(unit), FieldType.nozzle, s.toString());
                        setEnterProductRatesViewEnabled(true);
                    } catch (Exception e) {
                        LHTLogger.instance().error("Jordan", "Calculator", "afterTextChanged", e.getMessage(), Arrays.toString(e.getStackTrace()), false);
                    }
                }
            }
        });
    }

    /**
     * Applies the light typeface from SharedMethod to the four boxes and to all six unit buttons,
     * each button looked up by id.
     */
    private void setTypeFaceOfViews() {
        fieldSizeEditText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        sprayVolumeEditText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        tankSizeEditText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        nozzleUsedEditText.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        Button button = (Button) findViewById(R.id.acres_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        button = (Button) findViewById(R.id.thousnad_square_feet_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        button = (Button) findViewById(R.id.hectares_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        button = (Button) findViewById(R.id.thousnad_square_meter_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        button = (Button) findViewById(R.id.gallons_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
        button = (Button) findViewById(R.id.liters_button);
        button.setTypeface(SharedMethod.getHelveticaLightTypeFace(this));
    }

    /**
     * Selects the model slots prepareDataAndSetIntent writes; size means tank size.
     */
    private enum FieldType {
        area, volume, size, nozzle
    }

    /**
     * Each tag is the display text stored in the model as the unit. It is shown after numbers and,
     * lowercased, in the hints.
     */
    private enum UnitType {
        squareFeet("1,000 ft²"), hectares("Hectares"), acres("Acres"), squareMeter("m²"), gallons("Gallons"), liters("Liters");
        private String tag;

        UnitType(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
