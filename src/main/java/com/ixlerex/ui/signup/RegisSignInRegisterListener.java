/*
 * Callbacks the sign-in and registration screens use to ask their host activity to move between
 * registration, sign-in and forgot-password.
 */
package com.ixlerex.ui.signup;

import com.ixlerex.data.UserDetailBody;

public interface RegisSignInRegisterListener {
    void onRegistrationValidEmailClicked(UserDetailBody model, String password);
    void onSignInSuccessButtonClicked();
    void onSignInForgotPasswordClicked();
    void showSignInWithPreFilledEmail(String email);
    void showRegistrationFromSignIn(String email);
}
