/*
 * Holds the ordered questions of a survey and the answers given to them. Construction requires a
 * non-empty question list and leaves the survey not required. Answers are kept in a map created on
 * the first added answer.
 */
package com.ixtador.customerapp.survey.datamodel;

import com.ixtador.customerapp.survey.exception.SurveyQuestionsEmptyException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Survey {

    private LinkedList<SurveyQuestion> mSurveyQuestions;

    /**
     * Keyed by SurveyQuestion, which does not override equals or hashCode, so lookups match the
     * same question object only.
     */
    private Map<SurveyQuestion, SurveyQuestionAnswer> mSurveyQuestionAnswers;

    private boolean mRequired;

    // Constructors

    public Survey(LinkedList<SurveyQuestion> surveyQuestions) throws SurveyQuestionsEmptyException {
        setSurveyQuestions(surveyQuestions);

        // Default value of required is false.
        setRequired(false);
    }

    // Getters and Setters

    public LinkedList<SurveyQuestion> getSurveyQuestions() {
        return mSurveyQuestions;
    }

    public void setSurveyQuestions(LinkedList<SurveyQuestion> surveyQuestions) throws SurveyQuestionsEmptyException {

        // An empty list throws SurveyQuestionsEmptyException; a null list fails with
        // NullPointerException from isEmpty.
        if(surveyQuestions.isEmpty()) {
            throw new SurveyQuestionsEmptyException();
        }

        mSurveyQuestions = surveyQuestions;
    }

    public Map<SurveyQuestion, SurveyQuestionAnswer> getSurveyQuestionAnswers() {
        return mSurveyQuestionAnswers;
    }

    public void setSurveyQuestionAnswers(Map<SurveyQuestion, SurveyQuestionAnswer> surveyQuestionAnswers) {
        mSurveyQuestionAnswers = surveyQuestionAnswers;
    }

    public void addSurveyQuestionAnswer(SurveyQuestion surveyQuestion, SurveyQuestionAnswer surveyQuestionAnswer) {

        // The map is created on the first answer, so getSurveyQuestionAnswers returns null until
        // then.
        if(mSurveyQuestionAnswers == null) {
            mSurveyQuestionAnswers = new HashMap<>();
        }

        mSurveyQuestionAnswers.put(surveyQuestion, surveyQuestionAnswer);
    }

    public SurveyQuestion getSurveyQuestion(int index) {
        if(mSurveyQuestions != null) {
            // An index outside 0 to size minus one throws IndexOutOfBoundsException.
            return mSurveyQuestions.get(index);
        }
        else return null;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public void setRequired(boolean required) {
        mRequired = required;
    }
}
