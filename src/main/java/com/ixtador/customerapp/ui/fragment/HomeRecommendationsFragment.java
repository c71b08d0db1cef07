/*
 * Shows recommended menu items for one student, with a header row naming that student and a
 * drop-down popup for choosing another. onCreateView picks the first student, then
 * setupSelectedStudent fills the header and setupRecommendedItems loads that student's items into
 * a SimpleMenuItemListAdapter. Tapping the name, school or arrow calls handleDropDown, which opens
 * or closes a PopupSelectChild and rotates the arrow. Picking a student in the popup repeats the
 * same two setup calls. isDropDownMenuOpen is shared between handleDropDown and the popup's
 * dismiss listener, so that the flag and the arrow stay in step however the popup closes.
 */
package com.ixtador.customerapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.orm.SugarRecord;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.datamodel.MenuItem;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.ui.adapter.SimpleMenuItemListAdapter;
import com.ixtador.customerapp.ui.popup.PopupSelectChild;
import com.ixtador.customerapp.utils.URLImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendationsFragment extends BaseFragment {

    /**
     * The arrow rotation uses a third of this: 500 / 3 gives 166 ms by integer division.
     */
    private static final int ANIMATION_DURATION = 500;

    private LinearLayout mChildSelectionContainer;
    private ImageView mChildIconImageView;
    private TextView mChildNameTextView;
    private TextView mChildSchoolTextView;
    private ImageView mDropDownButton;
    private PopupSelectChild mPopupWindow;
    private TextView mNoRecommendations;
    private ListView mRecommendedItemsListView;
    private SimpleMenuItemListAdapter mAdapter;
    /**
     * Flipped by handleDropDown and forced to false by the popup's dismiss listener, so a
     * dismissal by tapping outside the popup leaves it correct.
     */
    private boolean isDropDownMenuOpen = false;

    public static HomeRecommendationsFragment newInstance() {
        Bundle args = new Bundle();
        HomeRecommendationsFragment fragment = new HomeRecommendationsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_parent_recommended_items, container, false);

        // One listener is shared by the name, the school and the arrow, so all three toggle the
        // same popup.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDropDown();
            }
        };

        mChildSelectionContainer = view.findViewById(R.id.child_selection_container);
        mChildIconImageView = view.findViewById(R.id.child_icon);
        mChildNameTextView = view.findViewById(R.id.child_name);
        mChildNameTextView.setOnClickListener(onClickListener);
        mChildSchoolTextView = view.findViewById(R.id.child_school);
        mChildSchoolTextView.setOnClickListener(onClickListener);
        mDropDownButton = view.findViewById(R.id.drop_down_btn);
        mDropDownButton.setOnClickListener(onClickListener);
        mNoRecommendations = view.findViewById(R.id.no_recommendations);
        mRecommendedItemsListView = view.findViewById(R.id.recommended_items_lv);
        mRecommendedItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is the adapter last set by setupRecommendedItems; the list only has
                // rows once one has been built.
                MenuItem item = mAdapter.getItem(position);
                if (item.isSubMenuShowing()) {
                    view.findViewById(R.id.sub_menu).setVisibility(View.GONE);
                    item.setSubMenuShowing(false);
                } else {
                    view.findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
                    item.setSubMenuShowing(true);
                }
            }
        });

        // Starts with the active child, else the first stored student. With none, the child row
        // is hidden and recommendations are looked up for a null student.
        List<Student> students = Student.listAll(Student.class);
        Student student = SugarRecord.findById(Student.class, getSharedPreferences().getCurrentActiveChildId());
        if (student == null && students.size() > 0) {
            student = students.get(0);
        }

        setupSelectedStudent(student);
        setupRecommendedItems(student);
        return view;
    }

    private void setupSelectedStudent(Student student) {
        if (student != null) {
            // setStudent runs only for a non-null student, so a null selection leaves it uncalled.
            setStudent(student);
            mChildSelectionContainer.setVisibility(View.VISIBLE);
            String userProfilePath = student.getUserProfileImagePath();
            if (userProfilePath == null) {
                mChildIconImageView.setImageResource(R.drawable.ic_default_user);
            } else {
                // The student's stored image path is appended to the base URL plus INTRANET_PATH
                // to form the full URL that is loaded.
                String prefix = com.ixtador.customerapp.Constants.getBaseUrl() + com.ixtador.customerapp.Constants.INTRANET_PATH;
                String imagePath = prefix + userProfilePath;
                URLImageLoader.loadImage(imagePath, mChildIconImageView);
            }
            String studentName = student.getFirstName() + " " + student.getLastName();
            mChildNameTextView.setText(studentName);
            // This is the fallback label when the student has no school.
            String schoolName = "No School";
            if (student.getSchool() != null) {
                schoolName = student.getSchool().getName();
            }
            mChildSchoolTextView.setText(schoolName);
        } else {
            mChildSelectionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on the old value and then flips it. When closed, the arrow turns 0 → 180 and the popup
     * opens; when open, the arrow turns back and the popup is dismissed.
     */
    private void handleDropDown() {
        if (!isDropDownMenuOpen) {
            rotateBtn(0, 180);
            showDropDownMenu();
        } else {
            rotateBtn(180, 0);
            hideDropDownMenu();
        }
        isDropDownMenuOpen = !isDropDownMenuOpen;
    }

    private void showDropDownMenu() {
        // An existing popup is reused, and its listeners are set again on each show. After a
        // selection the field is nulled, so the next open builds a fresh popup.
        if (mPopupWindow == null) {
            mPopupWindow = PopupSelectChild.newInstance(getContext(), false);
        }
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id is used as a Student id. A miss gives null, which hides the header
                // row and looks up recommendations for a null student.
                Student student = SugarRecord.findById(Student.class, id);
                setupSelectedStudent(student);
                setupRecommendedItems(student);
                // Dismissing fires the dismiss listener, which resets the flag and turns the arrow
                // back.
                hideDropDownMenu();
                mPopupWindow = null;
            }
        });
        // Runs on every dismissal, whether from hideDropDownMenu, a selection or a tap outside.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isDropDownMenuOpen = false;
                rotateBtn(180, 0);
            }
        });
        mPopupWindow.showAsDropDown(mChildSchoolTextView);
    }

    private void hideDropDownMenu() {
        // Does nothing when there is no popup or it is no longer showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void rotateBtn(float fromDegrees, float toDegrees) {
        // The pivot is the button's centre in pixels. setFillAfter keeps the final angle, so the
        // arrow stays flipped after the animation ends.
        RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees,
                mDropDownButton.getWidth() / 2, mDropDownButton.getHeight() / 2);
        anim.setFillAfter(true);
        anim.setDuration(ANIMATION_DURATION / 3);
        mDropDownButton.startAnimation(anim);
    }

    /**
     * Recommendations with no MenuItem are dropped: three recommendations where one has no menu
     * item give two rows. If every one is dropped, the list is still shown, empty, and the
     * no-recommendations text stays hidden. When there are no recommendations at all, the previous
     * adapter stays attached but hidden.
     */
    private void setupRecommendedItems(Student student) {
        List<RecommendedItem> recommendedItemsList = RecommendedItem.getRecommendedItems(student);
        if (recommendedItemsList != null && recommendedItemsList.size() > 0) {
            mNoRecommendations.setVisibility(View.GONE);
            mRecommendedItemsListView.setVisibility(View.VISIBLE);
            List<MenuItem> menuItems = new ArrayList<>();
            for (RecommendedItem recommendedItem : recommendedItemsList) {
                MenuItem menuItem = recommendedItem.getMenuItem();
                if (menuItem != null) {
                    menuItems.add(menuItem);
                }
            }
            mAdapter = new SimpleMenuItemListAdapter(this, menuItems);
            mRecommendedItemsListView.setAdapter(mAdapter);

        } else {
            mNoRecommendations.setVisibility(View.VISIBLE);
            mRecommendedItemsListView.setVisibility(View.GONE);
        }
    }

}
