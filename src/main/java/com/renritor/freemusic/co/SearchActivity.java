/*
 * Search screen. onCreate starts a ConfigTask whose JSON answer fills the client id view and the
 * info button. The search button sends the encoded query plus that client id text to
 * ResultActivity. ConfigTask fetches off the main thread and applies the result on the main
 * thread, writing to this activity's loadingDialog, config, clientIdView and infoButton. A search
 * made before the config arrives sends whatever text the client id view holds from the layout.
 */
package com.renritor.freemusic.co;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    private EditText queryInput;
    private Button searchButton, listButton, infoButton;
    private ProgressDialog loadingDialog;
    /**
     * Doubles as storage: showConfig writes the fetched client id here, and the search button
     * reads it back.
     */
    private TextView clientIdView;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set in showConfig as soon as the body parses as a JSON object, even if the lookups after
     * that fail; it stays null otherwise.
     */
    JSONObject config =null;


    /**
     * Sends the store page address for this package to whichever app the user picks from the
     * plain-text share chooser.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Share App Via"));
    }
    /**
     * Only the Ok button opens the store, through a market: URI for this package; Not Now only
     * closes the dialog.
     */
    private void rateApp(){
        AlertDialog.Builder dia = new AlertDialog.Builder(SearchActivity.this);
        dia.setTitle("Give Star & Comment");
        dia.setMessage("Please give your star rating and comment for this apps....!");
        dia.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            }
        });
        dia.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = dia.create();
        dialog.show();
    }
    private void showPrivacyPolicy(){
        AlertDialog.Builder dia = new AlertDialog.Builder(SearchActivity.this);
        dia.setTitle("Privacy Policy");
        // Html.fromHtml renders the bold, underline and break tags as styling in the dialog.
        dia.setMessage(Html.fromHtml("<html><b>1.</b> Our policy is not to collect or store any personal information about the users of our Android Applications.<br/><br/><b>2.</b> Our Applications do not collect and send any personal information to us.<br/><br/><b>3.</b> Our <u>free to use</u> Applications may display <u>admob, by Google</u> banner advertising. Our applications link to the admob advertising service, using their application interface. The collection and use of personal data by the admob service is covered by the <u>admob, by Google</u> privacy policy.  Please see their privacy policy (http://www.admob.com/home/privacy). Our Applications link with the admob service making use of a minimal interface that permits the display of banner advertising. Our Applications do not provide any of your personal information to the admob service (e.g. we do not tell admob anything about you, to enable them to target advertising based on your profile). Our applications include access permissions (e.g. internet access) in order to display the admob advertising.<br/><br/><b>4.</b> We have access to limited and anonymous statistical information about the use of our Applications from Google Play and admob by Google.<br/><br/><b>5.</b> We may store and use for business purposes any information that is received by email, etc. We will manage this information in accordance with the ID Data Protection Act and ID law.</html>"));
        dia.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = dia.create();
        dialog.show();
    }
    private void showAbout(){
        AlertDialog.Builder dia = new AlertDialog.Builder(SearchActivity.this);
        dia.setTitle("About");
        dia.setMessage(R.string.app_about);
        dia.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = dia.create();
        dialog.show();
    }
    private void openSoundcloud(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.soundcloud.android"));
        startActivity(intent);
    }


    /**
     * Asks for a new interstitial only when both b() and a() return false. The listener installed
     * at the end of onCreate calls this method from its a() callback.
     */
    private void loadInterstitial() {
        if (!interstitialAd.b() && !interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void onBackPressed() {
        if (this.adView != null) {
            this.adView.c();
        }
        finish();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // execute runs onPreExecute right here on the main thread, so loadingDialog exists as soon
        // as execute returns. The result comes back through onPostExecute only after onCreate has
        // returned, by which time clientIdView and infoButton are assigned.
        ConfigTask configTask = new ConfigTask();
        // A String[] is passed, not an empty argument list, because doInBackground casts its
        // parameter array to String[]. The Object[] that execute() builds when called with no
        // arguments would fail that cast.
        configTask.execute(new String[0]);

        // Initializes the ad SDK, then loads the interstitial and the banner with one shared
        // AdRequest.
        MobileAds.initialize(this, getString(R.string.ads_SDK));
        this.adView = (AdView)findViewById(R.id.ad_view);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_ID));
        AdRequest adRequest = new AdRequest.Builder().b("A0CC132534810007A8F9D17B7151EF25").a();
        interstitialAd.loadAd(adRequest);
        this.adView.loadAd(adRequest);

        /* Create files directory */
        File file = new File("data/data/com.contoh.musiksoundcloud/");
        File folder = new File(file + "/files");
        folder.mkdir();

        queryInput = (EditText)findViewById(R.id.editText);
        searchButton = (Button)findViewById(R.id.button);
        searchButton.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                // Encode reserved characters but keep spaces as "+"
                String query = Uri.encode(queryInput.getText().toString(), " ").replace(" ","+");
                // Holds whatever the client id view shows at the moment of the tap: the config
                // value if it has arrived, otherwise the layout text.
                String clientId = clientIdView.getText().toString();

                Intent intent = new Intent(SearchActivity.this, ResultActivity.class);

                // For example, typing rock & roll sends rock+%26+roll, which ResultActivity puts
                // into its URL unchanged.
                intent.putExtra("Query", query);
                intent.putExtra("Cid", clientId);
                startActivity(intent);
                // This screen is finished, so ResultActivity's back and floating buttons start a
                // new one to come back here.
                finish();
            }
        });
        listButton = (Button)findViewById(R.id.button2);
        // Opens ListSaving on top without finishing, so back returns to this screen.
        listButton.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, ListSaving.class);
                startActivity(intent);
            }
        });
        // Gets its label and click action only in showConfig; until then it keeps what the layout
        // gives it.
        infoButton = (Button)findViewById(R.id.button3);


        clientIdView = (TextView)findViewById(R.id.keyName);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                loadInterstitial();
            }
        });
    }

    /**
     * Raw AsyncTask: parameters, progress and result are all typed as Object, so the overrides
     * below cast. The result is the response body as a String, or null.
     */
    class ConfigTask extends AsyncTask {


        /**
         * Runs on the background thread. POSTs one form field, username, to the URL in the
         * string_new resource and returns the response body as text, or null after any exception.
         */
        protected String fetchConfig(String... arg0) {
            String result = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", "admin"));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost post = new HttpPost(getString(R.string.string_new));
                post.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse response = httpclient.execute(post);

                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                httpclient.getConnectionManager().shutdown();

            } catch (Exception e) {

                e.printStackTrace();
            }
            return result;
        }


        /**
         * Runs on the main thread and dismisses the loading dialog first, so the dialog closes
         * even when parsing fails. The body must be an object whose semangat array holds at least
         * one object with new_apk, info_apk and best_apk. Any failure, including a null body, is
         * caught and logged, and the client id view and info button stay as they were.
         */
        protected void showConfig(String result) {
            super.onPostExecute(result);
            loadingDialog.dismiss();

            try {
                config = new JSONObject(result);
                JSONArray androidJson = config.getJSONArray("semangat");
                JSONObject obj = androidJson.getJSONObject(0);

                // Final because the click listener below captures it; it becomes the package id in
                // the market: URI.
                final String newApk = obj.getString("new_apk");
                String infoApk = obj.getString("info_apk");
                String bestApk = obj.getString("best_apk");

                // best_apk becomes the client id that a later search sends as Cid, and info_apk
                // becomes the button label.
                clientIdView.setText(bestApk);
                infoButton.setText(infoApk);

                infoButton.setOnClickListener(new View.OnClickListener()   {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + newApk));
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        /**
         * Runs on the thread that called execute, before doInBackground starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new ProgressDialog(SearchActivity.this);
            loadingDialog.setMessage("Loading Data ...");
            loadingDialog.setIndeterminate(false);
            // Cancelable, so the user can close the dialog early; the fetch still finishes and
            // showConfig calls dismiss again.
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }


        /**
         * Raw-type override that receives doInBackground's return value on the main thread and
         * passes it to showConfig as a String.
         */
        protected void onPostExecute(Object result) {
            showConfig((String)result);
        }


        /**
         * Forwards the String[] given to execute to fetchConfig; the cast relies on onCreate
         * passing a String[].
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchConfig((String[])params);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the menu_main items.
        return true;
    }

    public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
        // A config that answers after this point finds the dialog already closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Compares the item id against five menu entries. Every selection then goes to the default
     * handler, and its result is returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.shared) {
            shareApp();
        }else if(menuItem.getItemId() == R.id.soundcloud_music){
            openSoundcloud();
        }else if(menuItem.getItemId() == R.id.about){
            showAbout();
        }else if(menuItem.getItemId() == R.id.rated){
            rateApp();
        }else if(menuItem.getItemId() == R.id.privacy){
            showPrivacyPolicy();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
