/*
 * Shows an image passed in by the launching screen with a text watermark stamped on it, and lets
 * the user place a looping overlay video, picked from a horizontal list, on top of it by dragging
 * and pinching. The gesture code builds clipMatrix, which is the state shared with rendering. A
 * tap on either render button first shows a loaded interstitial ad or skips it. renderOverlay then
 * turns clipMatrix into an ffmpeg filter that scales the image and the key-coloured video to
 * screen size and overlays them. runFfmpeg runs the command, shows parsed progress, and opens the
 * result screen when it finishes. selectedIndex, assetVideoName and busy tie the list, the source
 * preparation and the render guard together.
 */
package bike.livmage.photo_editor.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.adapter.VideoListAdapter;
import bike.livmage.photo_editor.model.PageItem;
import bike.livmage.photo_editor.util.AppConstants;
import bike.livmage.photo_editor.util.BitmapLoader;
import bike.livmage.photo_editor.util.MediaStoreHelper;
import bike.livmage.photo_editor.util.RecyclerTouchListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alphamovie.lib.AlphaMovieView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.watermark.androidwm.WatermarkBuilder;
import com.watermark.androidwm.bean.WatermarkText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Provides means for applying watermark to the image/video and saving results to
 * the disk.
 */
public class GifMainActivity extends Activity implements View.OnClickListener {
    /**
     * Set by prepareVideoSource for asset selections: tempVideoFile is where the asset video is
     * copied under outputDir/.temp, and outputGif is a timestamped name in outputDir.
     */
    public static File outputGif, tempVideoFile;

    /**
     * Whole-second duration of the last rendered source, written by renderOverlay.
     */
    public static long videoDuration;

    private InterstitialAd mInterstitialAd;
    /**
     * Current overlay transform, rebuilt by the touch handler and read by renderOverlay for
     * translation, scale and rotation; loadVideo resets it to identity.
     */
    private Matrix clipMatrix = new Matrix();
    /**
     * Snapshot of clipMatrix taken when a gesture starts; each move event rebuilds clipMatrix from
     * it, so changes are relative to the gesture start, not cumulative per event.
     */
    private Matrix savedMatrix = new Matrix();
    private LinearLayout popupButton;
    LinearLayout backLayout, popupContainer;
    FrameLayout popupAdPlaceholder;
    /**
     * Set in runFfmpeg's onFinish to the path of the file just rendered.
     */
    public static String outputPath;
    /**
     * Starts as the "imagePath" intent extra; applyWatermark replaces it with the path of the
     * saved watermarked copy, which is what renderOverlay feeds to ffmpeg.
     */
    private String imagePath;
    /**
     * Asset that prepareVideoSource copies; the click listener and onRestoreInstanceState keep it
     * equal to the path of pages at selectedIndex.
     */
    String assetVideoName = "a1.m4v";
    /**
     * Source duration in seconds, set by renderOverlay and used by parseProgress as the progress
     * denominator.
     */
    private long total_sec;
    AdView mAdView;
    private File cacheDir, outputDir;
    Animation scaleAnimation;
    private ImageView imageView;
    ImageView popUpImageView;

    private Handler mHandler;
    /**
     * Indices at or above AppConstants.defaultLimit map into this array as selectedIndex -
     * defaultLimit; stays null when the directory is missing.
     */
    private File[] localVideoFiles;

    private BitmapLoader bitmapLoader;
    private MediaStoreHelper storageHelper;
    private Context context;
    private RecyclerView recyclerView;
    AlphaMovieView videoView;
    private DisplayMetrics metrics;

    /**
     * Filled by populateVideoList before setupViews builds the adapter from it; each item's path
     * is an asset file name.
     */
    List<PageItem> pages = new ArrayList<>();

    /**
     * Index into pages, or past defaultLimit into localVideoFiles; saved under "position" across
     * recreation.
     */
    private int selectedIndex = 0;//默认选中第一项
    private PointF startPoint = new PointF();
    /**
     * Render guard set in onClick and cleared when ffmpeg finishes, when ffmpeg reports a command
     * already running, or when back closes the popup.
     */
    private boolean busy=false;
    private int mode = 0;
    private Matrix matrix = new Matrix();

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Key "position" must match the one read in onRestoreInstanceState.
        savedInstanceState.putInt("position", selectedIndex);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already filled pages by this point, so the lookup by the restored index
        // works for asset positions.
        selectedIndex = savedInstanceState.getInt("position");
        // Re-derives the asset name so prepareVideoSource copies the same video that loadVideo
        // shows.
        assetVideoName = pages.get(selectedIndex).getPath();
        loadVideo(selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this,getResources().getString(R.string.AppId));

        // The interstitial is requested here, ahead of the first render tap, so onClick may find
        // it loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAD));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        backLayout = findViewById(R.id.linback);
        outputDir = new File(AppConstants.appDirectory);
        ensureDirectory(outputDir);
        cacheDir = new File(AppConstants.appTempDirectory);
        ensureDirectory(cacheDir);
        bitmapLoader = new BitmapLoader();
        storageHelper = new MediaStoreHelper(context);
        populateVideoList();
        loadCachedVideos();
        setupViews();
        applyWatermark();
        // Back button opens the launch screen
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GifMainActivity.this, LaunchActivity.class);
                startActivity(intent);
            }
        });
        initFfmpeg();
        initViews();
        loadBannerAd();

    }

    public void loadBannerAd() {
        MobileAds.initialize(this, getResources().getString(R.string.banner_ad_unit_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // Only onAdClosed acts; the other callbacks are empty.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Starts a fresh instance of this activity; the intent carries no "imagePath"
                // extra, so that instance's applyWatermark calls finish().
                Intent i = new Intent(GifMainActivity.this, GifMainActivity.class);
                startActivity(i);
            }
        });

    }

    private void loadCachedVideos() {
        File dir = new File(AppConstants.serverVideoDirectory);
        // If the directory is missing or not a directory, localVideoFiles is left as it was.
        if (dir.exists() && dir.isDirectory()) {
            localVideoFiles = dir.listFiles();
        }
    }

    private void initViews() {
        popupButton = findViewById(R.id.popupButton);
        popupAdPlaceholder = findViewById(R.id.popup_adplaceholder);
        popupContainer = findViewById(R.id.layoutContainer);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_done);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Both width and height take the icon's width, so the popup image view is square.
        layoutParams.width = bmp.getWidth();
        layoutParams.height = bmp.getWidth();
        popUpImageView.setLayoutParams(layoutParams);


        // The popup starts hidden; onBackPressed checks this visibility to decide whether back
        // closes the popup or leaves the screen.
        popupContainer.setVisibility(View.INVISIBLE);
        popupButton.setOnClickListener(this);
        // The scale animation is set to repeat indefinitely but is not started here.
        scaleAnimation.setRepeatCount(Animation.INFINITE);

    }

    private void ensureDirectory(File dir) {
        // mkdirs also creates missing parent folders; its boolean result is ignored.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Writes the bitmap to the app-private "imageDir" folder under a random UUID name, so each
     * call creates a new file. The bytes are PNG, for which the quality argument has no effect,
     * even though the name ends in ".jpg". On failure the path is still returned.
     */
    private String saveBitmapToFile(Bitmap bmp) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File f = new File(directory, "tmp" + UUID.randomUUID() + ".jpg");

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();

            }


        }
        return f.getPath();
    }

    /**
     * The watermark is placed from imageView's scale minus fixed offsets. With the default view
     * scale of 1 that gives positions 0.7 and 0.1. The bitmap is loaded at widthPixels / 1.5, so a
     * 1080-pixel-wide screen asks for 720.
     */
    private void applyWatermark() {

        imagePath = getIntent().getStringExtra("imagePath");
        if (imagePath != null) {
            WatermarkText
                    watermark = new WatermarkText("LIVMAGE")

                    .setPositionX(imageView.getScaleX() - 0.3)
                    .setPositionY(imageView.getScaleY() - 0.1)
                    .setTextColor(Color.WHITE)
                    .setTextAlpha(200)
                    .setTextSize(25.0);

            WatermarkBuilder
                    .create(this, bitmapLoader.load(imagePath, (int) (metrics.widthPixels / 1.5f)))
                    .loadWatermarkText(watermark)
                    .setTileMode(false)
                    .getWatermark()
                    .setToImageView(imageView);

            //save watermarked bitmap to a file
            imagePath = saveBitmapToFile(((BitmapDrawable) imageView.getDrawable()).getBitmap());

            // The video list appears only when an image was supplied; otherwise the activity
            // finishes.
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            finish();
        }
    }

    /**
     * added to page list
     */
    private void populateVideoList() {



        pages.add(new PageItem(getResources().getString(R.string.M4V1)));
        pages.add(new PageItem(getResources().getString(R.string.M4V2)));
        pages.add(new PageItem(getResources().getString(R.string.M4V3)));
        pages.add(new PageItem(getResources().getString(R.string.M4V4)));
        pages.add(new PageItem(getResources().getString(R.string.M4V5)));
        pages.add(new PageItem(getResources().getString(R.string.M4V6)));
        pages.add(new PageItem(getResources().getString(R.string.M4V7)));
        pages.add(new PageItem(getResources().getString(R.string.M4V8)));
        pages.add(new PageItem(getResources().getString(R.string.M4V9)));
        pages.add(new PageItem(getResources().getString(R.string.M4V10)));
        pages.add(new PageItem(getResources().getString(R.string.M4V11)));
        pages.add(new PageItem(getResources().getString(R.string.M4V12)));
        pages.add(new PageItem(getResources().getString(R.string.M4V13)));
        pages.add(new PageItem(getResources().getString(R.string.M4V14)));
        pages.add(new PageItem(getResources().getString(R.string.M4V15)));
        pages.add(new PageItem(getResources().getString(R.string.M4V16)));
        pages.add(new PageItem(getResources().getString(R.string.M4V17)));
        pages.add(new PageItem(getResources().getString(R.string.M4V18)));
        pages.add(new PageItem(getResources().getString(R.string.M4V19)));
        pages.add(new PageItem(getResources().getString(R.string.M4V20)));
        pages.add(new PageItem(getResources().getString(R.string.M4V21)));



    }

    /**
     * Sizes both image and video views to a square of the screen width, for example 1080 by 1080,
     * sharing one LayoutParams object. renderOverlay scales the image to the same square, so the
     * overlay's view-pixel offsets line up with output pixels.
     */
    private  void setupViews(){
        imageView = findViewById(R.id.image_view);
        videoView = findViewById(R.id.video_view_a);
        findViewById(R.id.btn_transcode).setOnClickListener(this);

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = metrics.widthPixels;
        layoutParams.height = metrics.widthPixels;

        imageView.setLayoutParams(layoutParams);
        videoView.setLayoutParams(layoutParams);

        // setScale replaces the whole matrix, so the translate set on the line above does not
        // remain in it.
        matrix.setTranslate(videoView.getX(),videoView.getY());
        matrix.setScale(videoView.getScaleX(),videoView.getScaleY());

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        mHandler = new Handler();


        RecyclerView.Adapter adapter = new VideoListAdapter(context, pages);
        recyclerView.setAdapter(adapter);

        // Item taps go through RecyclerTouchListener to VideoItemClickListener rather than through
        // the adapter.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, new VideoItemClickListener()));

    }

    /**
     * Pointer positions captured when a second finger goes down: x0, x1, y0, y1; null outside a
     * two-finger gesture.
     */
    private float[] coords=null;
    private float lastAngle = 0f;
    private float cAngle = 0f;
    @SuppressLint("ClickableViewAccessibility")
    private void loadVideo(int selectedPos){

        savedMatrix = new Matrix();
        videoView.setTransform(savedMatrix);
        clipMatrix = new Matrix();
        videoView.setVisibility(View.VISIBLE);

        try {
            videoView.setVideoFromAssets(pages.get(selectedPos).getPath());
            videoView.setOnVideoStartedListener(new AlphaMovieView.OnVideoStartedListener() {
                @Override
                public void onVideoStarted() {
                    videoView.start();
                }
            });
            videoView.setOnVideoEndedListener(new AlphaMovieView.OnVideoEndedListener() {
                @Override
                public void onVideoEnded() {
                    videoView.start();
                }
            });
            videoView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // mode 0 means no gesture, 1 means a one-finger drag and 2 means a pinch.
                    // Every event ends by applying clipMatrix to the video view.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN:
                            // Snapshots the current transform and the touch origin so the drag in
                            // ACTION_MOVE is measured from here.
                            savedMatrix.set(clipMatrix);


                            startPoint.set(event.getX(), event.getY());
                            mode = 1;
                            coords=null;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // The pinch is entered only if the fingers are more than 10 pixels
                            // apart, which keeps oldDist away from tiny divisors; the midpoint
                            // becomes the scale pivot.
                            oldDist = spacing(event);

                            if (oldDist > 10) {
                                savedMatrix.set(clipMatrix);
                                midPoint(midPoint, event);
                                mode = 2;
                            }
                            coords = new float[4];
                            coords[0] = event.getX(0);
                            coords[1] = event.getX(1);
                            coords[2] = event.getY(0);
                            coords[3] = event.getY(1);
                            // Angle of the finger pair at the start of the two-finger gesture.
                            lastAngle = rotation(event);

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Lifting any finger ends the gesture, so the next move without a new
                            // down does nothing to the mode.
                            mode = 0;
                            coords = null;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            // Pinch scale is the ratio of current to starting finger distance,
                            // capped at 1.5 with no lower bound. Fingers going from 100 to 200
                            // pixels apart give 2.0, clipped to 1.5; from 100 to 50 gives 0.5.
                            if (mode != 1 && mode == 2) {
                                float newDist = spacing(event);
                                if (newDist > 10) {
                                    clipMatrix.set(savedMatrix);
                                    float scale = newDist / oldDist;
                                    if (scale > 1.5f) {
                                        scale = 1.5f;
                                    }
                                    clipMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                }
                                // By precedence this reads (coords set and two pointers) or three
                                // pointers. When the break is reached the scale just applied is
                                // kept. Otherwise control falls through to the drag code below,
                                // which rebuilds clipMatrix from savedMatrix with only a
                                // translation.
                                if (coords != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                                    cAngle = rotation(event);
                                    float angle = cAngle;
                                    float oldAngle = lastAngle;
                                    float[] matrixValues = new float[9];
                                    clipMatrix.getValues(matrixValues);
                                    float moveX = matrixValues[2];
                                    float moveY = matrixValues[5];
                                    float scalePic = matrixValues[0];
                                    int centerX = v.getWidth() / 2;
                                    int centerY = v.getHeight() / 2;
                                    break;
                                }
                            }
                            // Drag offset from the ACTION_DOWN point: down at (100,100) and move
                            // to (150,130) translates the saved transform by (50,30).
                            clipMatrix.set(savedMatrix);
                            clipMatrix.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                            break;

                    }
                    // The matrix is applied after every event, and returning true consumes the
                    // stream so later move and up events keep arriving.
                    videoView.setTransform(clipMatrix);

                    return true;
                }

            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Finger spacing when the pinch began; starts at 1 so the ratio never divides by zero before a
     * pinch.
     */
    private float oldDist = 1f;
    private PointF midPoint= new PointF();

    /**
     * Euclidean distance between pointers 0 and 1: (0,0) and (30,40) give 50. Callers must ensure
     * two pointers are present.
     */
    private float spacing(MotionEvent event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Initialize ffmpeg executable
     */
    private void initFfmpeg() {
        // Loads the ffmpeg binary asynchronously; the listener only logs. An unsupported device
        // gets an error dialog whose button finishes the activity.
        try {
            FFmpeg.getInstance(context).loadBinary(new FfmpegLoadListener());
        } catch (FFmpegNotSupportedException e) {
            showErrorDialog();
        }
    }

    class FfmpegLoadListener extends LoadBinaryResponseHandler {

        @Override
        public void onStart() {
            // The message text is used as the log tag with an empty message.
            Log.d("ffmpeg loading started!","");
        }

        @Override
        public void onFailure() {
            Log.d("ffmpeg loading failed! ","");
        }

        @Override
        public void onSuccess() {
            Log.d("ffmpeg loading success!","");
        }

        @Override
        public void onFinish() {
            Log.d("ffmpeg loading finish! ","");
        }
    }

    /**
     * Writes the average of pointers 0 and 1 into the given PointF rather than returning a new
     * one.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in the range -180 to 180: dx 10
     * and dy 10 give 45.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Show error dialog to the user
     */
    private void showErrorDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.error_title)
                .content(R.string.error_content)
                .positiveText(R.string.finish)
                .onPositive(new ErrorDialogListener())
                .show();
    }

    class ErrorDialogListener implements MaterialDialog.SingleButtonCallback {

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            finish();
        }
    }

    /**
     * Copy the background image to the temp directory
     *
     * @param path path to the background image
     * @return string path to the copy
     */
    private String copyBackground(String path) {
        // Copies to a fixed name, "backround" plus the source extension, so each render overwrites
        // the previous copy. A ".jpg" source from saveBitmapToFile becomes backround.jpg, which
        // cleanupTempFiles later deletes. The path must contain a dot, or substring(-1) throws.
        // The temp path is returned even if the copy fails.
        final String tempPath = cacheDir + "/backround" + path.substring(path.lastIndexOf("."));
        try (InputStream in = new FileInputStream(new File(path));
             FileOutputStream out = new FileOutputStream(new File(tempPath))) {
            System.out.println("temppath=" + tempPath);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            System.out.println("CopyDone");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

        }
        return tempPath;
    }

    /**
     * Returns the video duration in whole seconds
     */
    private long getVideoDurationSeconds(String videoPath) {

        // Duration metadata is in milliseconds and is truncated by integer division: 9800 gives 9.
        // parseLong throws if the metadata is missing.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoPath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release is wrapped because it can declare an IOException.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long timeInmillisec = Long.parseLong(time);
        long duration = timeInmillisec / 1000;
        return duration;
    }

    /**
     * Prepares video path
     * copies local asset to the temp folder on asset or get a server file path
     */
    private String prepareVideoSource() {
        // Below defaultLimit the selected asset is copied to outputDir/.temp under the page's path
        // and that copy is returned; otherwise the matching downloaded file is used as-is. The
        // copy reads assetVideoName but names the file after pages at selectedIndex, so both must
        // refer to the same item.
        File inputFile;
        if (selectedIndex < AppConstants.defaultLimit) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            Date date = new Date();
            outputGif = new File(outputDir + "/LivMage" + dateFormat.format(date) + ".gif");

            tempVideoFile = new File(outputDir + "/.temp/" + pages.get(selectedIndex).getPath());
            System.out.println("VIDEOPATH22" + tempVideoFile.getAbsolutePath());

            if (tempVideoFile.exists()) {
                tempVideoFile.getAbsolutePath();
            }

            InputStream in = null;
            try {
                in = context.getAssets().open(assetVideoName);

            } catch (IOException e) {
                e.printStackTrace();
            }

            try {

                FileOutputStream out = new FileOutputStream(tempVideoFile.getAbsolutePath());
                byte[] buf = new byte[1024];
                int len;
                try {
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();

                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            inputFile = new File(tempVideoFile.getAbsolutePath());

        } else {
            // Offset index: a selectedIndex of defaultLimit + 2 picks localVideoFiles[2].
            inputFile = new File(localVideoFiles[selectedIndex - AppConstants.defaultLimit].getPath());
        }
        return inputFile.toString();
    }

    /**
     * @param cmd    executable command line string
     * @param output output file name
     */
    private void runFfmpeg(final String[] cmd, final String output) {
        try {
            // execute runs asynchronously. The handler's initializer shows a non-cancelable
            // progress dialog as soon as the handler is constructed, before the command starts.
            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {

                class OpenResultRunnable implements Runnable {
                    @Override
                    public void run() {
                        openVideoWithNativeAd(output);
                    }
                }

                final MaterialDialog dialog;

                boolean prog;

                {
                    dialog = new MaterialDialog.Builder(context)
                            .title(R.string.rendering_video)
                            .content(R.string.please_wait)
                            .progress(false, 100, prog)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .show();
                    prog = true;
                }

                @Override
                public void onProgress(String message) {

                    // Each ffmpeg output line is parsed for a time stamp to update the 0 to 100
                    // progress bar.
                    Log.d("ffmpegResponse",message);
                    System.out.println("INTEGER_VALUE="+parseProgress(message));
                    dialog.setProgress(parseProgress(message));
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String message) {
                    Log.d("ffmpegfailure",message);

                }

                @Override
                public void onSuccess(String message) {
                }

                // This handler's onFinish follows both success and failure, so the dialog closes,
                // busy clears, the media index is refreshed and the result screen opens in either
                // case.
                @Override
                public void onFinish() {
                    dialog.dismiss();
                    busy = false;
                    outputPath = output;
                    storageHelper.refreshMediaIndex(output, Build.VERSION.SDK_INT);
                    new Handler().post(new OpenResultRunnable());
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Clearing busy lets the user tap render again after the toast.
            busy = false;
            Toast.makeText(context, "Please Try again", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle so overlay playback resumes and pauses with the activity.
        videoView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();

    }








    /**
     * Finds "time=HH:MM:SS.xx" in an ffmpeg line and returns the percent of the total. The total
     * is capped at 10 seconds: total_sec 25 uses 10, and time=00:00:04.50 gives 45; time 15 gives
     * 150. Lines without a time, or parse errors, return 0. A total of 0 makes the double division
     * infinite or NaN, which the cast turns into Integer.MAX_VALUE or 0.
     */
    private int parseProgress(String message) {
        String tempText = null;
        double totalSec = 0;
        double currentSec = 0;
        double per = 0;

        try {
            Scanner s = new Scanner(message);
            totalSec = total_sec;
            System.out.println("TOTALSEC"+totalSec);
            if(total_sec>10){
                totalSec = 10;
            }
            tempText = s.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);
            if (tempText == null) return 0;

            String[] timeString = tempText.split(":");
            currentSec = Integer.parseInt(timeString[0]) * 3600 + Integer.parseInt(timeString[1]) * 60 + Double.parseDouble(timeString[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        per = (currentSec / totalSec) * 100;
        return (int) (per);
    }

    @Override
    public void onBackPressed() {
        // With the popup open, back only closes it and clears busy; otherwise the activity is
        // finished and the temp folder is cleaned, with any error ignored.
        if (popupContainer.getVisibility() == View.VISIBLE) {
            popupAdPlaceholder.removeAllViews();
            popupContainer.setVisibility(View.GONE);
            busy = false;
        }
        else {
            super.onBackPressed();
            try {
                cleanupTempFiles();
            } catch (Exception e) {
            }
        }
    }





    /**
     * Deletes ".mp4" and ".jpg" entries in cacheDir and refreshes their media index entries; other
     * entries are passed to storageHelper.deleteImagesIn. The final delete of cacheDir succeeds
     * only if the folder ended up empty.
     */
    private void cleanupTempFiles() {
        File tempDir = new File(cacheDir.toString());

        if (tempDir.exists()) {
            if (tempDir.isDirectory()) {
                String[] imgs = tempDir.list();

                for (String img : imgs) {
                    File f = new File(tempDir, img);
                    String path = f.getAbsolutePath();
                    if (path.endsWith("mp4") || path.endsWith("jpg")) {
                        f.delete();
                        System.out.println("FILE2" + f.getAbsolutePath());
                        storageHelper.refreshMediaIndex(f.getAbsolutePath(), Build.VERSION.SDK_INT);

                    } else {
                        storageHelper.deleteImagesIn(new File(path));
                        storageHelper.refreshMediaIndex(path, Build.VERSION.SDK_INT);
                    }
                }
            }
            tempDir.delete();
        }
    }





    /**
     * Opens the result screen with the rendered path under the "filepath" extra.
     */
    private void openVideoWithNativeAd(String filepath)
    {
        Bundle b = new Bundle();
        b.putString("video_path", filepath);
        Intent in = new Intent(GifMainActivity.this, VideoWithNativeAd.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filepath);
        in.putExtras(bundle);
        System.out.println("GO_VideoWithNativeAd");

        GifMainActivity.this.startActivity(in);
    }

    @Override
    public void onClick(View v) {

        // While busy, taps on either render button are ignored. A render is busy until ffmpeg
        // finishes or refuses it.
        if(busy){
            return;
        }
        switch (v.getId()) {
            case R.id.btn_transcode:
            case R.id.popupButton:
                busy = true;

                // Only one interstitial is requested, in onCreate, so after it has been shown
                // later taps render directly.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    renderOverlay();
                }

                // The listener is attached after show(), which still catches the close because
                // that callback arrives later on the main thread; closing or failing to load
                // starts the render.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        renderOverlay();
                    }

                    @Override
                    public void onAdClosed() {
                        renderOverlay();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }
                });

                break;
        }


    }

    /**
     * Builds and runs the ffmpeg overlay command from the watermarked image copy, the prepared
     * video and clipMatrix. Output names are the page path or the local file name without ".mp4",
     * followed by Unix seconds and ".mp4", for example "a1.m4v" plus the seconds plus ".mp4".
     */
    private void renderOverlay() {
        String filePath = copyBackground(imagePath);
        String inputFile1 = prepareVideoSource();
        long unixtime = System.currentTimeMillis() / 1000L;
        String videofilename = unixtime + ".mp4";
        String outputVideo = null;
        if (selectedIndex < AppConstants.defaultLimit) {

            outputVideo = outputDir + "/" + pages.get(selectedIndex).getPath() + videofilename;
            System.out.println("OUT_PUT"+ outputVideo);

        } else {
            outputVideo = outputDir + "/" + localVideoFiles[selectedIndex - AppConstants.defaultLimit].getName().replace(
                    ".mp4", "") + videofilename;
        }

        // total_sec feeds parseProgress; videoDuration keeps the same value publicly.
        total_sec = getVideoDurationSeconds(inputFile1);
        videoDuration = getVideoDurationSeconds(inputFile1);
        float[] matrixValues = new float[9];
        clipMatrix.getValues(matrixValues);
        // Translation entries of the matrix become the overlay's x and y in output pixels,
        // matching the square view size.
        float x1 = matrixValues[2];
        float y1 = matrixValues[5];
        float a = matrixValues[0];
        float b = matrixValues[3];
        // With only scale and translation in clipMatrix, entries 1 and 3 are 0, so scalePic equals
        // entry 0 and the rounded angle is 0.
        float scalePic = (float) Math.sqrt(a * a + b * b);
        float angle = (float) Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * (180.0f / Math.PI));
        String amp = "," + "rotate=" + angle;
        Log.d("overlayRotation", angle + "");
        // Overlay edge in pixels: a 1080-pixel screen and scalePic 1.5 give a 1620 by 1620 video.
        int scale = (int) (metrics.widthPixels * scalePic);
        System.out.println("VIDEO_PATH="+inputFile1.toString());
        // Input 0 is the image scaled to the screen-width square. Input 1 is the video, scaled,
        // colour-keyed with the given colour, similarity and blend, and rotated. The video is
        // overlaid at (x1,y1) and encoded with libx264 ultrafast; -y overwrites an existing
        // output.
        String CMD = "-y -i " + filePath + " -i " +
                inputFile1 + " -filter_complex [0:v]scale="+metrics.widthPixels+"x"+metrics.widthPixels+"[image];[1:v]scale="+scale+"x"+scale+",colorkey=03e310:0.1:0.8"+ amp +"[video];[image][video]overlay=x="+x1+":y="+y1+"[out] -map [out] -c:v libx264 -preset ultrafast -strict -2 " + outputVideo;
        Log.d("overlayPosition", selectedIndex + "");
        // Arguments are split on single spaces, so file paths must not contain spaces.
        String[] cmd = CMD.split(" ");
        if (cmd.length != 0) {
            runFfmpeg(cmd, outputVideo);
        }
    }
    /**
     * Sets assetVideoName and selectedIndex from the tapped position so the preview and
     * prepareVideoSource agree. loadVideo runs once unconditionally and again when no render is
     * busy, and each call resets the overlay transform.
     */
    class VideoItemClickListener implements RecyclerTouchListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int selectedPos) {
            assetVideoName=pages.get(selectedPos).getPath();
            videoView.setVideoFromAssets(pages.get(selectedPos).getPath());

            selectedIndex = selectedPos;
            loadVideo(selectedPos);

            if(!busy){
                if (selectedPos  >= AppConstants.defaultLimit) {
                    selectedIndex = selectedPos ;
                    loadVideo(selectedPos );
                    return;
                }
                selectedIndex = selectedPos ;
                loadVideo(selectedPos );
            }
        }
    }
}
