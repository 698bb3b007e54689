/*
 * Changes the graph's deep-link matching when the uri carries a resolution query value. In that
 * case the match whose destination supports resolutions closest to that value is chosen. The
 * graph's own match and its best child match are compared by a comparator. The comparator scores
 * each fragment destination as maxScore minus its resolution distance and falls back to the
 * library's match ordering on a tie.
 */
package navigation

import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavGraph
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import app.activity.ResolutionUtils
import page.PageRegistry

class ResolutionNavGraph(navGraphNavigator: Navigator<out NavGraph>) : NavGraph(navGraphNavigator) {
  private val resolutionPattern = "resolution=(\\d+)&?".toPattern()

  override fun matchDeepLink(navDeepLinkRequest: NavDeepLinkRequest): DeepLinkMatch? {
    val resolution = resolutionPattern
      .matcher(navDeepLinkRequest.uri.toString())
      .let {
        if (it.find()) {
          // Only the first resolution=digits occurrence counts. A value too large for Int, like a
          // missing one, falls back to the default matching.
          it.group(1)?.toIntOrNull()
        } else {
          null
        }
      }
      ?: return super.matchDeepLink(navDeepLinkRequest)

    val resolutionComparator = ResolutionComparator(resolution)
    val selfDeepLinkMatch = super.matchDeepLink(navDeepLinkRequest)
    val childrenDeepLinkMatch = map { it.matchDeepLink(navDeepLinkRequest) }
      .filterNotNull()
      .maxWithOrNull(resolutionComparator)

    return listOf(
      selfDeepLinkMatch,
      childrenDeepLinkMatch,
    ).maxWithOrNull(resolutionComparator)
  }

  companion object

  private class ResolutionComparator(
    private val resolution: Int,
  ) : Comparator<DeepLinkMatch?> {

    private val maxScore = ResolutionUtils.getResolutionTypes().fold(0) { acc, next -> acc + next * next }

    private fun FragmentNavigator.Destination.resolutionOf(): Int? {
      val className = this.className
      val pageInfo = PageRegistry.getAll()[className]
      return pageInfo?.let { ResolutionUtils.closestResolutionDistance(resolution, it.supportResolutions) }
    }

    override fun compare(o1: DeepLinkMatch?, o2: DeepLinkMatch?): Int {
      // A null match ranks below any real match, so maxWithOrNull never prefers null over an
      // actual match.
      if (o1 == null) {
        return -1
      }

      if (o2 == null) {
        return 1
      }

      val destination1 = o1.destination
      val destination2 = o2.destination

      fun Int.transformScore() = this.let { maxScore - it }
      // Destinations that are not fragment destinations, or whose class is not registered, score
      // -1 and lose to any scored destination.
      val score1 = if (destination1 !is FragmentNavigator.Destination) {
        -1
      } else {
        destination1.resolutionOf()?.transformScore() ?: -1
      }

      val score2 = if (destination2 !is FragmentNavigator.Destination) {
        -1
      } else {
        destination2.resolutionOf()?.transformScore() ?: -1
      }

      val dist = score1 - score2

      // 比较分辨率相差值，相差越大则越应该被过滤
      return if (dist != 0) dist else o1.compareTo(o2)
    }
  }
}
