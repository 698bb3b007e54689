package model2;

/**
 * One page of comments (MusicApi.fetchCommentsPage).
 */
public class CommentsResult {
}
