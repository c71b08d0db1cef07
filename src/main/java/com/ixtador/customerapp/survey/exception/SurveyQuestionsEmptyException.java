/*
 * Checked exception with a fixed message demanding at least one survey question.
 */
package com.ixtador.customerapp.survey.exception;

public class SurveyQuestionsEmptyException
extends Exception
{
	public SurveyQuestionsEmptyException()
	{
		super("Survey questions must not be empty, we need questions to ask the user");
	}
}
