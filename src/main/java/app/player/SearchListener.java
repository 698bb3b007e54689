/*
 * Callback contract with a single method that receives a keyword string.
 */
package app.player;

import app.listener.BaseListener;

public interface SearchListener extends BaseListener {
    void onSearchKeyword(String keyword);
}
