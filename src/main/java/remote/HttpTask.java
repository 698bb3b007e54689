package remote;

import cgi.CgiModel;
import cn.zenrevik.base.http.HttpResult;
import http.cache.CacheStrategy;
import http.cache.HttpRunnable;
import app.model2.RequestResult;

/**
 * A one-off request: the subclass gives the address, the optional POST body and the parser; the
 * parsed result goes to the result listener. Each HTTP outcome is reported with the subclass's
 * CGI properties.
 */
public abstract class HttpTask<T> extends HttpRunnable<T> {

    /** Receives the result of the task. */
    public interface ResultListener<T> {
        void onResult(RequestResult<T> result);
    }

    private ResultListener<T> resultListener;

    protected HttpTask() {
        setCacheStrategy(new CacheStrategy() {
            @Override
            public boolean isCacheEnabled() {
                return false;
            }

            @Override
            public void onResult(HttpResult httpResult) {
                CgiModel.CgiProperties properties = getCgiProperties();
                if (properties != null) {
                    CgiModel.report(properties.parse(httpResult));
                }
            }

            @Override
            public String getCacheKey() {
                return null;
            }
        });
    }

    protected CgiModel.CgiProperties getCgiProperties() {
        return null;
    }

    /** The body of a POST request; none by default. */
    protected byte[] getPostBody() {
        return null;
    }

    public void setPost(boolean post) {
        setUsePost(post);
    }

    public void setResultListener(ResultListener<T> listener) {
        this.resultListener = listener;
    }

    @Override
    protected byte[] buildPostData() {
        return getPostBody();
    }

    @Override
    protected int getTimeoutMs() {
        return 10000;
    }

    @Override
    protected void onResult(RequestResult<T> result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }
}
