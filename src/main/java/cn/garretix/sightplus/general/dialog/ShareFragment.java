/*
 * Shows a titleless sharing dialog with two share images. onCreate reads the "id" argument and
 * sets the style before any view exists, then onCreateView inflates the layout and gives both
 * images one shared click listener. A click on the second image swaps it to a different drawable.
 */
package cn.garretix.sightplus.general.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garretix.sightplus.R;

public class ShareFragment extends DialogFragment{
    private String shareId;
    private ImageView weixinImage;
    private ImageView pengyouImage;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The listener is shared by both images, so it tells them apart by view id.
            switch (view.getId()){
                case R.id.share_dialog_pengyou_img:
                    pengyouImage.setImageResource(R.drawable.friends_act);

                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogs);
        // getArguments() is null unless the fragment was given a Bundle, so callers must set
        // arguments holding "id" before the dialog is created.
        shareId= getArguments().getString("id");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With this two-argument inflate, a non-null container gets the layout attached to it and
        // the container is returned instead of the inflated root.
        View view = inflater.inflate(R.layout.share_dialog_fragment,container);
        weixinImage = (ImageView) view.findViewById(R.id.share_dialog_weixin_img);
        pengyouImage = (ImageView) view.findViewById(R.id.share_dialog_pengyou_img);

        pengyouImage.setOnClickListener(clickListener);
        weixinImage.setOnClickListener(clickListener);


        return view;
    }


}
