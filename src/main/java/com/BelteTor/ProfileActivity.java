/*
 * Shows the member's name and email and a menu of rows, each opening another screen. initView
 * looks up the views, wires each row's click handler, then calls SetData. SetData fills the fields
 * from the "info" entry of the login preferences file, which the PIN screen writes. Sign-out
 * empties the PIN preferences file and returns to PincodePermission, which then needs a network
 * login.
 */
package com.BelteTor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    private TextView txt_name,txt_email;
    private LinearLayout ll_profile,ll_fund,ll_bank,ll_mycommision,ll_dmr,ll_transaction,ll_contact,ll_rate,ll_change_pass,ll_signout;
    private CirculerImage dp;
    /**
     * Set by SetData and passed as extras to EditProfile; they stay null if parsing the stored
     * data fails.
     */
    String myName,myEmail,myCon,memberImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // This assumes the activity theme supplies an action bar, since getSupportActionBar
        // returns null otherwise.
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    /**
     * Must run after setContentView, because every lookup here needs the inflated layout.
     */
    private void initView() {
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_name = (TextView) findViewById(R.id.txt_name);
        ll_profile=(LinearLayout)findViewById(R.id.ll_profile);
        ll_fund=(LinearLayout)findViewById(R.id.ll_fund);
        ll_bank=(LinearLayout)findViewById(R.id.ll_bank);
        ll_mycommision=(LinearLayout)findViewById(R.id.ll_mycommision);
        ll_dmr=(LinearLayout)findViewById(R.id.ll_dmr);
        ll_transaction=(LinearLayout)findViewById(R.id.ll_transaction);
        ll_contact=(LinearLayout)findViewById(R.id.ll_contact);
        ll_rate=(LinearLayout)findViewById(R.id.ll_rate);
        ll_change_pass=(LinearLayout)findViewById(R.id.ll_change_pass);
        ll_signout=(LinearLayout)findViewById(R.id.ll_signout);
        dp=(CirculerImage) findViewById(R.id.dp);

        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras hold whatever SetData has stored by the time of the tap.
                Intent intent=new Intent(ProfileActivity.this,EditProfile.class);
                intent.putExtra("email",myEmail);
                intent.putExtra("name",myName);
                intent.putExtra("memberImage",memberImage);
                startActivity(intent);

            }
        });
        ll_fund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Wallet.class));
            }
        });
        ll_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BankDetails.class));
            }
        });
        ll_mycommision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MyCommission.class));
            }
        });
        ll_dmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MemberDmrReport.class));
            }
        });
        ll_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Reports.class));
            }
        });
        ll_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ContactUs.class));
            }
        });
        ll_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is the store listing id; the market: link needs an installed
                // store app, and without one ActivityNotFoundException switches to the web
                // listing.
                String url = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + url)));
                }
            }
        });
        ll_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this,ChangePassword.class));
            }
        });
        ll_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all data from Shared Preferences

                SharedPreferences.Editor editor = getSharedPreferences(HomeActivity.PREFS_NAME, MODE_PRIVATE).edit();
                editor.remove("logged");
                editor.remove("userid");
                editor.remove("editTextPin");
                // clear empties the whole PIN preferences file, so the three removals above add
                // nothing. The login preferences file is left as is, so its saved "mob" is still
                // sent on the next login.
                editor.clear();
                editor.commit();
                // After logout redirect user to Login Activity
                Intent i = new Intent(ProfileActivity.this, PincodePermission.class);
                startActivity(i);
                // Finishing keeps back navigation from returning to the signed-out profile.
                finish();
            }
        });
        SetData();
    }

    /**
     * The up arrow acts like back; every item reports as handled because true is returned in all
     * cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;

        }
        return true;
    }
    /**
     * Called from initView on the UI thread, so runOnUiThread runs the body at once rather than
     * posting it.
     */
    public void SetData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences loginPreferences = getSharedPreferences(getString(R.string.sharedlogin), Context.MODE_PRIVATE);
                String myNews = loginPreferences.getString("news", null);
                String lastUpdate = loginPreferences.getString("lastseen", null);
                // With no stored "info" the default "" fails to parse, and the catch shows an
                // error toast instead of filling the fields.
                final String myDetail = loginPreferences.getString("info", "").toString();
                myCon = loginPreferences.getString("mob", "").toString();
                try {
                    // The stored data must be an object whose "mpin" array starts with an element
                    // holding Email, MemberName and MemberImage; a missing key throws
                    // JSONException.
                    JSONObject jsonObject = new JSONObject(myDetail);
                    JSONArray jsonArray = jsonObject.getJSONArray("mpin");
                    jsonObject = jsonArray.getJSONObject(0);

                    myEmail = jsonObject.getString("Email").toString();
                    myName = jsonObject.getString("MemberName").toString();
                    memberImage = jsonObject.getString("MemberImage").toString();

                    txt_email.setText(myEmail);
                    txt_name.setText(myName);


                    // The image is fetched off the UI thread because Android rejects network
                    // access on the main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                // memberImage must be an absolute URL; a malformed one raises an
                                // IOException that is only printed.
                                URLConnection connection = new URL(memberImage).openConnection();
                                InputStream is = connection.getInputStream();
                                final Bitmap bmp = BitmapFactory.decodeStream(is);
                                is.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                            } catch (IOException e) {
                                System.out.println(e);
                            }
                        }
                    }).start();

                } catch (JSONException e) {
                    Toast.makeText(ProfileActivity.this, "Error in Facting data-" + e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
