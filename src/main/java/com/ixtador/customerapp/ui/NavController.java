/*
 * Runs the navigation drawer for a BaseActivity: it wires the drawer toggle, the header, four
 * fixed footer links and a list of destinations that depends on the school, then routes taps to
 * other screens. Taps on the list and on NavigationView menu items navigate in two steps. The
 * click handler only stores a target Intent in mIntent, sets mStartActivity and closes the drawer.
 * The toggle's onDrawerClosed later starts that Intent and finishes the current activity. For
 * parent accounts the header shows the active child, cached in mCurrentStudent and switched
 * through a dropdown popup; refresh clears that cache and rebuilds the header and list.
 */
package com.ixtador.customerapp.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixtador.customerapp.R;
import com.ixtador.customerapp.controller.UserController;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.preferences.SageSharedPreferences;
import com.ixtador.customerapp.ui.activity.AboutActivity;
import com.ixtador.customerapp.ui.activity.BaseActivity;
import com.ixtador.customerapp.ui.activity.ChildrenProfilesActivity;
import com.ixtador.customerapp.ui.activity.ClassroomOrderingActivity;
import com.ixtador.customerapp.ui.activity.ContactSAGEActivity;
import com.ixtador.customerapp.ui.activity.Covid19Activity;
import com.ixtador.customerapp.ui.activity.FromYourChefActivity;
import com.ixtador.customerapp.ui.activity.HomeParentActivity;
import com.ixtador.customerapp.ui.activity.HomeStudentActivity;
import com.ixtador.customerapp.ui.activity.MKSActivity;
import com.ixtador.customerapp.ui.activity.MenuActivity;
import com.ixtador.customerapp.ui.activity.MenuItemFavoritesActivity;
import com.ixtador.customerapp.ui.activity.MenuPlanningActivity;
import com.ixtador.customerapp.ui.activity.OnlineOrderingActivity;
import com.ixtador.customerapp.ui.activity.SchoolActivity;
import com.ixtador.customerapp.ui.activity.SchoolInfoActivity;
import com.ixtador.customerapp.ui.activity.YourProfileActivity;
import com.ixtador.customerapp.ui.adapter.NavigationAdapter;
import com.ixtador.customerapp.ui.popup.PopupSelectChild;
import com.ixtador.customerapp.utils.URLImageLoader;
import com.ixtador.customerapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener both for the NavigationView menu and for the custom list of drawer
 * rows.
 */
public class NavController
        implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * rotateBtn uses a third of this value, so the arrow turns in 500 / 3 = 166 ms after integer
     * division.
     */
    private static final int ANIMATION_DURATION = 500;
    private BaseActivity mActivity;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    private NonScrollListView mNavItemList;
    private LinearLayout mManageAccounts;
    private LinearLayout mContactUs;
    private LinearLayout mAboutSage;
    private LinearLayout mCovid19;
    private ImageView mUserProfileImage;
    private TextView mUserName;
    private TextView mUserSchool;
    private ImageView mDropDownArrow;

    private ImageView mUserSettings;
    private UserController mUserController;
    private SageSharedPreferences mPrefs;

    private Student mCurrentStudent;
    private PopupSelectChild mPopupWindow;

    /**
     * True while the child picker is treated as open. showChildPopUp and hideChildPopUp set it,
     * and so does the popup's dismiss listener, so a dismissal from outside the picker resets it
     * too.
     */
    private boolean mIsChildViewExpanded;

    /**
     * The Intent waiting to be launched when the drawer finishes closing. It is set by the two
     * click handlers and read in onDrawerClosed.
     */
    private Intent mIntent;
    /**
     * Set together with mIntent and cleared inside the posted launch runnable, so a later drawer
     * close with no new tap does not launch the same Intent again.
     */
    private boolean mStartActivity;

    /**
     * The activity must already hold drawer_layout and its children, because initialize looks them
     * up at once. Preferences and the user controller are taken before initialize because it reads
     * both.
     */
    public NavController(BaseActivity activity, Toolbar toolbar) {
        this.mActivity = activity;
        this.mToolbar = toolbar;
        this.mPrefs = mActivity.getSharedPreferences();
        this.mUserController = mActivity.getUserController();
        initialize();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Class currentClass = mActivity.getClass();
        switch ((int) id) {
            case 0:
                // Either home screen counts as already home. Otherwise the target class comes from
                // getHomeActivityClass, which depends on the account type and on mCurrentStudent.
                if (currentClass != HomeStudentActivity.class && currentClass != HomeParentActivity.class){
                    mStartActivity = true;
                    mIntent = new Intent(mActivity, getHomeActivityClass());
                }
                break;
            case 1:
                if (currentClass != MenuActivity.class) {
                    mStartActivity = true;
                    mIntent = new Intent(mActivity, MenuActivity.class);
                }
                break;
            case 2:
                if (currentClass != OnlineOrderingActivity.class) {
                    mStartActivity = true;
                    mIntent = new Intent(mActivity, OnlineOrderingActivity.class);
                }
                break;
            case 3:
                if (currentClass != SchoolActivity.class) {
                    mStartActivity = true;
                    mIntent = new Intent(mActivity, SchoolActivity.class);
                }
                break;
            case 4:
                if (currentClass != MKSActivity.class) {
                    mStartActivity = true;
                    mIntent = new Intent(mActivity, MKSActivity.class);
                }
                break;
            case 6:
                if (currentClass != ClassroomOrderingActivity.class) {
                    mStartActivity = true;
                    mIntent = new Intent(mActivity, ClassroomOrderingActivity.class);
                }
                break;
        }

        // The drawer closes on every tap. If a target was stored above, the toggle's
        // onDrawerClosed launches it once the closing is done.
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        // Reads a separate preferences file named customer_app_prefs in private mode. The default
        // is true, so access is refused only when the key has been stored as false.
        boolean accessAllowed = mActivity.getSharedPreferences("customer_app_prefs", 0)
                .getBoolean("allowed_access", true);

        // These are separate if blocks, not an else-if chain. Since the menu ids differ, at most
        // one of them matches a given item.
        if (id == R.id.nav_menu) {
            if (!accessAllowed) {
                handleAccessRestriction();

            } else if (mActivity.getClass() != MenuActivity.class) {
                mIntent = new Intent(mActivity, MenuActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_menu_planning) {
            if (!accessAllowed) {
                handleAccessRestriction();

            } else if (mActivity.getClass() != MenuPlanningActivity.class) {
                mIntent = new Intent(mActivity, MenuPlanningActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_child_profiles) {
            if (mActivity.getClass() != ChildrenProfilesActivity.class) {
                mIntent = new Intent(mActivity, ChildrenProfilesActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_school_info) {
            if (mActivity.getClass() != SchoolInfoActivity.class) {
                mIntent = new Intent(mActivity, SchoolInfoActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_menu_favorites) {
            if (!accessAllowed) {
                handleAccessRestriction();

            } else if (mActivity.getClass() != MenuItemFavoritesActivity.class) {
                mIntent = new Intent(mActivity, MenuItemFavoritesActivity.class);
                mStartActivity = true;
            }
        }

        // Unlike the other entries, this one has no check for the current screen. It always
        // relaunches HomeStudentActivity with tab extra 1, even from HomeStudentActivity itself.
        if (id == R.id.nav_featured_items) {
            if (!accessAllowed) {
                handleAccessRestriction();

            } else {
                mIntent = new Intent(mActivity, HomeStudentActivity.class);
                mIntent.putExtra(HomeStudentActivity.EXTRA_TAB, 1);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_mks) {
            if (mActivity.getClass() != MKSActivity.class) {
                mIntent = new Intent(mActivity, MKSActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_your_profile) {
            if (mActivity.getClass() != YourProfileActivity.class) {
                mIntent = new Intent(mActivity, YourProfileActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_from_your_chef) {
            if (mActivity.getClass() != FromYourChefActivity.class) {
                mIntent = new Intent(mActivity, FromYourChefActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_about) {
            if (mActivity.getClass() != AboutActivity.class) {
                mIntent = new Intent(mActivity, AboutActivity.class);
                mStartActivity = true;
            }
        }

        if (id == R.id.nav_contact_us) {
            if (mActivity.getClass() != ContactSAGEActivity.class) {
                // Contacting support requires a verified email address; without one the user is
                // sent to their profile instead.
                if (!mPrefs.isEmailVerified()){
                    mIntent = new Intent(mActivity, YourProfileActivity.class);
                    mStartActivity = true;
                } else {
                    mIntent = new Intent(mActivity, ContactSAGEActivity.class);
                    mStartActivity = true;
                }

            }
        }

        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView that the item was handled, so it is shown as
        // selected.
        return true;
    }

    /**
     * Returns true when the back press was used to close an open drawer. The calling activity
     * should do its normal back handling only when this returns false.
     */
    public boolean onBackPressed() {
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    /**
     * Posting to the main looper lets this be called from any thread. Clearing mCurrentStudent
     * makes getActiveStudent read the stored child id again from preferences.
     */
    public void refresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCurrentStudent = null;
                setupUserProfile();
                setupDisplayedNavItems();
            }
        });

    }

    private void initialize() {
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        // The anonymous toggle subclass is where the launch stored by the click handlers happens.
        // Because it waits for onDrawerClosed, the new screen only opens after the close animation
        // has finished.
        mDrawerToggle = new ActionBarDrawerToggle(mActivity, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mStartActivity && mIntent != null) {
                    // The launch is posted instead of run directly, so it happens after the
                    // drawer's close callback has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mStartActivity = false;
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(mIntent);
                            mActivity.overridePendingTransition(R.anim.pull_up, R.anim.pull_out);
                            // The current activity is finished after the new one starts. With
                            // CLEAR_TOP and NEW_TASK this replaces the screen instead of stacking
                            // it, so back does not return here.
                            mActivity.finish();
                        }
                    });
                }
            }

        };
        // The toggle is registered as the drawer listener so that its onDrawerClosed override
        // above is called.
        drawer.setDrawerListener(mDrawerToggle);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Brings the toolbar's drawer icon in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        mNavItemList = drawer.findViewById(R.id.nav_list);
        mNavItemList.setOnItemClickListener(this);


        LinearLayout navigationHeader = drawer.findViewById(R.id.nav_header);
        // The 8 dp elevation is converted to pixels for the current screen density.
        ViewCompat.setElevation(navigationHeader, ViewUtils.dpToPx(mActivity.getResources(), 8.0F));

        mUserProfileImage = navigationHeader.findViewById(R.id.user_profile_image);
        mUserName = navigationHeader.findViewById(R.id.user_name);
        mUserSchool = navigationHeader.findViewById(R.id.user_school);
        mDropDownArrow = navigationHeader.findViewById(R.id.drop_down_btn);

        // The three dropdown listeners are attached only when the account has USER_SELECTION
        // access. Visibility of the arrow is decided separately, in setDropDownVisibility.
        if (mUserController.getAccountAccess().contains(UserController.AccountAccess.USER_SELECTION)) {
            mUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userDropDownSelected();
                }
            });

            mUserSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userDropDownSelected();
                }
            });

            mDropDownArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userDropDownSelected();
                }
            });
        }

        mUserSettings = navigationHeader.findViewById(R.id.settings_btn);
        // The header and footer links start their screens directly, without closing the drawer or
        // finishing the current activity, so back returns here.
        mUserSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent yourProfile = new Intent(mActivity, YourProfileActivity.class);
                mActivity.startActivity(yourProfile);
            }
        });

        mManageAccounts = drawer.findViewById(R.id.nav_manage_accounts);
        mManageAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent yourProfile = new Intent(mActivity, YourProfileActivity.class);
                mActivity.startActivity(yourProfile);
            }
        });

        mContactUs = drawer.findViewById(R.id.nav_contact_us);
        // Applies the same email verification check as the nav_contact_us menu entry.
        mContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPrefs.isEmailVerified()){
                    Intent yourProfile = new Intent(mActivity, YourProfileActivity.class);
                    mActivity.startActivity(yourProfile);
                } else {
                    Intent contactSage = new Intent(mActivity, ContactSAGEActivity.class);
                    mActivity.startActivity(contactSage);
                }

            }
        });

        mAboutSage = drawer.findViewById(R.id.nav_about_sage);
        mAboutSage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutSage = new Intent(mActivity, AboutActivity.class);
                mActivity.startActivity(aboutSage);
            }
        });

        mCovid19 = drawer.findViewById(R.id.nav_covid19);
        mCovid19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent covid19Activity = new Intent(mActivity, Covid19Activity.class);
                mActivity.startActivity(covid19Activity);
            }
        });

        // The NavItem objects created here are not kept; each is built with its footer layout as
        // the view to fill in.
        new NavItem(mActivity, mManageAccounts, R.drawable.ic_person_white, "MANAGE ACCOUNT", null, false);
        new NavItem(mActivity, mContactUs, R.drawable.ic_mode_edit_white, "CONTACT HARVEST", null, false);
        new NavItem(mActivity, mAboutSage, R.drawable.swoosh, "ABOUT HARVEST", null, false);
        new NavItem(mActivity, mCovid19, R.drawable.coronavirusicon, "COVID-19", null, false);

        // The header and list are filled in last, after every view they write to has been found.
        setupUserProfile();
        setupDisplayedNavItems();
    }

    private void handleAccessRestriction(){
        Toast.makeText(mActivity, "Account locked by parent, cannot access", Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the picker as open and turns the arrow from 0 to 180 degrees. The popup is created
     * only if none is cached, but its listeners are attached again on every call.
     */
    private void showChildPopUp() {
        mIsChildViewExpanded = true;
        rotateBtn(0.0F, 180.0F);

        if (mPopupWindow == null) {
            mPopupWindow = PopupSelectChild.newInstance(mActivity, true);
        }

        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the child who is already active does nothing except close the picker.
                if (id != mPrefs.getCurrentActiveChildId()) {
                    mPrefs.setCurrentActiveChildId(id);
                    mPrefs.commit();

                    // The cache is cleared so that getActiveStudent loads the newly stored id.
                    // Without this the old child would stay cached.
                    mCurrentStudent = null;
                    mCurrentStudent = getActiveStudent();

                    setupUserProfile();
                    setupDisplayedNavItems();

                    Intent intent;
                    // An id of -1 leads to the home screen. getActiveStudent returns null for a
                    // negative id, which leaves mCurrentStudent null, so a parent account is sent
                    // to HomeParentActivity.
                    if (id != -1L) {
                        intent = new Intent(mActivity, MenuActivity.class);
                    } else {
                        intent = new Intent(mActivity, getHomeActivityClass());
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The activity is finished and restarted so its content is rebuilt for the
                    // chosen child. overridePendingTransition(0, 0) turns off the transition
                    // animation.
                    mActivity.finish();
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(0, 0);
                }

                hideChildPopUp();
                // Setting the popup to null means the next showChildPopUp builds a new one.
                mPopupWindow = null;
            }
        });

        // Runs on any dismissal, including the one started by hideChildPopUp, so the flag is
        // cleared and the arrow turned back from 180 to 0 degrees there as well.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsChildViewExpanded = false;
                rotateBtn(180.0F, 0.0F);
            }
        });
        mPopupWindow.showAsDropDown(mDropDownArrow);
    }

    private void hideChildPopUp() {
        mIsChildViewExpanded = false;
        rotateBtn(180.0F, 0.0F);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * The arrow rotates around its center, using half its width and height (integer division).
     * setFillAfter keeps it at the end angle after the animation finishes.
     */
    private void rotateBtn(float from, float to) {
        RotateAnimation rotate = new RotateAnimation(from, to, mDropDownArrow.getWidth() / 2, mDropDownArrow.getHeight() / 2);
        rotate.setFillAfter(true);
        rotate.setDuration(ANIMATION_DURATION / 3);
        mDropDownArrow.startAnimation(rotate);
    }

    /**
     * The first number passed to each factory is the id that onItemClick switches on; keep the two
     * in step when adding entries.
     */
    private NavItem getHomeNavItem() {
        return new NavItem(0, R.drawable.ic_home_white, "HOME", null, true);
    }

    private NavItem getMenuNavItem() {
        return new NavItem(1, R.drawable.ic_local_dining_white, "MENU", null, true);
    }

    private NavItem getOrderNavItem() {
        return new NavItem(2, R.drawable.ic_shopping_basket_white, "ORDER", null, true);
    }

    private NavItem getClassroomOrderNavItem() {
        return new NavItem(6, R.drawable.ic_cart, "CLASSROOM ORDER", null, true);
    }

    private NavItem getSchoolNavItem() {
        return new NavItem(3, R.drawable.ic_school_white, "LOCATION", null, true);
    }

    private NavItem getMKSNavItem() {
        return new NavItem(4, R.drawable.ic_check_book, "MY KIDS SPENDING", null, true);
    }

    private NavItem getManageAccountsNavItemStatic() {
        return new NavItem(-1, R.drawable.ic_person_white, "MANAGE ACCOUNTS", null, false);
    }

    private NavItem getContactUsNavItemStatic() {
        return new NavItem(-1, R.drawable.ic_mode_edit_white, "CONTACT US", null, false);
    }

    private NavItem getAboutSAGENavItemStatic() {
        return new NavItem(-1, R.drawable.swoosh, "ABOUT HARVEST", null, false);
    }

    private void setupUserProfile() {
        loadUserProfileImage();
        setUserNameText();
        setUserSchoolText();
        setDropDownVisibility();
    }

    /**
     * For a parent account the picture belongs to the active child, or to the parent when no child
     * is active. A null path shows the default icon. Any other path is treated as relative and is
     * prefixed with the base URL and the intranet path.
     */
    public void loadUserProfileImage() {
        String path;
        if (mUserController.getAccountType() == UserController.AccountType.PARENT) {
            Student student = getActiveStudent();
            if (student == null) {
                path = mPrefs.getUserProfileImagePath();
            } else {
                path = student.getUserProfileImagePath();
            }
        } else {
            path = mPrefs.getUserProfileImagePath();
        }

        if (path == null) {
            mUserProfileImage.setImageResource(R.drawable.ic_default_user);
        } else {
            String adjustedURL = com.ixtador.customerapp.Constants.getBaseUrl() + com.ixtador.customerapp.Constants.INTRANET_PATH + path;
            URLImageLoader.loadImage(adjustedURL, mUserProfileImage);
        }
    }

    private void setUserNameText() {
        String name;
        // Follows the same rule as the picture: a parent account shows the active child's first
        // and last name separated by a space, and everyone else shows the stored user name.
        if (mUserController.getAccountType() == UserController.AccountType.PARENT) {
            Student student = getActiveStudent();
            if (student == null) {
                name = mPrefs.getUserName();
            } else {
                name = student.getFirstName() + " " + student.getLastName();
            }
        } else {
            name = mPrefs.getUserName();
        }
        mUserName.setText(name);
    }

    private void setUserSchoolText() {
        String schoolName;
        School school = mUserController.getSchool();
        if (school != null) {
            schoolName = school.getName();
        } else {
            // Without a school the line is set to an empty string, so no earlier text remains.
            schoolName = "";
        }
        mUserSchool.setText(schoolName);
    }

    /**
     * The arrow is shown only for a parent account when at least one Student record is stored.
     * INVISIBLE keeps its space in the layout, so the header does not shift.
     */
    private void setDropDownVisibility() {
        // Parent account
        if (mUserController.getAccountType() == UserController.AccountType.PARENT) {
            // Has at least one child
            if (Student.count(Student.class) != 0) {
                mDropDownArrow.setVisibility(View.VISIBLE);
            } else {
                mDropDownArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            mDropDownArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads mCurrentStudent directly, not through getActiveStudent, so the result depends on
     * whether the cache has been filled.
     */
    private Class getHomeActivityClass() {
        // Parent account
        if (mUserController.getAccountType() == UserController.AccountType.PARENT) {
            // No child account selected
            if (mCurrentStudent == null) {
                return HomeParentActivity.class;
            } else {
                return HomeStudentActivity.class;
            }
        } else {
            return HomeStudentActivity.class;
        }
    }

    /**
     * Rows are added in a fixed order: Home, Menu, Order, Location, My Kids Spending, Classroom
     * Order. Home is always included. For example, a non-parent with no school sees only HOME, and
     * a parent with no school sees HOME, MENU and LOCATION.
     */
    private void setupDisplayedNavItems() {
        List<NavItem> navItems = new ArrayList<>();
        boolean showMenu;
        boolean showSchool;
        boolean showOnlineOrdering;
        boolean showOdinView;
        boolean showClassroomOrdering;

        School school = mUserController.getSchool();
        if (school != null) {
            showOdinView = school.hasOdin();
            showMenu = true;
            showSchool = true;
            showOnlineOrdering = school.hasOnlineOrdering();
            showClassroomOrdering = school.hasClassroomOrdering();

        } else {
            showMenu = false;
            showSchool = false;
            showOnlineOrdering = false;
            showOdinView = false;
            showClassroomOrdering = false;
        }

        // Parents always get Menu and Location, whether or not a school is set.
        if (mUserController.isParent()) {
            showMenu = true;
            showSchool = true;
        }

        navItems.add(getHomeNavItem());
        if (showMenu) {
            navItems.add(getMenuNavItem());
        }

        if (showOnlineOrdering) {
            navItems.add(getOrderNavItem());
        }

        if (showSchool) {
            navItems.add(getSchoolNavItem());
        }

        if (showOdinView) {
            navItems.add(getMKSNavItem());
        }

        if (showClassroomOrdering) {
            navItems.add(getClassroomOrderNavItem());
        }

        NavigationAdapter navigationAdapter = new NavigationAdapter(mActivity, navItems);
        // Each call sets a new adapter, replacing the whole list instead of updating the rows in
        // place.
        mNavItemList.setAdapter(navigationAdapter);

    }

    /**
     * Returns the cached student if there is one. Otherwise it loads the stored child id for a
     * parent account and caches the record it finds. A negative id, or any other account type,
     * gives null and leaves the cache empty.
     */
    private Student getActiveStudent() {
        if (mCurrentStudent != null) {
            return mCurrentStudent;

        } else {
            if (mUserController.getAccountType() == UserController.AccountType.PARENT) {
                long studentId = mPrefs.getCurrentActiveChildId();
                if (studentId >= 0L) {
                    mCurrentStudent = Student.findById(Student.class, studentId);
                    return mCurrentStudent;

                } else {
                    return null;
                }

            } else {
                return null;
            }
        }
    }

    private void userDropDownSelected() {
        if (!mIsChildViewExpanded) {
            showChildPopUp();

        } else {
            hideChildPopUp();
        }
    }

    /**
     * Sets only the cache; it does not write preferences or redraw the header. A later refresh
     * clears the value set here.
     */
    public void updateActiveStudent(Student activeStudent) {
        mCurrentStudent = activeStudent;
    }
}
