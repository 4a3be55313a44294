/*
 * Adds no behaviour of its own: both constructors forward to VideoView's, and the two-argument one
 * is the form the layout inflater uses.
 */
package com.calletix.kendal.commonframe.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of the show detail screens: the platform VideoView gives the calls they make
 * (setVideoURI, start, pause, isPlaying, stopPlayback and the prepared, info, completion and
 * error listeners).
 */
public class TextureVideoView extends VideoView {

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
