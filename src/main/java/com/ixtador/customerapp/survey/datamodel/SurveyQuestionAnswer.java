/*
 * Declares no fields or methods; instances carry no data.
 */
package com.ixtador.customerapp.survey.datamodel;

public class SurveyQuestionAnswer {

}
