/*
 * Builds registration requests for a parent, a student or a user with an account type, and sends
 * them through one RegisterHandler created in the constructor. Success and failure both store the
 * RegisterResponse and notify observers in the same way, so observers must tell the outcome from
 * the response itself. Unlike the other operations here, there is no token refresh or retry.
 */
package com.ixtador.customerapp.operations;

import android.content.Context;

import com.ixtador.customerapp.network.handler.RegisterHandler;
import com.ixtador.customerapp.network.networkmodel.register.RegisterParentRequest;
import com.ixtador.customerapp.network.networkmodel.register.RegisterResponse;
import com.ixtador.customerapp.network.networkmodel.register.RegisterStudentRequest;
import com.ixtador.customerapp.network.networkmodel.register.RegisterUserRequest;

public class RegisterOperation extends ObservableOperation{

    public enum RegisterType {
        PARENT, STUDENT
    }

    private RegisterResponse mResponse;

    /**
     * Created once and shared by all three register methods. Every request reports to the same
     * listener, and each response overwrites mResponse.
     */
    private RegisterHandler mRegisterHandler;

    public RegisterOperation(Context context) {
        super(context);

        // Runs after super has set the context, since the handler is built from getContext().
        initRegisterHandler();
    }

    @Override
    public void notifyObservers() {
        for (OperationObserver observer : getObservers()) {
            observer.update(mResponse);
        }
    }

    public void registerParent(String firstName, String lastName, String username, String emailAddress,
                               String password, String dateOfBirth) {
        RegisterParentRequest request = new RegisterParentRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        request.username = username;
        request.emailAddress = emailAddress;
        request.password = password;
        request.dateOfBirth = dateOfBirth;

        // The argument strings are copied into the request without checks; dateOfBirth stays a
        // plain string.
        mRegisterHandler.registerParent(request);
    }

    /**
     * Takes the same fields as registerParent, plus a school id and a parent party id.
     */
    public void registerStudent(String firstName, String lastName, String username, String emailAddress,
                                     String password, String dateOfBirth, long schoolId, int parentPartyId) {
        RegisterStudentRequest request = new RegisterStudentRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        request.username = username;
        request.emailAddress = emailAddress;
        request.password = password;
        request.dateOfBirth = dateOfBirth;
        request.schoolId = schoolId;
        request.parentPartyId = parentPartyId;

        mRegisterHandler.registerStudent(request);
    }

    /**
     * Differs from registerStudent by taking an accountType instead of a parent party id.
     */
    public void registerUser(String firstName, String lastName,
                             String username, String emailAddress, String password, String dateOfBirth, long schoolId, String accountType) {
        RegisterUserRequest request = new RegisterUserRequest();
        request.firstName = firstName;
        request.lastName = lastName;
        request.username = username;
        request.emailAddress = emailAddress;
        request.password = password;
        request.dateOfBirth = dateOfBirth;
        request.accountType = accountType;
        request.schoolId = schoolId;

        mRegisterHandler.registerUser(request);
    }

    private void initRegisterHandler() {
        mRegisterHandler = new RegisterHandler(getContext(), new RegisterHandler.RegisterListener() {
            @Override
            public void onRegister(RegisterResponse response) {
                mResponse = response;

                notifyObservers();
            }

            @Override
            public void onRegisterFailure(RegisterResponse response) {
                // Failure follows the same path as success; the response is passed on without any
                // check.
                mResponse = response;

                notifyObservers();
            }
        });
    }
}
