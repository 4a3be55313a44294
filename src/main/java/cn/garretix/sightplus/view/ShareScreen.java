/*
 * Shows a captured photo with back, share and save buttons, each forwarding a request on uiBus
 * instead of acting itself. setImage stores the file path and loads it into the image view; share
 * and save then post that same path. If the buttons are tapped before setImage is called, the
 * events carry a null path.
 */
package cn.garretix.sightplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.garretix.sightplus.R;
import unnamed.EventBusHolder;
import cn.garretix.sightplus.event.ui.CloseScreenEvent;
import cn.garretix.sightplus.event.ui.SavePhotoEvent;
import cn.garretix.sightplus.event.ui.SharePhotoEvent;

import com.squareup.picasso.Picasso;

public class ShareScreen extends Screen implements View.OnClickListener {
    private ImageView mImage;

    private Button mBack;
    private Button mShare;
    private Button mSave;

    private String mPath;

    public ShareScreen(Context context) {
        this(context, null);
    }

    public ShareScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mImage = (ImageView) findViewById(R.id.photo);

        mBack = (Button) findViewById(R.id.action_back);
        mShare = (Button) findViewById(R.id.action_share);
        mSave = (Button) findViewById(R.id.action_save);

        mBack.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    public void setImage(String path) {
        mPath = path;
        Picasso.with(getContext()).load("file://" + path).skipMemoryCache().into(mImage);
    }

    /**
     * Each case posts on uiBus and returns; closing, sharing and saving are carried out by whoever
     * receives these events.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                EventBusHolder.uiBus.post(new CloseScreenEvent());
                break;
            case R.id.action_share:
                EventBusHolder.uiBus.post(new SharePhotoEvent(mPath));
                break;
            case R.id.action_save:
                EventBusHolder.uiBus.post(new SavePhotoEvent(mPath));
                break;
            default:
                break;
        }
    }
}
