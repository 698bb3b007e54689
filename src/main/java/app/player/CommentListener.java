/*
 * Callback contract with a single method that receives the posted comment text.
 */
package app.player;

import app.listener.BaseListener;

public interface CommentListener extends BaseListener {
    void onCommentPosted(String comment);
}
