/*
 * Holds the app's fixed strings and numbers in one place. These cover the shared-preference file
 * and key names, REST paths and grant values, the backend host, error-reporting settings, a
 * request code, notification ids, alarm intent actions and station codes. Every field is a
 * compile-time constant. getBaseUrl is the one exception: it reads a system property on each call,
 * so setting that property changes the host without a rebuild.
 */
package com.ixtador.customerapp;

public class Constants {

    /* Shared prefs */
    public static final String SHARED_PREFS = "customer_app_prefs";

    /**
     * The string values, not the field names, act as the keys, so changing a value leaves data
     * saved under the old key unreachable.
     */
    public static final String PREFS_USER_NAME = "user_name";
    public static final String PREFS_USER_EMAIL = "user_email";
    public static final String PREFS_USER_USERNAME = "user_username";
    public static final String PREFS_EMAIL_VERIFIED = "email_verified";
    public static final String PREFS_ALERTS_ACTIVE = "alerts_active";
    public static final String PREFS_USER_PROFILE_IMAGE_PATH = "user_profile_image_path";
    public static final String PREFS_PREFERRED_MENU_ID = "preferred_menu_id";
    public static final String PREFS_NOTIF_FREQ = "notif_freq";
    public static final String PREFS_NUTRITION_PROGRAM = "prefs_nutrition_program";
    public static final String PREFS_NUTRITION_UNLOCKED = "prefs_nutrition_unlocked";
    public static final String PREFS_ON_BOARDING_COMPLETE = "prefs_on_boarding_complete";
    public static final String PREFS_LAST_HOURLY_NOTIF_CHECK = "last_hourly_notif_check";
    public static final String PREFS_LAST_DAILY_NOTIF_CHECK = "last_daily_notif_check";
    public static final String PREFS_NUTRITION_AUTH_RESET = "prefs_nutrition_auth_reset";

    /**
     * These keys cover account role and the school, menu and child currently in use, and
     * PREFS_ACCOUNT_TYPE stores one of the ACCOUNT_TYPE_ values below.
     */
    public static final String PREFS_ACCOUNT_TYPE = "account_type";
    public static final String PREFS_PARENT_SCHOOL_ID = "prefs_parent_school_id";
    public static final String PREFS_PARENT_MENU_ID = "prefs_parent_menu_id";
    public static final String PREFS_IS_MANAGER = "prefs_is_manager";
    public static final String PREFS_CURRENT_ACTIVE_CHILD_ID = "current_active_child_id";
    public static final String PREFS_ALLOWED_ACCESS = "allowed_access";

    /**
     * These two are only key names; the numeric default of 20 is the float
     * MKS_DEFAULT_BALANCE_THRESHOLD further down.
     */
    public static final String PREFS_MKS_ALERT_LOW_BALANCE = "mks_alert_low_balance";
    public static final String PREFS_MKS_DEFAULT_BALANCE_THRESHOLD = "mks_default_balance_threshold";

    /* Auth */
    public static final String BASE_REST_PATH = "/rest/SageRest/v1/public";
    /**
     * This is joined at compile time into "/rest/SageRest/v1/public/customerapp", so editing
     * BASE_REST_PATH moves both paths.
     */
    public static final String CA_REST_PATH = BASE_REST_PATH +  "/customerapp";
    /**
     * These are the grant values sent for a first login and for a token refresh.
     */
    public static final String LOGIN_GRANT = "password";
    public static final String REFRESH_GRANT = "refresh";
    /**
     * The token type and the account type share one string, so changing one without the other
     * makes them differ.
     */
    public static final String AUTH_TOKEN_TYPE = "com.ixtador";
    public static final String ACCOUNT_TYPE = "com.ixtador";
    /**
     * These are the three role values, stored under PREFS_ACCOUNT_TYPE.
     */
    public static final String ACCOUNT_TYPE_PARENT = "parent";
    public static final String ACCOUNT_TYPE_STUDENT = "student";
    public static final String ACCOUNT_TYPE_OTHER = "other";

    /* URLs */
    private static final boolean DEVELOPMENT_MODE = false;
    public static final String BASE_URL = "https://www.mealhall.example";
    /** The backend host: the system property customerapp.base_url if set (runs and tests), else BASE_URL. */
    public static String getBaseUrl() { return System.getProperty("customerapp.base_url", BASE_URL); }
    /**
     * Each path starts with a slash and BASE_URL has no trailing slash, so joining them gives
     * exactly one separator.
     */
    public static final String INTRANET_PATH = "/intranet/";
    public static final String ONLINE_ORDERING_URL = "/order/menu";
    public static final String CLASSROOM_ORDERING_URL = "/classroom";

    /* Sentry */
    public static final String SENTRY_DSN = "https://SENTRY_PUBLIC_KEY@sentry.example/4";
    /**
     * This names the environment that error reports are grouped under; SENTRY_DSN above picks the
     * project they go to.
     */
    public static final String SENTRY_ENVIRONMENT = "production";

    /* Request codes */
    public static final int REQUEST_CODE_PICTURE = 1002;

    /* notification ids */
    public static final int FAVORITE_ITEM_NOTIFY_ID = 12005;
    /**
     * The eight ids run from 12000 to 12007 with no repeats. Android's notification manager
     * replaces a shown notification that has the same id, so a new kind needs an unused number.
     */
    public static final int RECOMMENDED_ITEM_NOTIFY_ID = 12004;
    public static final int RECOMMENDED_ITEM_OCCURRENCE_NOTIFY_ID = 12007;
    public static final int DENY_EXISTING_STUDENT_NOTIFY_ID = 12003;
    public static final int GRANT_EXISTING_STUDENT_NOTIFY_ID = 12002;
    public static final int REQUEST_EXISTING_STUDENT_NOTIFY_ID = 12001;
    public static final int STUDENT_ACCESS_NOTIFY_ID = 12000;
    public static final int MKS_LOW_BALANCE_ID = 12006;

    /* COPPA minimum age */
    public static final int COPPA_MIN_AGE = 13;

    /* Misc */
    public static final float MKS_DEFAULT_BALANCE_THRESHOLD = 20f;

    /* Alarms */
    public static final String ACTION_FAVORITES_CHECK_ALARM = "com.ixtador.customerapp.ACTION_FAVORITES_CHECK_ALARM";
    /**
     * Each action is the application id followed by the action name, which keeps these intent
     * actions from clashing with those of other apps.
     */
    public static final String ACTION_MENU_ITEM_SYNC_ALARM = "com.ixtador.customerapp.ACTION_MENU_ITEM_SYNC_ALARM";
    public static final String ACTION_HOURLY_NOTIFICATION_CHECK_ALARM = "com.ixtador.customerapp.ACTION_HOURLY_NOTIFICATION_CHECK_ALARM";
    public static final String ACTION_DAILY_NOTIFICATION_CHECK_ALARM = "com.ixtador.customerapp.ACTION_DAILY_NOTIFICATION_CHECK_ALARM";
    public static final String ACTION_MKS_LOW_BALANCE_ALERT = "com.ixtador.customerapp.ACTION_MKS_LOW_BALANCE_ALERT";

    /* Stations */
    public static final int STATION_STOCK_EXCHANGE = 0;
    /**
     * Station codes run from 0 through 15 with no gaps or repeats, so a new station would take 16.
     */
    public static final int STATION_IMPROVISATIONS = 1;
    public static final int STATION_CLASSIC_CUTS = 2;
    public static final int STATION_MAIN_INGREDIENT = 3;
    public static final int STATION_SEASONINGS = 4;
    public static final int STATION_CROSSROADS = 5;
    public static final int STATION_MANGIA_MANGIA = 6;
    public static final int STATION_TRANSIT_FARE = 7;
    public static final int STATION_P_S = 8;
    public static final int STATION_SPLASHES = 9;
    public static final int STATION_VARIABLE = 10;
    public static final int STATION_PAQUITOS = 11;
    public static final int STATION_PACIFIC_THYME = 12;
    public static final int STATION_VEGITAS = 13;
    public static final int STATION_PERFORMANCE_SPOTLIGHT = 14;
    public static final int STATION_FREE_STYLE = 15;
}
