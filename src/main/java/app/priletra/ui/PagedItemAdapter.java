/*
 * Shows PagedItem entries with a title and an image loaded from each item's URL, and can keep a
 * loading placeholder at the end of the list. The placeholder is a PagedItem with id -1 and is
 * given its own view type. Binding fills text and image only when the holder is an ItemViewHolder.
 */
package app.priletra.ui;

import android.content.Context;

import model.PagedItem;

import imageloader.ImageLoader;

import java.util.ArrayList;

public class PagedItemAdapter extends BasePagedAdapter<PagedItem> {
    public PagedItemAdapter(Context context) {
        super(context, new ArrayList<>());
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.getTitleView().setText(getItems().get(position).getTitle());
            String imageUrl = getItems().get(position).getImageUrl();
            ImageLoader.with(getContext()).load(imageUrl)
                    .apply(getRequestOptions()).into(viewHolder.getImageView());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An item with id -1 is the loading placeholder
        if (getItems().get(position).getId() == -1) {
            return -1001;
        } else {
            return -1000;
        }
    }

    /**
     * Returns early when the last item is already the placeholder, so at most one is ever
     * appended.
     */
    public void appendLoading() {
        if (getItems().size() > 0) {
            PagedItem lastItem = getItems().get(getItems().size() - 1);
            if (lastItem.getId() == -1) {
                return;
            }
        }

        PagedItem item = new PagedItem();
        item.setId(-1);
        getItems().add(item);
        notifyItemInserted(getItems().size() - 1);
    }

    public void clearItems() {
        getItems().clear();
        notifyDataSetChanged();
    }

    public void removeLoading() {
        if (getItems().size() == 0) return;
        PagedItem lastItem = getItems().get(getItems().size() - 1);
        if (lastItem.getId() != -1) return;
        getItems().remove(getItems().size() - 1);
        // The removed index equals the new size: 3 items with the placeholder at 2 become 2 items,
        // and position 2 is reported.
        notifyItemRemoved(getItems().size());
    }
}
