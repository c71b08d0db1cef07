/*
 * Fragment subclass declaring just the public no-argument constructor fragments need for
 * recreation.
 */
package com.ixtador.customerapp.survey.ui.fragment;

import androidx.fragment.app.Fragment;

public class SurveyQuestionView
extends Fragment
{

	public SurveyQuestionView()
	{
	}
}
