package qrcode;

import app.http.QrCodeDecodeTask;
import app.model2.RequestResult;
import cn.zenrevik.application.App;
import cn.zenrevik.base.thread.KwThreadPool;
import player.model.BaseCgiParam;

/**
 * Downloads a QR code image and decodes it; the callback gets it on the main thread, or null when
 * nothing could be fetched.
 */
public final class QrCodeLoader {

    public interface Callback {
        void onLoaded(QrCodeInfo qrCode);
    }

    private QrCodeLoader() {
    }

    public static QrCodeDecodeTask load(final String url, final Callback callback) {
        QrCodeDecodeTask task = new QrCodeDecodeTask(App.getMainHandler(), new BaseCgiParam(),
                (RequestResult<QrCodeInfo> result) -> {
                    if (callback != null) {
                        callback.onLoaded(result != null && result.isOk() ? result.getData() : null);
                    }
                }) {
            @Override
            protected String getUrl() {
                return url;
            }
        };
        KwThreadPool.runJob(KwThreadPool.JobType.NET, task);
        return task;
    }
}
