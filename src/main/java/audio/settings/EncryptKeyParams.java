package audio.settings;

/**
 * Key material for encrypting a downloaded file, as the play-link answer gives it ("keyParams").
 */
public class EncryptKeyParams {
    public String key = "";
    public String iv = "";
}
