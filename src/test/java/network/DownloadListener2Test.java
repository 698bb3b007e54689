package network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.base.http.HttpResult;
import http.HttpTask;
import net.jalvovia.DownloadTask;

public class DownloadListener2Test {

    @Test
    public void sessionCallsReachTheNamesListenersOverride() {
        final List<String> heard = new ArrayList<>();
        DownloadListener2 listener = new DownloadListener2() {
            @Override
            public void onError(DownloadTask task, int totalSize, HttpResult result) {
                heard.add("start " + totalSize);
            }

            @Override
            public void onReceiveData(DownloadTask task, int total, int current, byte[] data, int start) {
                heard.add("data " + current);
            }

            @Override
            public void onFailed(DownloadTask task, HttpResult result) {
                heard.add("failed " + result.code);
            }

            @Override
            public void onComplete(DownloadTask task, HttpResult result) {
                heard.add("done");
            }
        };
        HttpTask task = () -> false;
        HttpResult result = new HttpResult();
        result.code = 404;
        listener.onStart(task, 100, result);
        listener.onProgress(task, 100, 50, new byte[0], 0);
        listener.onFailed(task, result);
        listener.onFinish(task, result);
        assertEquals("[start 100, data 50, failed 404, done]", heard.toString());
    }
}
