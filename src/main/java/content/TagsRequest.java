package content;

/**
 * The rank tags with their child tags; it takes no parameters.
 */
public class TagsRequest {
}
