/*
 * Launches a one-key share to WeChat or Moments with a fixed title, text and site name taken from
 * resources, then closes the dialog it serves.
 */
package unnamed;

import android.view.View;

import cn.garretix.sightplus.Dialog.ShareFragment;
import cn.garretix.sightplus.R;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Buttons of the old two-button share dialog: the first shares to WeChat, the second to Moments,
 * then the dialog closes.
 */
public class ShareClickListener implements View.OnClickListener {
    private final ShareFragment fragment;

    public ShareClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The SDK is initialised on every click, before the share is built.
        ShareSDK.initSDK(fragment.getActivity());
        OnekeyShare oks = new OnekeyShare();
        // This is an identity comparison with the fragment's first button: that button picks
        // WeChat, and every other view picks Moments.
        oks.setPlatform(v == ShareFragment.getFirstShareButton(fragment) ? Wechat.NAME : WechatMoments.NAME);
        oks.disableSSOWhenAuthorize();
        oks.setTitle(fragment.getString(R.string.ar_show_detail_title));
        oks.setText(fragment.getString(R.string.ar_show_detail_content));
        oks.setSite(fragment.getString(R.string.app_name));
        oks.show(fragment.getActivity());
        // The dialog closes as soon as the share is handed to the SDK, without waiting for its
        // result.
        fragment.dismiss();
    }
}
