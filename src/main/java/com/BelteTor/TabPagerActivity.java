/*
 * Fetches the plans for the op_code extra on a worker thread and turns each plan object into a map
 * of strings. On the UI thread it then publishes the result through the static show_list and only
 * after that builds a one-tab pager of SMSPlan. show_list is therefore filled before that fragment
 * is created.
 */
package com.BelteTor;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the chosen operator's plans into show_list and shows them in a tab pager whose tab is
 * SMSPlan.
 */
public class TabPagerActivity extends AppCompatActivity {
    /**
     * Static, so every instance shares it and it outlives the activity. Each load replaces it
     * whole rather than adding to it.
     */
    public static ArrayList<HashMap<String, String>> show_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        getSupportActionBar().setTitle("Browse Plans");
        new Thread() {
            public void run() {
                // Each load starts a fresh list. After a failure the list is empty or partly
                // filled, and it is still published.
                final ArrayList<HashMap<String, String>> plans = new ArrayList<>();
                try {
                    // A reply that is not JSON, such as "Connection Error", throws here and leaves
                    // the list empty.
                    JSONArray array = new JSONObject(GetResponce.forMember(TabPagerActivity.this, "plans").with("op_code", getIntent().getStringExtra("op_code")).execute().get()).getJSONArray("plans");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject plan = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // Every key becomes a string entry. For example, {amount: 149, validity:
                        // "28 days"} becomes amount="149" and validity="28 days".
                        for (Iterator<String> names = plan.keys(); names.hasNext(); ) {
                            String name = names.next();
                            map.put(name, plan.getString(name));
                        }
                        plans.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Publishing and tab setup run on the UI thread, so show_list is only ever
                // replaced there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show_list = plans;
                        showTabs();
                    }
                });
            }
        }.start();
    }

    private void showTabs() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new SMSPlan();
            }

            @Override
            public int getCount() {
                // There is a single page, so getItem and getPageTitle only ever see position 0.
                return 1;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "SMS / Other";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
