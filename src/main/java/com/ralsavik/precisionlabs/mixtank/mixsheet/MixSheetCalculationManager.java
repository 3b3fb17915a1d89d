/*
 * Turns a product's application rate and a mix sheet's field size, spray volume and tank size into
 * display strings for the product amount needed on the whole field and in one tank load. The
 * public entry point computes a raw per-field amount, derives the per-load amount from it, and
 * then picks a formatter by the rate's unit tag. That formatter writes both results into the
 * product's perField and perTank strings. Unit labels, conversion targets and unit constants are
 * all looked up through the application object reached from the Context, so every formatting path
 * needs that Context.
 */
package com.ralsavik.precisionlabs.mixtank.mixsheet;

import android.content.Context;

import com.ralsavik.precisionlabs.mixtank.newmodel.MixSheetModel;
import com.ralsavik.precisionlabs.mixtank.newmodel.ProductData;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.ApplicationConstants;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.MixTankApplication;
import com.ralsavik.precisionlabs.mixtank.sharedclasses.SharedMethod;
import com.ralsavik.utility.Utility;

public class MixSheetCalculationManager {
    public static String getFormattedRateForProduct(Context context, ProductData productDataObj) {

        // The fraction is rounded to two decimals before the test, so a rate of 3.004 has a
        // fraction of 0.0 and is printed as the plain integer 3.
        double decimalPart = productDataObj.rates.quantity - Math.floor(productDataObj.rates.quantity);
        decimalPart = Utility.roundTo2Decimals(decimalPart);
        if (decimalPart > 0) {
            return Utility.getStringRepresentationOfRoundedValuesUptoTwoDecimalPlaces(productDataObj.rates.quantity) + " " + getUnitForKey(context, productDataObj.rates.unit) + "/" + getUnitForKey(context, productDataObj.rates.areaVolume);

        } else {
            // The cast only truncates a fraction that rounded to zero, so nothing visible is lost.
            int rateValueAsString = (int) productDataObj.rates.quantity;
            return rateValueAsString + " " + getUnitForKey(context, productDataObj.rates.unit) + "/" + getUnitForKey(context, productDataObj.rates.areaVolume);
        }

    }

    /*Determine per field and per load values for a product*/
    public static void setValuesInPerLoadAndPerFieldsOfProduct(Context context, ProductData productDataObj, final MixSheetModel mixSheetModel) {
        // With no sheet, perField and perTank keep whatever they held before.
        if (mixSheetModel == null) {
            return;
        }
        // The trimmed tag is compared against the constant tags below, so padding around the
        // stored unit does not change which branch is taken.
        String productUnit = productDataObj.rates.unit.trim();
        double perFieldValue = getPerFieldValue(mixSheetModel, productDataObj);
        double perLoadValue = getPerLoadValue(mixSheetModel, productDataObj, perFieldValue);

        // Percent rates are labelled with the sheet's spray volume unit, not with the rate's own
        // unit.
        if (productUnit.equals(ApplicationConstants.Unit.percent.getTag())) {
            appendProductUnitToRateValueOfProduct(context, productDataObj, perFieldValue, perLoadValue, mixSheetModel.sprayVolumeUnit);
        } else if (productUnit.equals(ApplicationConstants.Unit.pounds.getTag()) || productUnit.equals(ApplicationConstants.Unit.dryOunces.getTag())) {
            // Pounds and dry ounces stay in their own unit, shown as numbers with up to two
            // decimals.
            appendProductUnitToRateValueOfProduct(context, productDataObj, perFieldValue, perLoadValue, productUnit);
        } else if (productUnit.equals(ApplicationConstants.Unit.gallons.getTag()) || productUnit.equals(ApplicationConstants.Unit.kilograms.getTag()) || productUnit.equals(ApplicationConstants.Unit.liters.getTag())) {
            // Gallons, kilograms and liters are split into whole from-units plus a remainder in
            // their converted-to unit.
            convertDecimalPartOfValueToUnit(context, productDataObj, perFieldValue, perLoadValue, productUnit, getConvertedToUnitForKey(context, productUnit));
        } else {
            // Every other unit is divided by its unit constant, so large amounts are shown in the
            // bigger converted-to unit.
            setPerFieldAndPerLoadValueAccordingToProductUnit(context, perFieldValue, perLoadValue, productDataObj);
        }
    }

    /*Splits the value into whole from-units and the decimal remainder expressed in the converted-to unit*/
    private static void convertDecimalPartOfValueToUnit(Context context, ProductData product, double perFieldValue, double perLoadValue, String fromUnit, String toUnit) {
        product.perField = getFieldValueAfterConversion(context, product, perFieldValue, fromUnit, toUnit);
        product.perTank = getFieldValueAfterConversion(context, product, perLoadValue, fromUnit, toUnit);
    }

    /**
     * A zero amount yields an empty string, so the field shows blank rather than "0". Example with
     * a constant of 10: 2.5 has a remainder of 0.5, which becomes 5 to-units, giving "2 <from> 5
     * <to>".
     */
    private static String getFieldValueAfterConversion(Context context, ProductData productDataObj, double value, String fromUnitString, String toUnitString) {

        String finalValues = "";
        if (productDataObj == null || value == 0)
            return finalValues;
        double decimalPart = getDecimalPartOfValue(value);
        int uintConstants = getUnitConstantForKey(context, fromUnitString);
        int perFieldAsInt = (int) value;
        int decimalPartAsUnit = getRoundedOffIntegerValue(uintConstants * decimalPart);
        // A remainder that rounds up to a whole from-unit is carried into the whole part.
        if (decimalPartAsUnit == uintConstants) {
            perFieldAsInt += 1;
            // Clearing the fraction sends the formatter to its whole-units-only branch, so 2.96
            // with a constant of 10 prints "3 <from>".
            decimalPart = 0;
        }
        finalValues = getFormattedFieldTextAccordingToValues(context, decimalPart, perFieldAsInt, fromUnitString, decimalPartAsUnit, toUnitString);
        return finalValues;
    }


    /**
     * There are three output shapes: whole plus remainder, remainder alone when the whole part is
     * zero, or whole units alone when there is no fraction.
     */
    private static String getFormattedFieldTextAccordingToValues(Context context, double decimalPart, int perFieldAsInt, String fromUnitString, int decimalPartAsUnit, String toUnitString) {
        if (decimalPart > 0) {
            if (perFieldAsInt > 0) {
                return perFieldAsInt + " " + getUnitForKey(context, fromUnitString.trim()) + " " + decimalPartAsUnit + " " + getUnitForKey(context, toUnitString);
            } else {
                return decimalPartAsUnit + " " + getUnitForKey(context, toUnitString);
            }
        } else {
            return perFieldAsInt + " " + getUnitForKey(context, fromUnitString.trim());
        }

    }

    private static void setPerFieldAndPerLoadValueAccordingToProductUnit(Context context, double perFieldValue, double perLoadValue, ProductData product) {
        if (product == null)
            return;
        String unit = product.rates.unit.trim();
        product.perField = getProductUnitAfterConversion(context, product, perFieldValue, getUnitConstantForKey(context, unit), unit, getConvertedToUnitForKey(context, unit));
        product.perTank = getProductUnitAfterConversion(context, product, perLoadValue, getUnitConstantForKey(context, unit), unit, getConvertedToUnitForKey(context, unit));
    }


    /**
     * Amounts below one constant that have a fraction stay as decimals in the from-unit; with a
     * constant of 10, 4.25 gives "4.25 <from>".
     */
    private static String getProductUnitAfterConversion(Context context, ProductData productDataObj, double value, int unitConstant, String fromUnitString, String toUnitString) {
        if (value < unitConstant) {
            double decimalPart = getDecimalPartOfValue(value);
            if (decimalPart > 0) {
                return Utility.getStringRepresentationOfRoundedValuesUptoTwoDecimalPlaces(Utility.roundTo2Decimals(value)) + " " + getUnitForKey(context, fromUnitString);
            }
        }
        // With a constant of 10, 25 gives 2.5, so the whole part is 2 to-units and the remainder
        // 0.5 becomes 5 from-units.
        double calculatedValue = value / unitConstant;
        double decimalPart = getDecimalPartOfValue(calculatedValue);
        int wholeNumberPart = (int) calculatedValue;
        String finalValues;
        if (decimalPart > 0) {
            // The remainder is turned back into whole from-units and rounded to the nearest
            // integer; one that rounds up to a full constant makes one more to-unit.
            int decimalPartAsUnit = getRoundedOffIntegerValue(decimalPart * unitConstant);
            // Example with a constant of 10: 39.8 gives 3.98, and the remainder 0.98 × 10 = 9.8
            // rounds to 10, so the result is "4 <to>".
            if (decimalPartAsUnit == unitConstant) {
                finalValues = (wholeNumberPart + 1) + " " + getUnitForKey(context, toUnitString.trim());
            } else if (wholeNumberPart > 0) {
                finalValues = wholeNumberPart + " " + getUnitForKey(context, toUnitString) + " " + decimalPartAsUnit + " " + getUnitForKey(context, fromUnitString);
            } else {
                finalValues = decimalPartAsUnit + " " + getUnitForKey(context, fromUnitString);
            }
        } else {
            // A whole amount below the constant, such as 4, also lands here as 0.4 and prints as
            // "4 <from>" through the remainder branch above.
            finalValues = wholeNumberPart + " " + getUnitForKey(context, toUnitString.trim());
        }
        return finalValues;
    }


    private static int getRoundedOffIntegerValue(double value) {
        return Utility.getRoundedOffValueToNearestWholeNumber(value);
    }

    /**
     * Because floor rounds down, the result lies in [0, 1) even for negative input.
     */
    private static double getDecimalPartOfValue(double value) {
        return (value - Math.floor(value));
    }

    //PerField quantity = fieldSize * QuantityOfProduct
    //In case of volume (per 100gallons/liters )
    //perField = (fieldSize * sprayVolume )/100  * QuantityOfProduct
    private static double getPerFieldValue(final MixSheetModel mixSheetModel, ProductData productDataObj) {
        double perFieldValue;
        // Field size or quantity being zero short-circuits to zero before any unit check.
        if (mixSheetModel.fieldSize == 0 || productDataObj.rates.quantity == 0) {
            return 0;
        }
        if (isUnitSelectedAVolume(productDataObj.rates.areaVolume)) {
            // A per-100 rate scales the total sprayed volume. Field 10 × spray volume 20 / 100 =
            // 2, and a quantity of 2 then gives 4.
            int unitVolumeValue = 100;
            double totalFieldSizeFt = (mixSheetModel.fieldSize * mixSheetModel.sprayVolume) / unitVolumeValue;
            perFieldValue = totalFieldSizeFt * productDataObj.rates.quantity;
        } else { //In case of area unit
            // An area rate is simply multiplied: field 10 × quantity 2 = 20.
            perFieldValue = mixSheetModel.fieldSize * productDataObj.rates.quantity;
        }
        return perFieldValue;

    }

    /**
     * Only the two per-100 tags count as volume; every other tag is treated as an area rate. The
     * tag must be non-null for equals to be called on it.
     */
    private static boolean isUnitSelectedAVolume(String areaVolume) {
        if (areaVolume.equals(ApplicationConstants.Unit.per100Gallons.getTag()) || areaVolume.equals(ApplicationConstants.Unit.per100Liters.getTag())) {
            return true;
        } else {
            return false;
        }
    }

    //PerLoad quantity:
    //If fieldSize x SprayVolume <= TankSize:
    // PerLoad quantity= perField
    //else
   /* For per unit:
    PerLoad quantity=TankSize/SprayVolume x QuantityPerUnit
    For per 100gallon/liter:
    PerLoad quantity=TankSize/100 x QuantityPer100gallons   */
    private static double getPerLoadValue(final MixSheetModel mixSheetModel, ProductData productDataObj, double perFieldValue) {
        double perLoadValue;
        // A zero spray volume or tank size makes the per-load amount zero even when the per-field
        // amount is not.
        if (mixSheetModel == null || productDataObj == null || mixSheetModel.sprayVolume == 0 || mixSheetModel.tankSize == 0 || productDataObj.rates.quantity == 0) {
            return 0;
        }
        boolean unitSelectedAVolume = isUnitSelectedAVolume(productDataObj.rates.areaVolume);
        double totalSqFt = mixSheetModel.fieldSize * mixSheetModel.sprayVolume;
        // If the whole field's spray fits in one tank, the load equals the field amount. Field 5 ×
        // spray 20 = 100 fits a tank of 200.
        if (totalSqFt <= mixSheetModel.tankSize) {
            return perFieldValue;
        }
        if (unitSelectedAVolume) {
            int unitVolumeValue = 100;
            // Tank 300 / 100 = 3, and a quantity of 2 per 100 gives 6 per load.
            double volumeInGallon = mixSheetModel.tankSize / unitVolumeValue;
            perLoadValue = volumeInGallon * productDataObj.rates.quantity;
        } else {
            // Tank 200 / spray volume 20 = 10 area units per load, and a quantity of 2 gives 20.
            double volumeInSqFt = mixSheetModel.tankSize / mixSheetModel.sprayVolume;
            perLoadValue = volumeInSqFt * productDataObj.rates.quantity;
        }
        return perLoadValue;

    }


    /**
     * Both amounts get the same unit label; fractional values are printed to two decimals and
     * whole values as integers.
     */
    private static void appendProductUnitToRateValueOfProduct(Context context, ProductData productDataObj, double perFieldValue, double perLoadValue, String unit) {
        if (productDataObj == null || unit == null) {
            return;
        }
        double decimalPart = getDecimalPartOfValue(perFieldValue);
        if (decimalPart > 0) {
            productDataObj.perField = Utility.getStringRepresentationOfRoundedValuesUptoTwoDecimalPlaces(perFieldValue) + " " + getUnitForKey(context, unit.trim());

        } else {
            // The cast here follows a zero fraction, so a whole amount such as 12.0 prints as "12"
            // and zero prints as "0".
            int perFieldValueAsString = (int) perFieldValue;
            productDataObj.perField = perFieldValueAsString + " " + getUnitForKey(context, unit.trim());
        }
        decimalPart = getDecimalPartOfValue(perLoadValue);
        if (decimalPart > 0) {
            productDataObj.perTank = Utility.getStringRepresentationOfRoundedValuesUptoTwoDecimalPlaces(perLoadValue) + " " + getUnitForKey(context, unit.trim());

        } else {
            int perLoadValueAsString = (int) perLoadValue;
            productDataObj.perTank = perLoadValueAsString + " " + getUnitForKey(context, unit.trim());
        }


    }

    /**
     * Each call looks the label up through the application object again; nothing is cached here.
     */
    private static String getUnitForKey(Context context, String unit) {
        MixTankApplication mixTankApplication = SharedMethod.getMixtankApplicationObject(context);
        return mixTankApplication.getUnitForKey(unit);
    }

    private static String getConvertedToUnitForKey(Context context, String unit) {
        MixTankApplication mixTankApplication = SharedMethod.getMixtankApplicationObject(context);
        return mixTankApplication.getConvertedToUnitForKey(unit);

    }

    /**
     * The constant is the number of from-units in one converted-to unit, as both converters use
     * it; getProductUnitAfterConversion divides by it.
     */
    private static int getUnitConstantForKey(Context context, String unit) {
        MixTankApplication mixTankApplication = SharedMethod.getMixtankApplicationObject(context);
        return mixTankApplication.getUnitConstantForKey(unit);

    }

}
