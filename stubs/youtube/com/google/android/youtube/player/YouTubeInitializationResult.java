/*
 * Stand-in for the YouTube Android Player API, which no package registry serves: only the members
 * that the app calls. Not the real player: it plays nothing.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
