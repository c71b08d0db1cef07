package com.ixtador.customerapp.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.ixtador.customerapp.R;

/**
 * Flips a card between its front and back views with a pair of animators. It keeps the CardView
 * elevations so shadows do not show during the flip.
 */
public class CalendarEventView
{
	private       float      mCardFrontElevation, mCardBackElevation;
	private       boolean    mIsBackVisible       = false;
	private View    mCardFrontLayout;
	private View    mCardBackLayout;
	private AnimatorSet mSetRightOut;
	private AnimatorSet mSetLeftIn;
	private Context mContext;
	private        View             mCardContainer;
	private int              mCardFront;
	private int              mCardBack;
	private final static float mCardFlipElevation = 0.0f;

	/**
	 * cardFront and cardBack are view ids looked up inside cardContainer. Both must exist there,
	 * or the camera-distance step fails. When enableClickFlip is false, any earlier click listener
	 * is removed.
	 */
	public CalendarEventView(Context context, View cardContainer, int cardFront, int cardBack, boolean enableClickFlip)
	{
		mContext = context;
		mCardContainer = cardContainer;

		if ( enableClickFlip )
		{
			// Bind events
			mCardContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					flipCard();
				}
			});
		}
		else
		{
			mCardContainer.setOnClickListener(null);
		}

		mCardFront = cardFront;
		mCardBack = cardBack;

		// findViews must run before the other two steps, because both use the found layouts.
		findViews();
		loadAnimations();
		changeCameraDistance();
	}

	private void changeCameraDistance()
	{
		// The distance is scaled by screen density, so the 3D perspective looks the same on all
		// screens. For example, density 2.0 gives 16000.
		int distance = 8000;
		float scale = mContext.getResources().getDisplayMetrics().density * distance;
		mCardFrontLayout.setCameraDistance(scale);
		mCardBackLayout.setCameraDistance(scale);
	}

	private void loadAnimations()
	{
		mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.out_animation);

		// Listen for the out-right animation to complete to reset the elevation
		mSetRightOut.addListener(new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			// The elevation is restored on end and on cancel, so an interrupted flip still brings
			// the shadows back.
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Reset card elevations to their default
				resetCardElevations();
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{
				// Reset card elevations to their default
				resetCardElevations();
			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}
		});

		mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.in_animation);
	}

	private void findViews()
	{
		mCardFrontLayout = mCardContainer.findViewById(mCardFront);
		mCardBackLayout = mCardContainer.findViewById(mCardBack);

		// Bind starting elevation levels for coming back from flipping
		if ( mCardFrontLayout instanceof CardView )
		{
			// Only CardView elevation is kept. For other view types the saved value stays 0 and
			// elevation is left alone.
			mCardFrontElevation = ((CardView) mCardFrontLayout).getCardElevation();
		}
		if ( mCardBackLayout instanceof CardView )
		{
			mCardBackElevation = ((CardView) mCardBackLayout).getCardElevation();
		}

		// Reset card elevations
		resetCardElevations();
	}

	private void setCardElevationsForFlip()
	{
		// Set all elevations to zero for card flip
		if ( mCardFrontLayout instanceof CardView )
		{
			((CardView) mCardFrontLayout).setCardElevation(mCardFlipElevation);
		}
		if ( mCardBackLayout instanceof CardView )
		{
			((CardView) mCardBackLayout).setCardElevation(mCardFlipElevation);
		}
	}

	private void resetCardElevations()
	{
		if ( mCardFrontLayout instanceof CardView )
		{
			((CardView) mCardFrontLayout).setCardElevation(mCardFrontElevation);
		}
		if ( mCardBackLayout instanceof CardView )
		{
			((CardView) mCardBackLayout).setCardElevation(mCardBackElevation);
		}
	}

	/**
	 * end() snaps any running flip to its final state before the next one starts. This keeps
	 * mIsBackVisible in step with what is on screen.
	 */
	private void flipCard()
	{
		// Cancel any previous animation loops
		mSetLeftIn.end();
		mSetRightOut.end();

		// Set all elevations to zero for card flip
		setCardElevationsForFlip();

		// Check if the back is visible (need to flip front)
		if ( ! mIsBackVisible )
		{
			// Swipe front out
			mSetRightOut.setTarget(mCardFrontLayout);
			// Bring back in
			mSetLeftIn.setTarget(mCardBackLayout);
			// Start animations
			mSetRightOut.start();
			mSetLeftIn.start();
			// Invert state
			mIsBackVisible = true;
		}
		else
		{
			// Swipe back out
			mSetRightOut.setTarget(mCardBackLayout);
			// Bring front in
			mSetLeftIn.setTarget(mCardFrontLayout);
			// Start animations
			mSetRightOut.start();
			mSetLeftIn.start();
			// Invert state
			mIsBackVisible = false;
		}
	}
}
