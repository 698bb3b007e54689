/*
 * Requests radio data over HTTP and returns the raw response bytes. requestRadio builds a type-4
 * radio URL, then appends the offset stored in the "quku" preferences under "radio" plus the first
 * fid. RadioJsonParser writes that same key after each successful parse, so each request resumes
 * from the offset the previous response returned. sendRequest runs a GET and wraps the body in a
 * BytesResult; every failure yields null.
 */
package app.radio;

import logging.DebugLog;
import logging.Logger;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.unkeep.base.bean.BytesResult;

import http.HttpRequest;

import prefs.PreferenceStore;

/**
 * 电台请求实现类
 */
public class RadioAccessorImpl implements RadioAccessor
{
    /**
     * Returns a StringBuilder so requestRadio can append the offset parameter to the generated
     * URL.
     */
    private StringBuilder buildUrl( int type, int[] fids, int pn,long timediv,int no_ca,String nall){
        StringBuilder url = new StringBuilder();
        url.append(UrlManagerUtils.getRadioUrl( type, fids, pn, timediv, no_ca,nall));
        return url;
    }

    private BytesResult sendRequest(StringBuilder url)
    {
        if (url == null)
        {
            Logger.warn("IRadioAccessorImpl", "[requestRadioInterface] invalid url!");
            return null;
        }

        String strUrl = url.toString();
        Logger.info("IRadioAccessorImpl", "[requestRadioInterface] url = " + strUrl);
        HttpRequest req = new HttpRequest();
        req.setTimeout(10000L);
        HttpResult ret = req.get(strUrl);

        if (ret == null)
        {

            Logger.warn("IRadioAccessorImpl", "[requestRadioInterface] url = " + strUrl + ", ret: " + ret);
            return null;
        }

        // A response that arrives but is not OK is logged with its errorInfo and mapped to null,
        // the same result as no response at all.
        if (! ret.isOk())
        {
            Logger.warn("IRadioAccessorImpl", "[requestRadioInterface] url = " + strUrl + ", err info: " + ret.errorInfo);
            return null;
        }

        // Only the success path builds a result, always typed as bytes and holding the response
        // data.
        BytesResult result = new BytesResult();
        result.resultType = BytesResult.ResultType.bytes;
        result.data = ret.data;
        return result;
    }

    @Override
    public BytesResult requestRadio( int[] fids, long timeDiv, int pn) {
        StringBuilder url = buildUrl( 4, fids, pn,timeDiv,0,null);
        // With an empty fids array no offset is appended. Otherwise only fids[0] selects the saved
        // offset.
        if(fids.length>0){
            // Defaults to 0 when no offset has been saved yet for this fid, such as on the first
            // request.
            long lastTime = PreferenceStore.getLong("quku","radio"+fids[0],0L);
            url.append("offset=");
            url.append(lastTime);
            DebugLog.debug("RadioOffset","get fid = "+fids[0]+"offset = "+lastTime);
        }
        return sendRequest(url);
    }
}
