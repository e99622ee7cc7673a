/*
 * Hosts a SalonDetailFragment in its fragment container for the store named in the launch intent,
 * under a check-in toolbar title with up navigation. Callers build the intent with createIntent,
 * passing a store id, an opening source and optionally a distance, which onCreate reads back and
 * hands to the fragment. Activity start and stop are reported to EasyTracker analytics.
 */
package com.ixlerex.ui.salon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixlerex.R;
import com.ixlerex.ui.RegisBaseDefaultActivity;

public class SalonDetailActivity extends RegisBaseDefaultActivity {
	
	private static final String KEY_STORE_ID = "com.ixlerex.store.id";
    private static final String DISTANCE_ID = "com.ixlerex.store.distance";
    private static final String OPENING_FROM_KEY = "Opening_from_key";

    /**
     * Leaves out the distance, which onCreate then reads as -1.
     */
    public static Intent createIntent(Context context, String storeId, String openingFrom){
        Intent intent = new Intent(context, SalonDetailActivity.class);
        intent.putExtra(KEY_STORE_ID,storeId);
        intent.putExtra(OPENING_FROM_KEY,openingFrom);
        return intent;
    }

    public static Intent createIntent(Context context, String storeId, float distance, String openingFrom){
        Intent intent = new Intent(context, SalonDetailActivity.class);
        intent.putExtra(KEY_STORE_ID,storeId);
        intent.putExtra(DISTANCE_ID,distance);
        intent.putExtra(OPENING_FROM_KEY,openingFrom);
        return intent;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.salon_detail_activity);

        setUpToolbar();
        setTitle(R.string.actionbar_title_check_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both factories put extras, so getExtras() is non-null for intents they build.
        String mStoreId = getIntent().getExtras().getString(KEY_STORE_ID);
        // -1 is the value used when the intent carries no distance, as with the three-argument
        // createIntent.
        float distance = getIntent().getExtras().getFloat(DISTANCE_ID, -1);
        String openingFrom = getIntent().getExtras().getString(OPENING_FROM_KEY);

        // Make sure this activity is starting up the first time (not resuming).
		if( savedInstanceState == null) {
			// The fragment is added only on first creation. After recreation the fragment manager
			// restores the existing one, and adding another would place a second fragment in the
			// container.
			SalonDetailFragment salonDetailFrag = SalonDetailFragment.newInstance(mStoreId, distance, openingFrom);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			ft.add(R.id.fragment_container, salonDetailFrag);
			ft.commit();
		}
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Paired with activityStop in onStop, so tracking covers the time between start and stop.
    	EasyTracker.getInstance(this).activityStart(this); 
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	EasyTracker.getInstance(this).activityStop(this); 
    }
}
