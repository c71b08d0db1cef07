/*
 * Request model extending BodyDataModel, carrying a student id and an image held as a String.
 */
package com.ixtador.customerapp.network.networkmodel.userProfileImage;

import com.ixtador.customerapp.network.networkmodel.BodyDataModel;

public class UserProfileImageRequest extends BodyDataModel {
    public Long studentId;
    public String image;
}
