package app.result;

/**
 * The result of parsing an answer, with the code ResultCodeMapper gives it.
 */
public class ParserResult<T> {
    private int resultCode;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
