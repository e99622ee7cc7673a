/*
 * Contract with two no-argument callbacks, one requesting terms of use, one privacy policy.
 */
package com.ixlerex.ui.account;

public interface CallLegalItemsListener {

    void callForTermsOfUse();

    void callForPrivacyPolicy();
}
