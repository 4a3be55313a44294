/*
 * Stand-in for GSYVideoPlayer 1.x (com.shuyu.gsyvideoplayer, not served): the show-detail pager only asks it to
 * release every player when it closes; the app's show pages play through the platform VideoView and stop their own.
 */
package com.shuyu.gsyvideoplayer;

public class GSYVideoPlayer {

    public static void releaseAllVideos() {
    }
}
