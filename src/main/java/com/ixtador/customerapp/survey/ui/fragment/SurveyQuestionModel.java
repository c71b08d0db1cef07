/*
 * Empty class, declaring no fields, constructors or methods at all here.
 */
package com.ixtador.customerapp.survey.ui.fragment;

public class SurveyQuestionModel
{
}
