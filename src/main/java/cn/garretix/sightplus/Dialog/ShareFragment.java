/*
 * Shows a dialog with two share buttons for the item whose id is read from the "id" argument. Both
 * buttons share one click listener, which is built with a reference to this fragment. The first
 * button is also exposed to other classes through a static accessor.
 */
package cn.garretix.sightplus.Dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garretix.sightplus.R;

import unnamed.ShareClickListener;

public class ShareFragment extends DialogFragment  {
    private ImageView secondShareButton;
    private ImageView firstShareButton;
    private String itemId;
    /**
     * Created with the fragment itself, so the listener can reach it through the static accessor
     * below.
     */
    private View.OnClickListener clickListener=new ShareClickListener(this);

    // Accessor used by the click listener class
    public static ImageView getFirstShareButton(ShareFragment fragment) {
        return fragment.firstShareButton;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, R.style.CommentDialogStyle);
        // Unlike the comment dialog, no factory sets arguments here, so whoever creates this
        // fragment must supply a Bundle containing "id" before onCreate runs.
        this.itemId = this.getArguments().getString("id");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container);
        this.secondShareButton = (ImageView) view.findViewById(R.id.secondShareButton);
        this.firstShareButton  = (ImageView) view.findViewById(R.id.firstShareButton);
        // Both buttons go to the same listener, so it must tell them apart by the view it
        // receives.
        this.firstShareButton.setOnClickListener(this.clickListener);
        this.secondShareButton.setOnClickListener(this.clickListener);
        return view;
    }
}
