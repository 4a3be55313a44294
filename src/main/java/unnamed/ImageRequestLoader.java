package unnamed;

import com.squareup.picasso.Picasso;

/**
 * The app's Picasso image loader under the name the album screen uses.
 */
public class ImageRequestLoader extends ImageLoader {
    public ImageRequestLoader(Picasso picasso) {
        super(picasso);
    }
}
