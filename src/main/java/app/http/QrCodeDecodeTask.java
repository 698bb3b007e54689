/*
 * Treats the response body as an image instead of parsing it: the body is decoded into a bitmap at
 * reduced size and wrapped in a QrCodeInfo. The result always carries a QrCodeInfo, even when the
 * body is empty or decoding fails, and the code tells the two cases apart.
 */
package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import logging.Logger;

import app.model2.RequestResult;

import callback.ResultCallback;

import player.model.BaseCgiParam;

import qrcode.QrCodeInfo;

public class QrCodeDecodeTask extends HttpRequestTask<QrCodeInfo> {
    public QrCodeDecodeTask(Handler handler, BaseCgiParam request, ResultCallback<QrCodeInfo> l) {
        super(handler, request, l);
    }

    @Override
    protected RequestResult<QrCodeInfo> parseResponse(byte[] data) {
        boolean hasData = data != null && data.length > 0;
        RequestResult<QrCodeInfo> result = new RequestResult<>();
        QrCodeInfo info = new QrCodeInfo();
        boolean decoded = false;
        if (hasData) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // A sample size of 2 halves each dimension; a 400x400 image decodes to 200x200, a
                // quarter of the pixels.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                info.setBitmap(bitmap);
                decoded = bitmap != null;
            } catch (Throwable throwable) {
                Logger.e("QrCodeWorker", "parse: " + throwable);
            }
        }
        result.setData(info);
        // Code 0 only when decoding produced a bitmap; otherwise code 3.
        result.setCode(decoded ? 0 : 3);
        result.setMessage(decoded ? "图片解析成功" : "图片解析失败");
        return result;
    }
}
