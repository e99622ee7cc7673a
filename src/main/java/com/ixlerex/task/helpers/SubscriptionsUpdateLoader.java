/*
 * Runs a subscription update as a background load. The constructor builds a SignInLoaderHelper
 * from the opt-in and franchise flags. loadDataInBackground hands the work to that helper's
 * synchronous update call and returns its LoaderResult unchanged.
 */
package com.ixlerex.task.helpers;

import android.content.Context;

import com.ixlerex.data.BaseModel;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.task.SignInLoaderHelper;

public class SubscriptionsUpdateLoader extends RetrofitNetworkExecutorImpl<LoaderResult<BaseModel>> {

    SignInLoaderHelper signInLoaderHelper;

    public SubscriptionsUpdateLoader(Context context, boolean isOptIn, boolean isFranchise) {
        super(context);

        signInLoaderHelper = new SignInLoaderHelper(context, isOptIn, isFranchise);
    }

    @Override
    protected LoaderResult<BaseModel> loadDataInBackground() throws Exception {
        return signInLoaderHelper.getSynchronousDataForSubscriptionUpdate(getContext());
    }
}
