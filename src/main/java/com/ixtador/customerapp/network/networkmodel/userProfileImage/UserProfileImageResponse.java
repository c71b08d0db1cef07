/*
 * Response model that carries a UserProfileImage object alongside the fields it inherits from
 * OAuth2AccessResponse.
 */
package com.ixtador.customerapp.network.networkmodel.userProfileImage;

import com.ixtador.customerapp.datamodel.UserProfileImage;
import com.ixtador.customerapp.network.networkmodel.OAuth2AccessResponse;

public class UserProfileImageResponse extends OAuth2AccessResponse {
    public UserProfileImage userProfileImage;
}
