package cn.zenrevik.bean;

import cn.zenrevik.base.http.HttpResult;

/**
 * Details that come with a play or download error: the address that was fetched and the HTTP
 * result that came back.
 */
public class ErrorExtraInfo {
    private HttpResult httpResult;
    private String url;

    public void setHttpResult(HttpResult httpResult) {
        this.httpResult = httpResult;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "ErrorExtraInfo{url=" + url + ", httpResult=" + httpResult + "}";
    }
}
