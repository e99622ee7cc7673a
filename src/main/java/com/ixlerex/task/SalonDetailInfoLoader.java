/*
 * Loads the details of one salon by id in the background by delegating to
 * SalonHelper.getSalonDetails, whose LoaderResult is returned unchanged; the empty result is null.
 */
package com.ixlerex.task;

import android.content.Context;

import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.task.helpers.SalonHelper;

public class SalonDetailInfoLoader extends RetrofitNetworkExecutorImpl<LoaderResult<StoreDetail>> {

	private String mSalonId;

	public SalonDetailInfoLoader(Context context, String salonId) {
		super(context);
		mSalonId = salonId;
	}

	@Override
	protected LoaderResult<StoreDetail> loadDataInBackground() throws Exception {
		// A new helper is made for each load, using the loader's context.
		SalonHelper helper = new SalonHelper(getContext());
		return helper.getSalonDetails(getContext(), mSalonId);
	}
	@Override
	protected LoaderResult<StoreDetail> buildEmptyResult() {
		return null;
	}

}
