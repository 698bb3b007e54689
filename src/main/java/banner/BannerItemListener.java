package banner;

/** A tap on the banner page at the given position. */
public interface BannerItemListener extends BannerClickListener {
}
