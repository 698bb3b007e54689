/*
 * Builds Android Bundles through a chainable builder and reads values back with helpers that
 * accept a null bundle. The builder writes into the one Bundle it owns, and build returns that
 * same instance. Later put calls therefore still change a Bundle that was already handed out.
 */
package navigation

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.core.os.bundleOf
import cn.zenrevik.statistics.SourceType

object BundleUtils {
  /**
   * Construct a new [BundleBuilder].
   */
  @JvmStatic
  fun newBuilder() = BundleBuilder()

  /**
   * 为了更方便的使用Bundle，自己做了通用的BundleUtils 类
   */
  class BundleBuilder {

    private val bundle = Bundle()
    fun put(key: String, value: Any?): BundleBuilder {
      // bundleOf chooses the put method from the runtime type of value and throws for types a
      // Bundle cannot hold. putAll then copies the single entry in, replacing any earlier value
      // under the key.
      bundle.putAll(bundleOf(key to value))
      return this
    }

    fun build(): Bundle {
      return bundle
    }

    fun setPageName(pageName: String): BundleBuilder {
      bundle.putString("keyPageName", pageName)
      return this
    }

    fun setPagePath(path: SourceType): BundleBuilder {
      bundle.putSerializable("keyPagePath", path)
      return this
    }

    /** The page's title, under the key that BaseKuwoFragment reads as the page name. */
    fun setTitle(title: String?): BundleBuilder {
      // setPageName writes this same key, so whichever of the two runs last wins; the same holds
      // for setPagePath and setSourceType.
      bundle.putString("keyPageName", title)
      return this
    }

    /** The page's source path, under the key that BaseKuwoFragment reads. */
    fun setSourceType(sourceType: SourceType?): BundleBuilder {
      bundle.putSerializable("keyPagePath", sourceType)
      return this
    }

    companion object {
      @JvmStatic
      fun create() = BundleBuilder()
    }
  }

  /**
   * 获取value
   */
  @JvmStatic
  @SuppressLint("un_safe_cast_issue")
  fun <T> getValue(
    bundle: Bundle?,
    key: String,
  ): T? {
    return bundle?.get(key) as? T
  }

  @JvmStatic
  fun getIntValue(
    bundle: Bundle?,
    key: String,
    defValue: Int,
  ): Int {
    // A null bundle and a missing key both produce defValue.
    return bundle?.getInt(key, defValue) ?: defValue
  }
}
