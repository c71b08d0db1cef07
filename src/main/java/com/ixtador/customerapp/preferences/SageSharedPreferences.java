/*
 * Wraps the app's private preferences file, "customer_app_prefs", with typed getters and setters
 * for each key. Each getter reads the stored value or falls back to a fixed default. Setters only
 * stage changes on one editor that is created lazily and shared by all of them. Nothing is stored
 * until apply or commit is called on the same instance. Because the factory builds a new wrapper
 * on each call, changes staged on one instance cannot be saved through another.
 */
package com.ixtador.customerapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SageSharedPreferences {

    private SharedPreferences mPrefs;
    /**
     * This single editor is created on the first write and collects every staged change until
     * apply or commit. It stays null if no setter has been called.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * These key names are public, so other code can address the same entries. Renaming one would
     * orphan values already on disk.
     */
    public final static String ACCOUNT_TYPE = "account_type";
    public final static String CURRENT_ACTIVE_CHILD_ID = "current_active_child_id";
    public final static String USERNAME = "user_username";
    public final static String USER_NAME = "user_name";
    public final static String USER_EMAIL = "user_email";
    public final static String PROFILE_IMAGE_PATH = "user_profile_image_path";
    public final static String ALLOWED_ACCESS = "allowed_access";
    public final static String ALERTS_ACTIVE = "alerts_active";
    public final static String NOTIFICATION_FREQ = "notif_freq";
    public final static String MKS_ALERT_LOW_BALANCE = "mks_alert_low_balance";
    public final static String MKS_DEFAULT_BALANCE_THRESHOLD = "mks_default_balance_threshold";
    public final static String PREFERRED_MENU_ID = "preferred_menu_id";
    public final static String EMAIL_VERIFIED = "email_verified";
    public final static String PREFS_PARENT_SCHOOL_ID = "prefs_parent_school_id";
    public final static String PREFS_PARENT_MENU_ID = "prefs_parent_menu_id";
    public final static String PREFS_IS_MANAGER = "prefs_is_manager";
    public final static String PREFS_ON_BOARDING_COMPLETE = "prefs_on_boarding_complete";
    public final static String PREFS_NUTRITION_AUTH_RESET = "prefs_nutrition_auth_reset";
    public final static String PREFS_NUTRITION_PROGRAM = "prefs_nutrition_program";
    public final static String PREFS_NUTRITION_UNLOCKED = "prefs_nutrition_unlocked";
    public final static String LAST_DAILY_NOTIF_CHECK = "last_daily_notif_check";
    public final static String LAST_HOURLY_NOTIF_CHECK = "last_hourly_notif_check";

    private SageSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        mPrefs = context.getSharedPreferences("customer_app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a fresh wrapper with its own editor. Callers must write and save through
     * the same returned object.
     */
    public static SageSharedPreferences getSharedPreferences(Context context) {
        return new SageSharedPreferences(context);
    }

    public String getAccountType() {
        return mPrefs.getString(ACCOUNT_TYPE, null);
    }

    public void setAccountType(String accountType) {
        getEditor().putString(ACCOUNT_TYPE, accountType);
    }

    public long getCurrentActiveChildId() {
        // A return of -1 means no child has been stored yet.
        return mPrefs.getLong(CURRENT_ACTIVE_CHILD_ID, -1L);
    }

    public void setCurrentActiveChildId(long currActiveChildId) {
        getEditor().putLong(CURRENT_ACTIVE_CHILD_ID, currActiveChildId);
    }

    public String getUsername() {
        return mPrefs.getString(USERNAME, null);
    }

    public void setUsername(String username) {
        getEditor().putString(USERNAME, username);
    }

    public String getUserName() {
        return mPrefs.getString(USER_NAME, null);
    }

    public void setUserName(String name) {
        getEditor().putString(USER_NAME, name);
    }

    public String getUserEmail() {
        return mPrefs.getString(USER_EMAIL, null);
    }

    public void setUserEmail(String email) {
        getEditor().putString(USER_EMAIL, email);
    }

    public String getUserProfileImagePath() {
        return mPrefs.getString(PROFILE_IMAGE_PATH, null);
    }

    public void setUserProfileImagePath(String filePath) {
        getEditor().putString(PROFILE_IMAGE_PATH, filePath);
    }

    public boolean getAllowedAccess() {
        // This defaults to true, so access counts as allowed until a false value has been saved.
        return mPrefs.getBoolean(ALLOWED_ACCESS, true);
    }

    public void setAllowedAccess(boolean allowed) {
        getEditor().putBoolean(ALLOWED_ACCESS, allowed);
    }

    public boolean getAlertsActiveStatus() {
        return mPrefs.getBoolean(ALERTS_ACTIVE, true);
    }

    public void setAlertsActiveStatus(boolean status) {
        getEditor().putBoolean(ALERTS_ACTIVE, status);
    }

    public int getNotificationFrequency() {
        // The default is 0 when no frequency has been saved.
        return mPrefs.getInt(NOTIFICATION_FREQ, 0);
    }

    public void setNotificationFrequency(int notificationFrequency) {
        getEditor().putInt(NOTIFICATION_FREQ, notificationFrequency);
    }

    public boolean getMKSAlertLowBalance() {
        return mPrefs.getBoolean(MKS_ALERT_LOW_BALANCE, false);
    }

    public void setMKSAlertLowBalance(boolean isMKSAlertLowBalance) {
        getEditor().putBoolean(MKS_ALERT_LOW_BALANCE, isMKSAlertLowBalance);
    }

    public float getMKSDefaultBalanceThreshold() {
        // With no saved value, the threshold reads as 20.0.
        return mPrefs.getFloat(MKS_DEFAULT_BALANCE_THRESHOLD, 20.0f);
    }

    public void setMKSDefaultBalanceThreshold(float mksDefaultBalanceThreshold) {
        getEditor().putFloat(MKS_DEFAULT_BALANCE_THRESHOLD, mksDefaultBalanceThreshold);
    }

    public int getPreferredMenuId() {
        // A return of -1 means no preferred menu has been stored.
        return mPrefs.getInt(PREFERRED_MENU_ID, -1);
    }

    public void setPreferredMenuId(int preferredMenuId) {
        getEditor().putInt(PREFERRED_MENU_ID, preferredMenuId);
    }

    public boolean isNutritionUnlocked() {
        return mPrefs.getBoolean(PREFS_NUTRITION_UNLOCKED, false);
    }

    public void setNutritionUnlocked(boolean isUnlocked) {
        getEditor().putBoolean(PREFS_NUTRITION_UNLOCKED, isUnlocked);
    }

    public boolean isEmailVerified() {
        return mPrefs.getBoolean(EMAIL_VERIFIED, false);
    }

    public void setEmailVerified(boolean isEmailVerified) {
        getEditor().putBoolean(EMAIL_VERIFIED, isEmailVerified);
    }

    public long getParentSchoolId() {
        // Both parent ids read -1 until a value has been saved.
        return mPrefs.getLong(PREFS_PARENT_SCHOOL_ID, -1L);
    }

    public void setParentSchoolId(long parentSchoolId) {
        getEditor().putLong(PREFS_PARENT_SCHOOL_ID, parentSchoolId);
    }

    public long getParentMenuId() {
        return mPrefs.getLong(PREFS_PARENT_MENU_ID, -1L);
    }

    public void setParentMenuId(long parentMenuId) {
        getEditor().putLong(PREFS_PARENT_MENU_ID, parentMenuId);
    }

    public long getLastDailyNotificationCheck() {
        // The default of 0 is returned when no check has been recorded. Callers treat the value as
        // a stored long and compare it themselves.
        return mPrefs.getLong(LAST_DAILY_NOTIF_CHECK, 0L);
    }

    public void setLastDailyNotificationCheck(long lastDailyNotificationCheck) {
        getEditor().putLong(LAST_DAILY_NOTIF_CHECK, lastDailyNotificationCheck);
    }

    public long getLastHourlyNotificationCheck() {
        return mPrefs.getLong(LAST_HOURLY_NOTIF_CHECK, 0L);
    }

    public void setLastHourlyNotificationCheck(long lastHourlyNotificationCheck) {
        getEditor().putLong(LAST_HOURLY_NOTIF_CHECK, lastHourlyNotificationCheck);
    }

    public boolean isManager() {
        return mPrefs.getBoolean(PREFS_IS_MANAGER, false);
    }

    public void setIsManager(boolean isManager) {
        // This setter creates the editor inline, with the same effect as getEditor.
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        mEditor.putBoolean(PREFS_IS_MANAGER, isManager);
    }
    
    public boolean isOnBoardingComplete() {
        return mPrefs.getBoolean(PREFS_ON_BOARDING_COMPLETE, false);
    }
    
    /**
     * This setter has no parameter and can only store true. This class offers no way to set the
     * flag back to false.
     */
    public void setOnBoardingComplete() {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        mEditor.putBoolean(PREFS_ON_BOARDING_COMPLETE, true);
    }

    public boolean isNutritionAuthReset() {
        return mPrefs.getBoolean(PREFS_NUTRITION_AUTH_RESET, false);
    }

    /**
     * Like the onboarding flag, this can only be set to true here.
     */
    public void setNutritionAuthReset() {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        mEditor.putBoolean(PREFS_NUTRITION_AUTH_RESET, true);
    }
    
    public String getNutritionProgram() {
        // An empty string, not null, is returned when no program has been stored.
        return mPrefs.getString(PREFS_NUTRITION_PROGRAM, "");
    }
    
    public void setNutritionProgram(String program) {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        mEditor.putString(PREFS_NUTRITION_PROGRAM, program);
    }

    /**
     * apply saves the staged changes in the background and returns nothing. If no setter was
     * called, it does nothing.
     */
    public void apply() {
        if (mEditor != null) {
            mEditor.apply();
        }
    }

    /**
     * commit saves synchronously and returns the editor's result. It returns false when no setter
     * was called, so false does not always mean a write failed.
     */
    public boolean commit() {
       if (mEditor != null) {
           return mEditor.commit();
       } else {
           return false;
       }
    }

    /**
     * The editor is created on first use and then reused, so every setter adds to the same pending
     * batch.
     */
    private SharedPreferences.Editor getEditor() {
        if (mEditor == null) {
            mEditor = mPrefs.edit();
        }
        return mEditor;
    }
}
