/*
 * Builds and caches, per package name, a cache key derived from the app's version code.
 * getSignature first checks the shared static map. On a miss, createSignature asks the package
 * manager for this package's info, turns its versionCode into a string and wraps it in an
 * ObjectKey. putIfAbsent then keeps whichever key reached the map first.
 */
package app.cache.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import key.Key;

/** A key that uses the versionCode from the package manager for application version. */
public final class AppVersionSignature {

  /**
   * key 是 pkg name,value 是 signature
   */
  private static final ConcurrentMap<String, Key> CACHE = new ConcurrentHashMap<>();

  /**
   * Returns null, after logging, when the package manager cannot find the app's own package.
   */
  @Nullable
  private static PackageInfo getPackageInfo(@NonNull Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0 /*flags*/);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
    }
    return null;
  }

  @NonNull
  private static String versionOf(@Nullable PackageInfo info) {
    // Without package info a random UUID is used, so that key differs from every version-code key
    // and from keys made by other processes.
    return info != null ? String.valueOf(info.versionCode) : UUID.randomUUID().toString();
  }

  /**
   * Returns the {@link Key} containing the application version.
   */
  @NonNull
  public static Key getSignature(@NonNull Context context) {
    String packageName = context.getPackageName();
    Key result = CACHE.get(packageName);

    if (result == null) {
      result = createSignature(context);
      // Two threads can both miss and each create a key; putIfAbsent stores only the first, and
      // the other thread adopts the stored key so both return the same one.
      Key preexisting = CACHE.putIfAbsent(packageName, result);
      if (preexisting != null) {
        // key是版本号
        result = preexisting;
      }
    }

    return result;
  }

  @NonNull
  private static Key createSignature(@NonNull Context context) {
    PackageInfo info = getPackageInfo(context);
    String versionCode = versionOf(info);
    return new ObjectKey(versionCode);
  }
}
