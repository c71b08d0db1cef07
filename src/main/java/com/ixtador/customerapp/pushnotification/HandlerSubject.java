/*
 * Maps each push-notification subject string to a handler kind. getBySubject turns an incoming
 * subject into its constant, or into null for any subject not listed, which lets the caller skip
 * that notification.
 */
package com.ixtador.customerapp.pushnotification;

public enum HandlerSubject {
    STUDENT_ACCESS("StudentAccess"),
    REQUEST_EXISTING_STUDENT("RequestExistingStudent"),
    GRANT_EXISTING_STUDENT("GrantExistingStudent"),
    DENY_EXISTING_STUDENT("DenyExistingStudent"),
    RECOMMENDED_ITEM("RecommendedItem");

    private String mSubj;

    HandlerSubject(String subj) {
        mSubj = subj;
    }

    public String getHandlerSubj() {
        return mSubj;
    }

    /**
     * Matching is exact and case-sensitive. A null subj throws NullPointerException, because a
     * switch on a null String does.
     */
    public static HandlerSubject getBySubject(String subj) {
        switch (subj) {
            case "StudentAccess":
                return STUDENT_ACCESS;
            case "RequestExistingStudent":
                return REQUEST_EXISTING_STUDENT;
            case "GrantExistingStudent":
                return GRANT_EXISTING_STUDENT;
            case "DenyExistingStudent":
                return DENY_EXISTING_STUDENT;
            case "RecommendedItem":
                return RECOMMENDED_ITEM;
            default:
                return null;
        }
    }
}
