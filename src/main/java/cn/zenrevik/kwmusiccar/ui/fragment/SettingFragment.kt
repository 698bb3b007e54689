/*
 * Builds the settings screen: a list of setting rows fed by a SettingViewModel flow, plus a logout
 * button whose visibility follows the login state. MineAdapter's row callbacks are split by entry
 * type. Click items open sub-pages, title items open the data-saving page, and switch items write
 * preferences or ConfigStore and ask the adapter to redraw that row. Each action records an
 * analytics event through EventTracker, with a path built from this page's source type plus a
 * label. The user-info listener is registered in onViewCreated and removed in onDestroyView, so it
 * only acts while the views exist.
 */
package cn.zenrevik.kwmusiccar.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.activity.ConfigStore
import app.activity.ToastUtil
import app.adapter.OnItemOperationListener
import app.delegate.ModuleFacade
import app.player.event.EmptyUserListener
import app.skin.SkinManager

import tracking.EventTracker

import cn.zenrevik.base.util.ContentDescUtils
import cn.zenrevik.base.util.ViewUtils
import cn.zenrevik.kwmusiccar.KwApp
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay
import cn.zenrevik.kwmusiccar.ui.adapter.MineAdapter
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils
import cn.zenrevik.kwmusiccar.ui.soundeffect.SoundEffectFragment
import cn.zenrevik.kwmusiccar.util.PreferenceUtil
import cn.zenrevik.kwmusiccar.viewmodel.SettingViewModel
import cn.zenrevik.kwmusiccarfxxxxxxx.R
import cn.zenrevik.statistics.SourceType

import setting.SettingClickItem
import setting.SettingEntry
import setting.SettingSwitchItem
import setting.SettingTitleItem

import event.EventBus
import event.EventKeys

import logging.Logger

import navigation.NavManager

import userinfo.UserInfoHelper

import java.util.LinkedHashMap

class SettingFragment : BaseKuwoFragment() {

    /**
     * Set in the constructor, before any lifecycle callback runs, so both layout ids are in place
     * whenever the base class reads them.
     */
    init {
        setTopLayoutId(R.layout.fragment_title_noaction)
        setContentLayoutId(R.layout.fragment_setting)
    }

    /**
     * Views and adapter exist only between onViewCreated and view teardown, so every access goes
     * through a safe call.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: MineAdapter? = null
    private var logoutView: TextView? = null

    /**
     * The application object is the ViewModelStoreOwner, so every SettingFragment instance shares
     * the same SettingViewModel and it outlives this fragment. It is created lazily, on first use
     * in onCreate.
     */
    private val settingViewModel by lazy {
        ViewModelProvider(
            KwApp.getInstance(),
            SettingViewModel.createFactory()
        ).get(SettingViewModel::class.java)
    }

    /**
     * Keeps the logout button in step with login changes made while the screen is shown. A
     * successful login shows the button.
     */
    private val userInfoListener = object : EmptyUserListener() {
        override fun onLoginResult(success: Boolean, message: String?, code: String?) {
            if (success) {
                updateLogoutVisibility(true)
            }
        }

        // A successful result on this callback hides the button. Failed results change nothing.
        override fun onAdError(success: Boolean, message: String?, code: Int) {
            if (success) {
                updateLogoutVisibility(false)
            }
        }
    }

    /**
     * Sent as page_id in every click report below. The same string is passed literally as the page
     * argument of reportSwitch.
     */
    override fun getPageType(): String = "SettingsPage"

    /**
     * Asks the ViewModel to build the rows once per fragment instance, before any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingViewModel.buildMineDataList()
    }

    /**
     * Undoes the registration made in onViewCreated. Because the pair follows the view lifecycle,
     * a recreated view registers again without leaving an older listener attached.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().unregister(EventKeys.USER_INFO, userInfoListener)
    }

    /**
     * Order matters here. The logout button and RecyclerView are created before collection starts
     * and before the theme is applied, because the collector and updateLoginState both reach them
     * through the nullable fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val textTitle: TextView? = view.findViewById(R.id.text_title)
        textTitle?.setText(R.string.setting_title)

        initLogoutButton(view)
        initRecyclerView(view)

        // 收集数据变化
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // launchWhenStarted suspends collection while the view is below STARTED and cancels it
            // when the view is destroyed. Each emitted list replaces the adapter's items through
            // getAdapter, which is null only before initRecyclerView.
            settingViewModel.settingItems
                .collect { dataList ->
                    Logger.log("SettingFragment", "[launchWhenStarted] dataList size = ${dataList.size}")
                    Logger.log("SettingFragment", "[launchWhenStarted] 内容：$dataList")
                    getAdapter()?.setItems(dataList)
                }
        }
        // The list is rebuilt again after the collector is set up, so each new view asks for a
        // fresh list. The theme is then applied and the user-info listener registered.
        settingViewModel.buildMineDataList()

        // 按当前主题刷新界面
        updateLoginState(SkinManager.getInstance().isNightMode)

        // 注册登录状态监听器
        EventBus.getInstance().register(EventKeys.USER_INFO, userInfoListener)
    }

    /**
     * 初始化 RecyclerView
     */
    private fun initRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.rv_content)

        // 设置布局管理器
        val layoutManager = object : LinearLayoutManager(requireContext()) {}
        // With a smooth scrollbar, the thumb size and position are computed from the visible
        // pixels of the shown items rather than from item counts.
        layoutManager.setSmoothScrollbarEnabled(true)
        recyclerView?.layoutManager = layoutManager

        // 创建 Adapter
        adapter = MineAdapter(requireContext(), object : OnItemOperationListener {
            override fun onItemCheckChanged(position: Int, item: SettingEntry, isCheck: Boolean) {
                handleSwitchChange(position, item, isCheck)
            }

            override fun onItemDelete(position: Int, item: SettingEntry) {
                handleProvincialClick(position, item)
            }

            override fun onItemPlay(position: Int, item: SettingEntry) {
                handleItemClick(position, item)
            }

        })

        recyclerView?.adapter = adapter
    }

    /**
     * 处理普通点击事件（如音质设置、日夜模式等）
     */
    private fun handleItemClick(position: Int, item: SettingEntry) {
        // Only SettingClickItem entries are handled, and an id other than 1, 3 or 4 does nothing.
        // Each branch builds a path from this page's root plus a label, opens a page, and reports
        // a click with page_id and elem_id.
        if (item is SettingClickItem) {
            when (item.itemId()) {
                1 -> {
                    val leftText = SourceType.makeNoEmptyStr("音质")
                    val sourceType = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild(leftText)
                    // Id 1 pushes SettingTryQualityFragment with the label and path as arguments.
                    // The same path is reported, so the report matches the page opened.
                    NavManager.navigateToFragmentWithArgs(
                        SettingTryQualityFragment::class.java,
                        BaseKuwoFragment.createArguments(leftText, sourceType)
                    )
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["page_id"] = getPageType() ?: ""
                    map["elem_id"] = "quality"
                    EventTracker.reportClick(sourceType.generatePath(), null, map)
                }

                // Id 3 opens SettingDayNightFragment the same way and reports elem_id
                // day_nignt_mode.
                3 -> {
                    val leftText = SourceType.makeNoEmptyStr("日夜模式")
                    val sourceType = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild(leftText)
                    NavManager.navigateToFragmentWithArgs(
                        SettingDayNightFragment::class.java,
                        BaseKuwoFragment.createArguments(leftText, sourceType)
                    )
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["page_id"] = getPageType() ?: ""
                    map["elem_id"] = "day_nignt_mode"
                    EventTracker.reportClick(sourceType.generatePath(), null, map)
                }


                4 -> {
                    val leftText = SourceType.makeNoEmptyStr("音效")
                    val sourceType = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild(leftText)
                    BaseKuwoFragment.createArguments(leftText, sourceType)
                    // Unlike the other branches, id 4 opens the sound effect screen through
                    // SoundEffectFragment.show with this page's source type, not through
                    // NavManager.
                    SoundEffectFragment.show(getSourceType())
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["page_id"] = getPageType() ?: ""
                    map["elem_id"] = "effect"
                    EventTracker.reportClick(sourceType.generatePath(), null, map)
                }

            }

        }

    }

    /**
     * 处理省流设置点击事件
     */
    private fun handleProvincialClick(position: Int, item: SettingEntry) {
        // Only SettingTitleItem entries with id 7 react. They open ProvincialTrafficFragment and
        // report an economy_data click.
        if (item is SettingTitleItem) {
            when (item.itemId()) {
                7 -> {
                    // 省流设置点击事件
                    val leftText = SourceType.makeNoEmptyStr("省流设置")
                    val sourceType = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild(leftText)
                    NavManager.navigateToFragmentWithArgs(
                        ProvincialTrafficFragment::class.java,
                        BaseKuwoFragment.createArguments(leftText, sourceType)
                    )
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["page_id"] = getPageType() ?: ""
                    map["elem_id"] = "economy_data"
                    EventTracker.reportClick(sourceType.generatePath(), null, map)

                }
            }
        }
    }

    /**
     * 处理开关变更事件
     */
    private fun handleSwitchChange(position: Int, item: SettingEntry, isChecked: Boolean) {
        // pagePath, elemId and itemOnOff are captured by the dialog lambdas below, which run later
        // and write to these same variables.
        var pagePath = ""
        // The value -1 means there is nothing to report yet, and branches set it to 1 or 2. For
        // example, checking autoplay on launch stores 1, sets itemOnOff to 1, and is reported at
        // the end as (path, autoplay_on_launch, SettingsPage, 1, 1).
        var itemOnOff = -1
        var elemId = ""

        if (item is SettingSwitchItem) {
            when (item.itemId()) {
                // 边听边存开关
                SettingSwitchItem.ids.listenSave() -> {
                    pagePath = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild("边听边存").generatePath()
                    elemId = "listen_save"

                    // The checked path applies at once and is reported by the final block. The
                    // unchecked path waits for the dialog and reports from inside its callback.
                    if (isChecked) {
                        ConfigStore.setDownloadWhenListen(false)
                        itemOnOff = 1
                        adapter?.notifyItemPayloadChanged(position, item)
                    } else {
                        // The callback runs only when a button is pressed, so this call returns
                        // with itemOnOff still -1 and the final block skips reporting. The
                        // callback sends the report once a button is chosen.
                        DialogUtils.showTextButtonsDialog(
                            context,
                            getString(R.string.dialog_title),
                            resources.getString(R.string.hint_open_download_when_play),
                            "开启",
                            "取消"
                        ) { dialog, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ToastUtil.postToastForced("边听边存已打开，收听歌曲将自动缓存（不含付费歌曲、黑胶音乐和听吧)")
                                ConfigStore.setDownloadWhenListen(true)
                                // A positive choice gives itemOnOff 2 with a last argument of 1.
                                // Any other button gives 1 with a last argument of 2.
                                itemOnOff = 2
                                adapter?.notifyItemPayloadChanged(position, item)
                            } else {
                                itemOnOff = 1
                            }
                            dialog.dismiss()
                            // Runs after dismiss for either button, giving one switch report per
                            // dialog answer.
                            EventTracker.reportSwitch(
                                pagePath,
                                elemId,
                                "SettingsPage",
                                itemOnOff,
                                if (itemOnOff == 2) 1 else 2
                            )
                        }
                    }
                }

                // 启动后自动播放
                SettingSwitchItem.ids.autoplayOnLaunch() -> {
                    // The preference stores 1 for checked and 0 for unchecked, while the report
                    // uses 1 for checked and 2 for unchecked. The desktop lyrics and boot launch
                    // switches follow the same pattern.
                    PreferenceUtil.setMainTabPageSaveState(if (isChecked) 1 else 0)
                    pagePath = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild("启动后自动播放").generatePath()
                    itemOnOff = if (isChecked) 1 else 2
                    elemId = "autoplay_on_launch"
                    adapter?.notifyItemPayloadChanged(position, item)
                }

                // 桌面显示歌词
                SettingSwitchItem.ids.desktopLyrics() -> {
                    PreferenceUtil.setDesktopLyricsState(if (isChecked) 1 else 0)
                    pagePath = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild("桌面歌词").generatePath()
                    itemOnOff = if (isChecked) 1 else 2
                    elemId = "desktop_lyrics"
                    adapter?.notifyItemPayloadChanged(position, item)
                }

                // This id is matched only so it falls into no other branch. itemOnOff stays -1,
                // and nothing is stored or reported.
                SettingSwitchItem.ids.mainTabPageSave() -> {
                    // 此开关不做处理
                }

                // 开机自动启动
                SettingSwitchItem.ids.bootLaunch() -> {
                    PreferenceUtil.setBootLaunchState(if (isChecked) 1 else 0)
                    pagePath = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild("开机启动星河播放器").generatePath()
                    itemOnOff = if (isChecked) 1 else 2
                    elemId = "boot_launch"
                    adapter?.notifyItemPayloadChanged(position, item)
                }

                // 个性化推荐
                SettingSwitchItem.ids.personalizedRec() -> {
                    pagePath = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild("个性化推荐").generatePath()
                    elemId = "personaliz_rec"

                    // Mirrors the listen-save case with the sides swapped. The checked path asks
                    // through a dialog and reports from its callback. The unchecked path calls the
                    // ViewModel at once and is reported by the final block with itemOnOff 2.
                    if (isChecked) {
                        DialogUtils.showTextButtonsDialog(
                            context,
                            getString(R.string.dialog_title),
                            "关闭个性化推荐后，将不再根据您的口味更新每日推荐、猜你喜欢、为你推荐歌单等内容，确定关闭吗?",
                            "确定",
                            "取消"
                        ) { dialog, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                settingViewModel.setDayNightMode(false)
                                itemOnOff = 1
                                adapter?.notifyItemPayloadChanged(position, item)
                                ToastUtil.postToastForced("个性化推荐已关闭")
                            } else {
                                itemOnOff = 2
                            }
                            dialog.dismiss()
                            // Here the last argument is 1 when itemOnOff is 1 (the positive
                            // button) and 2 otherwise.
                            EventTracker.reportSwitch(
                                pagePath,
                                elemId,
                                "SettingsPage",
                                itemOnOff,
                                if (itemOnOff == 1) 1 else 2
                            )
                        }
                    } else {
                        settingViewModel.setDayNightMode(true)
                        itemOnOff = 2
                        adapter?.notifyItemPayloadChanged(position, item)
                        ToastUtil.postToastForced("个性化推荐已打开")
                    }
                }
            }

            // Catches only the synchronous branches, since dialog branches still hold -1 at this
            // point. The last argument is always 1 in this call.
            if (itemOnOff > -1) {
                EventTracker.reportSwitch(pagePath, elemId, "SettingsPage", itemOnOff, 1)
            }
        }
    }



    /**
     * 初始化退出登录按钮
     */
    private fun initLogoutButton(view: View) {
        logoutView = view.findViewById(R.id.setting_logout)

        // Logout runs only after the positive button. The dialog is dismissed first for either
        // button.
        logoutView?.setOnClickListener {
            DialogUtils.showTextButtonsDialog(
                context,
                "星河提示",
                "是否确定退出登录？",
                "确定",
                "取消"
            ) { dialog, which ->
                dialog.dismiss()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Order: the logout mode is set, the user is logged out with a caller tag,
                    // module-level logout hooks run, and only then is the exit_login click
                    // reported.
                    KwCarPlay.setLogoutMode(1)
                    UserInfoHelper.logout("SettingFragment-clickLogout")
                    ModuleFacade.impl.onLogout()

                    // 上报退出登录事件
                    val leftText = SourceType.makeNoEmptyStr("退出登录")
                    val sourceType = SourceType.makeSourceTypeWithRoot(getSourceType())
                        .appendChild(leftText)
                    val map: MutableMap<String, String> = LinkedHashMap()
                    map["page_id"] = getPageType() ?: ""
                    map["elem_id"] = "exit_login"
                    EventTracker.reportClick(sourceType.generatePath(), null, map)
                }
            }
        }

        // 初始化可见性
        updateLogoutVisibility(UserInfoHelper.isLoggedIn())

        // 设置无障碍描述
        logoutView?.let { tv ->
            ContentDescUtils.setContentDesc(tv, tv.text)
        }
    }

    /**
     * 更新退出登录按钮可见性
     */
    private fun updateLogoutVisibility(loggedIn: Boolean) {
        // GONE rather than INVISIBLE, so a logged-out screen reserves no space for the button.
        if (loggedIn) {
            logoutView?.visibility = View.VISIBLE
        } else {
            logoutView?.visibility = View.GONE
        }
    }

    /**
     * Applies colours for the given mode. Night mode uses the deep background and deep logout
     * drawable with white text. Day mode uses the main background and plain drawable with black
     * text. onViewCreated calls it with SkinManager's current mode.
     */
    override fun updateLoginState(isNightMode: Boolean) {
        // 根据主题切换背景色
        if (isNightMode) {
            ViewUtils.setBackgroundColor(
                SkinManager.getInstance().getColor(R.color.deep_background),
                rootView
            )
            ViewUtils.setBackgroundResource(R.drawable.setting_logout_bg_deep, logoutView)
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.white),
                logoutView
            )
        } else {
            ViewUtils.setBackgroundColor(
                SkinManager.getInstance().getColor(R.color.main_background_color),
                rootView
            )
            ViewUtils.setBackgroundResource(R.drawable.setting_logout_bg, logoutView)
            ViewUtils.setTextColor(
                SkinManager.getInstance().getColor(R.color.black),
                logoutView
            )
        }
        // Rebinds every row so the list items can restyle as well, then lets the base class finish
        // its own handling.
        adapter?.notifyDataSetChanged()
        super.updateLoginState(isNightMode)
    }

    /**
     * 获取 Adapter
     */
    fun getAdapter(): MineAdapter? = adapter

    companion object
}
