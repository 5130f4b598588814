/*
 * Entry screen that takes a picture from the camera or the gallery, crops it to a square and opens
 * GifMainActivity with the cropped file's path. The camera path checks storage permission,
 * captures into a timestamped file under external storage (request 102) and crops that file. The
 * gallery path hands request 291 to ImageChooserManager, whose answer comes back through
 * onImageChosen or onError. That path is then checked (not GIF, decodable, width above 10 px)
 * before cropping. cameraUri, mediaRequestCode and downloadedPath are kept in the saved state so
 * results still work after the activity is recreated. The screen also hosts a banner ad and shows
 * an exit dialog on back.
 */
package bike.livmage.photo_editor.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bike.livmage.photo_editor.R;
import bike.livmage.photo_editor.util.AppConstants;
import bike.livmage.photo_editor.util.MediaStoreHelper;

import com.a.a.a.ChosenImage;
import com.a.a.a.ChosenImages;
import com.a.a.a.ImageChooserListener;
import com.a.a.a.ImageChooserManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LaunchActivity extends Activity implements View.OnClickListener, ImageChooserListener {

    /**
     * Created by showProgressDialog only when a chooser result arrives, so it can still be null
     * when dismissProgress runs.
     */
    ProgressDialog progressDialog;
    boolean adsEnabled;
    /**
     * Set by a click and cleared by a task posted 1000 ms later. Clicks inside that window still
     * change the pending flags but launch nothing.
     */
    private boolean clickLocked = false;
    boolean showBottomLine = false;
    /**
     * Output location given to the camera and read back for request 102. It is saved in
     * onSaveInstanceState because the activity may be recreated while the camera is open.
     */
    protected Uri cameraUri = null;
    /**
     * Tells onRequestPermissionsResult which action to resume; each button click sets its own flag
     * and clears the other.
     */
    private boolean cameraPending = false;
    private boolean galleryPending = false;
    public AdView adView;
    /**
     * Both permissions are requested together, but only the first entry is checked before
     * launching.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ImageView cameraButton, galleryButton;

    private Context context;
    private String selectedPath;
    private ImageChooserManager downloader;
    /**
     * Code given to ImageChooserManager. It is saved together with downloadedPath so that
     * createDownloader can build an equivalent manager after recreation.
     */
    private int mediaRequestCode;
    private String downloadedPath;
    private MediaStoreHelper fileCleaner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);
        context = this;
        fileCleaner = new MediaStoreHelper(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        initImageButtons();


        // Any failure while setting up the ad is logged and does not stop the screen from working.
        try {
            MobileAds.initialize(this, getResources().getString(R.string.AppId));
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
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

                @Override
                public void onAdClosed() {
                    // When the banner is closed, another LaunchActivity is started on top of this one.
                    Intent in = new Intent(LaunchActivity.this, LaunchActivity.class);
                    startActivity(in);
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }


    @SuppressLint("WrongConstant")
    private void initImageButtons() {
        cameraButton = findViewById(R.id.actionCamera);
        cameraButton.setOnClickListener(this);

        galleryButton = findViewById(R.id.actionGallery);
        galleryButton.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionCamera:
                galleryPending = false;
                cameraPending = true;
                // Example: a camera tap at 0 ms asks for permission; a gallery tap at 500 ms only
                // switches the pending flags. If the permission is then granted, the gallery
                // download starts rather than the camera.
                if (!clickLocked) {
                    clickLocked = true;
                    v.postDelayed(new ResetClickDelayTask(), 1000);
                    // Below API 23, permissions are granted at install time, so the camera starts
                    // right away.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        launchCamera();
                    } else {
                        if (hasStoragePermission(permissions[0])) {
                            launchCamera();
                        } else {
                            // Request code 101 is matched in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(LaunchActivity.this, permissions, 101);
                        }
                    }
                }
                break;
            case R.id.actionGallery:
                galleryPending = true;
                cameraPending = false;

                if (!clickLocked) {
                    clickLocked = true;
                    v.postDelayed(new ResetClickTask(), 1000);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        startGalleryDownload();

                    } else {
                        if (hasStoragePermission(permissions[0])) {
                            startGalleryDownload();

                        } else {
                            ActivityCompat.requestPermissions(LaunchActivity.this, permissions, 101);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posted on the clicked view to clear the click lock after 1000 ms.
     */
    class ResetClickTask implements Runnable {
        @Override
        public void run() {
            clickLocked = false;
        }
    }

    /**
     * Same effect as ResetClickTask; used by the camera button.
     */
    class ResetClickDelayTask implements Runnable {
        @Override
        public void run() {
            clickLocked = false;
        }
    }

    private void launchCamera() {
        try {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The file is named after the current time in milliseconds, so each capture gets a new
            // name.
            cameraUri = Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory(),
                    String.valueOf(System.currentTimeMillis()) + ".jpg"));
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
            // Request code 102 is matched in onActivityResult, which crops cameraUri.
            startActivityForResult(cameraIntent, 102);
        } catch (Exception e) {
            Log.e("CROP ERROR", e.getMessage());
        }
    }

    @SuppressLint({"WrongConstant", "ShowToast"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // For request 100, a null MIME type or any type containing "video" is rejected. The image
        // must then be wider than 10 px; a failed lookup gives 0 and is rejected too.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && imageReturnedIntent.getData() != null) {

            final String mediaType = getContentResolver().getType(imageReturnedIntent.getData());

            if (mediaType == null || mediaType.contains("video")) {
                Toast.makeText(context, "Unsupported file.", Toast.LENGTH_SHORT).show();
            } else {

                if (getImageWidthFromUri(imageReturnedIntent.getData()) > 10) {
                    Uri realUri = imageReturnedIntent.getData();
                    startCrop(realUri);
                } else {
                    Toast.makeText(context, "Unsupported file.", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // On success, the cropped file's path is passed to GifMainActivity under the key
        // "imagePath".
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                String imagePath = resultUri.getPath();
                if (imagePath != null) {
                    Intent mainBuilder = new Intent(LaunchActivity.this, GifMainActivity.class);
                    mainBuilder.putExtra("imagePath", imagePath);
                    startActivity(mainBuilder);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }

        // The inner check repeats this one, so it always passes once this one does.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraUri != null) {
                    Uri takePictureCameraUri = cameraUri;
                    startCrop(takePictureCameraUri);
                }

            }
        }

        // The sections above check the result code themselves; this return only guards the chooser
        // handling below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 291 is the code startGalleryDownload uses, and 294 is accepted as well. The downloader
        // can be null after recreation, so it is rebuilt from the restored code and path.
        if (requestCode == 291 || requestCode == 294) {
            if (downloader == null) {
                createDownloader();
            }
            // The dialog is shown before submitting; onImageChosen or onError dismisses it.
            showProgressDialog();
            downloader.submit(requestCode, imageReturnedIntent);
        }
    }

    /**
     * Looks up the file path through the DATA column and decodes its width. A null cursor, a
     * missing column or an empty result throws inside the try, so the method returns 0.
     */
    private int getImageWidthFromUri(Uri imageUri) {
        Cursor cursor = null;
        int imageWidth = 0;
        try {
            String[] image_path = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(imageUri, image_path, null, null, null);
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String targetPath = cursor.getString(column_index_data);
            imageWidth = decodeImageWidth(targetPath);

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return imageWidth;
    }


    /**
     * inJustDecodeBounds reads only the size, without allocating pixels. An unreadable file leaves
     * outWidth at -1, which fails every "> 10" check.
     */
    private int decodeImageWidth(String targetPath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(targetPath, bmOptions);

        return bmOptions.outWidth;
    }


    /**
     * Keeps the camera target and the chooser state, so results that arrive after the activity is
     * recreated can still be handled.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("file_uri", cameraUri);
        outState.putInt("media_request_code", mediaRequestCode);
        outState.putString("downloaded_path", downloadedPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        cameraUri = savedInstanceState.getParcelable("file_uri");
        mediaRequestCode = savedInstanceState.getInt("media_request_code");
        downloadedPath = savedInstanceState.getString("downloaded_path");
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * True from API 23 on, the level where runtime permissions apply.
     */
    private boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    private boolean hasStoragePermission(String permission) {

        return (!needsRuntimePermission() || (ContextCompat.checkSelfPermission(LaunchActivity.this, permission) == PackageManager.PERMISSION_GRANTED));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 101: {
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE. A
                // denial does nothing; the user has to tap again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (galleryPending) {
                        startGalleryDownload();

                    } else if (cameraPending) {
                        launchCamera();
                    }

                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void openUrl(String linkUrl) {
        // Opens the link only when some network reports CONNECTED. Exceptions from startActivity,
        // such as no app handling the link, are ignored.
        if (isNetworkAvailable()) {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection..",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true at the first network in the CONNECTED state. A null manager, a null array or
     * any exception gives false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo anInfo : info) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onPause() {
        // Pauses the banner while the screen is in the background; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Crops at a 1:1 ratio. The result returns with CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCrop(Uri uri) {
        CropImage.activity(uri)
                .setAspectRatio(1, 1)
                .start(LaunchActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Requiring a repeat count of 0 keeps a held back key from repeating the cleanup and the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            try {
                // Clears the temporary directory before asking; a failure here is ignored so the
                // dialog still shows.
                fileCleaner.deleteImagesIn(new File(AppConstants.tempDirectory));
            } catch (Exception e) {

            }

            // Trace: the button with id pic_dialog_yes shows "No" and just finishes. The
            // pic_dialog_no button shows "Yes", opens AppConstants.marketLink, then finishes.
            showExitDialog("Thanks for using this app",
                    "Would you like to try more?", "No", "Yes", 4);

            // Consumed: the dialog's buttons decide whether the screen closes.
            return true;
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    public void showExitDialog(String header, String message, String left_button_name,
                               String right_button_name, int code) {
        try {

            // Any failure while building the dialog is caught and printed, and the back press
            // stays consumed.
            final Dialog dialog = new Dialog(this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
            dialog.setContentView(R.layout.pic_reset_dialog);

            final int REQUEST_CODE = code;
            FrameLayout adPlaceHolder = dialog.findViewById(R.id.popup_adplaceholder_dialog);
            LinearLayout layoutForBottom = dialog.findViewById(R.id.layoutContainer_dialog);
            View lineForAd = dialog.findViewById(R.id.bottomline);
            if (showBottomLine) {
                layoutForBottom.setVisibility(View.VISIBLE);
                lineForAd.setVisibility(View.VISIBLE);
                if (adsEnabled) {
                    adPlaceHolder.removeAllViews();
                } else {
                    adPlaceHolder.removeAllViews();

                }
            }

            TextView dialogHeading = dialog.findViewById(R.id.pic_reset_confirm);

            TextView dialogDetail = dialog.findViewById(R.id.pic_reset_txt);
            dialogDetail.setText(message);
            dialogHeading.setText(header);
            TextView btnYes, btnNo;
            btnYes = dialog.findViewById(R.id.pic_dialog_yes);
            btnNo = dialog.findViewById(R.id.pic_dialog_no);
            btnYes.setText(left_button_name);
            btnNo.setText(right_button_name);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (REQUEST_CODE != 4) {
                        finish();
                    } else {
                        finish();
                    }
                    dialog.dismiss();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    openUrl(AppConstants.marketLink);
                    finish();
                }
            });
            dialog.show();

        } catch (Exception e) {
            System.out.println("Error" + e.getMessage());
        }
    }

    @Override
    public void onImageChosen(ChosenImage mediaDownloadSuccessCallback) {
        dismissProgress();
        selectedPath = mediaDownloadSuccessCallback.getFilePathOriginal();
        handleDownloadedPath(selectedPath);
    }

    @Override
    public void onImagesChosen(ChosenImages mediaDownloadSuccessCallback) {
    }

    /**
     * UI work is posted with runOnUiThread, so it runs on the main thread whatever thread calls
     * this.
     */
    @Override
    public void onError(final String message) {

        runOnUiThread(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                dismissProgress();
                Toast.makeText(LaunchActivity.this, "Unsupported file.", Toast.LENGTH_LONG).show();
                System.out.println("" + message);
            }
        });
    }

    /**
     * The catch also covers a null progressDialog when none was shown.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * The rebuilt manager uses the restored request code, and reinitialize gives it the path
     * returned by the earlier choose() call.
     */
    private void createDownloader() {
        downloader = new ImageChooserManager(this, mediaRequestCode, true);
        downloader.setImageChooserListener(this);
        downloader.reinitialize(downloadedPath);
    }


    /**
     * Not cancelable by touch or back, so it stays until a chooser callback dismisses it.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void startGalleryDownload() {
        // The code is stored so that onActivityResult can rebuild an equivalent downloader if this
        // one is gone. If choose() throws, downloadedPath keeps its previous value.
        mediaRequestCode = 291;
        downloader = new ImageChooserManager(this, 291, true);
        downloader.setImageChooserListener(this);
        // Old files are cleared before choose() starts a new pick.
        downloader.clearOldFiles();

        try {
            downloadedPath = downloader.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches only the exact suffixes ".gif" and ".GIF"; a name ending in ".Gif" returns false. A
     * null path would throw, so handleDownloadedPath checks for null first.
     */
    public boolean isGif(String filePath) {
        if (filePath.endsWith(".gif") || filePath.endsWith(".GIF")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in order: null, then GIF, then decodable, then wider than 10 px. Each outcome is
     * posted to the UI thread; only the last one starts a crop.
     */
    private void handleDownloadedPath(final String path) {
        if (path == null) {
            runOnUiThread(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    Toast.makeText(LaunchActivity.this, "Unsupported file.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (isGif(path)) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        Toast.makeText(LaunchActivity.this, "Unsupported file.", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (isImageFile(path)) {
                runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {

                        // Same 10 px threshold as the gallery URI path in onActivityResult.
                        if (decodeImageWidth(path) > 10) {
                            Uri realUri = Uri.fromFile(new File(path));
                            startCrop(realUri);
                        } else {
                            Toast.makeText(context, "Unsupported file.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void run() {
                        Toast.makeText(LaunchActivity.this, "Unsupported file.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    }

    /**
     * Reads only the size. A missing file throws FileNotFoundException, which leaves outWidth at 0
     * and gives false. A file that opens but does not decode leaves -1, so it passes here and is
     * rejected later by the width check.
     */
    private boolean isImageFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (options.outWidth != 0 && options.outHeight != 0);
    }

}
