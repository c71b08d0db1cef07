/*
 * Checked exception for a blank survey question, with a fixed message.
 */
package com.ixtador.customerapp.survey.exception;

public class SurveyQuestionEmptyException
extends Exception
{
	public SurveyQuestionEmptyException()
	{
		super("Survey question must not be empty");
	}
}
