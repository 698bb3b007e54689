package cn.zenrevik.base.bean.fm;

import java.util.List;

/**
 * The programme list of an FM station for today, with the server's time (ms) to tell which one is
 * on air.
 */
public class FmProgramData {
    private long serverTime;
    private List<FmProgram> programs;

    public long getServerTime() {
        return serverTime;
    }

    public List<FmProgram> getPrograms() {
        return programs;
    }

    /** One programme: its name and start time ("HH:mm"). */
    public static class FmProgram {
        private String name;
        private String startTime;

        public String getName() {
            return name;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
