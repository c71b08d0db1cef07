package com.ixtador.customerapp.survey.datamodel;

import com.ixtador.customerapp.survey.exception.SurveyQuestionEmptyException;
import com.ixtador.customerapp.survey.exception.SurveyQuestionOptionsEmptyException;
import com.ixtador.customerapp.survey.exception.SurveyQuestionStyleNullPointerException;

import java.util.LinkedList;

public class SurveyQuestion {

    // This is the style of the question
    private SurveyQuestionStyle mSurveyQuestionStyle;

    // This will hold the actual textual question.
    private String mSurveyQuestion;

    private LinkedList<SurveyQuestionOption> mSurveyQuestionOptions;

    // Boolean to store whether the question is optional or required.
    // The constructor sets this to true.
    private boolean mRequired;

    // Constructors

    public SurveyQuestion(SurveyQuestionStyle surveyQuestionStyle, String surveyQuestion,
                          LinkedList<SurveyQuestionOption> surveyQuestionOptions)
            throws SurveyQuestionEmptyException, SurveyQuestionOptionsEmptyException {

        // The style must be set first, because setSurveyQuestionOptions reads it to decide whether
        // empty options are allowed.
        setSurveyQuestionStyle(surveyQuestionStyle);
        setSurveyQuestion(surveyQuestion);
        setSurveyQuestionOptions(surveyQuestionOptions);

        setRequired(true);
    }

    // Getters and Setters

    public SurveyQuestionStyle getSurveyQuestionStyle() {
        return mSurveyQuestionStyle;
    }

    public void setSurveyQuestionStyle(SurveyQuestionStyle surveyQuestionStyle)
            throws SurveyQuestionStyleNullPointerException {
        // Accepts null without throwing.
        mSurveyQuestionStyle = surveyQuestionStyle;
    }

    public String getSurveyQuestion() {
        return mSurveyQuestion;
    }

    /**
     * A null question throws NullPointerException from isEmpty; an empty one throws
     * SurveyQuestionEmptyException.
     */
    public void setSurveyQuestion(String surveyQuestion) throws SurveyQuestionEmptyException {

        // must not be empty
        if(surveyQuestion.isEmpty()) {
            throw new SurveyQuestionEmptyException();
        }

        mSurveyQuestion = surveyQuestion;
    }

    public LinkedList<SurveyQuestionOption> getSurveyQuestionOptions() {
        return mSurveyQuestionOptions;
    }

    public void setSurveyQuestionOptions(LinkedList<SurveyQuestionOption> surveyQuestionOptions)
            throws SurveyQuestionStyleNullPointerException, SurveyQuestionOptionsEmptyException {

        // Options may only be null or empty if the question style allows it.

        // If the options is null or empty
        if(surveyQuestionOptions == null || surveyQuestionOptions.isEmpty()) {

            // The style has to be set before the options can be checked.
            SurveyQuestionStyle surveyQuestionAnswerStyle = getSurveyQuestionStyle();
            // Reached when options are empty and no style has been set yet.
            if(surveyQuestionAnswerStyle == null) {
                throw new SurveyQuestionStyleNullPointerException();
            }

            // If the style requires options, throw a SurveyQuestionOptionsEmptyException.
            if(!surveyQuestionAnswerStyle.emptyOptionsAreAllowed()) {
                throw new SurveyQuestionOptionsEmptyException();
            }

        }
        else {
            // On the allowed empty path the field is left as it was, so it stays null after
            // construction and is not cleared on later calls.
            mSurveyQuestionOptions = surveyQuestionOptions;
        }
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }
}
