/*
 * Read-only item data: type, count, URL, title and description.
 */
package app.model;

public interface ItemInfo {
    int getType();

    int getCount();

    String getUrl();

    String getTitle();

    String getDescription();
}
