package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * How a play ended, for the play report: by itself or stopped by the user.
 */
public class PlayLog {
    public enum Result {
        End, User
    }
}
