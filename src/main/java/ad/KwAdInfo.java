package ad;

/**
 * The app's own splash ad as the ad service sends it: the image to show and the page a click opens.
 */
public class KwAdInfo {

    public String imageUrl;
    public String clickUrl;

    @Override
    public String toString() {
        return "KwAdInfo{imageUrl=" + imageUrl + ", clickUrl=" + clickUrl + "}";
    }
}
