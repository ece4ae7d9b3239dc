/*
 * Robolectric tests for the player screen and the saved-songs list. Each test starts the HTTP
 * server through TestHost and builds PlayerStream with the extras the result screen passes. It
 * registers with ShadowMediaPlayer a 215 s media entry for the stream URL plus its client id, so
 * preparing finishes after a chosen delay. Playback time is moved by driving the main looper by
 * hand, downloads are awaited by polling for a toast, and a saved file is compared byte for byte
 * with what the server streams.
 */
package com.renritor.freemusic.co;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndSavedTest {
    static final String SONG = "http://localhost:8765/stream/1";
    static final String TITLE = "Rock and Roll All Night";
    /**
     * Made before every test, because the download writes into it and ListSaving lists it.
     */
    File downloads;

    @Before
    public void serve() throws Exception {
        TestHost.serve();
        // On a device the Download folder exists; here the host makes it.
        downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
    }

    /** PlayerStream as ResultActivity opens it; the host's media player holds a 215 s song at the stream URL. */
    static PlayerStream player(String title, String clientId) {
        // Idling runs the prepare callback queued with delay 0, so the returned player is already
        // prepared.
        PlayerStream player = playerPreparedAfter(0, title, clientId).get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    static ActivityController<PlayerStream> playerPreparedAfter(int millis, String title, String clientId) {
        // The entry is keyed by the exact data source: the stream URL plus the client id query.
        // MediaInfo's second argument is the prepare delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG + "?client_id=" + clientId),
                new ShadowMediaPlayer.MediaInfo(215000, millis));
        // These are the same extras the results screen puts on its intent: title, stream URL and
        // client id.
        Intent intent = new Intent().putExtra("Judul", title).putExtra("Song1", SONG).putExtra("Cid", clientId);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(PlayerStream.class, intent).setup();
    }

    static String download(PlayerStream player) throws Exception {
        // media_ff starts the download. The outcome shows only in a toast, so the wait ends at the
        // first toast of any text, success or failure.
        player.findViewById(R.id.media_ff).performClick();
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void playStartsOnPreparedAndShowsTheTimeLeft() {
        PlayerStream player = player(TITLE, SearchAndResultTest.CLIENT_ID);
        assertEquals(TITLE, player.songNameView.getText().toString());
        assertEquals(215000, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());

        // After 5.5 s of play, 215 - 5.5 = 209.5 s remain, which is 3 min 29.5 sec, so the half
        // second is dropped and 29 is shown. The seek bar tracks position in ms (5500).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals("3 min, 29 sec", player.durationView.getText().toString());
        assertEquals(5500, ((SeekBar) player.findViewById(R.id.seekBar)).getProgress());

        player.findViewById(R.id.media_pause).performClick();
        // While paused, 2 s pass on the clock but the remaining time stays the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3 min, 29 sec", player.durationView.getText().toString());

        player.findViewById(R.id.media_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second of play leaves 208.5 s, which shows as 3 min, 28 sec.
        assertEquals("3 min, 28 sec", player.durationView.getText().toString());
    }

    @Test
    public void playAndPauseWaitForTheStreamAndStayOffWhenItCannotBeSet() {
        // 'slow' gets a 1000 ms prepare delay. Both buttons stay off until the player is prepared,
        // and then pause is enabled.
        PlayerStream player = playerPreparedAfter(1000, TITLE, "slow").get();
        assertFalse(player.findViewById(R.id.media_play).isEnabled());
        assertFalse(player.findViewById(R.id.media_pause).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.findViewById(R.id.media_pause).isEnabled());

        // addException makes setting this data source throw an IOException. The title still shows,
        // but neither button is enabled.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SONG + "?client_id=gone"), new IOException("unreachable"));
        player = playerPreparedAfter(0, TITLE, "gone").get();
        assertEquals(TITLE, player.songNameView.getText().toString());
        assertFalse(player.findViewById(R.id.media_play).isEnabled());
        assertFalse(player.findViewById(R.id.media_pause).isEnabled());
    }

    @Test
    public void closingThePlayerReleasesItAndStopsTheUpdates() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures the shadow of each MediaPlayer created, so its state can still be read after
        // the activity is gone.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        ActivityController<PlayerStream> player = playerPreparedAfter(0, TITLE, SearchAndResultTest.CLIENT_ID);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // END is the state ShadowMediaPlayer reports once release() has been called.
        player.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void downloadSavesTheServedBytesWithProgress() throws Exception {
        assertEquals("Music Downloaded Successfully", download(player(TITLE, SearchAndResultTest.CLIENT_ID)));
        // The dialog object outlives its dismissal, so its last progress (100) and its hidden
        // state can both be checked.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        // The same URL is fetched again straight from the server, and the file must match it byte
        // for byte.
        byte[] served = new URL(SONG + "?client_id=" + SearchAndResultTest.CLIENT_ID).openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(new File(downloads, TITLE + ".mp3").toPath()));
    }

    @Test
    public void downloadFailsOnARefusedStreamOrATitleOutsideTheFolder() throws Exception {
        // The server answers 401 for an unknown client id, so the failure toast shows and nothing
        // is written.
        assertEquals("Server sibuk, Silahkan Coba Lagi", download(player(TITLE, "wrong-id")));
        assertEquals(0, downloads.list().length);

        // Without the reset, the previous toast would end the next wait at once.
        ShadowToast.reset();
        // Download/../x.mp3 would land at the storage root. The download must fail and leave no
        // file there.
        assertEquals("Server sibuk, Silahkan Coba Lagi", download(player("../x", SearchAndResultTest.CLIENT_ID)));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "x.mp3").exists());
    }

    @Test
    public void cancellingOrLeavingADownloadReleasesTheWakeLockAndTheDialog() {
        // The paused executor holds the AsyncTask work, so no transfer runs until runAll().
        PausedExecutorService transfers = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(transfers);
        ActivityController<PlayerStream> player = playerPreparedAfter(0, TITLE, SearchAndResultTest.CLIENT_ID);
        player.get().findViewById(R.id.media_ff).performClick();
        // Cancelling must release the wake lock even though the transfer never started.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        player.get().findViewById(R.id.media_ff).performClick();
        // Leaving mid-download must hide the dialog. The queued transfer then runs after destroy
        // and must still leave the wake lock released.
        player.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        transfers.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void savedSongsListsWhatWasDownloaded() throws Exception {
        // Nothing has been downloaded yet, so the list starts empty.
        assertEquals(0, savedSongs().getCount());
        download(player(TITLE, SearchAndResultTest.CLIENT_ID));
        ListView list = savedSongs();
        assertEquals(1, list.getCount());
        assertEquals(TITLE + ".mp3", list.getItemAtPosition(0));
    }

    /** The search screen's button2 opens ListSaving. */
    private static ListView savedSongs() throws Exception {
        SearchActivity search = SearchAndResultTest.searchWithConfig();
        search.findViewById(R.id.button2).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(ListSaving.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // freshly built ListSaving.
        return Robolectric.buildActivity(ListSaving.class, intent).setup().get().findViewById(R.id.list);
    }
}
