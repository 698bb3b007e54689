/*
 * Base request parameter carrying an integer type, zero unless the second constructor sets it.
 */
package app.cgi;

import player.model.BaseCgiParam;

public class BaseCgiRequest extends BaseCgiParam {

    private int type;

    public BaseCgiRequest() {

    }

    public BaseCgiRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
