package content;

/**
 * A search among the books; its fields are sent as the query.
 */
public class SearchBooksRequest {
}
