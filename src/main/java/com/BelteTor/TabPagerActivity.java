package com.BelteTor;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;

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
    public static ArrayList<HashMap<String, String>> show_list = new ArrayList<>();

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        getSupportActionBar().setTitle("Browse Plans");
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.domain_name));
        data.add("plans");
        data.add(getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE).getString("mcode", ""));
        data.add(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        data.add(Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress()));
        data.add(getIntent().getStringExtra("op_code"));
        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        key.add("op_code");
        new Thread() {
            public void run() {
                final ArrayList<HashMap<String, String>> plans = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(new GetResponce(TabPagerActivity.this, key, data).execute().get()).getJSONArray("plans");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject plan = array.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        for (Iterator<String> names = plan.keys(); names.hasNext(); ) {
                            String name = names.next();
                            map.put(name, plan.getString(name));
                        }
                        plans.add(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
