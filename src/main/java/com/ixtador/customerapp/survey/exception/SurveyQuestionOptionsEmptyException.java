/*
 * Checked exception whose fixed message allows empty options only for typed-text answers.
 */
package com.ixtador.customerapp.survey.exception;

public class SurveyQuestionOptionsEmptyException
extends Exception
{
	public SurveyQuestionOptionsEmptyException()
	{
		super("SurveyQuestionOptions must not be empty or null unless the user is entering text as an answer");
	}
}
