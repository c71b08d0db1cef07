/*
 * Flat model of a customer feedback submission. All fields are strings: contact details, an image,
 * who, manager, location, subtopic and message.
 */
package com.ixtador.customerapp.network.networkmodel.customerFeedback;

public class CustomerFeedbackRequest {

    public String firstName;

    public String lastName;

    public String emailAddress;

    public String phoneNumber;

    public String image;

    public String who;

    public String sageManager;

    public String sageLocation;

    public String subtopic;

    public String message;

}
