/*
 * Shows a saved video in a square player with its thumbnail as the background, offers a rewarded
 * ad on each tap of the GIF or video label, and runs an FFmpeg conversion from
 * GifMainActivity.outputPath to GifMainActivity.outputGif on the first GIF tap. The file path
 * comes from the "filepath" intent extra. Thumbnail creation, playback and the hand-off to
 * Videosharekit through the done button all use that path. FFmpeg output lines pass through
 * parseProgress into a progress dialog that cannot be cancelled, and the finish callback closes
 * it. The lifecycle methods pause and resume the rewarded ad, and in the cases each one checks
 * they restore the thumbnail and the play button.
 */
package bike.livmage.photo_editor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import bike.livmage.photo_editor.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Implements RewardedVideoAdListener so the single rewardedAd instance reports back here. Of its
 * callbacks, only onRewardedVideoAdClosed does any work, and it loads the next ad.
 */
public class VideoWithNativeAd extends Activity implements RewardedVideoAdListener {
    String filePath;
    LayoutInflater inflater;
    /**
     * Tap counters used as one-shot flags: 0 before the first tap, 1 after it. Nothing sets them
     * back to 0, so a GIF tap starts the conversion at most once for each instance of this
     * activity.
     */
    int gifClickCount = 0;
    int videoClickCount = 0;
    TextView gifText;
    TextView videoText;
    LinearLayout backLayout;
    private int screenWidth;
    private int screenHeight;
    private Button playButton;
    private MediaController mediaController;
    private Drawable thumbnail;
    private Context context;
    private int sdkInt;
    private VideoView videoView;
    private LinearLayout doneLayout;
    /**
     * Set by ShareClickListener and cleared one second later by its ResetShareFlagTask, so a
     * second tap within that second does not start Videosharekit again.
     */
    private boolean shareBusy = false;
    private RewardedVideoAd rewardedAd;
    /**
     * Copied from GifMainActivity.videoDuration on each parseProgress call and read only there.
     */
    private long totalSeconds;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_demo_with_nativead);
        gifText = findViewById(R.id.txtGif);
        videoText = findViewById(R.id.txtVideo);
        backLayout = findViewById(R.id.linback);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Only the width is used later; it sizes both sides of the video view.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        context = this;
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("filepath");
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong!!", Toast.LENGTH_LONG).show();
            finish();
        }
        //Initialise the Mobile Ad
        MobileAds.initialize(this, getResources().getString(R.string.AppId));
        // The rewarded ad is created and its listener is attached before the first load, so its
        // callbacks reach this activity.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();


        videoText.setTextColor(Color.parseColor("#0c0c40"));
        gifText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad is offered on every tap, before the counter check. showRewardedAd does
                // nothing unless rewardedAd.isLoaded() reports true.
                showRewardedAd();
                // The first tap greys the label and starts the conversion. Later taps only restore
                // the dark colour and never start a second run.
                if (gifClickCount == 0) {
                    gifText.setTextColor(Color.parseColor("#d3d3d3"));
                    gifClickCount = 1;
                    createGif();
                } else if (gifClickCount == 1) {
                    gifText.setTextColor(Color.parseColor("#0c0c40"));
                }
            }
        });
        videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRewardedAd();
                // This branch writes nothing: it recolours the label and shows a toast.
                if (videoClickCount == 0) {
                    videoText.setTextColor(Color.parseColor("#d3d3d3"));
                    videoClickCount = 1;
                    Toast.makeText(VideoWithNativeAd.this, "VIDEO Save in Gallery", Toast.LENGTH_LONG).show();
                } else if (videoClickCount == 1) {
                    videoText.setTextColor(Color.parseColor("#0c0c40"));
                }
            }
        });


        doneLayout = findViewById(R.id.done_btn);
        videoView = findViewById(R.id.videoView);
        playButton = findViewById(R.id.play);

        // The inflater is fetched only when isNetworkConnected finds a connected network. Any
        // exception is dropped, and inflater stays null.
        try {
            if (isNetworkConnected()) {
                initInflater();
            }
        } catch (Exception e) {

        }
        // make VideoView square
        RelativeLayout.LayoutParams videoViewLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // Both sides are set to screenWidth pixels, so a 1080 x 1920 display gives a 1080 x 1080
        // view.
        videoViewLayoutParams.height = screenWidth;
        videoViewLayoutParams.width = screenWidth;
        videoView.setLayoutParams(videoViewLayoutParams);

        // add media controller
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        // A MINI_KIND thumbnail of the file at filePath. onResume, onPause and onStop reuse it to
        // cover the view while no video is showing.
        thumbnail = new BitmapDrawable(getResources(), ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND));

        // set thumbnail as video background
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            videoView.setBackground(thumbnail);
        } else {
            videoView.setBackgroundDrawable(thumbnail);
        }
        // VideoClickListener only calls start(). The path and the media controller are attached
        // only by PlayClickListener.
        videoView.setOnClickListener(new VideoClickListener());
        videoView.setOnCompletionListener(new PlaybackCompletionListener());
        playButton.setOnClickListener(new PlayClickListener());
        doneLayout.setOnClickListener(new ShareClickListener());


        // initialize is called a second time with the same app id. The banner request is sent
        // before its listener is attached.
        try {
            MobileAds.initialize(this, getResources().getString(R.string.AppId));

            AdView adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    // When the banner is closed, a new copy of this screen is started on top of
                    // the current one.
                    Intent intent = new Intent(VideoWithNativeAd.this, VideoWithNativeAd.class);
                    intent.putExtra("filepath", filePath);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

    }

    /**
     * Turns an FFmpeg output line into a percentage. The first "time=" value is converted to
     * seconds and divided by the video length, capped at 10 seconds. For example, time=00:00:04.50
     * with a 20 second video gives 0*3600 + 0*60 + 4.5 = 4.5, and 4.5 / 10 * 100 = 45. A line with
     * no time value returns 0. Any parse error is printed and also returns 0.
     */
    private int parseProgress(String log) {
        try {
            Scanner s = new Scanner(log);

            totalSeconds = GifMainActivity.videoDuration;
            double duration = totalSeconds;
            System.out.println("TOTALSEC_VIdeo" + duration);
            // progress is measured against at most 10 seconds
            if (totalSeconds > 10) {
                duration = 10;
            }

            // find the "time=hh:mm:ss.ms" value in the ffmpeg output
            String found = s.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
            if (found == null) return 0;
            String[] parsed = found.split(":");

            // The hours and minutes of the elapsed time, converted to seconds. The fractional
            // seconds are added on the next line.
            double maxLength = (Integer.parseInt(parsed[0]) * 3600) + (Integer.parseInt(parsed[1]) * 60);
            double seconds = Double.parseDouble(parsed[2]);
            // The result is not clamped. For example, 12 s against the 10 s cap gives 120. With a
            // duration of 0, a nonzero time divides to Infinity and casts to Integer.MAX_VALUE,
            // while a time of 0 gives NaN and casts to 0.
            return (int) ((maxLength + seconds) / duration * 100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * The arguments come from splitting cmd1 on single spaces, so every space inside outputPath or
     * the GIF path also ends an argument. The frames are written to GifMainActivity.outputGif in
     * rgb24 pixel format.
     */
    public void createGif() {
        String cmd = "-y -ignore_loop 0 -i " + GifMainActivity.outputPath + "-filter_complex [1]scale=iw*1.5:ih*1.5[s1];[0][s1]overlay=100:H-320:shortest=1 " + GifMainActivity.outputGif.getAbsolutePath();
        String cmd1 = "-i " + GifMainActivity.outputPath + " -pix_fmt rgb24 " + GifMainActivity.outputGif.getAbsolutePath();

        String[] command = cmd1.split(" ");
        runFfmpeg(command);
    }

    /**
     * Runs the given arguments through FFmpeg.getInstance(context).execute. If a run is already
     * active, the call throws and the exception is swallowed, so the second request is dropped.
     */
    void runFfmpeg(String[] cmd) {
        try {

            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                // The dialog belongs to this one run. It is created with the handler, fed by
                // onProgress and dismissed by onFinish.
                final MaterialDialog progressDialog;
                boolean started;

                // the progress dialog is built and shown as soon as the handler is created
                {
                    // started is still false when progress(...) reads it, because the assignment
                    // below runs after the builder. The maximum of 100 matches the percentages
                    // from parseProgress.
                    progressDialog = new MaterialDialog.Builder(context)
                            .title(R.string.Creating_Gif)
                            .content(R.string.please_wait)
                            .progress(false, 100, started)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .show();
                    started = true;
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String message) {
                    // The toast is posted through a Handler bound to the looper of the thread that
                    // calls onSuccess, not shown directly.
                    new Handler().post(new SavedToastRunnable());
                }

                class SavedToastRunnable
                        implements Runnable {
                    public void run() {
                        Toast.makeText(VideoWithNativeAd.this, "GIF Save in Gallery", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.d("ffmpegResponsevideo", message);
                    System.out.println("INTEGER_VALUE4444=" + parseProgress(message));
                    // Each FFmpeg output line becomes a percentage for the dialog. A line with no
                    // time value sets the bar back to 0.
                    progressDialog.setProgress(parseProgress(message));

                }

                @Override
                public void onFailure(String message) {
                    Log.d("ffmpegfailure", message);


                }

                @Override
                public void onFinish() {
                    // Runs after success and after failure alike, so it only closes the dialog; the
                    // saved toast is posted on success alone.
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ex) {
            //handle if already running
        }
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is CONNECTED. A missing service,
     * a null array or an exception all give false.
     */
    public boolean isNetworkConnected() {
        try {
            ConnectivityManager ConnectionManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (ConnectionManager != null) {
                NetworkInfo[] allInfos = ConnectionManager.getAllNetworkInfo();
                if (allInfos != null) {
                    for (NetworkInfo ni : allInfos) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    void initInflater() {
        inflater = (LayoutInflater) VideoWithNativeAd.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onResume() {
        // Paired with rewardedAd.pause in onPause.
        rewardedAd.resume(this);
        // if user does not press play and comes back to this app, reset back and play button
        if (!videoView.isPlaying()) {
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                videoView.setBackground(thumbnail);
            } else {
                videoView.setBackgroundDrawable(thumbnail);
            }
            playButton.setVisibility(View.VISIBLE);
            mediaController.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onPause() {
        rewardedAd.pause(this);
        // when user presses home, or leaves this screen, pause video and reset to thumbnail screen.
        if (videoView.isPlaying()) {
            videoView.pause();
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                videoView.setBackground(thumbnail);
            } else {
                videoView.setBackgroundDrawable(thumbnail);
            }
            playButton.setVisibility(View.VISIBLE);
            mediaController.setVisibility(View.GONE);
        }

        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void loadRewardedAd() {
        // A new request is sent only when rewardedAd.isLoaded() reports false, so a pending ad is
        // not requested again.
        if (!rewardedAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedAd.loadAd(getResources().getString(R.string.videoad),
                    adRequest);
        }
    }

    private void showRewardedAd() {
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Loads the next rewarded ad once this one is closed, so a later tap can show one.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onStop() {

        // when user leaves this screen while playing, reset to thumbnail screen.
        if (videoView.isPlaying()) {
            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
                videoView.setBackground(thumbnail);
            } else {
                videoView.setBackgroundDrawable(thumbnail);
            }
            playButton.setVisibility(View.VISIBLE);
            mediaController.setVisibility(View.GONE);

        }
        super.onStop();
    }

    /**
     * When playback ends, the play button returns, but the background stays transparent as
     * PlayClickListener left it; the thumbnail is not restored here.
     */
    class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        @SuppressLint("WrongConstant")
        public void onCompletion(MediaPlayer mediaPlayer) {
            // when video ends, show the play button and hide the controller
            playButton.setVisibility(View.VISIBLE);
            mediaController.setVisibility(View.GONE);
        }
    }

    class VideoClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {
            videoView.start();
            playButton.setVisibility(View.INVISIBLE);
        }

    }

    class PlayClickListener implements View.OnClickListener {

        @Override
        @SuppressLint("WrongConstant")
        public void onClick(View v) {

            // The thumbnail background is removed, and the path and controller are set again on
            // every press, so each press loads filePath afresh before start().
            videoView.setBackgroundColor(Color.TRANSPARENT);
            videoView.setVideoPath(filePath);
            mediaController.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);

            videoView.start();

            playButton.setVisibility(View.INVISIBLE);
        }
    }

    class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // For example, two taps 300 ms apart start Videosharekit once, and a tap after 1000 ms
            // starts it again.
            if (!shareBusy) {
                shareBusy = true;
                view.postDelayed(new ResetShareFlagTask(), 1000);

                Intent intent = new Intent(getApplicationContext(), Videosharekit.class);
                intent.putExtra("filepath", filePath);
                startActivity(intent);
            }
        }

        class ResetShareFlagTask
                implements Runnable {
            public void run() {
                shareBusy = false;

            }
        }
    }
}
