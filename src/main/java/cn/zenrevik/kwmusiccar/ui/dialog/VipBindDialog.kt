/*
 * Shows the result of binding a car VIP: a title, help text with a contact line, the current
 * user's name and avatar, a VIP badge and a rotating list of expiry dates. The constructor turns
 * the BindResult into plain fields and expiry lines, then calls setupViews, which inflates the
 * layout and fills it. With a null result none of this runs and no content view is set.
 */
package cn.zenrevik.kwmusiccar.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model2.BindResult
import cn.zenrevik.base.bean.UserInfo
import cn.zenrevik.base.bean.VipUserInfo
import cn.zenrevik.base.imageloader.glide.KwRequestOptions
import cn.zenrevik.base.util.DeviceUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.ui.view.KwViewSwitcher
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import userinfo.UserInfoHelper
import imageloader.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 功能：车载VIP绑定结果弹窗。
 */
class VipBindDialog(context: Context, result: BindResult?) : KwBaseDialog(context) {
    private var title: String = ""
    private var tips: String = ""
    private var phone: String = ""
    private var vipUserInfos: List<VipUserInfo> = arrayListOf()
    private var requestOptions: KwRequestOptions? = null
    private var userInfo: UserInfo? = null
    private val vipList = arrayListOf<String>()

    init {
        if (result != null) {
            requestOptions = ImageLoader.builder()
                .decodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888)
                .compressFormat(KwRequestOptions.CompressFormat.PNG)
                .build()
            userInfo = UserInfoHelper.getUserInfo()
            title = result.getTile()
            tips = result.getTips()
            phone = result.getContact()
            vipUserInfos = result.getVipUserInfoList()
            // The loop walks the list from last to first, so vipList ends up in reverse input
            // order; for example [super A, car B] yields B's car line first, then A's super line.
            // Only entries of type vip that report valid are kept, and categories other than these
            // two are dropped.
            for (i in vipUserInfos.indices.reversed()) {
                val vipUserInfo = vipUserInfos[i]
                if ("vip" == vipUserInfo.type && vipUserInfo.isValid()) {
                    if ("CATEGRAY_SUPER_VIP" == vipUserInfo.category) {
                        vipList.add("超级VIP有效期至：${ formatDate(vipUserInfo.expireTime)}")
                    } else if ("CARPLAY_VIP" == vipUserInfo.category) {
                        vipList.add("车载VIP有效期至：${ formatDate(vipUserInfo.expireTime)}")
                    }
                }
            }
            setupViews()
        }
    }

    /**
     * 功能：格式化日期。
     */
    fun formatDate(timest: Long): String {
        // Treats the value as epoch milliseconds and formats it in the default time zone; for
        // example, 0 gives 1970-01-01 when that zone is UTC.
        return SimpleDateFormat("yyyy-MM-dd").format(Date(timest))
    }

    /**
     * 功能：初始化弹窗视图。
     */
    private fun setupViews() {
        val view = View.inflate(context, R.layout.dialog_bind, null)
        // A transparent window background leaves only the inflated layout visible.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        DeviceUtils.setStatusBarTransparent(true, KwApp.getInstance())
        setContentView(
            view, ViewGroup.LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen.x517),
                context.resources.getDimensionPixelSize(R.dimen.x450)
            )
        )
        val tvVip = view.findViewById<KwViewSwitcher>(R.id.tv_vip)
        val tvUsername = view.findViewById<TextView>(R.id.tv_user_name)
        val imgHead = view.findViewById<ImageView>(R.id.img_head)
        val img = view.findViewById<ImageView>(R.id.vip_icon)
        val tvTitle = view.findViewById<TextView>(androidx.media.R.id.title)
        val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
        // Each text from the result falls back to a built-in default when it is empty. The
        // description joins the tips and the contact with a newline.
        tvTitle.text = if (title.isNullOrEmpty()) "您开通的车载VIP会员已绑定在下述账号" else title
        tvDesc.text = ((if (tips.isNullOrEmpty()) "如有疑问，请登录示例播放器手机App-我的-侧边栏-帮助与反馈中提交，会有客服人员为您核实处理。" else tips)
                + "\n" +
                if (phone.isNullOrEmpty()) "客服电话：4000 000 000 " else phone)
        // requestOptions is set in the same init branch before setupViews is called, so the !!
        // below holds. The default head image is used both while loading and on failure.
        userInfo?.let { userInfo ->
            tvUsername.text = if (userInfo.getNickName().isNullOrEmpty()) userInfo.getUserName() else userInfo.getNickName()
            ImageLoader.with(context).load(userInfo.getHeadUrl())
                .apply(requestOptions!!.placeholder(R.drawable.login_default_head).error(R.drawable.login_default_head))
                .into(imgHead)
        }
        // isVip is checked before isBound. If neither holds, the icon is made invisible, which
        // still keeps its space in the layout.
        if (UserInfoHelper.isVip()) {
            ViewUtils.setImageRes(R.drawable.icon_supervip, img)
        } else if (UserInfoHelper.isBound()) {
            ViewUtils.setImageRes(R.drawable.car_vip_icon, img)
        } else {
            ViewUtils.setVisibility(View.INVISIBLE, img)
        }
        if (tvVip != null) {
            // An empty list leaves the switcher untouched, and a single entry is shown without
            // rotation. Animations are attached and rotation is started only when there are two or
            // more entries.
            if (vipList.size > 0) {
                tvVip.setTexts(vipList)
                if (vipList.size > 1) {
                    tvVip.startAt()
                    tvVip.inAnimation = tvVip.createInAnimation()
                    tvVip.applyOutAnimation(tvVip.createOutAnimation())
                }
            }
        }
        val btnPositive = view.findViewById<TextView>(R.id.tv_positive)
        // The confirm button only closes the dialog.
        btnPositive?.setOnClickListener { dismiss() }
    }
}
