/*
 * Shows a multi-choice list of the services from the profile_service_list array and hands the
 * chosen names back to the parent EditProfileFragment when OK is pressed. The starting choice
 * arrives as one string joined by " & ". It is split into mSelectedServiceList, which every click
 * updates together with the parallel checkedItems flags, and the adapter redraws each row from
 * those flags. Only the list is saved across recreation, and onCreateDialog rebuilds the flags
 * from it.
 */
package com.ixlerex.ui.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.ixlerex.R;
import com.ixlerex.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditProfileSelectServiceDialogFragment extends DialogFragment {

	/**
	 * Key for both the joined-string argument and the saved list in the state bundle.
	 */
	private static final String KEY_SELECTED_SERVICES = "selectedServices";
	private ArrayList<String> servicesList;
	private ArrayList<String> mSelectedServiceList;
	private ArrayAdapter<String> adapter;
	/**
	 * Parallel to servicesList by index: entry i is true when service i is selected.
	 */
	private boolean[] checkedItems;

	protected AlertDialog dialog;

	
	/**
	 * selectedServices is the current choice joined by " & ", for example "A & B", which
	 * onCreateDialog splits into the list [A, B].
	 */
	static EditProfileSelectServiceDialogFragment newInstance(String selectedServices) {
		EditProfileSelectServiceDialogFragment f = new EditProfileSelectServiceDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_SELECTED_SERVICES, selectedServices);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_SELECTED_SERVICES, mSelectedServiceList);
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A saved list takes precedence over the arguments, so toggles made before recreation are
		// kept.
		if (savedInstanceState == null) {
			// An empty string splits to an empty list.
			String[] split = TextUtils.split(getArguments().getString(KEY_SELECTED_SERVICES), " & ");
			mSelectedServiceList = new ArrayList<String>( Arrays.asList(split) );
		} else {
			mSelectedServiceList = savedInstanceState.getStringArrayList(KEY_SELECTED_SERVICES);
		}
		String[] servicesArray = this.getResources().getStringArray(R.array.profile_service_list);
		servicesList = new ArrayList<String>(Arrays.asList(servicesArray));
		String[] items = new String[servicesList.size()];
		checkedItems = new boolean[items.length];
		for(int i=0; i< items.length; i++) {
			items[i] = servicesList.get(i);
			// Matching here is exact and case-sensitive, so a passed name that differs in case
			// from the array entry starts unchecked.
			checkedItems[i] = mSelectedServiceList.contains(servicesList.get(i));
		}
		
		return createDialogWithItems(items);
	}

	/**
	 * Finds the first service equal to comparator ignoring case, removes that array entry from the
	 * selection and clears its flag. The counter i follows the loop so the right flag is cleared.
	 * Nothing changes when no entry matches.
	 */
	private void updateDialogList(String comparator) {
		int i=0;
		
		for(String sse : servicesList) {
			if (sse.equalsIgnoreCase(comparator)) {
				mSelectedServiceList.remove(sse);
				checkedItems[i] = false;	
				break;
			}			
			i++;
		}		
	}
	
	/**
	 * Builds the Dialog with the passed in array of services
	 * 
	 * @param items
	 */
	private Dialog createDialogWithItems(String[] items) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.dialog_title_service));

		adapter = new CustomAdapter( getActivity(), R.layout.row_service_layout, Arrays.asList(items));
		// No listener is passed here; taps are handled by the list view's own item listener set
		// below, which toggles rows in place.
		builder.setAdapter(adapter, null);

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// An empty choice is never returned: the first service in the array becomes the
				// default.
				if (mSelectedServiceList.isEmpty()) {
					mSelectedServiceList.add(servicesList.get(0));
				}

				// The parent must be an EditProfileFragment, because the result is passed by
				// casting getParentFragment().
				AnalyticsTracker.trackProfileEditServicesChanged(mSelectedServiceList);
				((EditProfileFragment)getParentFragment()).onSelectServiceDialogResult(mSelectedServiceList); 
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
        dialog = builder.create();
		// The list view belongs to the built dialog, so the item listener is attached after
		// create().
		dialog.getListView().setItemsCanFocus(false);

		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean bIsChecked;

				// The new state is the inverse of the stored flag.
				if (!checkedItems[position]) {
					bIsChecked = true;
				} else {
					bIsChecked = false;
				}

				if (bIsChecked) {

					// Shampoo and supercut services exclude each other
					String ss = servicesList.get(position);
					// Selecting one of the pair first deselects the other. For example, checking
					// shampoo while supercut is selected removes supercut and clears its row.
					if( ss.equalsIgnoreCase(getString(R.string.shampoo_service)) ) {
						updateDialogList(getString(R.string.supercut_service));
					} else if( ss.equalsIgnoreCase(getString(R.string.supercut_service)) ) {
						updateDialogList(getString(R.string.shampoo_service));
					}

					checkedItems[position] = true;
					mSelectedServiceList.add(ss);
				} else {
					checkedItems[position] = false;
					mSelectedServiceList.remove(servicesList.get(position));
				}				
				// Rows read checkedItems in getView, so this redraw shows the changed check marks.
				adapter.notifyDataSetChanged();
			}
		});

		return dialog;
	}
	
	private class CustomAdapter extends ArrayAdapter<String> {

		public CustomAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Rows whose view is not a CheckedTextView show no check state.
			if (view instanceof CheckedTextView) {
				CheckedTextView tv = ((CheckedTextView) view);
				tv.setChecked(checkedItems[position]);
			}
			return view;
		}

	}
	
	
}
