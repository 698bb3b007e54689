package cn.zenrevik.mod.limitfreeplay

/**
 * 限免状态：一个限免配置（id）当前的免费类型、额度与已用次数，timestamp 为取得时的服务端时间。
 */
class LimitFreeStatus(
	val timestamp: Long,
	val id: Int,
	val freeType: Int,
	val freeNum: Int,
	val freeTime: Long,
	val freeCount: Int,
	val useNum: Int,
) {
	companion object {
		/** A blank status: no limit-free play, nothing used. */
		fun prepare(): LimitFreeStatus = LimitFreeStatus(0, 0, 0, 0, 0, 0, 0)
	}
}
