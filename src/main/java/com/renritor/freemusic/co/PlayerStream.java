/*
 * Streams one song whose title and address come from the launching intent, and can also save it to
 * the device's Download folder. onCreate loads ads, reads the extras, binds views with play and
 * pause disabled, and calls setupPlayer last. setupPlayer prepares the stream in the background.
 * Its onPrepared callback calls play, which starts playback and posts progressUpdater. That
 * runnable then reposts itself every 100 ms to move the seek bar and show the remaining time until
 * onDestroy removes it. The download button runs DownloadTask, which shares the downloadDialog
 * field with the activity and with onDestroy.
 */
package com.renritor.freemusic.co;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PlayerStream extends AppCompatActivity {
	/**
	 * Static, so shared by every instance; onCreate draws one value from each with nextInt(9) + 1,
	 * giving 1 through 9.
	 */
	private static final Random shuffleRandomA = new Random();
	private static final Random shuffleRandomB = new Random();
	private ImageButton downloadButton;
	private InterstitialAd interstitialAd;
	private AdView adView;
	private MediaPlayer mediaPlayer;
	private ImageButton pauseButton;
	private ImageButton playButton;
	private View playerView;
	private ProgressDialog downloadDialog;
	private SeekBar seekBar;
	private String clientId;
	private String downloadUrl;
	private String forwardResourceName;
	private String rewindResourceName;
	private String songTitle;
	private String songUrl;
	/**
	 * Both values are milliseconds from MediaPlayer kept as doubles and cast to int for the seek
	 * bar; songDuration stays 0 until onPrepared fills it.
	 */
	private double currentPosition = 0.0D;
	private double songDuration = 0.0D;
	public TextView durationView;
	public TextView songNameView;
	private Handler handler = new Handler();

	private String[] requiredPermissions = { Manifest.permission.INTERNET,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private final String TAG = PlayerStream.class.getSimpleName();

	// runnable class updating song seek bar
	private Runnable progressUpdater = new Runnable() {
		// Keeps running after pause, so while paused it keeps rewriting the same position and
		// remaining time.
		public void run() {
			// find the current position of the song playback
			currentPosition = mediaPlayer.getCurrentPosition();
			seekBar.setProgress((int) currentPosition);

			// calculate remaining time to be displayed
			double timeRemaining = songDuration - currentPosition;
			// Minutes and leftover seconds of the remaining time, e.g. 200000 - 65000 = 135000 ms
			// gives 2 minutes and 135 - 120 = 15 seconds, shown as "2 min, 15 sec".
			durationView.setText(String.format(
					"%d min, %d sec",//
					TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining),//
					TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) timeRemaining))));
			

			// repeat the process every 100 ms
			handler.postDelayed(this, 100);
		}
	};
	/**
	 * Returns true only when every listed permission is already granted; the request itself is
	 * answered later, so false means "asked", not "denied".
	 */
	private boolean checkAndRequestPermissions() {
		List<String> listPermissionsNeeded = new ArrayList<>();
		for (String permission : requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(permission);
			}
		}

		if (!listPermissionsNeeded.isEmpty()) {
			// Request code 100 is the value onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
					100);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a store link from this package's name and lets the user pick the sharing app from a
	 * chooser.
	 */
	private void shareApp() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
		startActivity(Intent.createChooser(i, "Share App Via"));
	}

	private void showRatingDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this);

		dialogBuilder.setTitle("Give Star & Comment");
		dialogBuilder
				.setMessage("Please give your star rating and comment for this apps....!");
		// Opens the store page for this package through a market: URI.
		dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				startActivity(intent);
			}
		});
		// The empty listener means the button only closes the dialog.
		dialogBuilder.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		dialogBuilder.create().show();
	}

	private void showPrivacyPolicy() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("Privacy Policy");
		// Html.fromHtml turns the b, u and br tags into styled text inside the dialog.
		dialogBuilder
				.setMessage(Html.fromHtml("<html>"
						+ "<b>1.</b> Our policy is not to collect or store any personal information about the users of our Android Applications."
						+ "<br/><br/>"
						+ "<b>2.</b> Our Applications do not collect and send any personal information to us."
						+ "<br/><br/>"
						+ "<b>3.</b> Our <u>free to use</u> Applications may display <u>admob, by Google</u> banner advertising. Our applications link to the admob advertising service, using their application interface. The collection and use of personal data by the admob service is covered by the <u>admob, by Google</u> privacy policy. "
						+ " Please see their privacy policy (http://www.admob.com/home/privacy). Our Applications link with the admob service making use of a minimal interface that permits the display of banner advertising. Our Applications do not provide any of your personal information to the admob service (e.g. we do not tell admob anything about you, to enable them to target advertising based on your profile). Our applications include access permissions (e.g. internet access) in order to display the admob advertising."
						+ "<br/><br/>"
						+ "<b>4.</b> We have access to limited and anonymous statistical information about the use of our Applications from Google Play and admob by Google."
						+ "<br/><br/>"
						+ "<b>5.</b> We may store and use for business purposes any information that is received by email, etc. We will manage this information in accordance with the ID Data Protection Act and ID law."
						+ "</html>"));
		dialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		dialogBuilder.create().show();
	}

	private void showAboutDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				this);

		dialogBuilder.setTitle("About");
		// The body text comes from the app_about string resource.
		dialogBuilder.setMessage(R.string.app_about);
		dialogBuilder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});

		dialogBuilder.create().show();
	}

	private void openSoundCloud() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing of the SoundCloud app, not a song.
		i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.soundcloud.android"));
		startActivity(i);
	}

	/**
	 * Reached from the ad listener attached at the end of onCreate.
	 */
	private void loadInterstitialAd() {
		// Request a new ad unless one is already loading or loaded.
		if (!interstitialAd.b() && !interstitialAd.a()) {
			AdRequest adRequest = new AdRequest.Builder().a();
			interstitialAd.loadAd(adRequest);
		}
	}

	/**
	 * Playback starts in onPrepared, not here. songDuration is 0 until then. seekBar, playButton,
	 * pauseButton and playerView are read in the callback, so onCreate assigns the views before
	 * calling this.
	 */
	public void setupPlayer() {
		songNameView = (TextView) findViewById(R.id.songName);
		// A new player replaces the field on each call.
		mediaPlayer = new MediaPlayer();

		try {
			mediaPlayer.setDataSource(songUrl);

		} catch (IOException e) {
			e.printStackTrace();
			// An idle player cannot be prepared, so play and pause stay disabled.
			songNameView.setText(songTitle);
			return;
		}

		// Set before prepareAsync, since the stream type must be chosen before the player is
		// prepared.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// play reads songDuration to size the seek bar, so it has to be stored before play
				// is called.
				songDuration = mp.getDuration();
				seekBar.setProgress(0);
				// Right after preparing the player is not playing, so play takes its start branch.
				play(playerView);
				playButton.setEnabled(false);
				pauseButton.setEnabled(true);
			}
		});
		// Returns at once; onPrepared runs later on the main thread once enough of the stream has
		// been fetched.
		mediaPlayer.prepareAsync();

		// display song title
		songNameView.setText(songTitle);
	}

	public void onBackPressed() {
		// Only stops a playing player; the release happens in onDestroy.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (adView != null) {
			adView.c();
		}

		interstitialAd.c();
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_main);
		MobileAds.initialize(this, getString(R.string.ads_SDK));
		adView = (AdView) findViewById(R.id.ad_view);
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ads_I));
		// One request object serves both the interstitial and the banner.
		AdRequest adRequest = new AdRequest.Builder().b("A0CC132534810007A8F9D17B7151EF25").a();
		interstitialAd.loadAd(adRequest);
		adView.loadAd(adRequest);

		// Missing permissions are requested, but setup carries on without waiting for the answer.
		checkAndRequestPermissions();

		Intent data = getIntent();
		// The "Judul" extra is both the displayed name and the base of the downloaded file name.
		songTitle = data.getStringExtra("Judul");
		clientId = data.getStringExtra("Cid");

		int randomRewindResourceId = shuffleRandomA.nextInt(9) + 1;
		int randomForwardResourceId = shuffleRandomB.nextInt(9) + 1;

		rewindResourceName = ("a" + randomRewindResourceId);
		forwardResourceName = ("a" + randomForwardResourceId);

		getResources().getIdentifier(rewindResourceName,
				"string", getPackageName());
		getResources().getIdentifier(forwardResourceName,
				"string", getPackageName());

		// Stream and download use the same address: for extra S and client id C, both become
		// S?client_id=C.
		songUrl = data.getStringExtra("Song1") + "?client_id="  + clientId;
		downloadUrl = data.getStringExtra("Song1") + "?client_id=" + clientId;
		durationView = (TextView) findViewById(R.id.songDuration);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playButton = (ImageButton) findViewById(R.id.media_play);
		// Play and pause stay disabled until the stream is prepared. Disabling play matters also
		// because calling play() on a playing player takes the stop-and-release branch. Pause
		// enables it again.
		playButton.setEnabled(false);
		// Disabling play after a tap keeps a second tap from reaching play's stop-and-release
		// branch while the song runs.
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				play(playerView);
				playButton.setEnabled(false);
			}
		});

		// The button with the rewind id shares the app, and the one with the fast-forward id
		// downloads.
		ImageButton shareButton = (ImageButton) findViewById(R.id.media_rew);
		downloadButton = (ImageButton) findViewById(R.id.media_ff);
		pauseButton = (ImageButton) findViewById(R.id.media_pause);
		pauseButton.setEnabled(false);

		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				shareApp();
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A fresh dialog is stored in the field on each tap, because DownloadTask and
				// onDestroy both reach it through that field.
				downloadDialog = new ProgressDialog(PlayerStream.this);
				downloadDialog.setMessage("Prepare for download, please wait!");
				downloadDialog.setIndeterminate(true);
				downloadDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.setCancelable(true);
				final DownloadTask downloadTask = new DownloadTask(
						PlayerStream.this);
				// execute runs onPreExecute at once on this thread, which shows the dialog; the
				// cancel listener is attached before any touch can be handled.
				downloadTask.execute(downloadUrl);

				downloadDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// doInBackground checks isCancelled on each chunk, and afterwards
								// onCancelled runs in place of onPostExecute.
								downloadTask.cancel(true); // cancel the task
							}
						});
			}

		});

		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The pause button stays enabled, so pausing twice is allowed; play becomes
				// enabled again to resume.
				pause(playerView);
				playButton.setEnabled(true);
			}
		});

		// seek bar
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			int progressValue;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				progressValue = progress;
				progressValue = progressValue * 1000;

			}

		});

		// Called after all views are bound, since onPrepared touches seekBar, playButton and
		// pauseButton.
		setupPlayer();

		interstitialAd.setAdListener(new AdListener() {
			public void a() {
				loadInterstitialAd();
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	public void onDestroy() {
		if (adView != null) {
			adView.c();
		}
		// Stops the seek bar updates and frees the player; a download that ends after this point
		// finds its dialog already closed.
		handler.removeCallbacks(progressUpdater);
		// Released only after the callbacks are removed, so a pending progressUpdater run cannot
		// read a released player.
		mediaPlayer.release();
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Each known item runs its action and still falls through to super; unknown items go only
		// to super.
		if (menuItem.getItemId() == R.id.shared) {
			shareApp();
		} else if (menuItem.getItemId() == R.id.soundcloud_music) {
			openSoundCloud();
		} else if (menuItem.getItemId() == R.id.about) {
			showAboutDialog();
		} else if (menuItem.getItemId() == R.id.rated) {
			showRatingDialog();
		} else if (menuItem.getItemId() == R.id.privacy) {
			showPrivacyPolicy();
		}

		return super.onOptionsItemSelected(menuItem);
	}

	public void onPause() {
		super.onPause();
	}

	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 100 && grantResults.length > 0) {
			int permissionLocation = grantResults[0];
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void pause(View view) {
		// Leaves progressUpdater posted; the seek bar simply stops moving.
		mediaPlayer.pause();
	}

	public void play(View view) {
		// The start branch also resumes after pause, since getCurrentPosition then puts the bar
		// back at the paused spot.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		} else {
			mediaPlayer.start();
			seekBar.setProgress(0);
			// The max is in milliseconds, the same unit as getCurrentPosition, e.g. a 200000 ms
			// song at 65000 ms fills about a third of the bar.
			seekBar.setMax((int) songDuration);
			currentPosition = mediaPlayer.getCurrentPosition();
			seekBar.setProgress((int) currentPosition);
			handler.postDelayed(progressUpdater, 100);

		}
	}

	/**
	 * Copies the file at the given address to Download/<songTitle>.mp3 on external storage.
	 * Returns null on success or a message on failure, which onPostExecute turns into a toast.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;
		private PowerManager.WakeLock wakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... downUrl) {
			InputStream is = null;
			OutputStream os = null;
			HttpURLConnection connection = null;

			try {
				// Only the first address passed to execute is used.
				URL url = new URL(downUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// only a 200 response is downloaded
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}

				// getContentLength gives -1 when the server sends no length, and then no progress
				// is published and the dialog stays indeterminate.
				int fileSize = connection.getContentLength();
				String sdCard = Environment.getExternalStorageDirectory()
						.toString();

				// directory for app downloading task
				File dir = new File(sdCard + "/Download");

				// output file object
				String mySongName = songTitle + ".mp3";
				File outputFile = new File(dir, mySongName);
				// Rejects titles that resolve outside the folder, e.g. "../x" becomes x.mp3 in the
				// parent of Download and fails the prefix test.
				if (!outputFile.getCanonicalPath().startsWith(
						dir.getCanonicalPath() + File.separator)) {
					return "Invalid file name: " + mySongName;
				}

				// Download file in the file stream
				is = connection.getInputStream();
				// The folder is not created here; if it is missing, opening the stream throws and
				// the catch returns the error text.
				os = new FileOutputStream(outputFile);

				byte data[] = new byte[4096];
				long total = 0;
				int count;

				while ((count = is.read(data)) != -1) {
					// check for cancellation
					if (isCancelled()) {
						is.close();
						// A cancelled download leaves no partial song behind.
						outputFile.delete();
						return null;
					}

					// total is a long so total * 100 cannot overflow; e.g. 250000 of 1000000 bytes
					// publishes 25.
					total += count;

					// update download progress bar
					if (fileSize > 0) // if file length is known
						publishProgress((int) (total * 100 / fileSize));
					os.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure, from a bad address to a write error, becomes the result string.
				return e.toString();
			} finally {
				// Runs on every return, including cancel and error, closing both streams and the
				// connection.
				try {
					if (os != null)
						os.close();
					if (is != null)
						is.close();
				} catch (IOException ioe) {
				}

				if (connection != null)
					connection.disconnect();
			}
			// A null result marks success for onPostExecute.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Take CPU lock to prevent CPU from going off idle state
			PowerManager powerManager = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running with the screen off for the whole
			// transfer. onPostExecute, or onCancelled after a cancel, releases it.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			wakeLock.acquire();
			// Shows the dialog the click handler built just before execute.
			downloadDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The first progress report swaps the message and turns the bar into a 0 to 100
			// percentage.
			downloadDialog.setMessage("Download music in progress!");
			super.onProgressUpdate(progress);
			// if we get here,length is known, now set indeterminate to false
			downloadDialog.setIndeterminate(false);
			downloadDialog.setMax(100);
			downloadDialog.setProgress(progress[0]);
		}

		@Override
		protected void onCancelled() {
			// After a cancel only the wake lock needs freeing; cancelling the dialog already
			// closed it.
			wakeLock.release();
		}

		@Override
		protected void onPostExecute(String result) {
			wakeLock.release();
			downloadDialog.dismiss();
			// Every non-null result shows the same long failure toast whatever the error was; null
			// shows the short success toast.
			Toast.makeText(context,
					result != null ? "Server sibuk, Silahkan Coba Lagi"
							: "Music Downloaded Successfully",
					result != null ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
					.show();
		}
	}

}
