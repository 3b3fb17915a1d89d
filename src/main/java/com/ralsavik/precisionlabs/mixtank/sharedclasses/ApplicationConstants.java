/*
 * Holds constants shared across the app: unit conversion factors, intent extra keys, the Unit enum
 * with its display tags, time spans in milliseconds, analytics event names and parameter keys, and
 * app and flavour names. FLAVOUR_NAME chooses which flavour the build uses, and MixTankApplication
 * passes it to both loggers at startup. The class cannot be instantiated, so its members are
 * reached only statically.
 */
package com.ralsavik.precisionlabs.mixtank.sharedclasses;

/**
 * ApplicationConstants holds application specific constants.
 *
 */
public class ApplicationConstants {

    // Constants for default unit values
    public static final int UNIT_TYPE = 0;
    /**
     * Counts of a smaller unit in one gallon; e.g. 128 / 8 gives 16 fluid ounces per pint.
     */
    public static final int PINTS_PER_GALLON = 8;
    public static final int QUANTS_PER_GALLON = 4;
    public static final int FLUIDOUNCES_PER_GALLON = 128;
    /**
     * Metric factors of 1000, e.g. 2.5 liters is 2500 milliliters and 0.4 kilograms is 400 grams.
     */
    public static final int MILLILITERS_PER_LITER = 1000;
    public static final int GRAMS_PER_KILOGRAM = 1000;

    // Constants for intents
    public static final String ACTIVITY_NAME_FOR_INTENT = "activityName";
    public static final String MIX_SHEET_OPENED_FROM_SPRAY_LOG = "mixSheet";
    public static final String SPRAY_LOG_OPENED_FROM_MIX_SHEET = "sprayLog";
    /**
     * Every key string differs, so several of these extras can share one Intent without
     * overwriting each other.
     */
    public static final String MIXING_ORDER_ID_FOR_INTENT = "mixingOrderID";
    public static final String MIX_SHEET_ID_FOR_INTENT = "mixSheetID";
    public static final String SPRAY_LOG_ID_FOR_INTENT = "sprayLogID";
    /**
     * Server ids travel under their own keys, separate from the local id keys above.
     */
    public static final String MIX_SHEET_SERVER_ID_FOR_INTENT = "mixSheetServerIdForIntent";
    public static final String SPRAY_LOG_SERVER_ID_FOR_INTENT = "sprayLogServerIdForIntent";
    public static final String MIXING_ORDER_SERVER_ID_FOR_INTENT = "mixingOrderServerIdForIntent";
    public static final String NAVIGATION_KEY_FOR_INTENT = "navigation_key";

    /** Units **/
    public enum Unit {
        /**
         * Each constant carries a display tag that differs from its name(), so lookups by
         * displayed text must compare getTag(), e.g. squareFeet shows "1,000 ft²".
         */
        fluidOunces("Fluid Ounces"),
        pints("Pints"),
        quarts("Quarts"),
        gallons("Gallons"),
        pounds("Pounds"),
        dryOunces("Dry Ounces"),
        milliliters("Milliliters"),
        grams("Grams"),
        kilograms("Kilograms"),
        percent("Percent"),
        liters("Liters"),
        acres("Acres"),
        hectares("Hectares"),
        squareFeet("1,000 ft\u00b2"),
        squareMeter("m\u00b2"),
        per100Gallons("Per 100 Gallons"),
        per100Liters("Per 100 Liters");

        /**
         * Assigned once in the constructor and never changed in this code.
         */
        private String tag;

        Unit(String tag) {
            this.tag = tag;
        }
        public String getTag() {
            return tag;
        }
    }

    /** Time constants **/
    public static final int MILLISECONDS_IN_A_MINUTE = 60 * 1000;
    /**
     * 60 × 60,000 = 3,600,000 ms.
     */
    public static final int MILLISECONDS_IN_AN_HOUR = 60 * ApplicationConstants.MILLISECONDS_IN_A_MINUTE;
    /**
     * 24 × 3,600,000 = 86,400,000 ms, well inside int range; 30 days would be 2,592,000,000 and
     * overflow int, so longer spans need long arithmetic.
     */
    public static final int MILLISECONDS_IN_A_DAY = 24 * ApplicationConstants.MILLISECONDS_IN_AN_HOUR;

    /** Event names **/
    public static final String APP_INSTALLED_FIRST_TIME = "APP_INSTALLED";
    /**
     * These strings are the event names recorded by analytics, so changing one records under a new
     * name.
     */
    public static final String APP_USED_EVERYTIME = "APP_USED_EVERYTIME_V3";
    public static final String MIX_SHEET_CREATED_EVENT = "MIX_SHEET_CREATED_V2";
    public static final String SPRAY_LOG_CREATED_EVENT = "SPRAY_LOG_CREATED_V2";
    public static final String MIXING_ORDER_CREATED_EVENT = "MIXING_ORDER_CREATED_V2";
    public static final String SHARED_EVENT = "SHARED_V2";
    public static final String PRODUCT_USAGE_EVENT = "PRODUCT_USAGE_V2";
    public static final String WEATHER_IN_APP_VIEW_EVENT = "WEATHER_IN_APP_VIEW_V2";

    public static final String WEATHER_INTEGRATION = "WEATHER_INTEGRATION";
    public static final String NOZZLE_UNIT_ENTERED = "NOZZLE_UNIT_ENTERED";

    /** Event parameters **/
    public static final String TYPE = "Type";
    /**
     * Parameter keys and values that go with the event names above, e.g. which kind of item was
     * shared.
     */
    public static final String SHARE_TYPE = "SHARE_TYPE";
    public static final String MIX_SHEET = "MIX_SHEET";
    public static final String SPRAY_LOG = "SPRAY_LOG";
    public static final String MIXING_ORDER = "MIXING_ORDER";
    public static final String SCREEN_TYPE = "SCREEN_TYPE";

    /** APP TYPE **/
    public static final String MIX_TANK = "Mix Tank";
    public static final String SPRAY_GUIDE = "Spray Guide";
    public static final String MIX_TANK_FLAVOUR_NAME = "mixTank";
    public static final String SPRAY_GUIDE_FLAVOUR_NAME = "sprayGuide";

    /**
     * Result code 1, distinct from the 5 used by the Twitter share screen.
     */
    public static final int RESULT_CODE_AT_MIXING_GUIDE = 1;

    public static final String FS_ADJUVANTS = "FS Adjuvants";
    public static final String FS_ADJUVANTS_FLAVOUR_NAME = "fSAdjuvants";
    /** The flavour this app is built as. */
    public static final String FLAVOUR_NAME = SPRAY_GUIDE_FLAVOUR_NAME;

    //only for testing
    public static String PRODUCT_ID_WEATHER_UPGRADE = "android.test.purchased";

    /**
     * Extra key for a flag read as a boolean by its name.
     */
    public static final String SHAREBUTTONVISIBLE = "isButtonVisible";

    public static final String AIR_PRINT = "AIRPRINT";
    public static final String LOGIN = "LOGIN";
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static final String MIX_SHEET_CREATED = "MIX_SHEET_CREATED";
    public static final String CREATE_SPRAY_LOG = "CREATE_SPRAY_LOG";
    public static final String USER_SIGN_UP = "USER_SIGNUP";

    /**
     * Keys for user profile fields.
     */
    public static final String FIRST_NAME = "FirstName";
    public static final String LAST_NAME = "LastName";
    public static final String EMAIL = "Email";

    //Favorite Constants
    public static final String FAVORITE_EVENT = "FAVORITE_V2";
    /**
     * Values telling whether an item was marked or unmarked as a favorite.
     */
    public static final String FAVORITE = "FAVORITE";
    public static final String UNFAVORITE = "UNFAVORITE";

    // Private constructor to prevent instantiation
    private ApplicationConstants() {
    }


}
