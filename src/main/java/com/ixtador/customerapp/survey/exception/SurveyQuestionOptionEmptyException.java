/*
 * Checked exception for a null or textless survey question option, fixed message.
 */
package com.ixtador.customerapp.survey.exception;

public class SurveyQuestionOptionEmptyException
extends Exception
{
	public SurveyQuestionOptionEmptyException()
	{
		super("Survey question must contain not be null and must contain text");
	}
}
