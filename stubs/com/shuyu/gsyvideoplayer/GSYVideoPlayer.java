package com.shuyu.gsyvideoplayer;

/**
 * Stand-in for GSYVideoPlayer (not served by any registry). The app only calls releaseAllVideos,
 * and nothing in it creates a GSY player, so there is never a video to release.
 */
public class GSYVideoPlayer {
    public static void releaseAllVideos() {
    }
}
