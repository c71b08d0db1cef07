/*
 * Keeps the menu screen's allergen filter selection and syncs it to the allergen profile of the
 * signed-in party or of the chosen student. The selection is loaded from the stored profile in
 * onCreate and edited in AllergenFilterActivity, which is launched from the options menu. The
 * result comes back through onActivityResult, which pushes the ids to MenuActivity and starts a
 * save. The save is a chain of operations that report back through update: first a profile fetch
 * when none is stored locally, then the allergen-list upload, whose response replaces the locally
 * stored profile allergens. The operation fields act as busy flags that stop a second operation of
 * the same kind from starting while one is attached.
 */
package com.ixtador.customerapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.Allergen;
import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.AllergenProfileAllergen;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.network.networkmodel.allergenprofile.AllergenProfileResponse;
import com.ixtador.customerapp.network.networkmodel.allergenprofileallergen.AllergenProfileAllergenResponse;
import com.ixtador.customerapp.operations.AllergenProfileAllergenOperation;
import com.ixtador.customerapp.operations.AllergenProfileOperation;
import com.ixtador.customerapp.operations.OperationObserver;
import com.ixtador.customerapp.ui.activity.AllergenFilterActivity;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.utils.AllergenUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuAllergenFilter implements OperationObserver {
    private MenuActivity mActivity;
    /**
     * Selected allergen ids as ints, filled from the stored profile and replaced by the filter
     * screen's result.
     */
    private ArrayList<Integer> mAllergenIds;
    /**
     * Non-null only while a profile fetch is attached; update clears it, and saveAllergenProfile
     * starts a new fetch only when it is null.
     */
    private AllergenProfileOperation mAllergenProfileOperation;
    private AllergenProfileAllergenOperation mAllergenProfileAllergenOperation;
    /**
     * Student whose profile is being saved, set by saveAllergenProfile and read again when update
     * chains the allergen operation; null when the profile belongs to the credentials' party.
     */
    private Long mStudentId;

    public void onCreate(MenuActivity activity) {
        mActivity = activity;

        initialize();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id != R.id.action_filter_allergens) {
            // Any other item is left for other handlers by returning false.
            return false;
        }

        Intent intent = new Intent(mActivity, AllergenFilterActivity.class);

        // The selection is passed only when it is non-empty, so a null or empty list opens the
        // filter screen with no preselected ids.
        if (mAllergenIds != null && mAllergenIds.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("extra_selected_ids", mAllergenIds);

            intent.putExtras(bundle);
        }

        // 12345 is the request code that onActivityResult checks before it reads the result.
        mActivity.startActivityForResult(intent, 12345);

        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 12345) {
            Bundle bundle = data.getExtras();

            ArrayList<Integer> ids = bundle.getIntegerArrayList("result_selected_ids");

            // A result without the list leaves the current selection and the stored profile
            // unchanged.
            if (ids != null) {
                mAllergenIds = ids;
                mActivity.setAllergenProfileAllergenIds(mAllergenIds);
                mActivity.notifyAdapterOfDataSetChanges();
                // The menu is refreshed before the save starts, so the new filter shows even if
                // the save later ends in an error alert.
                saveAllergenProfile();
            }
        }
    }

    // OPERATION OBSERVER METHODS
    @Override public void
    update(Object o) {
        // Both operations are detached and cleared whichever response arrived, which reopens the
        // null checks that gate starting new ones here and in saveAllergenProfile.
        if (mAllergenProfileOperation != null) {
            mAllergenProfileOperation.detach(this);
            mAllergenProfileOperation = null;
        }
        if (mAllergenProfileAllergenOperation != null) {
            mAllergenProfileAllergenOperation.detach(this);
            mAllergenProfileAllergenOperation = null;
        }

        mActivity.hideProgressBar();

        // A null result gets the generic alert and matches neither type check below.
        if (o == null) {
            mActivity.showErrorAlert("Failed to save allergen profile");
        }

        if (o instanceof AllergenProfileResponse) {
            AllergenProfileResponse response = (AllergenProfileResponse) o;
            if (response.error) {
                mActivity.showErrorAlert(response.reason);
            } else {
                // SAVE ALLERGEN PROFILE HERE AND KICK OFF ALLERGEN PROFILE ALLERGEN OPERATION IF APPLICABLE
                response.allergenProfile.save();

                // NOW THAT ALLERGEN PROFILE INFO IS LOADED, LOAD ALLERGEN PROFILE ALLERGEN
                if (mAllergenProfileAllergenOperation == null) {
                    // Second step of the chain, using the same selection and student id that
                    // saveAllergenProfile captured.
                    mActivity.showProgressBar();
                    mAllergenProfileAllergenOperation = new AllergenProfileAllergenOperation(mActivity);
                    mAllergenProfileAllergenOperation.attach(this);
                    mAllergenProfileAllergenOperation.allergenProfileAllergen(mAllergenIds, mStudentId);
                }
            }
        }

        if (o instanceof AllergenProfileAllergenResponse) {
            AllergenProfileAllergenResponse response = (AllergenProfileAllergenResponse) o;
            if (response.error) {
                mActivity.showErrorAlert(response.reason);
            } else {
                // SAVE ALLERGEN PROFILE ALLERGEN HERE
                if (response.allergenProfile != null) {
                    // delete all allergen profile allergens
                    AllergenProfileAllergen.deleteAllForAllergenProfile(response.allergenProfile);

                    // The stored entries for the profile were deleted first, so the local list
                    // ends up matching the response; an empty response leaves none.
                    if (response.allergenProfile.getAllergenProfileAllergens().size() > 0) {
                        for (AllergenProfileAllergen allergenProfileAllergen : response.allergenProfile.getAllergenProfileAllergens()) {
                            allergenProfileAllergen.save();
                        }
                    }
                }
            }
        }
    }

    // PRIVATE METHODS

    private void
    initialize() {
        // SET ALLERGEN IDS FROM ALLERGEN PROFILE
        List<Allergen> allergens = AllergenUtils.getAllergensFromProfile(mActivity);

        // Converts the allergens of the stored profile into the int ids the filter screen uses.
        setAllergenIdsFromAllergens(allergens);
    }

    private void
    saveAllergenProfile() {
        // Reset on each call so an earlier student's id is not reused for the parent's own
        // profile.
        mStudentId = null;
        long partyId = -1;

        // A parent with a selected student saves under the student's party and id; a parent
        // without one, or any other account, uses the credentials' party and no student id.
        if (mActivity.getUserController().isParent()) {
            // PRE SAVE/LOAD STUDENT ALLERGEN PROFILE STEPS
            if (mActivity.getStudent() == null) {
                Credentials credentials = Credentials.getCredentials();
                if (credentials != null) {
                    partyId = credentials.getPartyId();
                }
            } else {
                mStudentId = mActivity.getStudent().getId();
                partyId = mActivity.getStudent().getPartyId();
            }
        } else {
            // NORMAL ACCOUNT PRE STEPS

            Credentials credentials = Credentials.getCredentials();
            if (credentials != null) {
                partyId = credentials.getPartyId();
            }
        }

        // THE PARTY ID NEEDED TO SAVE THE ALLERGEN PROFILE INFO IS NOT AVAILABLE
        if (partyId <= 0) {
            // partyId stays -1 when credentials are missing, so the save stops here and no
            // operation starts.
            mActivity.showErrorAlert("Failed to save allergen profile");

            return;
        }

        // LOAD ALLERGEN PROFILE IF IT DOESNT EXIST
        AllergenProfile allergenProfile = AllergenProfile.findByPartyId(partyId);
        // With no local profile for the party, the profile is fetched first and update starts the
        // allergen upload after saving it; otherwise the upload starts at once.
        if (allergenProfile == null) {
            if (mAllergenProfileOperation == null) {
                mActivity.showProgressBar();
                mAllergenProfileOperation = new AllergenProfileOperation(mActivity);
                mAllergenProfileOperation.attach(this);
                mAllergenProfileOperation.allergenProfile(mStudentId);
            }
        } else {
            // IF ALLERGEN PROFILE ALREADY EXISTS, KICK OFF ALLERGEN PROFILE ALLERGEN OPERATION
            if (mAllergenProfileAllergenOperation == null) {
                mActivity.showProgressBar();
                mAllergenProfileAllergenOperation = new AllergenProfileAllergenOperation(mActivity);
                mAllergenProfileAllergenOperation.attach(this);
                mAllergenProfileAllergenOperation.allergenProfileAllergen(mAllergenIds, mStudentId);
            }
        }

        // STORE ANY SELECTED ALLERGEN NOT YET SAVED LOCALLY
        for (Integer id : mAllergenIds) {
            // Runs right after the operation starts: each selected id missing locally gets a bare
            // Allergen row holding only its id, e.g. a selection [3, 7] with only 3 stored saves a
            // new row with id 7.
            Allergen a = SugarRecord.findById(Allergen.class, id);
            if (a == null) {
                a = new Allergen();
                a.setId((long) id);
                a.save();
            }
        }
    }

    private void
    setAllergenIdsFromAllergens(List<Allergen> allergens) {
        // The existing list is cleared and refilled in place rather than replaced.
        if (mAllergenIds != null) {
            mAllergenIds.clear();
        } else {
            mAllergenIds = new ArrayList<>();
        }

        if (allergens.size() > 0) {
            for (Allergen a : allergens) {
                // intValue narrows the Long id to int, keeping only its low 32 bits.
                mAllergenIds.add(a.getId().intValue());
            }
        }
    }
}
