package banner;

/** A tap on the banner page at the given position. */
public interface OnBannerClickListener {
    void onBannerClick(int position);
}
