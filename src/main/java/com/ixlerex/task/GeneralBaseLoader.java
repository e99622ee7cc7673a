/*
 * Two token helpers. checkIfTokenValid reads a "403" response code as an expired token.
 * getValidToken signs in again synchronously with the stored username and password and saves the
 * returned token in preferences.
 */
package com.ixlerex.task;

import android.content.Context;

import com.ixlerex.data.BaseModel;
import com.ixlerex.data.SignInModel;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.util.RegisPreferences;

public class GeneralBaseLoader {

    public GeneralBaseLoader()
    {

    }

    public boolean checkIfTokenValid(BaseModel baseModel)
    {
        boolean isValid=true;
        // Every other code counts as valid, including other error codes.
        if(baseModel.getResponseCode().equalsIgnoreCase("403"))//a 403 response means the token has expired
        {
            isValid=false;
        }
        return isValid;

    }

    public boolean getValidToken(Context mContext)
    {
        SignInLoaderHelper signInHelper = new SignInLoaderHelper(mContext, RegisPreferences.getUserName(),
                RegisPreferences.getPassword());
        LoaderResult<SignInModel> signOnResult = signInHelper.getSyncronousData(mContext);
        // The method returns true whenever it gets this far; a sign-in with no data throws here
        // instead of returning false.
        RegisPreferences.setUpdatedToken(signOnResult.getData().getToken());
        return true;

    }
}
