package fmdata;

import java.util.List;

import api.FmApi;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.bean.fm.Location;
import parser.JsonBeans;

/**
 * The FM lists by place: the places, the local stations of a place and the stations of a category.
 */
public final class FmDataSource {

    private FmDataSource() {
    }

    public static void requestLocations(FmApi.Callback<List<Location>> callback) {
        FmApi.get("/api/fm/locations", FmApi.query(), data -> JsonBeans.list(Location.class, data), callback);
    }

    public static void requestStationList(long locationId, FmApi.Callback<List<FMContent>> callback) {
        FmApi.getStations("/api/fm/stations", FmApi.query("locationId", locationId), callback);
    }

    public static void requestCategoryList(long categoryId, FmApi.Callback<List<FMContent>> callback) {
        FmApi.getStations("/api/fm/list", FmApi.query("categoryId", categoryId), callback);
    }
}
