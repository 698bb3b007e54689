package thirdparty;

/**
 * What a third-party host app tells the app about itself when it embeds it.
 */
public class ThirdInfo {
}
