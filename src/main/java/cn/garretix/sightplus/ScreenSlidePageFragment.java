/*
 * Shows one gallery page, either an image or an MP4 video. newInstance stores the page index and
 * file path as arguments, and onCreate reads them back and marks a path ending in ".mp4" as video.
 * onCreateView loads an image directly into the page view. For a video it loads a stored JPEG
 * thumbnail if one exists; otherwise it builds a separate Picasso with a MediaRequestHandler and
 * loads the video file into a VideoThumbTarget. The page image gets a PageClickListener bound to
 * this fragment.
 */
package cn.garretix.sightplus;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garretix.sightplus.util.ArLog;
import cn.garretix.sightplus.util.MediaRequestHandler;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import unnamed.PageClickListener;
import unnamed.VideoThumbTarget;

public class ScreenSlidePageFragment extends Fragment {
    private String filePath;
    private boolean isVideo = false;
    private ImageView pageImage;
    private int pageIndex;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local target could be
     * collected before the load finishes.
     */
    private Target target;
    private ImageView videoThumb;

    public static ImageView getPageImage(ScreenSlidePageFragment screenSlidePageFragment) {
        return screenSlidePageFragment.pageImage;
    }

    public static ScreenSlidePageFragment newInstance(int page, String filePath) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("path", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    public static String getFilePath(ScreenSlidePageFragment screenSlidePageFragment) {
        return screenSlidePageFragment.filePath;
    }

    public static boolean isVideoPage(ScreenSlidePageFragment screenSlidePageFragment) {
        return screenSlidePageFragment.isVideo;
    }

    public static ImageView getVideoThumb(ScreenSlidePageFragment screenSlidePageFragment) {
        return screenSlidePageFragment.videoThumb;
    }

    private View.OnClickListener clickListener = new PageClickListener(this);

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments must be present, so the fragment must come from newInstance; a null path
        // would throw on matches below.
        this.pageIndex = getArguments().getInt("page");
        this.filePath = getArguments().getString("path");
        // matches requires the whole string to fit, so video means at least one character followed
        // by a lowercase ".mp4". For example "clip.MP4" and a bare ".mp4" count as images.
        if (this.filePath.matches(".+\\.mp4")) {
            this.isVideo = true;
        }
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        this.pageImage = (ImageView) rootView.findViewById(R.id.screen_slide_page_page_image);
        this.pageImage.setOnClickListener(this.clickListener);
        if (!this.isVideo) {
            Picasso.with(getActivity()).load("file://" + this.filePath).fit().into(this.pageImage);
        } else {
            this.videoThumb = (ImageView) rootView.findViewById(R.id.screen_slide_page_video_thumb);
            // Example: "/x/y/clip.mp4" gives fileName "clip.mp4" and photoName "clip", so the
            // thumbnail looked for is the external storage path plus
            // "/Pictures/SightPlus/icon/clip.jpg".
            String fileName = this.filePath.substring(this.filePath.lastIndexOf("/") + 1);
            String photoName = fileName.substring(0, fileName.lastIndexOf("."));
            ArLog.d("GalleryActivity", "photo Name : " + photoName);
            String path = (Environment.getExternalStorageDirectory().getPath() + "/Pictures/SightPlus/icon/") + photoName;
            String fullPath = path + ".jpg";
            ArLog.d("GalleryActivity", "full Name : " + fullPath);
            File file = new File(fullPath);
            if (!file.exists()) {
                // Video frames are decoded by a dedicated loader with the MP4 request handler
                Picasso videoLoader = new Picasso.Builder(getActivity().getApplicationContext()).addRequestHandler(new MediaRequestHandler(MediaRequestHandler.Mime.MP4, 1)).build();
                ArLog.d("GalleryActivity", "file for video not exist : " + fullPath);
                // The target receives the path without ".jpg" and the File that was checked.
                this.target = new VideoThumbTarget(this, path, file);
                videoLoader.load("file://" + this.filePath).into(this.target);
            } else {
                // With a stored thumbnail, videoThumb shows the video icon and the JPEG goes into
                // the page image.
                this.videoThumb.setImageResource(R.drawable.screen_slide_page_video_icon);
                Picasso.with(getActivity()).load("file://" + fullPath).fit().into(this.pageImage);
                ArLog.d("GalleryActivity", "file for video exist");
            }
        }
        return rootView;
    }
}
