/*
 * Lists recent warranty serial numbers and offers scan and search entries. onCreateView caches the
 * display metrics, starts GetRecentWarrantySerialNumbersTask, inflates the layout and wires the
 * list and menu. The task's success callback parses the serial numbers into serialNumbers, binds a
 * simple ArrayAdapter and sets the list's height to fit every row. Tapping a number opens
 * WarrantyDisplayActivity with it as the "sn" extra. Tapping the search entry opens
 * WarrantySearchActivity, and tapping the scan entry, when a camera exists, opens
 * BarcodeScanActivity.
 */
package com.calbeno.smartsupport.Views.Warranty;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.SmartSupportApplication;
import com.calbeno.smartsupport.Tasks.ConditionalResponseTaskHandler;
import com.calbeno.smartsupport.Tasks.GetRecentWarrantySerialNumbersTask;
import com.calbeno.smartsupport.Views.BarcodeScan.BarcodeScanActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyAboutActivityFragment extends Fragment
{
    RelativeLayout searchLayout;
    RelativeLayout scanBarcodeLayout;
    /**
     * Taken from the application context and used to convert the 40dp row height into pixels.
     */
    DisplayMetrics displayMetrics;

    /**
     * Each successful response appends to this list, which also backs the adapter.
     */
    private ArrayList<String> serialNumbers = new ArrayList<String>();

    ListView listView;

    public WarrantyAboutActivityFragment()
    {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before the task starts, because the success callback reads displayMetrics.
        displayMetrics = SmartSupportApplication.getGlobalContext().getResources().getDisplayMetrics();

        callGetSerialNumbers();

        View view = inflater.inflate(R.layout.fragment_warranty_about, container, false);

        listView = (ListView) view.findViewById(R.id.warranty_serialnumber_list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {
        @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                String selectedItem = (String) parent.getItemAtPosition(position);

                Intent displayWarranty = new Intent(getActivity(), WarrantyDisplayActivity.class);
                displayWarranty.putExtra("sn", selectedItem);
                startActivity(displayWarranty);
            }
        });

        initializeMenu(view);

        return view;
    }

    private void initializeMenu(View view)
    {
        scanBarcodeLayout = (RelativeLayout) view.findViewById(R.id.warranty_barcode_scan_fragment_layout);

        // The scan entry becomes visible and clickable only when a camera is present. Otherwise it
        // keeps the visibility set in the layout and gets no listener.
        if (SmartSupport.getInstance().hasCamera())
        {
            scanBarcodeLayout.setVisibility(View.VISIBLE);
            scanBarcodeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    Intent barcodeScan = new Intent(getActivity(), BarcodeScanActivity.class);
                    startActivity(barcodeScan);
                }
            });
        }

        searchLayout = (RelativeLayout) view.findViewById(R.id.warranty_search_fragment_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                Intent warrantySearch = new Intent(getActivity(), WarrantySearchActivity.class);
                startActivity(warrantySearch);
            }
        });
    }

    private void callGetSerialNumbers()
    {
        ConditionalResponseTaskHandler taskHandler = new ConditionalResponseTaskHandler() {
            @Override
            public void success() {
                try
                {
                    // A body without a serialNumbers array throws JSONException; the empty catch
                    // then leaves the list unbound and its height unchanged.
                    JSONObject json = new JSONObject(getResponse());

                    JSONArray serialNumbersArray = json.getJSONArray("serialNumbers");

                    for (int i = 0; i < serialNumbersArray.length(); i++)
                    {
                        String sn = serialNumbersArray.getString(i);

                        serialNumbers.add(sn);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.warranty_serialnumber_row_layout, R.id.warranty_serialnumber_title_text, serialNumbers);

                    listView.setAdapter(adapter);

                    ViewGroup.LayoutParams params = listView.getLayoutParams();

                    // Example: at density 2.0 a 40dp row is 80px, so five serial numbers give a
                    // 400px list. The list is therefore tall enough for all rows only if each row
                    // really is 40dp.
                    int heightOfListViewItem = 40; // row height in dp
                    // Math.round keeps fractional densities whole; at 1.5 a row becomes 60px.
                    int adjustedHeightOfListViewItem = Math.round(displayMetrics.density * heightOfListViewItem);

                    int intendedListViewHeight = listView.getAdapter().getCount() * adjustedHeightOfListViewItem;

                    params.height = intendedListViewHeight;

                    listView.setLayoutParams(params);
                    listView.requestLayout();
                }
                catch (JSONException e)
                {}
            }

            @Override
            public void failure(String message)
            {

            }

            // Forwards to failure(String) with the communication-failure string, so both failure
            // paths end in the same handler, whose body is empty.
            @Override
            public void failure()
            {
                failure(getString(R.string.communication_failure_post_login));
            }
        };

        // The hosting activity is cast to ActivityBase, so this fragment must be hosted by an
        // ActivityBase subclass.
        GetRecentWarrantySerialNumbersTask serialNumbersTask = new GetRecentWarrantySerialNumbersTask((ActivityBase)getActivity(), taskHandler);

        serialNumbersTask.execute();
    }
}
