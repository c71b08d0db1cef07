/*
 * Empty class that declares no fields, constructors or methods of its own.
 */
package com.ixtador.customerapp.survey.ui.activity;

public class SurveyController
{
}
