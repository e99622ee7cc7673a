/*
 * Callbacks that a host implements so an account screen can navigate: sign-in and registration
 * take an email, calling, check-in and salon change take a StoreDetail, and the rest open screens
 * directly or refresh the message badge.
 */
package com.ixlerex.ui.account;

import com.ixlerex.data.StoreDetail;

public interface RegisAccountListener {
    void updateMessageBadge();

    void openSignInScreen(String email);

    void openRegistrationScreen(String email);

    void openFeedbackScreen();

    void openLegalScreen();

    void openFAQScreen();

    void openCallNow(StoreDetail storeDetail);

    void openChangeSubscriptionScreen();

    void openChangePasswordScreen();

    void openViewProfileScreen();

    void openMyGuestsScreen();

    void openCheckMeIn(StoreDetail storeDetail);

    void openChangeMySalon(StoreDetail storeDetail);

    void openStyleGallery();

    void openMyCheckIns();
}
