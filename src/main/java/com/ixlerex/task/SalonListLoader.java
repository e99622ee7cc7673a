/*
 * Searches salons near a latitude and longitude with a synchronous call in the background and
 * returns them as one list. The reply is parsed with Gson into StoreList, and its two lists are
 * joined. A transport error passes through, and any exception becomes a conversion error.
 * forceUpdate is only stored and exposed to callers.
 */
package com.ixlerex.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

import java.util.ArrayList;
import java.util.List;

public class SalonListLoader extends RetrofitNetworkExecutorImpl<LoaderResult<List<StoreDetail>>> {

	private String mLat;
	private String mLng;
	private boolean forceUpdate;

	public SalonListLoader(Context context, String lat, String lng,boolean forceUpdate) {
		super(context);
		mLat = lat;
		mLng = lng;
		this.forceUpdate = forceUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	@Override
	protected LoaderResult<List<StoreDetail>> loadDataInBackground() throws Exception {
		LoaderResult<List<StoreDetail>> result = new LoaderResult<>();
		try {
			String url = UrlFactory.getSalonSearchURL(mLat, mLng);
			// The URL is logged at error level on every load.
			Log.e("SalonListLoader", "url " + url.toString());
			createAndExecuteSyncCall(url);
			String response = getResponse();
			HttpError error = getError();
			if (error != null) {
				result.setError(error);
				Log.e("SalonListLoader", "error " + error.getDescription());
			} else {
				Gson gson = new Gson();
				StoreList storeList = gson.fromJson(response, StoreList.class);

				// Stores with tickets come before the other stores
				List<StoreDetail> stores = new ArrayList<>();
				// A missing stores or storesWithTickets array leaves that list null, so addAll
				// throws into the catch and the whole result becomes an error.
				stores.addAll(storeList.getStoresWithTicketsList());
				stores.addAll(storeList.getStoresList());

				result.setData(stores);
			}
		} catch (Exception exc) {
			Log.e("SalonListLoader", "exception " + exc.getMessage());
			result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Error finding nearest store."));
		}
		return result;
	}

	@Override
	protected LoaderResult<List<StoreDetail>> buildEmptyResult() {
		return null;
	}

	/**
	 * Mirrors the JSON reply; Gson fills the two lists from the stores and storesWithTickets keys.
	 */
	private static class StoreList{

		@SerializedName("stores")
		private List<StoreDetail> storesList;

		@SerializedName("storesWithTickets")
		private List<StoreDetail> storesWithTickets;

		public List<StoreDetail> getStoresList() {
			return storesList;
		}

		public List<StoreDetail> getStoresWithTicketsList() {
			return storesWithTickets;
		}
	}
}
