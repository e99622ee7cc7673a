/*
 * Shows the guest list held by RegisProfileManager for check-in and lets the user add or edit
 * guests. The host activity does the actual adding or editing. onAttach stores the host as a
 * CallAddNewGuestListener when it implements that interface. The add button and each row's edit
 * button then call it: the add button passes a null guest with position -1, and an edit button
 * passes the row's guest and its index. The add button is disabled once the list reaches
 * MAX_GUEST_COUNT, and several toolbar menu items are hidden while this screen is showing.
 */
package com.ixlerex.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixlerex.BaseFragment;
import com.ixlerex.R;
import com.ixlerex.data.Guest;
import com.ixlerex.ui.view.RegisOpenSansBoldTextView;
import com.ixlerex.util.RegisProfileManager;

import java.util.ArrayList;
import java.util.List;

public class MyGuestsFragment extends BaseFragment {

    public static final String TAG = MyGuestsFragment.class.getSimpleName();
    private ListView mGuestsList;
    /**
     * The same list the adapter is built from; row edit buttons read guests from it by index, so
     * it has to stay in step with the adapter's data.
     */
    private ArrayList<Guest> listData;

    /**
     * Stays null unless the host implements the interface; both the add click and editGuest call
     * through it.
     */
    private CallAddNewGuestListener callAddNewGuestListener;
    /**
     * Upper limit on guests, checked only in onViewCreated: with 5 guests the add button is
     * disabled, with 4 it stays enabled.
     */
    private static int MAX_GUEST_COUNT = 5;

    public static MyGuestsFragment newInstance() {
        MyGuestsFragment myGuestsFragment = new MyGuestsFragment();
        return myGuestsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework would not call onCreateOptionsMenu and onPrepareOptionsMenu
        // here, and hideSearchItems would never run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is tested for CallAddNewGuestListener before the cast; a host that does not
        // implement it leaves the listener null.
        if (context instanceof CallAddNewGuestListener) {
            try {
                callAddNewGuestListener = (CallAddNewGuestListener) context;
            } catch (ClassCastException cce) {
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captures the listener in this overload only when SDK_INT is below 23; from 23 up,
        // onAttach(Context) is left to do it.
        if (Build.VERSION.SDK_INT < 23) {
            if (activity instanceof CallAddNewGuestListener) {
                try {
                    callAddNewGuestListener = (CallAddNewGuestListener) activity;
                } catch (ClassCastException cce) {
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_guests, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGuestsList = (ListView) view.findViewById(R.id.guest_list);

        // The adapter is set only when a list exists; with no list the ListView has no adapter and
        // shows no rows.
        if (RegisProfileManager.getUserListForCheckIn() != null) {
            listData = RegisProfileManager.getUserListForCheckIn();
            GuestListAdapter adapter = new GuestListAdapter(getContext(), R.layout.guest_list_row_item, listData);
            mGuestsList.setAdapter(adapter);
        }

        final View addGuestButton = view.findViewById(R.id.button_add_another_guest);
        addGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null guest with position -1 tells the host this is a new guest rather than an
                // edit of an existing one.
                callAddNewGuestListener.addNewGuestButtonClicked(null, -1);

            }
        });

        // Counts of 5 or more disable adding; the count is read once here, so the button state
        // holds until the view is built again.
        if (RegisProfileManager.getUserListForCheckIn() != null
                && RegisProfileManager.getUserListForCheckIn().size() >= MAX_GUEST_COUNT) {
            addGuestButton.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * An ArrayAdapter that binds each Guest to a recycled row through a ViewHolder kept in the
     * row's tag; every constructor ends with init so getView has an inflater.
     */
    public class GuestListAdapter extends ArrayAdapter<Guest> {

        private LayoutInflater inflater = null;

        public GuestListAdapter(Context context, int resource) {
            super(context, resource);
            init(context);
        }

        public GuestListAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
            init(context);
        }

        public GuestListAdapter(Context context, int resource, int textViewResourceId, List<Guest> objects) {
            super(context, resource, textViewResourceId, objects);
            init(context);
        }

        public GuestListAdapter(Context context, int resource, int textViewResourceId, Guest[] objects) {
            super(context, resource, textViewResourceId, objects);
            init(context);
        }

        public GuestListAdapter(Context context, int resource, List<Guest> objects) {
            super(context, resource, objects);
            init(context);
        }

        public GuestListAdapter(Context context, int resource, Guest[] objects) {
            super(context, resource, objects);
            init(context);
        }

        private void init(Context context) {
            // getView inflates rows with this inflater, so it must be set before the first row is
            // drawn.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;

            // A new row gets a holder stored as its tag, and a recycled row reuses that holder;
            // either way setData then rebinds the row to the current position and guest.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.guest_list_row_item, null);
                holder = new ViewHolder(vi);
                vi.setTag(holder);

            } else {
                holder = (ViewHolder) vi.getTag();
            }

            Guest guest = getItem(position);
            holder.setData(position, guest);
            return vi;
        }

        /**
         * Caches one row's views. The edit listener is attached once, when the holder is created,
         * and setData updates position whenever the row is reused.
         */
        public class ViewHolder {
            RegisOpenSansBoldTextView name;
            RegisOpenSansBoldTextView services;
            ImageButton editButton;
            int position;

            public ViewHolder(View view) {
                name = (RegisOpenSansBoldTextView) view.findViewById(R.id.guest_name);
                services = (RegisOpenSansBoldTextView) view.findViewById(R.id.guest_services);
                editButton = (ImageButton) view.findViewById(R.id.edit_button);

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position as it is at click time, not when the holder was made:
                        // a row first shown at 0 and later recycled to show 3 edits guest 3.
                        editGuest(listData.get(position), position);
                    }
                });
            }

            public void setData(int pos, Guest guest) {
                this.position = pos;
                name.setText(guest.getFullName());
                services.setText(guest.getSelectedServiceString());
            }
        }
    }

    /**
     * Passes an existing guest and its list index to the host, unlike the add button, which passes
     * null and -1.
     */
    public void editGuest(Guest guest, int position) {
        callAddNewGuestListener.addNewGuestButtonClicked(guest, position);
    }

    /**
     * The host implements this to open the guest form; a null guest with position -1 means a new
     * guest, anything else means an edit of that guest at that index.
     */
    public interface CallAddNewGuestListener {
        void addNewGuestButtonClicked(Guest guest, int position);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the items both when the menu is prepared and when it is created, so they stay
        // hidden however the menu is rebuilt.
        if (menu != null) {
            hideSearchItems(menu);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            hideSearchItems(menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void hideSearchItems(Menu menu) {
        // Each item is hidden only if it is present, since findItem returns null for an ID the
        // current menu does not contain.
        if (menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        if (menu.findItem(R.id.action_list) != null) {
            menu.findItem(R.id.action_list).setVisible(false);
        }
        if (menu.findItem(R.id.action_search_home) != null) {
            menu.findItem(R.id.action_search_home).setVisible(false);
        }

        // Logout menu should not be shown on the guests page
        if (menu.findItem(R.id.action_logout) != null) {
            menu.findItem(R.id.action_logout).setVisible(false);
        }
    }
}
