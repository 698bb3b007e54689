package banner;

import androidx.recyclerview.widget.RecyclerView;

/** The banner's pages move (itemPosition is the first page in view) and come to rest. */
public interface BannerScrollListener {
    void onItemScrolled(RecyclerView recyclerView, int itemPosition, int scrolledOffset);

    void onItemSettled(RecyclerView recyclerView, int itemPosition, int scrolledOffset);
}
