/*
 * Fetches place autocomplete suggestions for a search keyword with a blocking request and turns
 * the JSON reply into a list of description strings. loadSuggestions builds the URL from
 * UrlFactory, runs the sync call, then reads the stored response. The two nested classes mirror
 * only the "predictions" array and each entry's "description", which is all Gson fills in.
 */
package com.ixlerex.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;

import java.util.ArrayList;
import java.util.List;

public class GooglePlaceAutoCompleteLoader extends RetrofitNetworkExecutorImpl<String> {

    public GooglePlaceAutoCompleteLoader(Context context) {
        super(context);
    }

    /**
     * Returns null, not an empty list, when the response is empty; otherwise it returns one string
     * per prediction, in the order the reply lists them.
     */
    public List<String> loadSuggestions(String keyWordSearch) throws Exception {
        String url = UrlFactory.getGooglePlaceAutocompleteURL(keyWordSearch);
        createAndExecuteSyncCall(url);

        String response = getResponse();
        List<String> returnResponse = null;
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            GooglePlacePrediction responseGson = gson.fromJson(response, GooglePlacePrediction.class);
            returnResponse = responseGson.getPredictionsList();
        }

        return returnResponse;
    }

    private static class GooglePlacePrediction {
        @SerializedName("predictions")
        private List<GooglePlacePredictionDetail> predictions;

        public List<String> getPredictionsList() {
            ArrayList<String> returnList = new ArrayList<String>();
            for (GooglePlacePredictionDetail prediction : predictions) {
                returnList.add(prediction.getDescription());
            }
            return returnList;
        }
    }

    private static class GooglePlacePredictionDetail {
        @SerializedName("description")
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
