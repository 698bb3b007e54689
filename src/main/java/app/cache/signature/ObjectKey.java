/*
 * Wraps a non-null object as a cache key. Equality and hashing follow the object's own equals and
 * hashCode, while the digest is the object's toString text encoded with CHARSET.
 */
package app.cache.signature;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import key.Key;
import com.bumptech.glide.util.Preconditions;

/**
 * 一个基于对象key。该key基于对象的内容调用 {@link Object#equals(Object)} 或 {@link Object#hashCode()} 或
 * {@link Object#toString()}，因此，可变对象一般不适用于该类型key
 */
public final class ObjectKey implements Key {
  private final Object object;

  public ObjectKey(@NonNull Object object) {
    this.object = Preconditions.checkNotNull(object);
  }

  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    // Two objects that are equal but print differently give keys that compare equal yet feed
    // different bytes into the digest.
    messageDigest.update(object.toString().getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      // 直接用equal方法
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + object + '}';
  }
}
