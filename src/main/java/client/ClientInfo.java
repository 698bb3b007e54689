package client;

/**
 * Describes this client to the helpers that derive client ids and keys from it.
 */
public class ClientInfo {
}
