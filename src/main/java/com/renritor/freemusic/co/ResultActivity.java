/*
 * Shows search results for the query and client id passed in by SearchActivity. onCreate connects
 * the list to a ResultAdapter that reads this activity's tracks list, then starts a TextFetcher
 * for the track search. When the text arrives on the main thread, onResult parses it into tracks
 * and tells the adapter to redraw. Tapping a row reads the title and stream URL back out of the
 * row's views and passes them, with the client id, to PlayerStream. Both the back button and the
 * floating button return to a new SearchActivity and close this screen.
 */
package com.renritor.freemusic.co;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity implements TextFetcher.Listener{

    private static final Random random = new Random();

    public ListView listView;
    public ResultAdapter adapter;
    /**
     * Owned by this activity and read directly by ResultAdapter on every getCount and getView
     * call. onResult appends to it, and because the field is final the adapter always sees the
     * same list object. Any change must be followed by notifyDataSetChanged on the main thread.
     */
    public final ArrayList<Track> tracks = new ArrayList<>();
    /**
     * Created in onCreate after the fetch has started; both onResult and onDestroy dismiss it.
     */
    ProgressDialog progressDialog;
    private AdView adView;
    private InterstitialAd interstitialAd;


    /**
     * Sends the store page address built from this package name to whichever plain-text app the
     * user picks from the chooser.
     */
    private void shareApp() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Share App Via"));
    }
    /**
     * Asks before leaving for the store: only Ok fires a market: URI for this package, and Not Now
     * just lets the dialog close.
     */
    private void rateApp(){
        AlertDialog.Builder dia = new AlertDialog.Builder(ResultActivity.this);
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
        AlertDialog.Builder dia = new AlertDialog.Builder(ResultActivity.this);
        dia.setTitle("Privacy Policy");
        // Html.fromHtml turns the bold, underline and break tags into styled text, so the policy
        // appears formatted rather than as raw markup.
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
        AlertDialog.Builder dia = new AlertDialog.Builder(ResultActivity.this);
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
    /**
     * Sends a view intent for a fixed store listing; if no app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    private void openSoundcloud(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.soundcloud.android"));
        startActivity(intent);
    }


    /**
     * Builds a request with a plain builder and sends it only when both b() and a() return false.
     * The listener set at the end of onCreate calls this method from its a() callback.
     */
    private void loadInterstitial() {
        if (!interstitialAd.b() && !interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * TextFetcher's handler calls this on the main thread, and only with a non-empty response. A
     * JSON array of track objects is expected. If any listed key is missing, getString throws and
     * parsing stops: tracks read before that point stay in the list. Either way the adapter is
     * refreshed and the progress dialog closes.
     */
    @Override
    public void onResult(String result) {
        try {
            // Throws JSONException unless the whole text is a JSON array; in that case no track is
            // added.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Pulling items from the array
                JSONObject obj = new JSONObject(jsonArray.get(i).toString());

                // Each value is kept as text. ResultAdapter turns duration and
                // original_content_size into numbers only when it draws the row.
                Track track = new Track();
                track.title = obj.getString("title");
                track.artworkUrl = obj.getString("artwork_url");
                track.streamUrl = obj.getString("stream_url");
                track.duration = obj.getString("duration");
                track.likesCount = obj.getString("likes_count");
                track.playbackCount = obj.getString("playback_count");
                track.contentSize = obj.getString("original_content_size");
                tracks.add(track);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            this.adapter.notifyDataSetChanged();
            // onDestroy may already have dismissed the dialog, so it is dismissed here only while
            // it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }


    }

    /**
     * Back always leads to a new SearchActivity rather than to whatever screen is underneath: it
     * starts one, finishes this screen, and only then lets the default handling run.
     */
    public void onBackPressed() {
        if (this.adView != null) {
            this.adView.c();
        }
        Intent searchIntent = new Intent(ResultActivity.this, SearchActivity.class);
        startActivity(searchIntent);
        finish();
        interstitialAd.c();
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ad SDK is initialized before the interstitial and banner requests below, and both
        // loads share one AdRequest.
        MobileAds.initialize(this, getString(R.string.ads_SDK));
        this.adView = (AdView)findViewById(R.id.ad_view);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_ID));
        AdRequest adRequest = new AdRequest.Builder().b("A0CC132534810007A8F9D17B7151EF25").a();
        interstitialAd.loadAd(adRequest);
        this.adView.loadAd(adRequest);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Starts a new SearchActivity and finishes this one, so the result screen is not kept on
        // the back stack.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResultActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });
        int keyID = random.nextInt(9) + 1;
        String q = "a" + keyID;
        int resourceId = getResources().getIdentifier(q, "string", getPackageName());

        listView = (ListView) findViewById(R.id.list);

        // The adapter gets this activity so it can read tracks; the list starts empty and fills
        // only after onResult.
        adapter = new ResultAdapter(ResultActivity.this);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        // Query arrives already URL-encoded by SearchActivity, with spaces as plus signs, and is
        // pasted into the URL unchanged. Cid is the text of SearchActivity's client id view.
        String query = intent.getStringExtra("Query");
        // Final so that the row click listener below can forward it to PlayerStream.
        final String clientId = intent.getStringExtra("Cid");

        // The fetch can start before progressDialog exists. TextFetcher's handler runs on this
        // main thread, so onResult cannot run until onCreate has returned.
        TextFetcher fetcher = new TextFetcher(this);
        // For example, query rock+roll with client id abc gives a URL ending in
        // /tracks.json?client_id=abc&q=rock+roll&limit=100, which asks for up to 100 tracks.
        fetcher.start(getString(R.string.api_base) + "/tracks.json?client_id="+clientId+"&q="+query+"&limit=100");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading, please wait");
        progressDialog.show();
        // Cancelable, so the user can press back to close the dialog while the list is still
        // empty; the fetch keeps running and still fills the list.
        progressDialog.setCancelable(true);

        // Send variable to PlayerStream
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the title and stream URL from the tapped row's own views, which
                // ResultAdapter filled from the track at that position.
                TextView judul =(TextView)view.findViewById(R.id.name);
                TextView mp3 =(TextView)view.findViewById(R.id.code);

                String song = judul.getText().toString();
                String streamUrl = mp3.getText().toString();

                Intent intent = new Intent(ResultActivity.this, PlayerStream.class);
                intent.putExtra("Judul", song);
                intent.putExtra("Song1", streamUrl);
                intent.putExtra("Cid", clientId);
                startActivity(intent);
            }
        });

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                loadInterstitial();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true shows the menu_main items.
        return true;
    }

    @Override public void onDestroy() {
        if (adView != null) {
            adView.c();
        }
        // A search that answers after this point finds the dialog already closed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Compares the item id against five menu entries. Every selection, matched or not, then goes
     * to the default handler, and its result is returned.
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
