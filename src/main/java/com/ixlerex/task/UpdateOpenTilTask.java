package com.ixlerex.task;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlerex.R;
import com.ixlerex.adapter.SalonDetailListAdapter;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.HttpError;
import com.ixlerex.network.RetrofitNetworkExecutorImpl;
import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.LogUtils;

import java.util.Map;

/**
 * Fetches one salon's hours asynchronously, caches its "open until" text by store id and shows it
 * in the row if the row still shows that salon.
 */
public class UpdateOpenTilTask extends RetrofitNetworkExecutorImpl<String> {

    private static final String TAG = LogUtils.makeLogTag(UpdateOpenTilTask.class);
    private final String mStoreId;
    private final TextView mTextOpenTil;
    private final Map<String, Spanned> mHoursMap;

    public UpdateOpenTilTask(Context context, String storeId, SalonDetailListAdapter.SalonViewHolder holder,
                             Map<String, Spanned> hoursMap) {
        this(context, storeId, holder.textOpenTil, hoursMap);
    }

    public UpdateOpenTilTask(Context context, String storeId, TextView textOpenTil, Map<String, Spanned> hoursMap) {
        super(context);
        mStoreId = storeId;
        mTextOpenTil = textOpenTil;
        mHoursMap = hoursMap;
    }

    public void getUrlDataAndExecute() {
        createAndExecuteAsyncCall(UrlFactory.getOpenTilHoursURL(mStoreId));
    }

    private void showIfSameRow(Spanned text) {
        if (mStoreId.equals(mTextOpenTil.getTag(R.id.store_id))) {
            mTextOpenTil.setText(text);
        }
    }

    @Override
    public void receiveResponse(String response) {
        try {
            StoreDetail storeDetail = new Gson().fromJson(response, StoreDetail.class);
            Spanned openTil = storeDetail.getOpenTilString();
            mHoursMap.put(mStoreId, openTil);
            showIfSameRow(openTil);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Hours for " + mStoreId + " unreadable: " + e.getMessage());
            showIfSameRow(Html.fromHtml(getContext().getString(R.string.error_hours_unavailable)));
        }
    }

    @Override
    public void onErrorResponse(HttpError error) {
        LogUtils.LOGD(TAG, error.getDescription());
        showIfSameRow(Html.fromHtml(getContext().getString(R.string.error_hours_unavailable)));
    }
}
