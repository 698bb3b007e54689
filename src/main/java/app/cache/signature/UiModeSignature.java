/*
 * Combines the app-version key with the night-mode bits of the current configuration, so one
 * cached resource gets different keys in light and dark mode. forContext reads both parts from a
 * Context, and equality, hashing and the digest all include both.
 */
package app.cache.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import key.Key;
import com.bumptech.glide.util.Util;

/** A simple {@link Key} that accounts for the night mode of the application. */
public final class UiModeSignature implements Key {
  private final int uiMode;
  private final Key wrapped;

  private UiModeSignature(int uiMode, Key wrapped) {
    this.uiMode = uiMode;
    this.wrapped = wrapped;
  }

  /**
   * 基于ui model 来取得 sigture
   */
  @NonNull
  public static Key forContext(@NonNull Context context) {
    Key wrapped = AppVersionSignature.getSignature(context);
    // The mask keeps only the night-mode bits, so changes to the other uiMode bits, such as the UI
    // type, do not change the key.
    int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return new UiModeSignature(uiMode, wrapped);
  }


  @Override
  public void updateDigest(@NonNull MessageDigest messageDigest) {
    wrapped.updateDigest(messageDigest);
    // After the wrapped key's bytes, the mode is appended as four big-endian bytes, ByteBuffer's
    // default order.
    messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UiModeSignature) {
      UiModeSignature other = (UiModeSignature) o;
      return uiMode == other.uiMode && wrapped.equals(other.wrapped);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(wrapped, uiMode);
  }
}
