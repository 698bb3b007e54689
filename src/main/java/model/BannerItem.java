package model;

/**
 * One banner of the home banners (MusicApi.fetchBanners).
 */
public class BannerItem {
}
