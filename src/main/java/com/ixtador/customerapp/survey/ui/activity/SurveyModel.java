/*
 * Empty class with no fields, constructors or methods declared in it.
 */
package com.ixtador.customerapp.survey.ui.activity;

public class SurveyModel
{
}
