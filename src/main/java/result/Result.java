package result;

import app.model2.RequestResult;

/**
 * A parse result whose detail is the RequestResult's extra.
 */
public class Result<T> extends RequestResult<T> {
    public void setDetail(String detail) {
        setExtra(detail);
    }

    public String getDetail() {
        return getExtra();
    }
}
