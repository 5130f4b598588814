/*
 * Stand-in for the alpha movie view (not served): a renderer, so it is plain playback on a
 * TextureView with MediaPlayer, with no alpha shader.
 */
package com.alphamovie.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one asset video with MediaPlayer onto this TextureView: setVideoFromAssets releases any
 * earlier player and prepares the new one asynchronously, and the surface is attached whenever
 * both player and surface texture exist, so either may arrive first. start and onResume do nothing
 * until preparation has finished, which is also when the started listener is called.
 */
public class AlphaMovieView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Hears that a video is ready to start. */
    public interface OnVideoStartedListener {
        void onVideoStarted();
    }

    /** Hears that a video played to its end. */
    public interface OnVideoEndedListener {
        void onVideoEnded();
    }

    private static final String TAG = "AlphaMovieView";
    private MediaPlayer player;
    private boolean prepared;
    private OnVideoStartedListener startedListener;
    private OnVideoEndedListener endedListener;
    private Surface surface;

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoFromAssets(String assetName) {
        try (AssetFileDescriptor file = getContext().getAssets().openFd(assetName)) {
            MediaPlayer next = new MediaPlayer();
            next.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            use(next);
        } catch (Exception e) {
            Log.w(TAG, "Cannot open asset " + assetName, e);
        }
    }

    private void use(MediaPlayer next) {
        if (player != null) {
            player.release();
        }
        player = next;
        prepared = false;
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startedListener != null) {
                    startedListener.onVideoStarted();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (endedListener != null) {
                    endedListener.onVideoEnded();
                }
            }
        });
        player.prepareAsync();
    }

    public void setOnVideoStartedListener(OnVideoStartedListener listener) {
        startedListener = listener;
    }

    public void setOnVideoEndedListener(OnVideoEndedListener listener) {
        endedListener = listener;
    }

    /** Starts the prepared video unless it is playing. */
    public void start() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    /** Resumes. */
    public void onResume() {
        start();
    }

    /** Pauses. */
    public void onPause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        if (player != null) {
            player.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
