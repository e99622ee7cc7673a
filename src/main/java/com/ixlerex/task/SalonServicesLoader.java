/*
 * Fetches a salon's services in the background and flattens them into one list. The reply is a
 * JSON array of service categories, parsed with Gson through a TypeToken. The services of each
 * category are appended in category order. A transport error passes through, and any parse or
 * traversal exception becomes a conversion error.
 */
package com.ixlerex.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlerex.data.SalonService;
import com.ixlerex.data.SalonServiceCategory;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.HttpErrorCode;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class SalonServicesLoader extends RetrofitNetworkExecutorImpl<LoaderResult<ArrayList<SalonService>>> {

    private static final String LOG_TAG = LogUtils.makeLogTag(SalonServicesLoader.class);
    private String mSalonId;


    public SalonServicesLoader(Context context, String salonId) {
        super(context);
        mSalonId=salonId;
    }
    
    private void getURLData() {
        String url_salon_services = UrlFactory.getSalonServicesURL(mSalonId);        
        createAndExecuteSyncCall(url_salon_services);        
        
    }

    @Override
	protected LoaderResult<ArrayList<SalonService>> loadDataInBackground() throws Exception{
		LoaderResult<ArrayList<SalonService>> result = new LoaderResult<ArrayList<SalonService>>();		
		try{
			
				getURLData();
				
				String responseData= getResponse();
		        HttpError responseError = getError();
				
				if (responseError!=null){
					result.setError(responseError);
				} else {
			
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type Collection of
					// SalonServiceCategory at runtime, which a plain class literal would lose.
					Type collectionType = new TypeToken<Collection<SalonServiceCategory>>(){}.getType();
					Collection<SalonServiceCategory> serviceCategoryList = gson.fromJson(responseData, collectionType);
					ArrayList<SalonService> resultSalonServices = new ArrayList<SalonService>();
					// Example: category A with services a1 and a2, then B with b1, gives a1, a2,
					// b1. A null reply or a category with null services throws into the catch.
					for (SalonServiceCategory svcCategory : serviceCategoryList) {
						for (SalonService service : svcCategory.getServices()){
							resultSalonServices.add(service);						
						}				
					}
					
					result.setData(resultSalonServices);
				}
				
			
		}catch(Exception exc){	
			
			result.setError(new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, "Error finding nearest store."));
		}
		return result;
	}


}
