/*
 * Empty class that adds no fields, constructors or methods of its own.
 */
package com.ixtador.customerapp.survey.ui.fragment;

public class SurveyQuestionController
{
}
