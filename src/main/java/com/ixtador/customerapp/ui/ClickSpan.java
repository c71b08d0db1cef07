/*
 * Makes all or part of a TextView's text clickable by attaching ClickSpan instances that forward
 * taps to a no-argument listener. Each static helper reads the current text and sets spans on it.
 * It does this in place when the text is already Spannable, or on a SpannableString copy that then
 * replaces the text. It then installs LinkMovementMethod, without which taps on spans are not
 * delivered.
 */
package com.ixtador.customerapp.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ClickSpan
		extends ClickableSpan
{

	public interface OnClickListener
	{
		public void onClick();
	}

	private OnClickListener mListener;

	public ClickSpan(OnClickListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onClick(View widget)
	{
		// A null listener leaves the span drawn as a link but doing nothing on tap.
		if ( mListener != null )
		{
			mListener.onClick();
		}
	}

	public static void clickifyAll(TextView textView, OnClickListener listener)
	{
		CharSequence span    = textView.getText();
		String      spanStr = span.toString();
		ClickSpan   clickSpan;
		int         end;
		MovementMethod method;

		clickSpan = new ClickSpan(listener);

		end = spanStr.length();
		// Empty text returns early, so the movement method is not changed.
		if ( end == 0 )
		{
			return;
		}

		if ( span instanceof Spannable )
		{
			((Spannable) span).setSpan(clickSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			SpannableString s = SpannableString.valueOf(span);
			s.setSpan(clickSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(s);
		}

		method = textView.getMovementMethod();
		if ( method == null || (! (method instanceof LinkMovementMethod)) )
		{
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public static void clickify(TextView textView, String clickSubstring, OnClickListener listener)
	{
		CharSequence span    = textView.getText();
		String      spanStr = span.toString();
		ClickSpan   clickSpan;
		int         start, end;
		MovementMethod method;

		clickSpan = new ClickSpan(listener);

		start = spanStr.indexOf(clickSubstring);
		end = start + clickSubstring.length();

		// Only the first occurrence is made clickable; an absent substring leaves the view
		// untouched.
		if ( start == -1 )
		{
			return;
		}

		if ( span instanceof Spannable )
		{
			((Spannable) span).setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			SpannableString s = SpannableString.valueOf(span);
			s.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(s);
		}

		method = textView.getMovementMethod();
		if ( method == null || (! (method instanceof LinkMovementMethod)) )
		{
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * listeners must be at least as long as clickSubstrings; index i pairs substring i with
	 * listener i, and each uses only its first occurrence.
	 */
	public static void clickifyMultiple(TextView textView, String[] clickSubstrings, OnClickListener[] listeners)
	{
		CharSequence  span    = textView.getText();
		String        spanStr = span.toString();
		SpannableString     s       = SpannableString.valueOf(span);
		int           start, end;
		ClickSpan[]   clickSpans;
		MovementMethod method;

		clickSpans = new ClickSpan[clickSubstrings.length];
		for ( int i = 0; i < clickSubstrings.length; ++ i )
		{
			clickSpans[i] = new ClickSpan(listeners[i]);

			start = spanStr.indexOf(clickSubstrings[i]);
			end = start + clickSubstrings[i].length();

			if ( start == -1 )
			{
				continue;
			}

			s.setSpan(clickSpans[i], start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The copy is set even when no substring matched, replacing the text with a
		// SpannableString.
		textView.setText(s);

		method = textView.getMovementMethod();
		if ( method == null || (! (method instanceof LinkMovementMethod)) )
		{
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
