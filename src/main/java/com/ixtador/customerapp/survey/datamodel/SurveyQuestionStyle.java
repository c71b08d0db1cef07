/*
 * Lists the answer styles of a survey question, each with a string code. getSurveyAnswerStyle
 * turns a code back into its constant, and emptyOptionsAreAllowed tells SurveyQuestion whether a
 * question may have no options.
 */
package com.ixtador.customerapp.survey.datamodel;

public enum SurveyQuestionStyle {
    SELECT_ONE("select_one"),
    SELECT_MULTI("select_multi"),
    RATING("rating"),
    SINGLE_LINE("single_line"),
    MULTI_LINE("multi_line"),
    YES_NO("yes_no");

    private String mStyle;

    SurveyQuestionStyle(String style){
        this.mStyle = style;
    }

    public String getStyle(){
        return mStyle;
    }

    // Whether a question of this style may have no options.
    public boolean emptyOptionsAreAllowed() {
        // Only the free-text styles and YES_NO return true; for example RATING returns false, so a
        // rating question needs options.
        switch(this) {
            case SINGLE_LINE:
            case MULTI_LINE:
            case YES_NO:
                return true;
        }
        return false;
    }

    public static SurveyQuestionStyle getSurveyAnswerStyle(String stringCommand) {

        // Codes are matched exactly and case-sensitively, so "Rating" returns null; a null
        // argument throws NullPointerException.
        switch (stringCommand) {
            case "select_one":
                return SurveyQuestionStyle.SELECT_ONE;
            case "select_multi":
                return SurveyQuestionStyle.SELECT_MULTI;
            case "rating":
                return SurveyQuestionStyle.RATING;
            case "single_line":
                return SurveyQuestionStyle.SINGLE_LINE;
            case "multi_line":
                return SurveyQuestionStyle.MULTI_LINE;
            case "yes_no":
                return SurveyQuestionStyle.YES_NO;
            // Unknown style
            default:
                return null;
        }
    }
}
