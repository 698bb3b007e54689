package cn.zenrevik.open;

/**
 * What a vinyl collect request does: collect the album, take it out of the collection, or ask
 * whether it is collected.
 */
public enum VinylCollectAction {
    Add,
    Del,
    Check
}
