package app.model2;

/**
 * The activity link the server gives a user: the page url, and the tip shown with it.
 */
public class LinkInfo {
    private String url;
    private String tip;

    public String getUrl() {
        return url;
    }

    public String getTip() {
        return tip;
    }
}
