package content;

/**
 * The chapters of a book; its fields are sent as the query.
 */
public class ChaptersRequest {
}
