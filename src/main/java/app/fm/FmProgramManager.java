package app.fm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.FmApi;
import app.player.CommentListener;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.bean.fm.FmProgramData;
import event.EventBus;
import modules.ModuleEventKeys;

/**
 * Knows what is on air on the FM station now playing: the station's programme list is asked for
 * once (FmApi) and kept; the programme on air is the last one started by the server's time. Once
 * the list arrives, the programme on air is posted under FM_PROGRAM.
 */
public final class FmProgramManager {
    private static final FmProgramManager INSTANCE = new FmProgramManager();

    private final Map<String, FmProgramData> programs = new HashMap<>();
    /** The server's time minus this device's, from the last list received. */
    private long clockOffset;

    private FmProgramManager() {
    }

    public static FmProgramManager getInstance() {
        return INSTANCE;
    }

    /** The name of the programme on air on the current station; empty until its list is known. */
    public synchronized String getProgramName() {
        FMContent content = PlayControlProvider.getInstance().getCurrentContent();
        if (content == null || content.getFmId() == null) {
            return "";
        }
        final String fmId = content.getFmId();
        FmProgramData data = programs.get(fmId);
        if (data == null) {
            FmApi.getProgramList(fmId, (code, msg, result) -> onLoaded(fmId, code, result));
            return "";
        }
        List<FmProgramData.FmProgram> list = data.getPrograms();
        int index = findOnAir(list, System.currentTimeMillis() + clockOffset);
        return index < 0 ? "" : list.get(index).getName();
    }

    /** The title the media session shows for the station: the programme on air. */
    public String getCurrentTitle() {
        return getProgramName();
    }

    private synchronized void onLoaded(String fmId, int code, FmProgramData result) {
        if (code == 0 && result != null && result.getPrograms() != null) {
            programs.put(fmId, result);
            if (result.getServerTime() > 0) {
                clockOffset = result.getServerTime() - System.currentTimeMillis();
            }
            final String onAir = getProgramName();
            EventBus.getInstance().post(ModuleEventKeys.FM_PROGRAM, new EventBus.EventCallback<CommentListener>() {
                @Override
                public void call() {
                    ob.onCommentPosted(onAir);
                }
            });
        }
    }

    /** The last programme whose start ("HH:mm") is not after the time of day; -1 when none is. */
    static int findOnAir(List<FmProgramData.FmProgram> list, long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int found = -1;
        for (int i = 0; list != null && i < list.size(); i++) {
            String[] parts = String.valueOf(list.get(i).getStartTime()).split(":");
            try {
                if (parts.length >= 2 && Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim()) <= now) {
                    found = i;
                }
            } catch (NumberFormatException e) {
                // a programme without a readable start is skipped
            }
        }
        return found;
    }
}
