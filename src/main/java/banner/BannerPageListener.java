package banner;

/** The banner came to rest on the page at the given position. */
public interface BannerPageListener {
    void onPageSelected(int position);
}
