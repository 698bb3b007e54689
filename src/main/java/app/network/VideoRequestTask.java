/*
 * Concrete task built from a RequestSpec. The URL, cache key and parser derive from that spec
 * unless a non-empty url or non-null parser is held on the task. The reporter is whatever
 * setReporter supplied, or null.
 */
package app.network;

import android.text.TextUtils;

import cgi.CgiModel;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.base.util.CommonUtils;

import requestparams.RequestSpec;

import parser.ParserFactory;

import userinfo.UserInfoHelper;

public class VideoRequestTask<T> extends BaseNetworkTask<T> {
    private RequestSpec request;
    private String url = "";
    private ResultParser<T> parser;
    private CgiModel.CgiProperties reporter;

    public VideoRequestTask(RequestSpec requestSpec) {
        this.request = requestSpec;
    }

    @Override
    protected String getCacheKey() {
        return CommonUtils.getCacheKey(request);
    }

    @Override
    protected CgiModel.CgiProperties getReporter() {
        return reporter;
    }

    @Override
    protected ResultParser<T> createParser() {
        if (parser != null) return parser;
        return ParserFactory.create(request);
    }

    @Override
    protected byte[] getRequestBody() {
        // Empty POST body, used only when retryCount is non-zero.
        return new byte[0];
    }

    @Override
    protected String getUrl() {
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return UrlManagerUtils.resolveUrl(request);
    }

    @Override
    protected boolean requiresLogin() {
        // Returns the login state, so with needLogin set a logged-out user gets -10003.
        return UserInfoHelper.isLoggedIn();
    }

    public void setReporter(CgiModel.CgiProperties reporter) {
        this.reporter = reporter;
    }

    public void execute() {
        // run() executes on a pool thread, so callbacks without a handler fire on that thread.
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, this);
    }
}
