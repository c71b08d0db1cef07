/*
 * Login result that extends OAuth2AuthResponse rather than OAuth2AccessResponse. It carries
 * Credentials plus the same profile, school, student, favorites, recommendation and
 * association-request fields as DataPullResponse. It also adds accountType, isManager and
 * deviceId, and it has no partyId.
 */
package com.ixtador.customerapp.network.networkmodel.login;

import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.Credentials;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.networkmodel.OAuth2AuthResponse;

import java.util.List;

public class LoginResponse extends OAuth2AuthResponse {
    public Credentials credentials;

    public String userUsername;
    public String accountType;
    public String userName;
    /**
     * isManager, emailVerified and allowedAccess are primitives, so they read false when never
     * set.
     */
    public boolean isManager;
    public String userProfileImagePath;
    public boolean emailVerified;
    public String userEmail;
    public AllergenProfile allergenProfile;
    public School school;
    public List<Student> students;
    public String deviceId;
    public List<MenuItemFavorite> favorites;
    public List<RecommendedItem> recommendedItems;
    public List<StudentAccountAccessRequest> associationRequests;
    public boolean allowedAccess;
}
