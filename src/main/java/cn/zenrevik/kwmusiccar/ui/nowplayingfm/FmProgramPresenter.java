/*
 * Loads a station's programme list through FmApi and works out which programme is on air from the
 * server's time. loadProgramList shows loading and sends the request. Its callback routes code 0
 * to handleProgramList and passes any other code to showState. handleProgramList reports an empty
 * or missing list as state 3; otherwise it gives the list and the on-air index to the view, if one
 * is attached. The static helpers compare times as minutes since midnight.
 */
package cn.zenrevik.kwmusiccar.ui.nowplayingfm;

import presenter.BasePresenter;

import api.FmApi;

import cn.zenrevik.base.bean.fm.FmProgramData;
import cn.zenrevik.base.bean.fm.FmProgramData.FmProgram;

import java.util.Calendar;
import java.util.List;

class FmProgramPresenter extends BasePresenter<FmProgramView> {

    // Parses "HH:mm" into minutes of the day
    public static int timeToMinutes(String time) {
        // Only the first two colon-separated parts count, so "09:30" and "09:30:00" both give 570.
        // A string without a colon gives 0, and a non-numeric part throws NumberFormatException.
        String[] parts = time.split(":");
        if (parts.length >= 2) {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            return hour * 60 + minute;
        }
        return 0;
    }

    /**
     * Each programme runs from its own start until the next programme's start, and the last one
     * runs to the end of the day; the list must be in start-time order. Example with starts
     * "06:00", "09:30", "12:00": at 10:15 (615 minutes) the slot 360–570 misses and the slot
     * 570–720 matches, giving 1. At 13:00 the loop finds nothing, and 780 ≥ 720 gives 2. At 05:00
     * nothing matches, giving -1.
     */
    public static int findCurrentIndex(List<FmProgram> programs, long serverTimeMillis) {
        if (programs == null || programs.size() == 0) {
            return -1; // 无效索引
        }
        int size = programs.size();
        for (int i = 0; i < size - 1; i++) {
            int end = i < size - 1 ? i + 1 : i;
            FmProgram p = programs.get(i);
            int endStart = timeToMinutes(programs.get(end).getStartTime());
            int pStart = timeToMinutes(p.getStartTime());
            int currentMinuteOfDay = currentMinutesOfDay(serverTimeMillis);
            if (currentMinuteOfDay >= pStart && currentMinuteOfDay < endStart) {
                return i;
            }
        }
        int lastEndStart = timeToMinutes(programs.get(programs.size() - 1).getStartTime());
        if (currentMinutesOfDay(serverTimeMillis) >= lastEndStart) {
            return programs.size() - 1;
        }
        return -1; // 未匹配到任何时间段
    }

    /**
     * Calendar.getInstance() uses the device's default time zone to split the timestamp into hour
     * and minute.
     */
    public static int currentMinutesOfDay(long currentTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private void handleProgramList(FmProgramData result) {
        if (result == null || result.getPrograms() == null || result.getPrograms().size() == 0) {
            showState(3);
            return;
        }
        if (getView() != null) {
            List<FmProgram> p = result.getPrograms();
            // The server's time, not the device clock, decides which programme is on air.
            int position = findCurrentIndex(p, result.getServerTime());
            getView().showPrograms(p, position);
        }
    }

    private void onProgramsLoaded(int code, String msg, FmProgramData result) {
        if (code == 0) {
            handleProgramList(result);
        } else {
            // Non-zero response codes go to showState unchanged.
            super.showState(code);
        }
    }

    public void loadProgramList(String id) {
        showLoading();
        FmApi.getProgramList(id, (code, msg, response) -> onProgramsLoaded(code, msg, response));
    }
}
