/*
 * Parses the play-link JSON answer into public fields and offers one predicate per known refusal
 * code. A missing data object yields defaults rather than an error: null url, zeros and empty
 * strings, no key params.
 */
package encrypt;

import org.json.JSONObject;

import audio.settings.EncryptKeyParams;

/**
 * The answer to a play-link (anti-stealing) request: where the file is, its format and key, or why
 * it is refused.
 */
public class EncryptInfo {
    public static final int CODE_OK = 200;
    public static final int CODE_TOKEN_CHECK_FAILED = 401;
    public static final int CODE_INVALID_SID = 402;
    public static final int CODE_OVERSEAS_NO_COPYRIGHT = 451;
    public static final int CODE_PLAY_DISABLED = 403;

    public int code;
    public String url;
    /** Format code of the file: the ordinal of its quality (QualityFactory.fromFormat). */
    public int format;
    public int bitrate;
    public String eKey;
    public String ekeyData;
    public String fileTag = "";
    private int linkRetry;
    private int failCount;
    private EncryptKeyParams keyParams;

    /** Reads {"code":..., "data":{"url","format","bitrate","ekey","ekeyData","fileTag","linkRetry","failCount","keyParams":{"key","iv"}}}. */
    public static EncryptInfo fromJson(JSONObject root) {
        EncryptInfo info = new EncryptInfo();
        // A missing code counts as 200, so an answer with only a data url already succeeds.
        info.code = root.optInt("code", CODE_OK);
        JSONObject data = root.optJSONObject("data");
        // An empty object lets the reads below fall back to their defaults without null checks.
        if (data == null) {
            data = new JSONObject();
        }
        // Stays null when absent, which makes isSuccess false.
        info.url = data.optString("url", null);
        // A missing format or bitrate reads as 0.
        info.format = data.optInt("format");
        info.bitrate = data.optInt("bitrate");
        info.eKey = data.optString("ekey", "");
        info.ekeyData = data.optString("ekeyData", "");
        info.fileTag = data.optString("fileTag", "");
        info.linkRetry = data.optInt("linkRetry");
        info.failCount = data.optInt("failCount");
        JSONObject key = data.optJSONObject("keyParams");
        // keyParams stays null when the answer has no keyParams object.
        if (key != null) {
            info.keyParams = new EncryptKeyParams();
            info.keyParams.key = key.optString("key");
            info.keyParams.iv = key.optString("iv");
        }
        return info;
    }

    public boolean isSuccess() {
        // Codes 200 and 0 both mean success, but only with a non-empty url: code 0 with url ""
        // gives false.
        return (code == CODE_OK || code == 0) && url != null && !url.isEmpty();
    }

    public boolean isTokenCheckFailed() {
        return code == CODE_TOKEN_CHECK_FAILED;
    }

    public boolean isInvalidSid() {
        return code == CODE_INVALID_SID;
    }

    public boolean isOverseasNoCopyright() {
        return code == CODE_OVERSEAS_NO_COPYRIGHT;
    }

    public boolean isPlayDisabled() {
        return code == CODE_PLAY_DISABLED;
    }

    public int getLinkRetry() {
        return linkRetry;
    }

    public int getFailCount() {
        return failCount;
    }

    public EncryptKeyParams getKeyParams() {
        return keyParams;
    }

    @Override
    public String toString() {
        // Leaves out the key fields.
        return "EncryptInfo{code=" + code + ", format=" + format + ", bitrate=" + bitrate + ", url=" + url + "}";
    }
}
