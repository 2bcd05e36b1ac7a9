/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: only the members
 * that the app calls. Not the real player: initialize reports success, as the real one does, on a
 * later turn of the main thread, with a player that keeps the cued video id and plays nothing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String cuedVideoId;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new YouTubePlayer() {
                    @Override
                    public void cueVideo(String videoId) {
                        cuedVideoId = videoId;
                    }
                }, false);
            }
        });
    }

    /** The video id the player was last cued with, or null. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }
}
