/*
 * Holds no fields or methods; instances carry no state.
 */
package com.ixtador.customerapp.survey;

public class SurveyManager {

}
