/*
 * Loads promotion banner data through a loader and stores it in preferences. It then builds the
 * message list from promotions that have an image or that target the user's favourite salon,
 * followed by SalesForce messages, and shows the list in a RecyclerView. The progress bar shown in
 * onViewCreated is hidden when the load finishes with either data or an error. Both options-menu
 * callbacks hide the host's search, home search, list and logout items while this screen is shown.
 */
package com.ixlerex.ui.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.adapter.MessageListAdapter;
import com.ixlerex.data.BannerData;
import com.ixlerex.data.Promotion;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.GetPromotionBannerLoader;
import com.ixlerex.task.helpers.PromotionDataUpdateHelper;
import com.ixlerex.ui.ErrorMessageDialogFragment;
import com.ixlerex.util.RegisPreferences;
import com.ixlerex.util.SalesForceMessageUtil;

import java.util.ArrayList;

public class RegisMessageCenterFragment extends BaseFragment {
    /**
     * Last loaded banner data, which is also written to preferences; populateMessageList reads it
     * back from there.
     */
    BannerData bannerData;
    ProgressBar progressBar;
    /**
     * Set only when the host activity implements the interface; otherwise it stays null.
     */
    public MessagesInteractionListener interactionListener;

    /**
     * Reference to this fragment that is passed to the message list adapter.
     */
    RegisMessageCenterFragment regisMessageCenterFragment=this;
    RecyclerView messageListRecyclerView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for the options-menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_regis_message_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageListRecyclerView=(RecyclerView)view.findViewById(R.id.message_list_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        messageListRecyclerView.setLayoutManager(mLayoutManager);
        messageListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);


        // Loading starts only after the views exist, because onLoadFinished uses the progress bar
        // and the RecyclerView.
        callForPromotionsLoader();
    }

    private void callForPromotionsLoader() {
        // restartLoader discards any earlier loader with id 1, so each new view triggers a fresh
        // fetch instead of receiving a cached result.
        getLoaderManager().restartLoader(1, null, mPromotionBannerCallback);
    }

   LoaderManager.LoaderCallbacks<LoaderResult<BannerData>> mPromotionBannerCallback = new LoaderManager.LoaderCallbacks<LoaderResult<BannerData>>() {

        @Override
        public Loader<LoaderResult<BannerData>> onCreateLoader(int id, Bundle args) {
            return new GetPromotionBannerLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<BannerData>> loader, LoaderResult<BannerData> loaderResult) {
            /*
            check if we got some response or not
             */
            if (loaderResult != null) {
                // On a null result nothing is shown and the progress bar stays visible; on an
                // error the progress bar is hidden and an error message is shown.
                if (loaderResult.getError() != null) {
                    progressBar.setVisibility(View.GONE);
                    ErrorMessageDialogFragment.newInstance(getString(R.string.error_generic))
                            .show(getFragmentManager(), getString(R.string.error_dialog));
                } else {
                    bannerData = loaderResult.getData();
                    // The helper updates the banner data before it is saved, so the stored copy
                    // includes those updates.
                    PromotionDataUpdateHelper.updateClickAndApiCallDateStatus(bannerData);
                    // Must come before populateMessageList, which reads the banner data from
                    // preferences rather than from the field.
                    RegisPreferences.setBannerData(bannerData);
                    ArrayList<Promotion> promotionArrayList=populateMessageList();
                    setRecyclerViewData(promotionArrayList);

                    progressBar.setVisibility(View.GONE);
                }
            } else {
                getView();
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<BannerData>> loader) {

        }
    };

   /**
    * Keeps a promotion if its image is non-null, non-empty, not a single space and not the text
    * "null"; otherwise keeps it only when its salon id list contains the favourite store id. For
    * example, image "null" with salons [favourite] is kept, and image "" with no salon list is
    * dropped. SalesForce messages are appended unfiltered after the promotions.
    */
   private ArrayList<Promotion> populateMessageList() {
       ArrayList<Promotion> promotionArrayList=new ArrayList<>();
       for(Promotion promotion:RegisPreferences.getBannerData().getPromotions()){
           if(promotion.getImage()!=null && !promotion.getImage().equals(" ") && !promotion.getImage().equals("null")&& promotion.getImage().length()>0){
               promotionArrayList.add(promotion);
           }
           else if( promotion.getSalonIds()!=null &&promotion.getSalonIds().contains(RegisPreferences.getFavStoreIDPref())){
               promotionArrayList.add(promotion);
           }
       }

       promotionArrayList.addAll(SalesForceMessageUtil.getSalesForceMessageList());

        return promotionArrayList;
   }

    private void setRecyclerViewData(ArrayList<Promotion> arrayList){

        // Reloads reuse the existing adapter and swap in the new list; the first load creates the
        // adapter.
        if(messageListRecyclerView.getAdapter()!=null){
            ((MessageListAdapter)messageListRecyclerView.getAdapter()).setMessageList(arrayList);
        }
        else{
            messageListRecyclerView.setAdapter(new MessageListAdapter(arrayList, regisMessageCenterFragment,getActivity()));
        }
    }



    @Override
    protected void onValidActivityAttached(Context context) {
        super.onValidActivityAttached(context);
        if (context instanceof MessagesInteractionListener) {
            interactionListener = (MessagesInteractionListener) context;
        }
    }
    /*
        method to remove unrequired items from action bar and to prevent loading of previous action bar items
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item is checked for null because the menu may not contain every id.
        if (menu != null) {
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }

            if (menu.findItem(R.id.action_list) != null) {
                menu.findItem(R.id.action_list).setVisible(false);
            }

            if (menu.findItem(R.id.action_search_home) != null) {
                menu.findItem(R.id.action_search_home).setVisible(false);
            }
            if (menu.findItem(R.id.action_logout) != null) {
                menu.findItem(R.id.action_logout).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Applies the same hiding as onPrepareOptionsMenu when the menu is first built.
        if (menu != null) {
            if (menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }

            if (menu.findItem(R.id.action_list) != null) {
                menu.findItem(R.id.action_list).setVisible(false);
            }

            if (menu.findItem(R.id.action_search_home) != null) {
                menu.findItem(R.id.action_search_home).setVisible(false);
            }
            if (menu.findItem(R.id.action_logout) != null) {
                menu.findItem(R.id.action_logout).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
