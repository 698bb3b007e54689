package app.data;

import java.io.Serializable;

/**
 * One ad of an ad position: the picture it shows and the page a tap on it opens.
 */
public class AdInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String imageUrl;
    public String skipUrl;

    @Override
    public String toString() {
        return "AdInfo{imageUrl=" + imageUrl + ", skipUrl=" + skipUrl + "}";
    }
}
