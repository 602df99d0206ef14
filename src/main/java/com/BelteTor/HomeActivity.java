/*
 * Home screen of the app. onCreate wires the toolbar, bottom navigation, text shortcuts and
 * service tiles, each of which opens another screen, and shows cached balances from the LoginPrefs
 * store. Each onResume calls SetData, which reads the member profile and news JSON from the login
 * preferences and fills the news ticker. SetData then calls getBalance, which fetches fresh main
 * and AEPS balances on a worker thread and posts them back to the UI thread. onResult reads a
 * token and agent details from a web service reply and hands them to an external app through
 * startNewActivity. Back and Up both end in a quit confirmation.
 */
package com.BelteTor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.Welnonex.AepsActivities.SearchCustomer;
import com.Welnonex.AepsWalletActivity;
import com.Welnonex.BBPSActivity;
import com.Welnonex.MainMposActivity;
import com.Interfaces.WebServiceResponseEvents;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, WebServiceResponseEvents
{
    ViewFlipper vf;
    Context ctx = this;
    LinearLayout layland, llAeps, llMpos, ll_bbps;
    LinearLayout laydata, laydth, layele, laypostpaid, laypripaid,laymonytransfer, laythistory, layoutgas, layinsu;
    SharedPreferences settings;
    String newsName, newsDesc;
    ImageView imvLogo, dp;
    TextView apesBalance, balanceMain;
    /**
     * Spinner dialog built in onCreate and dismissed first thing in onResult, so onResult depends
     * on onCreate having already run.
     */
    private Dialog dialog;
    String msrNo;
    String myBal, myDp,myCon,myEmail,myId,myLastLogin,myName;
    Button btn_add,btn_sent;
    String deviceid,devip;
    private WifiManager wm;
    SharedPreferences.Editor editor;
    TextView mybaltv,profileName,memberid,mainBalance,lastLogin;
    /**
     * Store that holds the cached bal and aepsbal values and receives the prepost flag; it is
     * separate from the store named by R.string.sharedlogin.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    TextView txt_profile,txt_help,txt_home,txt_sent,txt_wallet,txt_add;
    Typeface fontbold,fontregular;
    ArrayList<String> serviceNames = new ArrayList<String>();
    TextView tv_news,lastamt,lastdt,lasttm;
    RelativeLayout rlAdd;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Reused in SetData: it first holds the whole info object, then is reassigned to the first
     * entry of its mpin array.
     */
    JSONArray jsonarray;
    JSONObject jsonObject = null;
    /**
     * Member code read once in onCreate from the login store, or the empty string if absent, and
     * sent with every balance request.
     */
    String mcode;
    private SharedPreferences sharedPreferences ;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Up is routed through onBackPressed, so it raises the quit dialog instead of navigating
        // up; returning true for every item reports all menu items as handled.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable  upArrow = getResources().getDrawable(R.drawable.ic_arrow);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        fontbold = Typeface.createFromAsset(ctx.getAssets(), "fonts/fontbold.ttf");
        fontregular = Typeface.createFromAsset(ctx.getAssets(), "fonts/fontregular.ttf");
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setCollapsedTitleTypeface(fontregular);
        collapsingToolbarLayout.setExpandedTitleTypeface(fontbold);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);


        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener     (
                new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true below lets the bar mark the tapped item as selected, including
                // Home, which only shows a toast.
                switch (item.getItemId()) {
                    case R.id.action_item1:
                        Toast.makeText(ctx,"Already on Home Page",Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.action_item2:
                        Intent i = new Intent(HomeActivity.this,EditProfile.class);
                        startActivity(i);
                        break;
                    case R.id.action_item3:
                        Intent i1 = new Intent(HomeActivity.this,WalletHistory.class);
                        startActivity(i1);
                        break;
                    case R.id.action_item4:
                        Intent i11 = new Intent(HomeActivity.this,Help.class);
                        startActivity(i11);
                        break;
                }
                return true;
            }
        });



        btn_add = (Button)findViewById(R.id.btn_add);
        btn_sent = (Button)findViewById(R.id.btn_sent);
        txt_sent = (TextView)findViewById(R.id.txt_sent);
        txt_add = (TextView)findViewById(R.id.txt_add);
        txt_help = (TextView) findViewById(R.id.txt_help);
        txt_wallet = (TextView) findViewById(R.id.txt_wallet);
        txt_profile = (TextView) findViewById(R.id.txt_profile);
        txt_home = (TextView) findViewById(R.id.txt_home);
        mainBalance = (TextView)findViewById(R.id.mybal);
        apesBalance = (TextView)findViewById(R.id.AepsBalance);
        wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // Dotted address of the current Wi-Fi connection; with no Wi-Fi link the address is 0 and
        // formats as 0.0.0.0. It is sent as loginip by getBalance.
        devip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        // Device identifier sent as deviceid with each balance request.
        deviceid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mcode = sharedPreferences.getString("mcode", "").toString();
        final SharedPreferences getPrefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Cached balances appear at once and are overwritten when getBalance succeeds after
        // onResume; a missing key passes null, which leaves the view empty.
        mainBalance.setText(getPrefs.getString("bal",null));
        apesBalance.setText(getPrefs.getString("aepsbal",null));

        LinearLayout frontview = (LinearLayout)findViewById(R.id.llFrontView);
        // Draws the front view above its siblings so the overlapping header content stays visible.
        frontview.bringToFront();

        btn_sent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,DMR.class);
                startActivity(i);
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,Wallet.class);
                startActivity(i);
            }
        });

        txt_sent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,DMR.class);
                startActivity(i);
            }
        });

        txt_add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,Wallet.class);
                startActivity(i);
            }
        });

        txt_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Toast.makeText(ctx,"Already on Home Page",Toast.LENGTH_SHORT).show();
            }
        });

        txt_profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,ProfileActivity.class);
                startActivity(i);
            }
        });

        txt_wallet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens a chooser between the two wallet histories instead of going straight to a
                // screen.
                walletDailog();

            }
        });

        txt_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(HomeActivity.this,Help.class);
                startActivity(i);
            }
        });

        profileName=(TextView)findViewById(R.id.name_profile);
        memberid=(TextView) findViewById(R.id.mmbrid);
        dp = (ImageView) findViewById(R.id.dp);
        imvLogo=(ImageView)findViewById(R.id.imvLogo);
        rlAdd=(RelativeLayout)findViewById(R.id.rlAdd);
        // Full-screen spinner; it is non-cancelable, so only code can close it.
        dialog = new Dialog(ctx, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.customdialodspinner);
        dialog.setCancelable(false);

        tv_news = (TextView)findViewById(R.id.news);
        // A marquee only scrolls while its view is selected, so this line is what starts the news
        // ticker moving.
        tv_news.setSelected(true);
        tv_news.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        laypripaid = (LinearLayout)findViewById(R.id.laypripaid);
        laypostpaid = (LinearLayout)findViewById(R.id.laypostpaid);
        layele = (LinearLayout)findViewById(R.id.layele);
        laythistory = (LinearLayout)findViewById(R.id.layhistory);
        laymonytransfer = (LinearLayout)findViewById(R.id.money_transfer);

        laydata = (LinearLayout)findViewById(R.id.laydatacard);
        laydth = (LinearLayout)findViewById(R.id.laydthrecharge);
        layland = (LinearLayout)findViewById(R.id.laylandlinerecharge);
        llAeps = (LinearLayout) findViewById(R.id.llAeps);
        ll_bbps = (LinearLayout) findViewById(R.id.ll_bbps);
        llMpos = (LinearLayout) findViewById(R.id.llMpos);

        // Every service tile shares this activity's onClick(View), which branches on the tile's
        // view id.
        layele.setOnClickListener(this);
        laydata.setOnClickListener(this);
        laydth.setOnClickListener(this);
        layland.setOnClickListener(this);
        laypostpaid.setOnClickListener(this);
        laypripaid.setOnClickListener(this);
        laythistory.setOnClickListener(this);
        laymonytransfer.setOnClickListener(this);
        llAeps.setOnClickListener(this);
        ll_bbps.setOnClickListener(this);
        llMpos.setOnClickListener(this);
        lastamt = (TextView)findViewById(R.id.tranamt);
        lastdt = (TextView)findViewById(R.id.lasttrdate);
        lasttm = (TextView)findViewById(R.id.lasttrantime);

        lastdt.setText("19 Aug 2016");
        lastamt.setText("50");
        lasttm.setText("9:00 PM");

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; any scroll shows the logo
                // and hides the profile picture and the add row.
                if (verticalOffset == 0) {
                    dp.setVisibility(View.VISIBLE);
                    rlAdd.setVisibility(View.VISIBLE);
                    imvLogo.setVisibility(View.GONE);

                } else {
                    dp.setVisibility(View.GONE);
                    rlAdd.setVisibility(View.GONE);
                    imvLogo.setVisibility(View.VISIBLE);

                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so news and balances refresh after each child
        // screen closes.
        SetData();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.laylandlinerecharge:
                startActivity(new Intent(ctx,LandLine.class));
                break;
            case R.id.laydthrecharge:
                startActivity(new Intent(ctx,DTH.class));
                break;
            case R.id.laypostpaid:
                // commit writes synchronously, so prepost holds postpaid before the Mobile screen
                // is started; the prepaid case below writes prepaid into the same key.
                SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putString("prepost","postpaid");
                editor.commit();
                startActivity(new Intent(ctx,Mobile.class));


                break;
            case R.id.layele:
                startActivity(new Intent(ctx,Electricity.class));
                break;
            case R.id.laydatacard:
            {
                startActivity(new Intent(ctx,DataCard.class));
            }
            break;

            case R.id.money_transfer:
            {
                // Starts the money transfer screen from the application context, not from the
                // activity as the other tiles do.
                startActivity(new Intent(getApplicationContext(),DMR.class));
            }
            break;

            case R.id.laypripaid:
                SharedPreferences.Editor editor1 = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor1.putString("prepost","prepaid");
                editor1.commit();
                startActivity(new Intent(ctx,Mobile.class));
                break;

            case R.id.layhistory:
                startActivity(new Intent(ctx,Reports.class));
                break;

            case R.id.llAeps:
                startActivity(new Intent(this,SearchCustomer.class));
                break;

            case R.id.ll_bbps:
                startActivity(new Intent(ctx,BBPSActivity.class));
                break;

            case R.id.llMpos:
                startActivity(new Intent(this,MainMposActivity.class));
                break;

            default:
                break;
        }
    }


    public void SetData()
    {
        // On the UI thread runOnUiThread runs the block immediately, so from onResume this
        // executes before SetData returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.sharedlogin), MODE_PRIVATE);
                String myNews = sharedPreferences.getString("news", null);
                final String lastUpdate = sharedPreferences.getString("lastseen", null);
                // Expected to hold JSON like
                // {"mpin":[{"Email":…,"Memberid":…,"MemberName":…,"MemberImage":…,"Msrno":…}]}; an
                // absent key yields "", which fails to parse and lands in the catch.
                String sdata = sharedPreferences.getString("info", "").toString();
                myBal = sharedPreferences.getString("bal", "").toString();
                myCon = sharedPreferences.getString("mob", "").toString();

                try
                {
                    jsonObject = new JSONObject(sdata);
                    JSONArray jsonarray = jsonObject.getJSONArray("mpin");
                    // Only the first mpin entry is read; an empty array throws JSONException.
                    jsonObject = jsonarray.getJSONObject(0);
                    myEmail = jsonObject.getString("Email").toString();
                    myId = jsonObject.getString("Memberid").toString();
                    myName = jsonObject.getString("MemberName").toString();
                    myDp = jsonObject.getString("MemberImage").toString();
                    msrNo=jsonObject.getString("Msrno").toString();
                    // The news value must be a JSON array, and only its first entry's NewsName and
                    // NewsDesc are shown.
                    JSONArray jsonarry1 =new JSONArray(myNews);
                    JSONObject obj =jsonarry1.getJSONObject(0);
                    newsName=obj.getString("NewsName");
                    newsDesc=obj.getString("NewsDesc");
                    Log.d("lastUpdate=",lastUpdate);

                    // This parse must succeed, because a failure jumps to the catch and skips the
                    // ticker text below.
                    JSONArray lastarry =new JSONArray(lastUpdate);
                    JSONObject objlast = lastarry.getJSONObject(0);
                    // The trailing spaces leave a gap before the scrolling text starts over.
                    tv_news.setText(newsName + " : " + newsDesc+"                                              ");
                    new Balance(ctx).onRestart();
                    getBalance();

                } catch (JSONException e) {
                    // Any JSON failure still leads to a balance fetch, so balances refresh even
                    // when profile or news data is missing.
                    Toast.makeText(ctx, "Error in Facting data-" + e.toString(), Toast.LENGTH_SHORT).show();
                    getBalance();

                }
            }
        });
    }
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("Want to Quit Your Application")
                .setMessage("You can Close Your Application by pressing ok button Or click cancel to stay continue..")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // From API 16 finishAffinity closes this activity and every one below it
                        // in the task; older versions can only finish this one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            finishAffinity();
                        else
                            finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private String getTimeStamp() {
        // Whole seconds since the epoch, truncated: 5999 ms gives "5".
        long timeStamp = System.currentTimeMillis() / 1000;
        return Long.valueOf(timeStamp).toString();
    }

    public void walletDailog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        // The dialog_wallet layout must contain both radio buttons and both buttons looked up
        // below.
        View dialog = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_wallet,null);
        final RadioButton mainWallet,aepsWallet;
        final Button btn_ok,btn_cancel;
        builder.setView(dialog);

        final AlertDialog alertDialog = builder.create();
        // Not cancelable, so only the OK and Cancel buttons close it.
        alertDialog.setCancelable(false);


        mainWallet = (RadioButton)dialog.findViewById(R.id.radio_mainWallet);
        aepsWallet = (RadioButton)dialog.findViewById(R.id.radio_aepsWallet);
        btn_ok = (Button)dialog.findViewById(R.id.btn_okWallet);
        btn_cancel = (Button)dialog.findViewById(R.id.btn_cancelWallet);

        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With neither radio checked, OK just closes the dialog without opening a screen.
                if(mainWallet.isChecked())
                {
                    Intent i = new Intent(HomeActivity.this,WalletHistory.class);
                    startActivity(i);
                }
                else if(aepsWallet.isChecked())
                {
                    Intent i1 = new Intent(HomeActivity.this,AepsWalletActivity.class);
                    startActivity(i1);
                }
                alertDialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {

        // Cancelling makes the page load stop on a certificate error rather than proceed.
        handler.cancel();
    }

    @Override
    public void onResult(String response, String tag, boolean status, final String error)
    {
        // Dismissed before the reply is checked, so the spinner closes on success, on failure and
        // on a null response.
        dialog.dismiss();

            if (response != null)
            {
                try
                {
                    // Expects
                    // {"RESPONSE":…,"DATA":{"token":…,"contactNo":…,"agentCode":…,"ts":…}}; any
                    // missing key throws JSONException and shows the not-active toast.
                    JSONObject mainJsonObject = new JSONObject(response);
                    String responseMessage = (String) mainJsonObject.get("RESPONSE");
                    JSONObject dataJsonObject = (JSONObject) mainJsonObject.get("DATA");
                    // Each DATA value is cast to String and forwarded unchanged as an extra to the
                    // fixed external package.
                    startNewActivity(this,"aepsapp.paisanikal.com.aepsandroid",(String)dataJsonObject.get("token"),
                            (String)dataJsonObject.get("contactNo"),
                            (String)dataJsonObject.get("agentCode"),
                            (String)dataJsonObject.get("ts"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(this,"Your Aeps Service Not Active",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
             Toast.makeText( this,"Your Aeps Service Not Active",Toast.LENGTH_SHORT).show();
            }

    }




    public void startNewActivity(Context context, String packageName,String token,String contactNo,String agentCode,String ts) {
        // Returns null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // App not installed: open its store page
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        else
        {
            // The launch intent is switched to a SEND of type text/plain carrying the four values
            // as string extras.
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra("token",token);
            intent.putExtra("contactNo",contactNo);
            intent.putExtra("agentCode",agentCode);
            intent.putExtra("ts",ts);
            intent.setType("text/plain");
        }
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private String checkSum(String timeStampString,long timeStamp)
    {
        // With timeStampString "42" and timeStamp 42 the signed text is "42|42|12342".
        String csData = timeStampString.concat("|")
                .concat(String.valueOf(timeStamp)).concat("|")
                .concat("123" + String.valueOf(timeStamp));

        Mac sha512_HMAC = null;
        try {
            // Hex text is turned into raw key bytes; an odd length or a non-hex character raises
            // DecoderException and the method returns the empty string.
            byte[] hex = Hex.decodeHex("HMAC_KEY_HEX".toCharArray());
            SecretKeySpec secret_key = new SecretKeySpec(hex, "HmacSHA512");

            sha512_HMAC = Mac.getInstance("HmacSHA512");
            sha512_HMAC.init(secret_key);
            byte[] hash = sha512_HMAC.doFinal(csData.getBytes("UTF-8"));

            // A SHA-512 MAC is 64 bytes, or 88 Base64 characters; DEFAULT wraps lines at 76
            // characters, so the newlines are removed to get one unbroken string.
            return Base64.encodeToString(hash, Base64.DEFAULT).replace("\n","");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions, so callers receive "" instead of a
        // checksum.
        return "";
    }
    /**
     * Shows a non-cancelable progress dialog, then fetches the "bal" operation on a worker thread;
     * the dialog closes on every outcome.
     * Balances change only when the first "bal" entry has ResponseCode "1", compared
     * case-insensitively.
     */
    private  void getBalance(){
        //progress dialog
        final ProgressDialog pd = new ProgressDialog(HomeActivity.this);
        pd.setMessage("loading");
        pd.show();
        // Becomes non-cancelable only after show(), so back cannot dismiss it; the finally block
        // below is what closes it.
        pd.setCancelable(false);

        // Parallel lists matched by index: key 0 "url" pairs with the domain, key 1
        // "OperationName" with "bal", key 2 "mcode" with mcode, and so on, so an entry added to
        // one list needs its partner at the same position in the other.
        final ArrayList<String> key = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        String url = getString(R.string.domain_name);
        data.add(url);
        data.add("bal");
        data.add(mcode);
        data.add(deviceid);
        data.add(devip);

        key.add("url");
        key.add("OperationName");
        key.add("mcode");
        key.add("deviceid");
        key.add("loginip");
        Log.d("params balance",url+"...bal..."+mcode+"..."+deviceid+"..."+devip+"..."+memberid);

        Thread thread =  new Thread() {

            @Override
            public void run() {

                // Built and run on the worker thread, so waiting for the reply here does not block
                // the UI.
                GetResponce request = new GetResponce(HomeActivity.this, key, data);

                try {
                    // Waits for the request's result; a null result makes toString throw and ends
                    // in the generic catch below.
                    String response = request.execute().get().toString();
                    Log.d("response",response);
                    final JSONObject obj= new JSONObject(response);
                    final JSONObject jObj;
                    // The reply must contain a "bal" array; otherwise JSONException skips the
                    // balance update.
                    JSONArray jArray = obj.getJSONArray("bal");

                    // Only the first entry is checked; an empty array throws JSONException.
                    jObj = jArray.getJSONObject(0);
                    final String responsecode = jObj.getString("ResponseCode");
                    // Any other response code, such as "0", leaves the displayed balances as they
                    // were.
                    if(responsecode.equalsIgnoreCase("1")){
                        // The TextViews may only be changed on the UI thread, so the update is
                        // posted there from the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A missing balance or aepsbalance key is caught inside this
                                    // runnable; the balance set before the failure stays shown.
                                    mainBalance.setText(jObj.getString("balance"));
                                    apesBalance.setText(jObj.getString("aepsbalance"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including errors, so the loading dialog never stays on
                    // screen after the request ends.
                    pd.cancel();
                }

            }
        };
        // start() returns at once; the balances update later through the posted runnable.
        thread.start();

    }


}
