package imagerequest;

/** What a picture is loaded from (its address), for the loader to fetch. */
public class ImageSource {

    private final String url;

    public ImageSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
