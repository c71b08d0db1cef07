/*
 * Turns the account type saved in preferences into an AccountType and a fixed list of
 * AccountAccess screens, and picks the School to show. The constructor reads the preferences from
 * the activity, derives the type, then builds the access list from that type. After that, both the
 * type and the list stay fixed for the life of the object. getSchool asks the activity for its
 * current student on each call, so its answer can change while the type and access list do not.
 */
package com.ixtador.customerapp.controller;

import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class UserController {
    private SageSharedPreferences mPrefs;
    private AccountType mAccountType;
    private List<AccountAccess> mAccess;
    private BaseActivity mActivity;

    public UserController(BaseActivity baseActivity) {
        mActivity = baseActivity;
        mPrefs = mActivity.getSharedPreferences();
        // This must run before setAccountAccess, because that method switches on mAccountType and
        // switching on a null enum throws a NullPointerException.
        setAccountType();

        setAccountAccess();
    }

    private String getAccountTypeFromPrefs() {
        return mPrefs.getAccountType();
    }

    /**
     * Returns the list itself, not a copy, so a caller that edits it changes what this controller
     * reports.
     */
    public List<AccountAccess> getAccountAccess() {
        return mAccess;
    }

    private void setAccountAccess() {
        mAccess = new ArrayList<>();
        // Only PARENT gets USER_SELECTION and HOME_PARENT, only STUDENT gets NUTRITION_LOCK, and
        // OTHER gets the four shared screens without ACCOUNT_REQUESTS.
        switch (getAccountType()) {
            case PARENT:
                mAccess.add(AccountAccess.USER_SELECTION);
                mAccess.add(AccountAccess.HOME_PARENT);
                mAccess.add(AccountAccess.HOME_STUDENT);
                mAccess.add(AccountAccess.MENU);
                mAccess.add(AccountAccess.ORDER);
                mAccess.add(AccountAccess.SCHOOL);
                mAccess.add(AccountAccess.ACCOUNT_REQUESTS);
                break;
            case STUDENT:
                mAccess.add(AccountAccess.HOME_STUDENT);
                mAccess.add(AccountAccess.MENU);
                mAccess.add(AccountAccess.ORDER);
                mAccess.add(AccountAccess.SCHOOL);
                mAccess.add(AccountAccess.NUTRITION_LOCK);
                mAccess.add(AccountAccess.ACCOUNT_REQUESTS);
                break;
            case OTHER:
                mAccess.add(AccountAccess.HOME_STUDENT);
                mAccess.add(AccountAccess.MENU);
                mAccess.add(AccountAccess.ORDER);
                mAccess.add(AccountAccess.SCHOOL);
                break;
        }
    }

    public AccountType getAccountType() {
        return mAccountType;
    }

    private void setAccountType() {
        String accountType = getAccountTypeFromPrefs();
        // A null stored value becomes the empty string, which falls to OTHER like any unmatched
        // value. Matching is case-sensitive, so "Parent" also yields OTHER.
        switch (accountType != null ? accountType : "") {
            case "parent":
                mAccountType = AccountType.PARENT;
                break;
            case "student":
                mAccountType = AccountType.STUDENT;
                break;
            case "other":
            default:
                mAccountType = AccountType.OTHER;
                break;
        }
    }

    public School getSchool() {
        // The activity's current student's school comes first. For a parent, the saved parent
        // school id is used when it is not -1. Otherwise School.getSchool() is returned.
        if(mActivity.getStudent() != null) {
            return mActivity.getStudent().getSchool();
        }
        else {
            if(getAccountType() == AccountType.PARENT) {
                if(mPrefs.getParentSchoolId() != -1) {
                    return School.getSchoolForId(mPrefs.getParentSchoolId());
                }
                else {
                    return School.getSchool();
                }
            }
            return School.getSchool();
        }
    }

    public boolean isParent() {
        return getAccountType() == AccountType.PARENT;
    }

    public boolean isStudent() {
        return getAccountType() == AccountType.STUDENT;
    }

    public boolean isOther() {
        return getAccountType() == AccountType.OTHER;
    }

    public boolean isManager() {
        return mPrefs.isManager();
    }

    public enum AccountType {
        PARENT,
        STUDENT,
        OTHER;

        /**
         * Gives the same lowercase strings that setAccountType matches, so a stored toString()
         * value maps back to the same constant.
         */
        public String toString() {
            switch (this) {
                case PARENT:
                    return "parent";
                case STUDENT:
                    return "student";
                case OTHER:
                    return "other";
            }
            return "";
        }
    }

    public enum AccountAccess {
        USER_SELECTION,
        HOME_PARENT,
        HOME_STUDENT,
        MENU,
        ORDER,
        SCHOOL,
        NUTRITION_LOCK,
        ACCOUNT_REQUESTS;
    }

}
