/*
 * Activity subclass whose only member is an empty constructor; all behaviour is inherited.
 */
package com.ixtador.customerapp.survey.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public class SurveyView
extends AppCompatActivity
{

	public SurveyView()
	{
	}
}
