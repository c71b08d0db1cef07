/*
 * Unchecked NullPointerException subtype with no members, so it carries no message.
 */
package com.ixtador.customerapp.survey.exception;

public class SurveyQuestionStyleNullPointerException
extends NullPointerException
{
}
