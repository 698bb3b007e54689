/*
 * Keeps activity saved state out of the outgoing Bundle by moving its contents into an in-memory
 * map after saving and leaving only a string key behind. When the activity is recreated, that key
 * is swapped back for the stored contents before onCreate. On API 29 and above the registered
 * lifecycle callbacks drive both save and restore; below that, activities must call
 * onPostSaveInstanceState and onPreCreated themselves. savedActivities records which activities
 * saved since their last start, and onActivityDestroyed uses it to decide whether a stored bundle
 * may be discarded. On API 29 and above nothing happens until register is called.
 */
package app.activity

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import logging.Logger

/**
 * 保存状态时把 Bundle 的内容暂存到内存 map 中，Bundle 里只留下一个 key；
 * Activity 重建时再按 key 把数据恢复回去。
 */
object FixTransactionLargeHelper {
    private const val TAG = "FixTransactionLargeHelper"

    /**
     * Real saved state keyed by buildKey. An entry leaves when it is restored, or when its
     * activity is destroyed while finishing or without having saved since its last start.
     */
    private val savedBundles: HashMap<String, Bundle> = HashMap()

    /**
     * API 29 is when the pre-created and post-save callbacks are dispatched, so the public entry
     * points act only when this is false, and the same save or restore never runs twice.
     */
    private val isSdkSupported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Activities that saved state since their last onStart. If one is destroyed while still in
     * this set and not finishing, the system may recreate it, so its bundle is kept.
     */
    private val savedActivities: HashSet<Activity> = hashSetOf()
    private const val ACTIVITY_KEY: String = "FixTransactionLargeHelper_activity_key"

    private val lifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
                // A restarted activity is no longer waiting to be recreated from its earlier save,
                // so a later destroy may discard its bundle.
                savedActivities.remove(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                // Rotation: save adds the activity, then destroy sees it not finishing and still
                // in the set, so the bundle is kept. Back press: isFinishing is true, so the
                // bundle is dropped.
                if (activity.isFinishing || !savedActivities.contains(activity)) {
                    val key = buildKey(activity)
                    savedBundles.remove(key)
                    Logger.info(
                        TAG,
                        "onActivityDestroyed-${activity.javaClass.simpleName}-正常关闭-当前bundleMap大小：${savedBundles.size}"
                    )
                }
                // Removed in every case so the set does not keep holding the destroyed instance.
                savedActivities.remove(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Logger.info(TAG, "${activity.javaClass.simpleName}-onActivitySaveInstanceState：")
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Runs before onCreate, so the activity and its fragments read the fully restored
                // bundle.
                tryRestore(activity, savedInstanceState)
            }

            override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {
                Logger.info(
                    TAG,
                    "onActivityPostSaveInstanceState-${activity.javaClass.simpleName}-系统保存的原始数据大小：[${outState.size()}]"
                )
                // Post-save runs after the activity and its fragments have written outState, so
                // their entries are captured in full.
                saveInstanceState(activity, outState)
            }
        }

    /**
     * Contains the saving instance's hashCode; the recreated instance reads the key from its
     * bundle rather than rebuilding it, so its different hashCode does not matter.
     */
    private fun buildKey(activity: Activity): String {
        return "${activity.hashCode()}_${activity.javaClass.simpleName}"
    }

    /**
     * [Application.ActivityLifecycleCallbacks.onActivityPostSaveInstanceState]
     * 只在 api-29 及以上系统分发，更低版本需要手动调用
     */
    fun onPostSaveInstanceState(activity: Activity, outState: Bundle) {
        if (!isSdkSupported) {
            Logger.info(TAG, "[onPostSaveInstanceState]")
            saveInstanceState(activity, outState)
        }
    }

    /**
     * [Application.ActivityLifecycleCallbacks.onActivityPreCreated]
     * 只在 api-29 及以上系统分发，更低版本需要手动调用
     */
    fun onPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!isSdkSupported) {
            Logger.info(TAG, "[onPreCreated]")
            tryRestore(activity, savedInstanceState)
        }
    }

    private fun saveInstanceState(activity: Activity, outState: Bundle) {
        Logger.info(
            TAG, "[saveInstanceState] ${activity.javaClass.simpleName}-系统保存的原始数据大小：[${outState.size()}]"
        )
        // An empty bundle stores nothing, but the activity is still marked as saved below.
        if (outState.size() > 0) {
            if (DEBUG && outState.containsKey(ACTIVITY_KEY)) {
                throw IllegalArgumentException("${activity.javaClass.simpleName} 在保存数据时使用了非法Key：{$ACTIVITY_KEY}")
            }
            // Measures the parcelled size only while logCount is below 15, and logs an error at
            // 524288 bytes (512 KiB) or more.
            if (DEBUG && logCount < 15) {
                val parcel = Parcel.obtain()
                outState.writeToParcel(parcel, 0)
                val size = parcel.dataSize()
                parcel.recycle()
                if (size >= 1024 * 512) {
                    Logger.error(
                        TAG, "[saveInstanceState] ${activity.javaClass.simpleName}," +
                                "保存状态时的数据太大了：${size}bytes"
                    )
                }
            }
            val key: String = buildKey(activity)
            Logger.info(TAG, "[saveInstanceState] ${activity.javaClass.simpleName}-key:$key")
            // Bundle(outState) copies the mappings first, since the clear on the next line empties
            // the original.
            savedBundles[key] = Bundle(outState)
            outState.clear()
            // The outgoing bundle now holds exactly one string entry.
            outState.putString(ACTIVITY_KEY, key)
        }
        savedActivities.add(activity)
        Logger.info(
            TAG,
            "[saveInstanceState] ${activity.javaClass.simpleName}：最终系统保存的数据大小：[${outState.size()}]"
        )
        Logger.info(TAG, "[saveInstanceState] 当前bundleMap大小：${savedBundles.size}")
    }

    private fun tryRestore(activity: Activity, savedInstanceState: Bundle?) {
        Logger.info(
            TAG, "[tryRestore] ${activity.javaClass.simpleName} 系统数据大小：${savedInstanceState?.size() ?: 0}"
        )
        // No state or no key (first launch, or state not saved through this helper) leaves the
        // bundle untouched; a key without a map entry also returns early.
        if (null == savedInstanceState) return
        val key = savedInstanceState.getString(ACTIVITY_KEY)
        if (null == key) {
            return
        }
        Logger.info(TAG, "[tryRestore] ${activity.javaClass.simpleName}-key:$key")
        //从预存map中恢复真正的数据
        val restore = savedBundles.remove(key) ?: return
        //清除掉activityKey
        savedInstanceState.remove(ACTIVITY_KEY)
        // The key was removed first, so after putAll the bundle holds only what the activity
        // originally saved; remove also ensures each stored bundle is restored at most once.
        savedInstanceState.putAll(restore)
        Logger.info(
            TAG, "[tryRestore] ${activity.javaClass.simpleName} [恢复]后的数据大小：${savedInstanceState.size()}"
        )
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    private val DEBUG = false

    /**
     * The default of -1 already satisfies the below-15 check used during saving.
     */
    private var logCount = -1

    fun setLogCount(logCount: Int) {
        FixTransactionLargeHelper.logCount = logCount
    }
}
