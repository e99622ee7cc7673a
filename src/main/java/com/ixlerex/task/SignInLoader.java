/*
 * Runs a sign-in on the loader's worker thread by delegating to a SignInLoaderHelper built from
 * the credentials at construction; failures come back inside the LoaderResult rather than as
 * exceptions.
 */
package com.ixlerex.task;

import android.content.Context;

import com.ixlerex.data.SignInModel;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;

/**
 * Loader that signs in with the user name and password hash it is given.
 */
public class SignInLoader extends RetrofitNetworkExecutorImpl<LoaderResult<SignInModel>> {

    private SignInLoaderHelper mSignInLoaderHelper;

    public SignInLoader(Context context, String userName, String password) {
        super(context);
        mSignInLoaderHelper = new SignInLoaderHelper(context, userName, password);
    }

    @Override
    protected LoaderResult<SignInModel> loadDataInBackground() throws Exception {
        return mSignInLoaderHelper.getSyncronousData(getContext());
    }
}
