/*
 * Volley image callback that puts the downloaded bitmap into the profile screen's avatar view.
 */
package unnamed;

import android.graphics.Bitmap;

import cn.garretix.sightplus.UI.Me.ProfileActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Shows the downloaded avatar; a failed download keeps the current image.
 */
public class AvatarLoadCallback implements Response.Listener<Bitmap>, Response.ErrorListener {
    private final ProfileActivity activity;

    /**
     * The second argument is not stored.
     */
    public AvatarLoadCallback(ProfileActivity activity, Object unused) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        ProfileActivity.getAvatarView(activity).setImageBitmap(bitmap);
    }

    /**
     * No toast or retry follows an error.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
