/*
 * Shows four tappable program cards, each of which starts its own activity when clicked, with the
 * title in the light font and the subtitle in the regular font. onCreateView inflates the layout,
 * loads both typefaces from the attached context, and then runs one setup method per card in a
 * fixed order. Each setup method reads the typeface fields, so they must be set first. Each card's
 * click listener calls a show method that starts the matching activity through an explicit intent
 * with no extras. Apart from the two fonts, the fragment keeps no state, and it takes no
 * arguments.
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
import com.ixtador.customerapp.ui.activity.AllergyApproachActivity;
import com.ixtador.customerapp.ui.activity.FromHereActivity;
import com.ixtador.customerapp.ui.activity.PerformanceSpotlightActivity;
import com.ixtador.customerapp.ui.activity.SpotlightProgramActivity;
import com.ixtador.customerapp.ui.typeface.TypefaceFactory;

public class SageProgramsFragment extends Fragment {
    /**
     * Loaded in onCreateView, once the fragment is attached and has a context.
     */
    private Typeface mLatoLight;

    /**
     * Regular weight for every card subtitle; it is null until onCreateView assigns it.
     */
    private Typeface mLatoRegular;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public SageProgramsFragment() {

    }

    /**
     * No argument bundle is attached, because nothing varies between instances.
     */
    public static SageProgramsFragment newInstance() {
        SageProgramsFragment fragment = new SageProgramsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sage_programs, container, false);
        // The fonts are loaded before any setup call, because all four setup methods apply them to
        // their text views.
        mLatoLight = TypefaceFactory.getTypeface(getContext(), TypefaceFactory.TypefaceOption.LATO_LIGHT);
        mLatoRegular = TypefaceFactory.getTypeface(getContext(), TypefaceFactory.TypefaceOption.LATO_REGULAR);

        setupSpotlightProgramViews(rootView);
        setupFromHereViews(rootView);
        setupAllergyApproachViews(rootView);
        setupPerformanceSpotlightViews(rootView);

        return rootView;
    }

    /**
     * The click target is the whole spotlight program container, so the title and subtitle views
     * need no listeners of their own. The casts assume both ids are TextViews in
     * fragment_sage_programs.
     */
    private void setupSpotlightProgramViews(View rootView) {
        rootView.findViewById(R.id.spotlight_program).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSpotlightProgramActivity();
                    }
                });

        TextView spotlightProgramTitle = (TextView) rootView.findViewById(R.id.spotlight_program_title);
        spotlightProgramTitle.setTypeface(mLatoLight);

        TextView spotlightProgramSubtitle = (TextView) rootView.findViewById(R.id.spotlight_program_subtitle);
        spotlightProgramSubtitle.setTypeface(mLatoRegular);
    }

    /**
     * Starts the activity from the fragment's context with no extras, so the target screen gets no
     * data from here.
     */
    private void showSpotlightProgramActivity() {
        Intent intent = new Intent(getContext(), SpotlightProgramActivity.class);
        startActivity(intent);
    }

    /**
     * Same pattern, for the from here card and FromHereActivity.
     */
    private void setupFromHereViews(View rootView) {
        rootView.findViewById(R.id.from_here).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFromHereActivity();
                    }
                });

        TextView fromHereTitle = (TextView) rootView.findViewById(R.id.from_here_title);
        fromHereTitle.setTypeface(mLatoLight);

        TextView fromHereSubtitle = (TextView) rootView.findViewById(R.id.from_here_subtitle);
        fromHereSubtitle.setTypeface(mLatoRegular);
    }

    private void showFromHereActivity() {
        Intent intent = new Intent(getContext(), FromHereActivity.class);
        startActivity(intent);
    }

    /**
     * Same pattern, for the allergy approach card and AllergyApproachActivity.
     */
    private void setupAllergyApproachViews(View rootView) {
        rootView.findViewById(R.id.allergy_approach).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAllergyApproachActivity();
                    }
                });

        TextView allergyApproachTitle =
                (TextView) rootView.findViewById(R.id.allergy_approach_title);
        allergyApproachTitle.setTypeface(mLatoLight);

        TextView allergyApproachSubtitle =
                (TextView) rootView.findViewById(R.id.allergy_approach_subtitle);
        allergyApproachSubtitle.setTypeface(mLatoRegular);
    }

    private void showAllergyApproachActivity() {
        Intent intent = new Intent(getContext(), AllergyApproachActivity.class);
        startActivity(intent);
    }

    /**
     * Same pattern, for the performance spotlight card and PerformanceSpotlightActivity.
     */
    private void setupPerformanceSpotlightViews(View rootView) {
        rootView.findViewById(R.id.performance_spotlight).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPerformanceSpotlightActivity();
                    }
                });

        TextView performanceSpotlightTitle =
                (TextView) rootView.findViewById(R.id.performance_spotlight_title);
        performanceSpotlightTitle.setTypeface(mLatoLight);

        TextView performanceSpotlightSubtitle =
                (TextView) rootView.findViewById(R.id.performance_spotlight_subtitle);
        performanceSpotlightSubtitle.setTypeface(mLatoRegular);
    }

    private void showPerformanceSpotlightActivity() {
        Intent intent = new Intent(getContext(), PerformanceSpotlightActivity.class);
        startActivity(intent);
    }
}
