package parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.model2.RequestResult;
import cloudparam.AlbumParam;
import cloudparam.CloudParam;
import cloudparam.ConfigParam;
import cloudparam.DefaultRequestParam;
import cloudparam.SearchParam;
import cloudparam.YoungParam;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.mod.list.cloud.bean.ChangedCloudMusicList;
import cn.zenrevik.mod.list.cloud.bean.CloudMusicList;
import app.network.ResultParser;
import player.model.BaseCgiParam;
import player.model.FiveOneMusicParams;
import requestparams.RequestSpec;
import requestparams.UrlParams;

/**
 * Chooses the parser of a call from the class of its parameters. A parameter class registers a
 * {@link Provider}; a subclass without one of its own uses its superclass's.
 * <p>
 * Server answers are JSON objects {"code": 0 or 200, "msg": text, "data": payload}.
 */
public final class ParserFactory {

    /** Makes the parser of one call from its parameters. */
    public interface Provider {
        ResponseParser<?> create(Object param);
    }

    private static final Map<Class<?>, Provider> providers = new ConcurrentHashMap<>();

    static {
        register(UrlParams.class, param -> forData(data -> data instanceof JSONObject
                ? ((JSONObject) data).optString("url") : String.valueOf(data)));
        register(ConfigParam.class, param -> ((ConfigParam) param).getType() == 4
                ? forData(ParserFactory::readLong) : forData(ParserFactory::readBoolean));
        register(DefaultRequestParam.class, param -> forData(ParserFactory::readBoolean));
        register(YoungParam.class, param -> forData(ParserFactory::readBoolean));
        register(CloudParam.class, param -> forData(data -> JsonBeans.fill(ChangedCloudMusicList.class, (JSONObject) data)));
        register(AlbumParam.class, param -> forData(data -> JsonBeans.list(CloudMusicList.class, data)));
        register(SearchParam.class, param -> forData(data -> JsonBeans.list(CloudMusicList.class, data)));
        register(FiveOneMusicParams.class, param -> forData(data -> JsonBeans.fill(KwList.class, (JSONObject) data, Music.class)));
    }

    private ParserFactory() {
    }

    public static void register(Class<?> paramType, Provider provider) {
        providers.put(paramType, provider);
    }

    private static ResponseParser<?> find(Object param) {
        if (param == null) {
            return null;
        }
        for (Class<?> c = param.getClass(); c != null; c = c.getSuperclass()) {
            Provider provider = providers.get(c);
            if (provider != null) {
                return provider.create(param);
            }
        }
        return null;
    }

    /** The parser for a call, or null when its parameter class has none. */
    public static ResponseParser<?> create(BaseCgiParam param) {
        return find(param);
    }

    /** The same parser, in the shape that BaseNetworkTask reads. */
    @SuppressWarnings("unchecked")
    public static <T> ResultParser<T> create(RequestSpec spec) {
        ResponseParser<T> parser = (ResponseParser<T>) find(spec);
        if (parser == null) {
            return null;
        }
        return bytes -> {
            RequestResult<T> result = parser.parse(bytes);
            ResultParser.ParseResult<T> parsed = new ResultParser.ParseResult<>();
            parsed.setCode(result.getCode());
            parsed.setExtra(result.getExtra());
            parsed.setData(result.getData());
            parsed.message = result.getMessage();
            return parsed;
        };
    }

    /** Reads the "data" member of a server answer into the result's data. */
    public interface DataReader<T> {
        T read(Object data) throws Exception;
    }

    /**
     * A parser of the common answer: code 0 or 200 gives the converted "data"; another code gives
     * that code with the answer's "msg"; a body that is not JSON gives 3102.
     */
    public static <T> ResponseParser<T> forData(DataReader<T> reader) {
        return bytes -> {
            RequestResult<T> result = new RequestResult<>();
            try {
                JSONObject root = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                int code = root.optInt("code", 200);
                if (code != 0 && code != 200) {
                    result.setCode(code);
                    result.setSuccess(false);
                    result.setMessage(root.optString("msg", "请求失败"));
                    return result;
                }
                Object data = root.opt("data");
                result.setData(reader.read(data == null ? JSONObject.NULL : data));
                result.setMessage(root.optString("msg", "success"));
            } catch (Exception e) {
                result.setCode(3102);
                result.setSuccess(false);
                result.setMessage("解析异常");
                result.setExtra("e: " + e.getMessage());
            }
            return result;
        };
    }

    /** "data" as a boolean: true, 1, "true" or an object with "result" true or "ok". */
    public static boolean readBoolean(Object data) {
        if (data instanceof Boolean) return (Boolean) data;
        if (data instanceof Number) return ((Number) data).intValue() != 0;
        if (data instanceof JSONObject) {
            Object r = ((JSONObject) data).opt("result");
            return r != null && readBoolean("ok".equals(r) ? Boolean.TRUE : r);
        }
        return "true".equalsIgnoreCase(String.valueOf(data));
    }

    /** "data" as a number, or the "id" of an object. */
    public static long readLong(Object data) {
        if (data instanceof Number) return ((Number) data).longValue();
        if (data instanceof JSONObject) return ((JSONObject) data).optLong("id");
        return Long.parseLong(String.valueOf(data).trim());
    }

    /** "data" as an array; an object's "list" member counts as its array. */
    public static JSONArray readArray(Object data) {
        if (data instanceof JSONArray) return (JSONArray) data;
        if (data instanceof JSONObject) {
            JSONArray list = ((JSONObject) data).optJSONArray("list");
            if (list != null) return list;
        }
        return new JSONArray();
    }
}
