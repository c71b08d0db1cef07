package com.ixtador.customerapp.survey.datamodel;

import com.ixtador.customerapp.survey.exception.SurveyQuestionOptionEmptyException;

/**
 * Option text must be non-empty; a new option starts unselected.
 */
public class SurveyQuestionOption {

    /*
    * This class holds a single option of a survey question.
     */

    // This string will hold the option text
    private String mOption;

    // This boolean will hold whether the option has been selected.
    private boolean mSelected;

    public SurveyQuestionOption(String option) throws SurveyQuestionOptionEmptyException {
        setOption(option);
        setSelected(false);
    }

    public String getOption() {
        return mOption;
    }

    public void setOption(String option) throws SurveyQuestionOptionEmptyException {

        // A null option throws NullPointerException here rather than
        // SurveyQuestionOptionEmptyException.
        if(option.isEmpty()) {
            throw new SurveyQuestionOptionEmptyException();
        }

        mOption = option;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
