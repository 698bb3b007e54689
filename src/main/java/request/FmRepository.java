package request;

import java.util.List;

import api.FmApi;
import category.FmCategory;
import cn.zenrevik.base.bean.fm.FMContent;
import parser.JsonBeans;

/**
 * The FM lists of the FM screen: the categories, the stations of a category and the stations the
 * user collected.
 */
public final class FmRepository {

    private FmRepository() {
    }

    public static void requestCategories(FmApi.Callback<List<FmCategory>> callback) {
        FmApi.get("/api/fm/categories", FmApi.query(), data -> JsonBeans.list(FmCategory.class, data), callback);
    }

    public static void requestFmList(long categoryId, FmApi.Callback<List<FMContent>> callback) {
        FmApi.getStations("/api/fm/list", FmApi.query("categoryId", categoryId), callback);
    }

    /** A page (index from 0) of the stations the user collected; size 0 for all. */
    public static void requestCollectedFm(int index, int size, FmApi.Callback<List<FMContent>> callback) {
        FmApi.getStations("/api/fm/collected", FmApi.query("pn", index, "rn", size), callback);
    }
}
