/*
 * Click callback carrying a type string, the clicked item and its position.
 */
package app.priletra.ui;

public interface OnItemClickListener<T> {
    void onItemClick(String type, T t, int pos);
}
