package com.ixtador.customerapp.network.networkmodel.menuitemfeedback;

/**
 * Describes the server request when posting a user's menu item feedback
 */
public class MenuItemFeedbackRequest {
    /**
     * All fields are public and unset ones keep Java defaults, so omitted ids serialize as zero.
     */
    public String comments;
    public long menuItemId;
    public int rating;
    public long partyId;
    public String requestedFrequency;
    public String attachedPhoto;
}
