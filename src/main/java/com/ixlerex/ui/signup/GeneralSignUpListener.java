/*
 * Three callbacks: open registration or sign-in with the opening source, or decline.
 */
package com.ixlerex.ui.signup;

/**
 * Implemented by the host of SignUpGeneralFragment.
 */
public interface GeneralSignUpListener {
    void openRegistration(String openingFrom);

    void openSignIn(String openingFrom);

    void notNowSelected();
}
