/*
 * Lists the plans in TabPagerActivity.show_list whose "category" is "SMS Pack" or "Other",
 * ignoring case, through a BrowsePlanAdapter.
 */
package com.BelteTor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SMSPlan extends Fragment {
    ListView net2g_listview;

    ArrayList<HashMap<String, String>> net2g_list = new ArrayList<HashMap<String, String>>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browseplans, container, false);

        net2g_listview = (ListView) view.findViewById(R.id.browse_list);
        // Clearing first stops duplicates when the fragment's view is created again.
        net2g_list.clear();

        for (int i = 0; i < TabPagerActivity.show_list.size(); i++) {

            // A case-insensitive match means "sms pack" is accepted; an entry with no "category"
            // key would throw here.
            if (TabPagerActivity.show_list.get(i).get("category").compareToIgnoreCase("SMS Pack") == 0 || TabPagerActivity.show_list.get(i).get("category").compareToIgnoreCase("Other") == 0) {
                // The same map objects are shared with show_list rather than copied.
                HashMap<String, String> temp = TabPagerActivity.show_list.get(i);
                net2g_list.add(temp);
            }

        }

        BrowsePlanAdapter browseAdapter = new BrowsePlanAdapter(getActivity(), net2g_list);
        net2g_listview.setAdapter(browseAdapter);

        return view;
    }
}
