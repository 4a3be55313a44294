/*
 * Binds praised AR items into PraiseAdapter's shared row layout by naming the fields that supply
 * the picture, the row text and the code reported on a tap.
 */
package unnamed;

import android.content.Context;

import cn.garretix.sightplus.domain.mypraise.MPPlayResponse;

/**
 * Rows of the praised AR items: picture and title.
 */
public class PlayPraiseAdapter extends PraiseAdapter<MPPlayResponse.ResultEntity.ItemsEntity> {

    public PlayPraiseAdapter(Context context) {
        super(context);
    }

    @Override
    String photo(MPPlayResponse.ResultEntity.ItemsEntity item) {
        return item.getPhoto();
    }

    @Override
    String text(MPPlayResponse.ResultEntity.ItemsEntity item) {
        return item.getTitle();
    }

    /**
     * The item's code, not its position, is what identifies it to the click listener.
     */
    @Override
    String code(MPPlayResponse.ResultEntity.ItemsEntity item) {
        return item.getCode();
    }
}
