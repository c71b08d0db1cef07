/*
 * Shows nutrition facts for an item hosted by IngredientsNutritionActivity, optionally hidden
 * behind an access-code lock. After binding its views, the fragment renders any NutritionInfo the
 * activity already holds and registers itself as the activity's listener, so data that arrives
 * later is delivered through dataReceived and rendered on the main thread. populateView passes the
 * data through NutritionInfoUtils and fills each text view, showing the notes and ingredient
 * sections only when they have text. The lock state lives in shared preferences:
 * setupNutritionLock decides whether the lock panel stays, and a correct code records the unlock
 * so later visits skip it.
 */
package com.ixtador.customerapp.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.NutritionInfo;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.IngredientsNutritionActivity;
import com.ixtador.customerapp.utils.NutritionInfoUtils;

public class NutritionFragment extends BaseFragment implements IngredientsNutritionActivity.OnNutritionInfoListener {

    private ScrollView mScrollView;
    private LinearLayout mNutritionLock;
    private EditText mAccessCodeEntry;
    private Button mUnlockButton;
    private RelativeLayout mNutritionFacts;
    private TextView mServingSize;
    private TextView mCalories;
    private TextView mTotalFat;
    private TextView mSaturatedFat;
    private TextView mTransFat;
    private TextView mCholesterol;
    private TextView mSodium;
    private TextView mTotalCarbs;
    private TextView mDietaryFiber;
    private TextView mSugars;
    private TextView mProtein;
    private TextView mVitA;
    private TextView mVitC;
    private TextView mCalcium;
    private TextView mIron;
    private TextView mNutritionNotesTitle;
    private TextView mNutritionNotes;
    private TextView mIngredientInformationTitle;
    private TextView mIngredientInformation;

    /**
     * Latest nutrition data taken from the host activity; while it is null, populateView leaves
     * the views as inflated.
     */
    private NutritionInfo mNutritionInfo;

    /**
     * Supplies an empty arguments bundle; the fragment reads nothing from it and gets its data
     * from the host activity instead.
     */
    public static NutritionFragment newInstance() {
        Bundle args = new Bundle();
        NutritionFragment fragment = new NutritionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nutrition, container, false);

        mScrollView = view.findViewById(R.id.scroll_view);
        mNutritionLock = view.findViewById(R.id.nutrition_lock);
        mAccessCodeEntry = view.findViewById(R.id.access_code_entry);
        mUnlockButton = view.findViewById(R.id.unlock_btn);
        mNutritionFacts = view.findViewById(R.id.nutrition_facts);
        mServingSize = view.findViewById(R.id.serving_size);
        mCalories = view.findViewById(R.id.calories);
        mTotalFat = view.findViewById(R.id.total_fat);
        mSaturatedFat = view.findViewById(R.id.saturated_fat);
        mTransFat = view.findViewById(R.id.trans_fat);
        mCholesterol = view.findViewById(R.id.cholesterol);
        mSodium = view.findViewById(R.id.sodium);
        mTotalCarbs = view.findViewById(R.id.total_carbs);
        mDietaryFiber = view.findViewById(R.id.dietary_fiber);
        mSugars = view.findViewById(R.id.sugars);
        mProtein = view.findViewById(R.id.protein);
        mVitA = view.findViewById(R.id.vita);
        mVitC = view.findViewById(R.id.vitc);
        mCalcium = view.findViewById(R.id.calcium);
        mIron = view.findViewById(R.id.iron);
        mNutritionNotesTitle = view.findViewById(R.id.nutrition_notes_title);
        mNutritionNotes = view.findViewById(R.id.nutrition_notes);
        mIngredientInformationTitle = view.findViewById(R.id.ingredient_information_title);
        mIngredientInformation = view.findViewById(R.id.ingredient_information);

        // Must run after every view above is bound, because initialize may call populateView and
        // setupNutritionLock, which write to these fields.
        initialize();

        return view;
    }

    /**
     * Called by the activity when nutrition data is ready; the work is posted to the main looper
     * before any view is touched. getActivity is read again inside the runnable because the
     * fragment may be detached by the time it runs, and in that case the update is dropped.
     */
    @Override
    public void dataReceived() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                IngredientsNutritionActivity activity = (IngredientsNutritionActivity) getActivity();
                if (activity != null) {
                    mNutritionInfo = activity.getNutritionInfo();
                    populateView();
                }
            }
        });
    }

    /**
     * Covers both orders of events: data the activity already has is rendered at once, and the
     * listener registration catches data that arrives afterwards. The cast assumes the fragment is
     * only hosted by IngredientsNutritionActivity.
     */
    private void initialize() {
        IngredientsNutritionActivity activity = (IngredientsNutritionActivity) getActivity();

        if (activity != null) {
            if (activity.getNutritionInfo() != null) {
                mNutritionInfo = activity.getNutritionInfo();
                populateView();
            }

            activity.setOnNutritionInfoListener(this);
        }

        setupNutritionLock();
    }

    private void populateView() {
        if (mNutritionInfo != null) {
            // The cleaning helper runs on the shared object before any field is read, so the
            // displayed strings are whatever it leaves in place.
            NutritionInfoUtils.cleanDataForDisplay(mNutritionInfo);

            mServingSize.setText(mNutritionInfo.servingSize);
            mCalories.setText(mNutritionInfo.calories);
            mTotalFat.setText(mNutritionInfo.totalFat);
            mSaturatedFat.setText(mNutritionInfo.saturatedFat);
            mTransFat.setText(mNutritionInfo.transFat);
            mCholesterol.setText(mNutritionInfo.cholesterol);
            mSodium.setText(mNutritionInfo.sodium);
            mTotalCarbs.setText(mNutritionInfo.totalCarbs);
            mDietaryFiber.setText(mNutritionInfo.dietaryFiber);
            mSugars.setText(mNutritionInfo.sugars);
            mProtein.setText(mNutritionInfo.protein);
            mVitA.setText(mNutritionInfo.vitaminA);
            mVitC.setText(mNutritionInfo.vitaminC);
            mCalcium.setText(mNutritionInfo.calcium);
            mIron.setText(mNutritionInfo.iron);

            // Null and empty notes are both treated as absent; the same rule applies to the
            // ingredient text below.
            if (mNutritionInfo.nutritionNotes != null && !mNutritionInfo.nutritionNotes.isEmpty()) {
                showNutritionNotes();
                mNutritionNotes.setText(mNutritionInfo.nutritionNotes);
            } else {
                hideNutritionNotes();
            }

            if (mNutritionInfo.ingredientInformation != null && !mNutritionInfo.ingredientInformation.isEmpty()) {
                showIngredientInformation();
                mIngredientInformation.setText(mNutritionInfo.ingredientInformation);
            } else {
                hideIngredientInformation();
            }
        }
    }

    /**
     * The title becomes INVISIBLE, so it keeps its layout space, while the body becomes GONE and
     * takes none.
     */
    private void hideNutritionNotes() {
        mNutritionNotesTitle.setVisibility(View.INVISIBLE);
        mNutritionNotes.setVisibility(View.GONE);
    }

    private void showNutritionNotes() {
        mNutritionNotesTitle.setVisibility(View.VISIBLE);
        mNutritionNotes.setVisibility(View.VISIBLE);
    }

    private void hideIngredientInformation() {
        mIngredientInformationTitle.setVisibility(View.INVISIBLE);
        mIngredientInformation.setVisibility(View.GONE);
    }

    private void showIngredientInformation() {
        mIngredientInformationTitle.setVisibility(View.VISIBLE);
        mIngredientInformation.setVisibility(View.VISIBLE);
    }

    /**
     * If the account lacks NUTRITION_LOCK access, the lock is hidden and nothing else happens.
     * Otherwise an earlier unlock or a college school normally hides it, except for one school
     * matched by its name label, whose unlock is revoked once until the auth-reset flag is set.
     * The unlock button only gets its listener when the lock remains.
     */
    private void setupNutritionLock() {
        final SageSharedPreferences prefs = getSharedPreferences();

        if (!getUserController().getAccountAccess().contains(UserController.AccountAccess.NUTRITION_LOCK)) {
            hideNutritionLock();
            return;
        }

        School school = School.getSchool();

        // Worked cases: unlocked preference and a school with any other label returns early with
        // no lock. The same with the special label and no reset flag yet clears the unlock flag,
        // sets the reset flag and falls through to show the lock, so the user must enter a code
        // once more. On any later call the stored reset flag makes this branch hide the lock
        // again.
        if (prefs.isNutritionUnlocked() || (school != null && school.isCollege())) {
            if (school == null || !school.getNameLabel().equalsIgnoreCase("s0128") || prefs.isNutritionAuthReset()) {
                hideNutritionLock();
                return;
            } else {
                // set the auth to not reset
                prefs.setNutritionUnlocked(false);
                prefs.setNutritionAuthReset();
                prefs.commit();
            }
        }

        mUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier error first, so a retry that succeeds does not leave the old
                // message on the field.
                clearNutritionLockInvalidAccessCode();

                String accessCode = mAccessCodeEntry.getText().toString();

                // On success both the unlock and auth-reset flags are persisted, so the
                // special-school re-lock above does not fire on the next visit.
                if (validateNutritionLockAccessCode(accessCode)) {
                    hideNutritionLock();
                    prefs.setNutritionUnlocked(true);

                    // set the auth to not reset
                    prefs.setNutritionAuthReset();
                    prefs.commit();
                } else {
                    showNutritionLockInvalidAccessCode();
                }
            }
        });
    }

    /**
     * Swaps the lock panel for the facts panel and dismisses the keyboard that was opened for the
     * code entry.
     */
    private void hideNutritionLock() {
        mScrollView.setBackgroundColor(Color.WHITE);
        mNutritionLock.setVisibility(View.GONE);
        mNutritionFacts.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAccessCodeEntry.getWindowToken(), 0);
    }

    /**
     * Returns false when no school is stored or the entry is empty. Otherwise one fixed code is
     * accepted for any school, the school with the special name label accepts its own fixed code,
     * and every other school accepts its label; all comparisons ignore case. For example, a school
     * whose label is "ABC" accepts "abc".
     */
    private boolean validateNutritionLockAccessCode(String accessCode) {
        School school = School.getSchool();
        if (school != null && accessCode.length() > 0) {
            if (accessCode.equalsIgnoreCase("tesla")) {
                return true;
            } else if (school.getNameLabel().equalsIgnoreCase("s0128")) {
                return accessCode.equalsIgnoreCase("unicorn1913");
            } else {
                return accessCode.equalsIgnoreCase(school.getLabel());
            }
        } else {
            return false;
        }
    }

    private void showNutritionLockInvalidAccessCode() {
        mAccessCodeEntry.setError("Invalid access code entered");
    }

    private void clearNutritionLockInvalidAccessCode() {
        mAccessCodeEntry.setError(null);
    }
}
