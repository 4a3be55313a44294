/*
 * View holder for one show card: it inflates the card layout once, then binds an author name, a
 * picture and a click listener each time it is reused. An empty picture address shows the
 * placeholder directly; otherwise Picasso loads the address and shows the same placeholder while
 * it waits.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cn.garretix.sightplus.R;
import cn.garretix.sightplus.domain.found.ShowListModel;

/**
 * One card of a show grid: the show's picture and its author's name.
 */
public class ShowCardHolder extends RecyclerView.ViewHolder {
    final ImageView photo;
    final TextView name;

    ShowCardHolder(ViewGroup parent) {
        // Passing attachToRoot false leaves it to the RecyclerView to add the view.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_card, parent, false));
        photo = itemView.findViewById(R.id.show_card_photo);
        name = itemView.findViewById(R.id.show_card_name);
    }

    /**
     * Overload for the featured-list item type; it reads the same two fields.
     */
    void bind(ShowListModel.ResultEntity.ItemsEntity item, View.OnClickListener listener) {
        bind(item.getNickName(), item.getPhoto(), listener);
    }

    void bind(String author, String photoUrl, View.OnClickListener listener) {
        name.setText(author);
        // A null address and an empty one both count as missing here.
        if (TextUtils.isEmpty(photoUrl)) {
            photo.setImageResource(R.drawable.ar_item_placeholder);
        } else {
            Picasso.with(itemView.getContext()).load(photoUrl).placeholder(R.drawable.ar_item_placeholder).into(photo);
        }
        // The listener is replaced on every bind, so a reused card never keeps the previous item's
        // handler.
        itemView.setOnClickListener(listener);
    }
}
