package player.model;

/**
 * Paging parameters of a list slot.
 */
public class ListPageParams {
}
