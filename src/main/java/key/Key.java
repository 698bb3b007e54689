package key;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An image cache key: equal keys must add the same bytes to the digest.
 */
public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);

    @Override
    boolean equals(Object o);

    @Override
    int hashCode();
}
