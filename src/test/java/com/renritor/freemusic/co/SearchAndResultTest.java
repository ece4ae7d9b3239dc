/*
 * Robolectric tests for the search and results screens, run against the HTTP server from TestHost.
 * The search screen is expected to fetch a config that fills in the client id and the info button,
 * to encode the query into the intent for ResultActivity, and to close itself. The results screen
 * lists the returned tracks, shows circle-cropped artwork and opens PlayerStream for a tapped row.
 * Each network step is awaited by polling until its progress dialog closes.
 */
package com.renritor.freemusic.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchAndResultTest {
    /**
     * The client id the config fills in. Other tests pass it on to the results and player screens.
     */
    static final String CLIENT_ID = "f3e1c0de5a7b4d2e";

    @Before
    public void serve() throws Exception {
        TestHost.serve();
    }

    static SearchActivity searchWithConfig() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The search screen shows a dialog while its config request runs. Once it closes, keyName
        // and button3 are settled, whether the request worked or failed.
        TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return search;
    }

    @Test
    public void configFillsClientIdAndInfoButtonOpensTheNewApp() throws Exception {
        SearchActivity search = searchWithConfig();
        assertEquals(CLIENT_ID, ((TextView) search.findViewById(R.id.keyName)).getText().toString());
        Button info = search.findViewById(R.id.button3);
        assertEquals("Get Free Music Pro", info.getText().toString());
        info.performClick();
        // The info button opens the store entry that came with the config.
        assertEquals("market://details?id=com.renritor.freemusic.pro", shadowOf(search).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedConfigLeavesBothViewsAsTheyWere() throws Exception {
        // With no server the config request fails. The screen keeps its empty id and its Info
        // label, and a tap starts nothing.
        TestHost.stopServing();
        SearchActivity search = searchWithConfig();
        assertEquals("", ((TextView) search.findViewById(R.id.keyName)).getText().toString());
        Button info = search.findViewById(R.id.button3);
        assertEquals("Info", info.getText().toString());
        info.performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchOpensResultsWithEncodedQueryAndClientId() throws Exception {
        SearchActivity search = searchWithConfig();
        ((EditText) search.findViewById(R.id.editText)).setText("rock & roll");
        // 'rock & roll' is form-encoded as rock+%26+roll: spaces become + and & becomes %26, so
        // the & cannot split the query.
        search.findViewById(R.id.button).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rock+%26+roll", intent.getStringExtra("Query"));
        assertEquals(CLIENT_ID, intent.getStringExtra("Cid"));
        assertTrue(search.isFinishing());
    }

    /** ResultActivity as the search screen opens it. */
    static ActivityController<ResultActivity> resultScreen(String query) {
        Intent intent = new Intent().putExtra("Query", query).putExtra("Cid", CLIENT_ID);
        return Robolectric.buildActivity(ResultActivity.class, intent).setup();
    }

    static ResultActivity results(String query) throws Exception {
        ResultActivity result = resultScreen(query).get();
        // The results screen's dialog closing marks the end of its track request.
        TestHost.waitFor(() -> !result.progressDialog.isShowing());
        return result;
    }

    @Test
    public void resultsShowEachRowAndATapOpensThePlayer() throws Exception {
        // A device in a time zone with a half-hour offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ResultActivity result = results("rock");
        assertEquals(2, result.tracks.size());
        ListView list = result.findViewById(R.id.list);
        // Lays out the adapter's rows so getChildAt can reach them.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("Rock and Roll All Night", text(row, R.id.name));
        // 215000 ms is 3 min 35 s. A time-zone offset applied to it would move the minutes, so
        // 03:35 shows the zone is not used.
        assertEquals("Duration: 03:35", text(row, R.id.i1));
        // A track of an hour or more keeps its hours in the minutes.
        assertEquals("Duration: 62:05", text(list.getChildAt(1), R.id.i1));
        assertEquals("Like : 120", text(row, R.id.i2));
        assertEquals("Play : 4500", text(row, R.id.i3));
        assertEquals("Size : 3.5 MB", text(row, R.id.i4));
        ImageView artwork = row.findViewById(R.id.imageView);
        // The image loads off the main thread, so the wait polls until the ImageView holds a
        // bitmap.
        TestHost.waitFor(() -> artwork.getDrawable() instanceof BitmapDrawable);
        // The 40x30 artwork comes back cropped to a 30x30 circle.
        assertEquals(30, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) artwork.getDrawable()).getBitmap().getHeight());

        // Reaches the list's item click listener as a tap on the first row.
        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(result).getNextStartedActivity();
        assertEquals(PlayerStream.class.getName(), intent.getComponent().getClassName());
        assertEquals("Rock and Roll All Night", intent.getStringExtra("Judul"));
        assertEquals("http://localhost:8765/stream/1", intent.getStringExtra("Song1"));
        assertEquals(CLIENT_ID, intent.getStringExtra("Cid"));

        result.findViewById(R.id.fab).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }

    @Test
    public void searchThatMatchesNothingShowsAnEmptyList() throws Exception {
        // Passed already form-encoded, as the search screen sends it. No listed title holds every
        // one of its words.
        ResultActivity result = results("no+such+song");
        assertEquals(0, ((ListView) result.findViewById(R.id.list)).getAdapter().getCount());
        assertFalse(result.progressDialog.isShowing());
    }

    @Test
    public void aTrackWithoutAListedKeyEndsTheListAndClosesTheDialog() throws Exception {
        // With the server down, the screen's own request cannot answer, so onResult is fed a body
        // directly.
        TestHost.stopServing();
        ResultActivity result = resultScreen("rock").get();
        // The second object has only a title. The first track must still be listed and the dialog
        // must close.
        result.onResult("[{\"title\":\"Night Drive\",\"artwork_url\":\"a\",\"stream_url\":\"s\",\"duration\":\"240000\","
                + "\"likes_count\":\"15\",\"playback_count\":\"310\",\"original_content_size\":\"1048576\"},{\"title\":\"Broken\"}]");
        assertFalse(result.progressDialog.isShowing());
        // The list has been told of the one track read.
        assertEquals(1, ((ListView) result.findViewById(R.id.list)).getCount());
        assertEquals("Night Drive", result.tracks.get(0).title);
    }

    @Test
    public void closingAScreenWhileItsRequestRunsClosesItsDialog() throws Exception {
        // The config and the search never answer here.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The paused executor keeps the config request queued, so the dialog is still up when the
        // activity is destroyed.
        search.pause().stop().destroy();
        assertFalse(loading.isShowing());

        // The executor is still paused here, so the results request also stays queued.
        TestHost.stopServing();
        ActivityController<ResultActivity> result = resultScreen("rock");
        result.pause().stop().destroy();
        assertFalse(result.get().progressDialog.isShowing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
