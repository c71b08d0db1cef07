/*
 * Response holding a user's account snapshot: name, username, profile image path, email and its
 * verified flag, party id, allergen profile, school, students, favorites, recommended items and
 * association requests. It extends OAuth2AccessResponse, so it also carries that class's fields.
 */
package com.ixtador.customerapp.network.networkmodel.datapull;

import com.ixtador.customerapp.datamodel.AllergenProfile;
import com.ixtador.customerapp.datamodel.MenuItemFavorite;
import com.ixtador.customerapp.datamodel.RecommendedItem;
import com.ixtador.customerapp.datamodel.School;
import com.ixtador.customerapp.datamodel.Student;
import com.ixtador.customerapp.datamodel.StudentAccountAccessRequest;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

import java.util.List;

public class DataPullResponse extends OAuth2AccessResponse {
    public String userName;
    public String userUsername;
    public String userProfileImagePath;
    public boolean emailVerified;
    public String userEmail;
    /**
     * partyId, emailVerified and allowedAccess are primitives, so they read 0 or false when never
     * set, never null.
     */
    public int partyId;
    public AllergenProfile allergenProfile;
    public School school;
    public List<Student> students;
    public List<MenuItemFavorite> favorites;
    public List<RecommendedItem> recommendedItems;
    public List<StudentAccountAccessRequest> associationRequests;
    public boolean allowedAccess;
}
