/*
 * Shows three tappable cards, each of which starts its own activity when clicked, with each card's
 * title in the light font and its subtitle in the regular font. onCreateView inflates the layout
 * and loads both typefaces, then passes the root view to one setup method per card. Those methods
 * read the typeface fields, so the fonts must be loaded before they run. Each setup method binds a
 * click listener that calls a matching show method, which starts the target activity with an
 * explicit intent and no extras. The fragment takes no arguments and keeps no other state.
 */
package com.ixtador.customerapp.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.ui.activity.BatchCookingActivity;
import com.ixtador.customerapp.ui.activity.LocalSourcingActivity;
import com.ixtador.customerapp.ui.activity.ScratchCookingActivity;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

public class SageApproachFragment extends Fragment {
    /**
     * Loaded in onCreateView, once the fragment is attached and has a context.
     */
    private Typeface mLatoLight;

    /**
     * Regular weight for every card subtitle; it is assigned together with mLatoLight in
     * onCreateView and is null until then.
     */
    private Typeface mLatoRegular;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public SageApproachFragment() {}

    /**
     * Sets no argument bundle, since the screen needs no input.
     */
    public static SageApproachFragment newInstance() {
        SageApproachFragment fragment = new SageApproachFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sage_approach, container, false);
        // Both fonts must be assigned before the three setup calls below, because those calls
        // apply them to the card text views.
        mLatoLight = TypefaceFactory.getTypeface(getContext(), TypefaceFactory.TypefaceOption.LATO_LIGHT);
        mLatoRegular = TypefaceFactory.getTypeface(getContext(), TypefaceFactory.TypefaceOption.LATO_REGULAR);

        setupScratchCookingViews(rootView);
        setupBatchCookingViews(rootView);
        setupLocalSourcingViews(rootView);

        return rootView;
    }

    /**
     * A tap anywhere on the card container, not only on its text, opens ScratchCookingActivity.
     * The casts below assume both ids are TextViews in fragment_sage_approach.
     */
    private void setupScratchCookingViews(View rootView) {
        rootView.findViewById(R.id.scratch_cooking).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showScratchCookingActivity();
                    }
                });

        TextView scratchCookingTitle = (TextView) rootView.findViewById(R.id.scratch_cooking_title);
        scratchCookingTitle.setTypeface(mLatoLight);

        TextView scratchCookingSubtitle = (TextView) rootView.findViewById(R.id.scratch_cooking_subtitle);
        scratchCookingSubtitle.setTypeface(mLatoRegular);
    }

    /**
     * Builds an explicit intent from the fragment's context and starts it without extras.
     */
    private void showScratchCookingActivity() {
        Intent intent = new Intent(getContext(), ScratchCookingActivity.class);
        startActivity(intent);
    }

    /**
     * Same pattern as the scratch cooking card, for the batch cooking card and
     * BatchCookingActivity.
     */
    private void setupBatchCookingViews(View rootView) {
        rootView.findViewById(R.id.batch_cooking).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBatchCookingActivity();
                    }
                });

        TextView batchCookingTitle = (TextView) rootView.findViewById(R.id.batch_cooking_title);
        batchCookingTitle.setTypeface(mLatoLight);

        TextView batchCookingSubtitle = (TextView) rootView.findViewById(R.id.batch_cooking_subtitle);
        batchCookingSubtitle.setTypeface(mLatoRegular);
    }

    private void showBatchCookingActivity() {
        Intent intent = new Intent(getContext(), BatchCookingActivity.class);
        startActivity(intent);
    }


    /**
     * Same pattern again, for the local sourcing card and LocalSourcingActivity.
     */
    private void setupLocalSourcingViews(View rootView) {
        rootView.findViewById(R.id.local_sourcing).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLocalSourcingActivity();
                    }
                });

        TextView localSourcingTitle = (TextView) rootView.findViewById(R.id.local_sourcing_title);
        localSourcingTitle.setTypeface(mLatoLight);

        TextView localSourcingSubtitle = (TextView) rootView.findViewById(R.id.local_sourcing_subtitle);
        localSourcingSubtitle.setTypeface(mLatoRegular);
    }

    private void showLocalSourcingActivity() {
        Intent intent = new Intent(getContext(), LocalSourcingActivity.class);
        startActivity(intent);
    }
}
