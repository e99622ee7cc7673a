/*
 * Gives registration screens a listener field, filled on attach by casting the host context.
 */
package com.ixlerex.ui.signup;

import android.content.Context;

import com.ixlerex.BaseFragment;

/**
 * Base of the registration screens; the host is their RegisSignInRegisterListener.
 */
public class BaseRegistrationFragment extends BaseFragment {

    protected RegisSignInRegisterListener listener;

    @Override
    protected void onValidActivityAttached(Context context) {
        super.onValidActivityAttached(context);
        // The host must implement RegisSignInRegisterListener, or this cast throws
        // ClassCastException.
        listener = (RegisSignInRegisterListener) context;
    }
}
