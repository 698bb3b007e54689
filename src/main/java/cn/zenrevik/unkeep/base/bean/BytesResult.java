package cn.zenrevik.unkeep.base.bean;

/**
 * The answer of a request read as raw bytes.
 */
public class BytesResult {
    public enum ResultType {
        bytes
    }

    public ResultType resultType;
    public byte[] data;
}
