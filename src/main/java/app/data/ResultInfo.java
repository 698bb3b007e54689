/*
 * Plain mutable holder pairing a numeric result code with its message.
 */
package app.data;

// 返回结果信息
public class ResultInfo {
    public int code;
    public String message;
}
