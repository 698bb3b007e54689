package requestparams;

import cgi.CgiModel;

/**
 * Asks the server for the playable address of a video; the answer's data is {"url": ...}.
 */
public class UrlParams extends RequestSpec {
    private String id;

    public void setId(Object id) {
        this.id = id == null ? null : String.valueOf(id);
    }

    public String getId() {
        return id;
    }

    @Override
    public CgiModel.CgiProperties getCgiProperties() {
        return new CgiModel.CgiProperties("VIDEO_URL").setSource(id);
    }
}
