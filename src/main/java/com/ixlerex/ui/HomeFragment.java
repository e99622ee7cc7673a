package com.ixlerex.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerex.R;
import com.ixlerex.adapter.HomeScreenCardAdapter;
import com.ixlerex.data.StoreDetail;
import com.ixlerex.network.LoaderResult;
import com.ixlerex.task.NearestSalonDetailInfoLoader;
import com.ixlerex.ui.listeners.CardFragmentInteractionListener;
import com.ixlerex.ui.map.HomeScreenMapFragment;
import com.ixlerex.util.ForceUpdateHelper;
import com.ixlerex.util.LocationUtils;
import com.ixlerex.util.RegisPreferences;

import java.util.List;

/**
 * Home tab: a map of the favourite salon over a pager of salon cards (checked-in salon, my salon,
 * nearest salon, or a card asking for the location permission).
 */
public class HomeFragment extends Fragment implements CardFragmentInteractionListener {

    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final int NEAREST_SALON_LOADER = 1;
    private static final int NEAREST_SALON_RADIUS = 200;

    private ViewPager cardPager;
    private HomeScreenCardAdapter cardAdapter;
    private HomeScreenCardFragment nearestSalonCard;
    private int cardGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardPager = (ViewPager) view.findViewById(R.id.home_card_pager);
        if (getChildFragmentManager().findFragmentById(R.id.map_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.map_container, new HomeScreenMapFragment()).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            ForceUpdateHelper.newInstance(getActivity(), this).checkForUpdate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        buildCards();
    }

    public float getReferenceDistance(StoreDetail salon) {
        return new LocationUtils().getReferenceDistance(salon, getActivity());
    }

    /**
     * Called after the salon was made the favourite from a card.
     */
    public void refreshViewPager(StoreDetail salon) {
        Fragment map = getChildFragmentManager().findFragmentById(R.id.map_container);
        if (map instanceof HomeScreenMapFragment) {
            ((HomeScreenMapFragment) map).initialiseMap();
        }
        buildCards();
    }

    @Override
    public void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            buildCards();
        }
    }

    /**
     * At most two cards: the checked-in salon and my salon first, then the nearest salon (or the
     * location-permission card). Each build gets new page ids so the pager drops the old cards.
     */
    private void buildCards() {
        HomeScreenCardAdapter oldAdapter = cardAdapter;
        final int generation = ++cardGeneration;
        cardAdapter = new HomeScreenCardAdapter(getChildFragmentManager()) {
            @Override
            public long getItemId(int position) {
                return generation * 10L + position;
            }
        };
        nearestSalonCard = null;

        StoreDetail checkedInSalon = RegisPreferences.getCheckedInSalon();
        StoreDetail favouriteSalon = RegisPreferences.getFavStoreDetailsPref();
        if (checkedInSalon != null) {
            addCard(HomeScreenCardFragment.CHECKED_IN_SALON, checkedInSalon);
        }
        if (favouriteSalon != null && !favouriteSalon.equals(checkedInSalon)) {
            addCard(HomeScreenCardFragment.MY_SALON, favouriteSalon);
        }
        if (cardAdapter.getCount() < 2) {
            if (!LocationUtils.getLocationPermissionGranted(getActivity())) {
                addCard(HomeScreenCardFragment.SALON_UNAVAILABLE, null);
            } else {
                nearestSalonCard = addCard(HomeScreenCardFragment.NEAREST_SALON, null);
            }
        }
        cardPager.setAdapter(cardAdapter);
        if (nearestSalonCard != null) {
            // After the pager has laid out the card, so a "no salon" state can be drawn on it.
            cardPager.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        loadNearestSalon();
                    }
                }
            });
        }

        if (oldAdapter != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment card : oldAdapter.fragmentArrayList) {
                if (card.getFragmentManager() != null) {
                    transaction.remove(card);
                }
            }
            transaction.commitNowAllowingStateLoss();
        }
    }

    private HomeScreenCardFragment addCard(String salonKey, StoreDetail salon) {
        cardAdapter.addItem(salonKey);
        HomeScreenCardFragment card = cardAdapter.fragmentArrayList.get(cardAdapter.getCount() - 1);
        card.setSalonDetail(salon);
        return card;
    }

    private void loadNearestSalon() {
        if (nearestSalonCard == null) {
            return;
        }
        final Location location = LocationUtils.getCurrentLocation(getActivity());
        if (location == null) {
            nearestSalonCard.showNoNearbySalon();
            return;
        }
        getLoaderManager().restartLoader(NEAREST_SALON_LOADER, null, new LoaderManager.LoaderCallbacks<LoaderResult<List<StoreDetail>>>() {
            @Override
            public Loader<LoaderResult<List<StoreDetail>>> onCreateLoader(int id, Bundle args) {
                return new NearestSalonDetailInfoLoader(getActivity(), location.getLatitude(),
                        location.getLongitude(), NEAREST_SALON_RADIUS, 1);
            }

            @Override
            public void onLoadFinished(Loader<LoaderResult<List<StoreDetail>>> loader, LoaderResult<List<StoreDetail>> result) {
                if (nearestSalonCard == null) {
                    return;
                }
                if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                    nearestSalonCard.setSalonDetail(result.getData().get(0));
                } else {
                    nearestSalonCard.showNoNearbySalon();
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResult<List<StoreDetail>>> loader) {
            }
        });
    }
}
