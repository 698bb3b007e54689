package app.cache.signature;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import key.Key;

/** A key that does nothing when updating a message digest. */
public final class EmptySignature implements Key {
  /**
   * Private constructor plus this single instance means identity equality is enough.
   */
  private static final EmptySignature INSTANCE = new EmptySignature();

  private EmptySignature() {}

  @NonNull
  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  /**
   * Adds no bytes, so it leaves the digest unchanged.
   */
  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
