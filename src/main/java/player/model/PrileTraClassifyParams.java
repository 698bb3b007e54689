package player.model;

/**
 * One banner of the children's zone, as delivered by the banner request.
 */
public class PrileTraClassifyParams {
}
