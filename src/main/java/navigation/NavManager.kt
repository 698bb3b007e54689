/*
 * Keeps one app-wide NavController and FragmentManager, taken from a NavHostFragment, and builds
 * the navigation graph from PageRegistry entries. Navigation calls do nothing until init has run,
 * and reset drops the controller and fragment manager again. A fragment request resolves the class
 * to the PageInfo best suited to the current resolution and delays bursts of requests. A uri
 * request waits until MainActivity resumes when that activity exists but is below STARTED. A
 * destination listener records the current page and its arguments.
 */
package navigation

import logging.DebugLog
import logging.Logger
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavController.OnDestinationChangedListener
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import app.activity.ActivityLifecycleHub
import app.activity.ResolutionUtils
import cn.zenrevik.base.uilib.kwnavigation.KwNavigator
import cn.zenrevik.base.util.ProcessUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.MainActivity
import cn.zenrevik.kwmusiccar.ui.MainFragment
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment
import event.EventBus
import page.PageInfo
import page.PageRegistry

object NavManager {
  private const val TAG = "NavControllerProxy"

  @SuppressLint("StaticFieldLeak")
  private var navController: NavController? = null
  private var fragmentManager: FragmentManager? = null
  private var currentPage: PageInfo? = null
  private var currentDestination: KwNavigator.KwDestination? = null
  private var currentArgs: Bundle? = null

  /**
   * This timestamp and delayMillis together form the burst throttle used by
   * navigateToFragmentWithOptions.
   */
  private var lastNavigateTime = 0L
  private var delayMillis = 0

  private val pendingNavigation = PendingNavigation()
  private val destinationListeners = arrayListOf<OnDestinationChangedListener>()
  /**
   * A single instance is kept so that init can remove it before adding it again.
   */
  private val destinationListener = OnDestinationChangedListener { navController, navDestination, arguments ->
    dispatchDestinationChanged(navController, navDestination, arguments)
  }

  init {
    // The pending-navigation hook is registered only in the main process. In any other process a
    // deferred uri navigation is stored but never run.
    if (ProcessUtils.isMainProcess(KwApp.getInstance())) {
      // 监听activity生命周期回调
      ActivityLifecycleHub.getInstance().addListener(pendingNavigation)
    }
  }

  /**
   * 获取当前navController
   */
  @JvmStatic
  fun getNavController(): NavController? = navController

  private fun dispatchDestinationChanged(
    navController: NavController,
    navDestination: NavDestination,
    arguments: Bundle?,
  ) {
    DebugLog.d(TAG, "new $navDestination has ${destinationListeners.size} listeners")

    // currentDestination follows every KwDestination, even one whose class has no PageInfo. The
    // current page, the arguments and the forwarding to listeners happen only when a PageInfo
    // exists.
    if (navDestination is KwNavigator.KwDestination) {
      currentDestination = navDestination
    }

    val page = (navDestination as? KwNavigator.KwDestination)?.let { pageMap[it.className] } ?: return

    currentPage = page
    currentArgs = arguments

    destinationListeners.forEach { it.onDestinationChanged(navController, navDestination, arguments) }
  }

  /**
   * 通过clazz查找 pageInfo
   * @param clazz 页面名称
   */
  private fun <T : BaseKuwoFragment> findPageInfo(clazz: Class<T>): PageInfo {
    // Anonymous and local classes have no canonical name, so they get the -1 id that callers treat
    // as not found.
    val canonicalName = clazz.canonicalName ?: run {
      DebugLog.w(TAG, "findDestinationId canonicalName is null")
      return PageInfo().apply { id = -1 }
    }
    val pageInfo = pageMap[canonicalName] ?: run {
      DebugLog.w(TAG, "findDestinationId canonicalName = $canonicalName can not found in navigationMap")
      PageInfo().apply { id = -1 }
    }

    // 在同一页面地址的注册项中，选出与当前分辨率最接近的一项
    val currentResolution = ResolutionUtils.getCurrentResolutionType()
    // Keeps the registered pages that share the looked-up entry's pageUrl and support the current
    // resolution, then picks the one with the smallest closestResolutionDistance. For example,
    // entries at distances 3 and 0 give the distance-0 entry. With no candidate, the looked-up
    // entry itself is returned.
    val candidates = pageMap.filter {
      it.value.pageUrl == pageInfo.pageUrl &&
        ResolutionUtils.supportsResolution(currentResolution, it.value.supportResolutions)
    }
    val closePageId = candidates.keys.toList().minByOrNull {
      ResolutionUtils.closestResolutionDistance(currentResolution, candidates[it]?.supportResolutions)
    }

    return closePageId?.let { candidates[it]!! } ?: pageInfo
  }

  /**
   * 查找并获取指定的fragment
   */
  @JvmStatic
  @SuppressLint("un_safe_cast_issue")
  fun <T : BaseKuwoFragment> findFragment(clazz: Class<T>): T? {
    // The tag is the text after the last dot of the class name, for example a.b.PlayFragment gives
    // PlayFragment. The lookup only finds fragments that were added under that tag.
    val tag = clazz.name.let {
      it.substring(it.lastIndexOf(".") + 1)
    }
    val fragment = fragmentManager?.findFragmentByTag(tag)
    return if (fragment is BaseKuwoFragment) {
      fragment as T
    } else {
      null
    }
  }

  @JvmStatic
  fun getFragmentManager(): FragmentManager? = fragmentManager

  /**
   * Read from PageRegistry on each access, so graph building and lookups see the registry as it is
   * at call time.
   */
  private val pageMap: Map<String, PageInfo>
    get() = PageRegistry.getAll()

  @JvmStatic
  fun getCurrentPage(): PageInfo? = currentPage

  @JvmStatic
  fun getCurrentFragment(): Fragment? = fragmentManager
    ?.fragments
    ?.lastOrNull()

  /**
   * 判断是否是当前页面
   * @param clazz 判断的页面参数
   */
  @JvmStatic
  fun <T : BaseKuwoFragment> isCurrentFragment(clazz: Class<T>): Boolean {
    // Compares against the fully qualified class name. Returns false while no page has been
    // recorded.
    return currentPage?.className?.equals(clazz.name) ?: false
  }

  /**
   * 构建导航图
   */
  private fun buildGraph(navController: NavController): NavController {
    val navigatorProvider = navController.navigatorProvider
    // 解析Graph数据源
    val navGraph = ResolutionNavGraph(NavGraphNavigator(navigatorProvider))
    // 获取KwNavigator
    val navigator = navigatorProvider.getNavigator(KwNavigator::class.java)

    // 创建Destination，并将目的页面联系起来
    pageMap.forEach { map ->
      val destination = navigator.createDestination().apply {
        id = map.value.id
        setFragmentClassName(map.value.className) // Fragment Class
        addDeepLink(map.value.pageUrl) // Page Path
        addDeepLink("${map.value.pageUrl}/{params}")
        label = map.value.className
      }
      navGraph.addDestination(destination)
      // 设置起始目的页面
      if (map.value.isStart) {
        // If several pages are marked isStart, the last one iterated becomes the start
        // destination.
        navGraph.setStartDestination(map.value.id)
      }
    }
    navController.setGraph(navGraph, bundleOf())
    return navController
  }

  /**
   * MainActivity 尚未进入 STARTED 时，先回到 MainActivity，待其 resume 后再执行跳转
   */
  private fun navigateWithLifecycle(action: Runnable) {
    val lifecycle = MainActivity.getActiveInstance()?.lifecycle
    // With no active MainActivity the action runs at once. Only an existing activity below STARTED
    // causes the action to be deferred.
    if (lifecycle == null || lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      Logger.i(TAG, "[navFragmentWithCorrectLifecycle] - nav")
      action.run()
    } else {
      Logger.i(TAG, "[navFragmentWithCorrectLifecycle] - nav2MainActivity then nav")
      // 跳转到 MainActivity
      pendingNavigation.setPendingAction(action)
      ActivityLifecycleHub.getInstance().flush()
    }
  }

  /**
   * Navigates to the specified deep link.
   */
  @JvmStatic
  fun navigateToUri(uri: Uri) {
    // Errors thrown by a navigation that runs immediately, such as a uri matching no deep link,
    // are logged instead of rethrown. A deferred action runs later, outside this try block.
    try {
      navigateWithLifecycle { navigateToUriNow(uri) }
    } catch (exception: Exception) {
      DebugLog.w(TAG, "navigate() error: $exception")
    }
  }

  /**
   * Navigates to the specified route.
   * @param clazz 目的页面
   */
  @JvmStatic
  fun <T : BaseKuwoFragment> navigateToFragment(clazz: Class<T>) {
    navigateToFragmentWithOptions(clazz)
  }

  /**
   * Navigates with arguments.
   */
  @JvmStatic
  fun <T : BaseKuwoFragment> navigateToFragmentWithArgs(clazz: Class<T>, args: Bundle?) {
    navigateToFragmentWithOptions(clazz, args)
  }

  /**
   * Navigates with navOptions.
   */
  @JvmStatic
  fun <T : BaseKuwoFragment> navigateToFragmentWithOptions(clazz: Class<T>, args: Bundle? = null, navOptions: NavOptions? = null) {
    // -1 is the not-found value returned by findPageInfo.
    val pageInfo = findPageInfo(clazz).takeIf { it.id != -1 }
    if (pageInfo == null) {
      // 判断跳转页面是否存在
      DebugLog.w(TAG, "navigate findDestinationId error")
      return
    }

    // 间隔100ms内出发跳转动作,需要延迟毫秒+100ms后执行
    delayMillis += if ((System.currentTimeMillis() - lastNavigateTime) <= 100) {
      100
    } else {
      -delayMillis
    }
    DebugLog.d(TAG, "navigate to ${clazz.name} mDelay = $delayMillis")

    // Explicit navOptions replace the page's registered singleTop and popUpTo settings entirely.
    // The registered popUpTo pops up to and including the target's own id.
    val newOptions = navOptions ?: NavOptions.Builder()
      .setLaunchSingleTop(pageInfo.launchSingleTop)
      .apply {
        if (pageInfo.popUpTo) {
          setPopUpTo(pageInfo.id, true)
        }
      }.build()

    when {
      // Immediate navigation needs both a zero delay and the main thread. Otherwise the navigation
      // is posted through EventBus, even with a zero delay when called off the main thread.
      delayMillis == 0 && Looper.myLooper() == Looper.getMainLooper() -> {
        navController?.navigate(pageInfo.id, args, newOptions)
          ?: DebugLog.w(TAG, "navigate error because navController is null, please check onCreate method is call")
      }
      else -> {
        EventBus.getInstance().postDelayed(delayMillis, object : EventBus.Task() {
          override fun call() {
            // The controller is read when the task runs, so a reset in between turns it into a
            // logged no-op.
            getNavController()?.navigate(pageInfo.id, args, newOptions)
              ?: DebugLog.w(TAG, "navigate error because navController is null, please check onCreate method is call")
          }
        })
      }
    }

    // The time is stamped after scheduling, so the next call's 100 ms window starts from this
    // call.
    lastNavigateTime = System.currentTimeMillis()
  }

  private fun navigateToUriNow(uri: Uri) {
    navController?.navigate(uri)
  }

  /**
   * 导航返回操作
   */
  @JvmStatic
  fun navigateUp(): Boolean {
    return navController?.navigateUp() ?: false
  }

  /**
   * 初始化类
   */
  @JvmStatic
  fun init(navHostFragment: NavHostFragment?) {
    // The graph is built before the listener is attached. Removing the listener first stops a
    // repeated init from registering it twice. A null host only logs a warning, but
    // fragmentManager is still set to null below.
    navHostFragment?.navController
      ?.apply { buildGraph(this) }
      ?.also {
        it.removeOnDestinationChangedListener(destinationListener)
        it.addOnDestinationChangedListener(destinationListener)
      }
      ?.let { navController = it }
      ?: DebugLog.w(TAG, "init error because navHostFragment is null")

    fragmentManager = navHostFragment?.childFragmentManager
  }

  /**
   * 释放资源
   * 解决引用缓存造成的内存泄漏
   * */
  @JvmStatic
  fun reset() {
    // currentPage, currentDestination and currentArgs keep their last values after a reset.
    destinationListeners.clear()
    navController = null

    fragmentManager = null
  }

  /**
   * 返回到指定页面
   * @param clazz 指定页面
   * @param inclusive true 包括指定页面  false 不包括
   */
  @JvmStatic
  fun <T : BaseKuwoFragment> popBackStackTo(clazz: Class<T>, inclusive: Boolean) {
    val id = findPageInfo(clazz).id
    if (id == -1) return

    // 主Fragment，不出战stack
    if (isCurrentFragment(MainFragment::class.java)) {
      Logger.w(TAG, "top is MainFragment popBackStack return1")
      return
    }

    navController?.popBackStack(id, inclusive)
  }

  /**
   * 返回到上一层
   * @return true 成功， false 失败
   */
  @JvmStatic
  fun popBackStack(): Boolean {
    // This value is used only for logging; it is -1 when there is no controller.
    val backQueueSize = navController?.currentBackStack?.value?.size ?: -1
    Logger.w(TAG, "popBackStack backQueueSize:$backQueueSize")

    // 主Fragment，不出战stack
    if (isCurrentFragment(MainFragment::class.java)) {
      Logger.w(TAG, "top is MainFragment popBackStack return2")
      return false
    }

    // Returns true only when the controller actually popped an entry.
    return navController?.popBackStack() ?: false
  }
}
