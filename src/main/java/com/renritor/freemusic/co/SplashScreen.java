/*
 * Launch screen. It starts an interstitial load, switches to a full-screen layout with a
 * horizontal loader, and posts a delayed task on handler that opens SearchActivity and finishes
 * this screen. onDestroy removes that task through the same handler field, so the task and its
 * removal must keep sharing one Handler.
 */
package com.renritor.freemusic.co;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loader.view.builder.LoaderBuilder;
import com.loader.view.builder.LoaderOrientation;

/**
 * Launch screen shown for delayMillis (2000 ms). After that it moves on to SearchActivity, unless
 * the user has left it.
 */
public class SplashScreen extends AppCompatActivity {

    RelativeLayout loadingLayout;
    private InterstitialAd interstitialAd;
    private final int delayMillis = 2000;
    /**
     * Created along with the activity on the main thread, so the delayed task runs there.
     */
    private final Handler handler = new Handler();
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ad SDK is initialized before the interstitial request below; this screen uses the
        // ads_I unit rather than ads_ID.
        MobileAds.initialize(this, getString(R.string.ads_SDK));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_I));
        AdRequest adRequest = new AdRequest.Builder().b("A0CC132534810007A8F9D17B7151EF25").a();
        interstitialAd.loadAd(adRequest);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        loadingLayout = (RelativeLayout)findViewById(R.id.relativeloading);
        new LoaderBuilder(this)
                .setOrientation(LoaderOrientation.HORIZONTAL)
                .setContainer(loadingLayout)
                .build();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Both branches open SearchActivity and finish; the a() branch also calls c() on
                // the interstitial.
                if (interstitialAd.a()) {
                    Intent intent = new Intent(SplashScreen.this, SearchActivity.class);
                    startActivity(intent);
                    finish();
                    interstitialAd.c();
                }else{
                    Intent intent = new Intent(SplashScreen.this, SearchActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        }, delayMillis);
    }
    @Override
    public void onDestroy() {
        // Leaving the splash before the delay ends opens no search screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
