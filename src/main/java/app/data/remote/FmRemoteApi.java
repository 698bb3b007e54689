/*
 * Declares asynchronous FM operations such as subscribing, collecting, and loading locations,
 * categories, contents and details. Each request takes a ResultCallback for its result and returns
 * a Cancelable so a pending call can be stopped. bindHandler hands implementations an Android
 * Handler separately from any single request.
 */
package app.data.remote;

import android.os.Handler;

import callback.ResultCallback;
import task.Cancelable;
import category.FmCategory;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.bean.fm.FMDetail;
import cn.zenrevik.base.bean.fm.Location;

import java.util.List;

/**
 * Abstraction over FM remote operations.
 */
public interface FmRemoteApi {

    /**
     * Subscription, collection and detail calls key an FM by string fmId, while loadFmById takes a
     * numeric id.
     */
    Cancelable subscribeFm(String fmId, ResultCallback<Boolean> callback);

    Cancelable unsubscribeFm(String fmId, ResultCallback<Boolean> callback);

    Cancelable loadLocations(ResultCallback<List<cn.zenrevik.base.bean.fm.Location>> callback);

    Cancelable loadCategories(ResultCallback<List<FmCategory>> callback);

    Cancelable loadFmContents(long categoryId, ResultCallback<List<FMContent>> callback);

    Cancelable collectFm(String fmId, ResultCallback<Boolean> callback);

    Cancelable loadFmDetail(String fmId, ResultCallback<FMDetail> callback);

    Cancelable loadFmPage(int type, int index, ResultCallback<List<FMContent>> callback);

    Cancelable loadFmById(long id, ResultCallback<List<FMContent>> callback);

    void bindHandler(Handler handler);
}
