package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * Kinds of the report of what the user did with songs.
 */
public class MusicOperationLog {
    public enum OperationType {
        Like, UnLike, AddTo, Delete, Remove_From
    }
}
