/*
 * Fills the shared PraiseAdapter with praised shows by supplying the three values it reads from
 * each item: the picture address, the author's nickname as the text, and the item's code.
 */
package unnamed;

import android.content.Context;

import cn.garretix.sightplus.domain.mypraise.MPShowResponse;

/**
 * Grid cells of the praised shows: picture and author.
 */
public class ShowPraiseAdapter extends PraiseAdapter<MPShowResponse.ResultEntity.ItemsEntity> {

    public ShowPraiseAdapter(Context context) {
        super(context);
    }

    @Override
    String photo(MPShowResponse.ResultEntity.ItemsEntity item) {
        return item.getPhoto();
    }

    @Override
    String text(MPShowResponse.ResultEntity.ItemsEntity item) {
        return item.getNickName();
    }

    @Override
    String code(MPShowResponse.ResultEntity.ItemsEntity item) {
        return item.getCode();
    }
}
