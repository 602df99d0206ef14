/*
 * Adapts a list of plan maps for a ListView. Each row is a plan_item layout whose three text views
 * take the map's amount, validity and desc values.
 */
package com.BelteTor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each plan's amount, validity and description.
 */
public class BrowsePlanAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept by reference rather than copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private final ArrayList<HashMap<String, String>> plans;

    public BrowsePlanAdapter(Context context, ArrayList<HashMap<String, String>> plans) {
        this.context = context;
        this.plans = plans;
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so an id matches a plan only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one. Otherwise it inflates plan_item
        // without attaching it, because the ListView attaches the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.plan_item, parent, false);
        HashMap<String, String> plan = plans.get(position);
        ((TextView) view.findViewById(R.id.amount)).setText(plan.get("amount"));
        ((TextView) view.findViewById(R.id.validity)).setText(plan.get("validity"));
        ((TextView) view.findViewById(R.id.desc)).setText(plan.get("desc"));
        return view;
    }
}
