package app.api;


import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.model2.RequestResult;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.ServerCall;
import cn.zenrevik.mod.quku.QukuRequestState;
import parser.JsonBeans;
import parser.MusicExtraParser;
import parser.ParserFactory;
import remote.RequestStates;
import task.Cancelable;

/**
 * The songs of the modules (subjects) of a zone: one call per module, each answer reported with
 * the module's id, after one LOADING report.
 */
public final class ModuleMusicApi {

    /** Receives the state and songs of one module. */
    public interface Callback {
        void onResult(QukuRequestState status, String module, List<Music> musics);
    }

    static {
        MusicExtraParser.install();
    }

    private ModuleMusicApi() {
    }

    public static List<Cancelable> requestModuleMusics(List<Long> subjectIds, Callback callback) {
        List<Cancelable> calls = new ArrayList<>();
        callback.onResult(QukuRequestState.LOADING, null, null);
        for (Long id : subjectIds) {
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("id", id);
            calls.add(ServerCall.get("/api/music/moduleMusic", query,
                    ParserFactory.forData(data -> JsonBeans.list(Music.class, data)),
                    (RequestResult<List<Music>> result) -> callback.onResult(RequestStates.fromCode(result.getCode()),
                            String.valueOf(id), result.getData())));
        }
        return calls;
    }
}
