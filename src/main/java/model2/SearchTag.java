package model2;

/**
 * A tag offered on the search page (MusicApi.fetchSearchTags).
 */
public class SearchTag {
}
