/*
 * Hosts the local-music page: a title bar over a three-tab pager with "全部", "歌手" and "来源" tabs.
 * The tabs are shown only once storage permission is held. Otherwise the user is asked for it, and
 * refusal leaves the page. After that, the scan button and a listener on LOCAL_MUSIC events keep
 * the scan icon in step with the scanner, while the skin mode picks the background, icon and
 * indicator colours. On a fresh start an optional tab index in the arguments chooses the first
 * visible tab.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.activity.LocalMusicScanner;
import app.activity.ToastUtil;
import music.ObserverIds;
import app.player.PlaylistUpdateListener;
import app.skin.SkinManager;

import account.PlayerManager;

import tabs.IndicatorFactory;
import tabs.IndicatorStyle;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.JsonKeys;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.indicator.KwIndicator;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.FragmentTabAdapter;

import permission.PermissionCallback;
import permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.listener.BaseListener;
import event.EventBus;

import navigation.NavManager;

import org.json.JSONObject;

public class LocalHomeFragment extends BaseKuwoFragment {

    private TextView titleView;
    private KwIndicator indicator;
    private ViewPager viewPager;
    private ImageView scanImage;
    /**
     * Titles are matched by index to the child fragments built in initPager, so this order must
     * match the order they are added to the list.
     */
    private String[] tabTitles = new String[]{"全部", "歌手", "来源"};
    private FragmentTabAdapter pagerAdapter = null;
    /**
     * Tab to select when the pager is first filled. -1 means leave the pager's own current item
     * alone. Set by parseExtraParams.
     */
    private int initialTab = -1;

    public LocalHomeFragment() {
        // The orientation check picks both the title and content layouts together, so the vertical
        // and horizontal layouts must each provide the view ids used below.
        if (DeviceUtils.isVertical()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.layout_local_content_vertical);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.layout_local_content);
        }
    }

    /**
     * Run only once storage permission is held. It registers musicListener, which onDestroyView
     * removes again.
     */
    final void initContent(View outView) {
        LocalMusicScanner.getInstance().autoScanIfAllowed(false);
        initPager(outView);
        EventBus.getInstance().attach(ObserverIds.LOCAL_MUSIC, musicListener);
    }

    private void initTitle(View outView) {
        View layoutPlay = outView.findViewById(R.id.layout_play_big);
        // The player helper is set up only in horizontal layouts that contain the large play area.
        if (!DeviceUtils.isVertical() && layoutPlay != null) {
            initViewHelper(outView);
            getViewHelper().setSourceType(getSourceType());
        }
        titleView = outView.findViewById(R.id.text_title);
        titleView.setText("本地音乐");
    }

    private void initPager(View mainView) {
        Context context = getContext();
        // Without a context nothing is set up, so viewPager, indicator and scanImage stay null.
        // updateLoginState and updateScanIcon can still run later.
        if (context == null) {
            return;
        }
        viewPager = mainView.findViewById(R.id.vp_local_page);
        indicator = mainView.findViewById(R.id.indicator);

        //设置指示器
        IndicatorStyle indicatorStyle;
        if (DeviceUtils.isVertical()) {
            indicatorStyle = IndicatorFactory.createVertical(context, Arrays.asList(tabTitles));
        } else {
            indicatorStyle = IndicatorFactory.createHorizontal(context, Arrays.asList(tabTitles));
        }
        indicator.setNavigator(indicatorStyle);
        indicator.setVisibility(View.VISIBLE);

        List<BaseKuwoFragment> list = new ArrayList<>();
        LocalHomeMusicListFragment allFragment = new LocalHomeMusicListFragment();

        scanImage = mainView.findViewById(R.id.img_scan);
        scanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalMusicScanner.getInstance().autoScan();
                // Shows the scanning icon straight away. updateScanIcon later puts back the idle
                // icon once the player no longer reports a scan on a playlist update.
                ViewUtils.setImageResource(SkinManager.getInstance().isNightMode() ? R.drawable.local_scaning_deep : R.drawable.local_scaning,
                        scanImage);
            }
        });

        list.add(allFragment);
        list.add(new LocalArtistResultFragment());
        list.add(new LocalFragment());
        // The loop runs over tabTitles.length but reads list.get(i), so a title added without a
        // matching fragment throws IndexOutOfBoundsException. Each child's source type is this
        // page's source type with the tab title appended as a child.
        for (int i = 0; i < tabTitles.length; i++) {
            BaseKuwoFragment fragment = list.get(i);
            if (fragment != null) {
                SourceType sourceType;
                sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(tabTitles[i]);

                Bundle bundle = createArguments(tabTitles[i], sourceType);
                // The artist tab gets list type 19, and the "all" and "source" tabs get 15.
                if (fragment instanceof LocalArtistResultFragment) {
                    bundle.putInt("key_musiclist_type", 19);
                } else {
                    bundle.putInt("key_musiclist_type", 15);
                }
                fragment.setArguments(bundle);
            }
        }
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        // Example: arguments with KEY_TAB "1" give initialTab 1, so the artist tab opens first.
        // The item is set before bindViewPager so the indicator starts on the chosen tab.
        if (initialTab != -1) {
            viewPager.setCurrentItem(initialTab);
        }
        indicator.bindViewPager(viewPager);

        // Applies the current skin now that scanImage and indicator exist.
        updateLoginState(SkinManager.getInstance().isNightMode());
        ContentDescUtils.setContentDescription(scanImage, R.string.local_fragment_scan_txt);
    }

    private void updateScanIcon() {
        // Chooses among four drawables from two inputs: whether a scan is running, and whether
        // night mode is on.
        if (PlayerManager.getInstance().isScanning()) {
            ViewUtils.setImageResource(SkinManager.getInstance().isNightMode() ? R.drawable.local_scaning_deep : R.drawable.local_scaning,
                    scanImage);
        } else {
            ViewUtils.setImageResource(SkinManager.getInstance().isNightMode() ? R.drawable.local_scan_deep : R.drawable.local_scan,
                    scanImage);
        }
    }

    @Override
    protected void updateLoginState(boolean isNightModel) {
        super.updateLoginState(isNightModel);
        // Also called from onViewCreated before permission is granted. At that point only the
        // background is set, since indicator is still null and is skipped.
        if (isNightModel) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background),
                    getRootView());
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color),
                    getRootView());
        }
        updateScanIcon();
        if (indicator != null) {
            indicator.refreshSkin();
        }
    }

    @Override
    protected void parseExtraParams(Bundle savedState, JSONObject params) {
        super.parseExtraParams(savedState, params);
        // When state is being restored, initialTab is reset to -1 so the pager is not forced back
        // to the tab given in the arguments. A missing or unparsable KEY_TAB gives 0.
        if (savedState != null) {
            initialTab = -1;
        } else {
            initialTab = StringUtils.parseInt(params.optString(JsonKeys.KEY_TAB), 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseParams(savedInstanceState, getArguments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs even if initContent never ran, for example when permission was refused.
        EventBus.getInstance().detach(ObserverIds.LOCAL_MUSIC, musicListener);
    }

    private BaseListener musicListener = new PlaylistUpdateListener() {
        @Override
        public void onPlaylistCleared() {
        }

        @Override
        public void onPlaylistPage(boolean isInitResult, int total, int page, ArrayList<Music> list) {
            // Each playlist page received re-checks the scanning state, which is how the icon
            // returns to idle after a scan.
            updateScanIcon();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle(view);
        // The title is always set up, but the tabs only appear once permission is available.
        if (LocalMusicScanner.getInstance().hasStoragePermission()) {
            initContent(view);
        } else {
            updateLoginState(SkinManager.getInstance().isNightMode());
            PermissionHelper.request(requireActivity(), 1, new PermissionCallback() {
                @Override
                public void onSuccess(int code) {
                    // The request reported success but storage permission is still missing, so the
                    // user is asked to grant all-files access in system settings.
                    if (!LocalMusicScanner.getInstance().hasStoragePermission()) {
                        DialogUtils.showConfirmDialog(getActivity(), "提示",
                                "本地功能需要所有文件的管理权限，请进入系统设置星河播放器选择赋予权限", "确定", "取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Positive: leaves the page if requestAllFilesAccess
                                        // returns true, and otherwise builds the tabs. Negative:
                                        // leaves the page. Any other button builds the tabs.
                                        if (which == DialogInterface.BUTTON_POSITIVE
                                                ? LocalMusicScanner.getInstance().requestAllFilesAccess(getActivity())
                                                : which == DialogInterface.BUTTON_NEGATIVE) {
                                            NavManager.navigateUp();
                                        } else {
                                            initContent(view);
                                        }
                                        dialog.dismiss();
                                    }
                                });
                    } else if (getView() == view) {
                        initContent(view);
                    }
                }

                @Override
                public void onDenied(int requestCode, String[] permissions, int[] grantResults) {
                    // A null context means the fragment is detached, so no toast or navigation is
                    // attempted.
                    if (getContext() == null) {
                        return;
                    }
                    ToastUtil.show(getString(R.string.permission_fail), false);
                    try {
                        NavManager.navigateUp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    public String getPageType() {
        return "";
    }
}
