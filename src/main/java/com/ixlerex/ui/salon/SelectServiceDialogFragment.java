/*
 * Shows the salon services as a checkable list in an alert dialog, starting from a given
 * selection, and on OK hands the chosen services to the parent fragment, which must be a
 * SalonDetailFragment. newInstance stores both lists in the arguments, and onCreateDialog reads
 * them back and builds the check-state array. The row click listener keeps checkedItems and
 * mSelectedServiceList in step, and CustomAdapter draws check marks from checkedItems. Checking
 * the shampoo service unchecks supercut, and checking supercut unchecks shampoo.
 */
package com.ixlerex.ui.salon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.ixlerex.R;
import com.ixlerex.data.SalonService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectServiceDialogFragment extends DialogFragment {

    private final static String KEY_SERVICES_AVAILABLE = "regis_service_list";
    private final static String KEY_SELECTED_SERVICES_AVAILABLE = "regis_selected_service_list";
    private ArrayList<SalonService> servicesList;
    private ArrayList<SalonService> mSelectedServiceList;
    /**
     * One flag per index of servicesList, matching the adapter rows; CustomAdapter and the click
     * listener both read it as the check state.
     */
    private boolean[] checkedItems;
    protected AlertDialog dialog;
    private ArrayAdapter<String> adapter;

    /**
     * Both lists travel in the arguments bundle, so they are still there when the fragment is
     * recreated and onCreateDialog runs again.
     */
    static SelectServiceDialogFragment newInstance(ArrayList<SalonService> serviceList,
                                                   ArrayList<SalonService> selectedServices) {
        SelectServiceDialogFragment f = new SelectServiceDialogFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_SERVICES_AVAILABLE, serviceList);
        args.putParcelableArrayList(KEY_SELECTED_SERVICES_AVAILABLE, selectedServices);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        setStyle(style, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        servicesList = getArguments().getParcelableArrayList(KEY_SERVICES_AVAILABLE);
        ArrayList<SalonService> selections = getArguments().getParcelableArrayList(KEY_SELECTED_SERVICES_AVAILABLE);
        // Toggles change this new list rather than the one read from the arguments, so a rebuilt
        // dialog starts again from the passed selection.
        mSelectedServiceList = new ArrayList<SalonService>(selections);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title_service));

        String[] items = new String[servicesList.size()];
        checkedItems = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = servicesList.get(i).getService();
            // Pre-checks a row by contains, which relies on SalonService equality.
            checkedItems[i] = mSelectedServiceList.contains(servicesList.get(i));
        }

        return createDialogWithItems(items);
    }

    /**
     * Unchecks the first service whose name matches comparator, ignoring case, in the selection,
     * the flags and the list view; i counts the index the for-each loop lacks. With services
     * [Shampoo, Supercut] and comparator "shampoo", i stays 0 and row 0 is cleared. If no name
     * matches, nothing changes.
     */
    private void updateDialogList(String comparator) {

        int i = 0;

        for (SalonService sse : servicesList) {
            if (!sse.getService().equalsIgnoreCase(comparator)) {
                i++;
                continue;
            }
            mSelectedServiceList.remove(sse);
            checkedItems[i] = false;
            dialog.getListView().setItemChecked(i, false);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    private Dialog createDialogWithItems(String[] items) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dialog_title_service));

        adapter = new CustomAdapter(getActivity(),
                R.layout.row_service_layout, Arrays.asList(items));

        // No listener is given here; row taps go to the list view listener set after create().
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // When nothing is selected, OK falls back to the first service, so the
                        // parent receives at least one entry.
                        if (mSelectedServiceList.isEmpty())
                            mSelectedServiceList.add(servicesList.get(0));
                        StringBuilder services = new StringBuilder();
                        for (SalonService service : mSelectedServiceList) {
                            services.append(service.getService());
                            services.append(";");
                        }
                        services.setLength(services.length() -1);
                        ((SalonDetailFragment) getParentFragment())
                                .onSelectServiceDialogResult(mSelectedServiceList);
                    }
                }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        dialog = builder.create();
        // Lets the row itself, not a child view, take the click.
        dialog.getListView().setItemsCanFocus(false);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new state is the inverse of checkedItems, not the list view's own check
                // state.
                boolean isChecked = !checkedItems[position];
                if (isChecked) {
                    final SalonService ss = servicesList.get(position);
                    // Shampoo and supercut exclude each other
                    if (ss.getService().equalsIgnoreCase(getString(R.string.shampoo_service))) {
                        // The other service is cleared before the tapped one is marked, so the two
                        // are never both selected.
                        updateDialogList(getString(R.string.supercut_service));
                    } else if (ss.getService().equalsIgnoreCase(getString(R.string.supercut_service))) {
                        updateDialogList(getString(R.string.shampoo_service));
                    }


                    checkedItems[position] = true;
                    mSelectedServiceList.add(ss);
                } else {
                    checkedItems[position] = false;
                    // Removal also relies on SalonService equality to find the entry.
                    mSelectedServiceList.remove(servicesList.get(position));
                }
                // Redraws the rows so CustomAdapter reads the updated flags.
                adapter.notifyDataSetChanged();
            }
        });

        return dialog;
    }

    private class CustomAdapter extends ArrayAdapter<String> {

        CustomAdapter(Context context, int resource,
                      List<String> objects) {
            super(context, resource, objects);
        }

        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Check marks appear only if row_service_layout yields a CheckedTextView; any other
            // view is returned as the base adapter built it.
            if (view instanceof CheckedTextView) {
                CheckedTextView checkedView = (CheckedTextView) view;
                checkedView.setChecked(checkedItems[position]);
            }
            return view;
        }
    }
}
