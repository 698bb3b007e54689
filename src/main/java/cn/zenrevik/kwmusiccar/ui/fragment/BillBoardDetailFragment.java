/*
 * Shows one chart's detail page: a header with cover, name and blurred backdrop above an embedded
 * song-list fragment. onViewCreated first works out which chart to show from saved state or
 * arguments, then binds views, embeds the list fragment with that chart and paints the header. On
 * first visibility the presenter loads the full chart info and calls back showBillboardInfo, which
 * repaints the header. Portrait and landscape inflate different layouts, so many view fields can
 * stay null and each use checks for that. The app bar's collapse fraction crossfades the big
 * header and the small title.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.BillboardDetailPresenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import listener.OffsetChangedListener;

import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import navigation.NavManager;
import navigation.BundleUtils;

import blur.FastBlurProcessor;

import org.json.JSONObject;

import skinview.SkinViewHelper;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import contract.BillboardDetailView;

import java.net.URLEncoder;

public class BillBoardDetailFragment extends ImmerseStatusBarFragment<BillboardDetailView, BillboardDetailPresenter> implements
        BillboardDetailView {
    private IconFontTextView backIcon;
    private AutoSplitTextView nameText;
    private RelativeLayout billboardLayout;
    private RelativeLayout leftLayout;
    private ImageView coverImage;
    private ImageView artistImage;
    private LinearLayout artistLayout;
    private AutoSplitTextView artistText;
    private View titleView;
    private ImageView headerBg;
    private AppBarLayout appBarLayout;

    /**
     * Rounded-corner image options built in onCreate, before refreshHeader first uses them to load
     * the cover.
     */
    private KwRequestOptions requestOptions;

    /**
     * Both values are read from the link's JSON in parseExtraParams and handed to the song-list
     * fragment in initViews, so they must be parsed before the views are bound.
     */
    private boolean autoPlay;
    private int playPos;
    private boolean verticalLayout;
    private View contentView;
    /**
     * Starts as an empty chart so header code never sees null before the arguments are read; it is
     * later replaced by argument data or by the presenter's result.
     */
    private BillboardInfo billboardInfo = new BillboardInfo();

    public BillBoardDetailFragment() {
        // Orientation is fixed when the fragment is built: this one flag picks the layout here and
        // the text-color rules in updateLoginState.
        verticalLayout = DeviceUtils.isVerticalScreen();
        setContentLayoutId(verticalLayout ? R.layout.fragment_songlist_detail_music_vertical : R.layout.fragment_billboard_detail_music);
    }

    /**
     * Binds views for whichever layout was inflated; a view that is absent from that layout is
     * stored as null.
     */
    private void initViews(View root) {
        contentView = root.findViewById(R.id.ll_content);

        leftLayout = root.findViewById(R.id.rl_left);

        backIcon = root.findViewById(R.id.tv_icon_back);
        ViewUtils.setOnClickListener(v -> NavManager.popBackStack(), backIcon);

        SkinViewHelper.registerView(root.findViewById(R.id.rl));
        SkinViewHelper.registerView(root.findViewById(R.id.iv_collect));

        billboardLayout = root.findViewById(R.id.rl_billboard);
        // The presence of rl_billboard marks the header layout whose cover and name use different
        // ids from the other layout.
        if (billboardLayout != null) {
            coverImage = root.findViewById(R.id.billboard_img);
            nameText = root.findViewById(R.id.billboard_name);
        } else {
            coverImage = root.findViewById(R.id.img_head);
            nameText = root.findViewById(R.id.text_name);
        }
        artistImage = root.findViewById(R.id.img_artist);
        artistText = root.findViewById(R.id.text_artist);
        artistLayout = root.findViewById(R.id.ll_artist);

        appBarLayout = root.findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener());
        }
        titleView = root.findViewById(R.id.text_title);
        headerBg = root.findViewById(R.id.iv_header_bg);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The child manager restores its fragments after recreation, so checking the tag first
        // keeps a second list fragment from being stacked on the restored one.
        if (fragmentManager.findFragmentByTag(BaseMusicListFragment.class.getSimpleName()) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BaseMusicListFragment fragment = new BaseMusicListFragment();
            fragment.setSourceId("BANG");
            Bundle bundle = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
            // The chart passed here is the one resolved by loadBillboardInfo, which is why
            // onViewCreated resolves it before calling initViews.
            bundle.putSerializable("keyInfo", billboardInfo);
            bundle.putParcelable("KEY_ARGS", new MusicListPreferences().setShowLike(autoPlay).setSortType(playPos));
            fragment.setArguments(bundle);
            transaction.replace(R.id.fragment_music, fragment,
                    BaseMusicListFragment.class.getSimpleName()).commit();
        }

        // Called with the skin's night-mode flag, so true selects the deep colors.
        updateLoginState(SkinManager.getInstance().isNightMode());
        refreshHeader();
    }

    /**
     * toolbarAlpha rises as the bar collapses. For example, at 0.25 the big header shows at 0.75
     * opacity and the title at 0.25, so the two swap smoothly.
     */
    private class AppBarOffsetListener extends OffsetChangedListener {

        @Override
        public void onCollapseChanged(int state, int verticalOffset, float toolbarAlpha) {
            if (billboardLayout != null) {
                billboardLayout.setAlpha(1 - toolbarAlpha);
            }
            if (titleView != null) {
                titleView.setAlpha(toolbarAlpha);
            }
        }
    }

    /**
     * Encodes action as one path segment of a content URI for this page and hands the URI to
     * navigation; any failure is printed and otherwise ignored.
     */
    public static void notifyContentUri(String action) {
        try {
            Uri uri = Uri
                    .parse("content://cn.zenrevik.kwmusiccar.ui.fragment.billBoardDetailFragment/"
                            + URLEncoder.encode(action));
            NavManager.navigateToUri(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries two sources in order and stops once an id above zero is found. The first is the link
     * parameters via parseParams, which fills the id through parseExtraParams. The second is a
     * whole chart object stored under "billboardInfo" by the list page. With no arguments the
     * empty default chart stays, and errors from the second source leave the chart unchanged.
     */
    private void loadBillboardInfo(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (billboardInfo.getId() <= 0) {
                parseParams(savedInstanceState, arguments);
            }
            if (billboardInfo.getId() <= 0) {
                try {
                    BillboardInfo info = (BillboardInfo) BundleUtils.getValue(arguments, "billboardInfo");
                    if (info != null) {
                        billboardInfo = info;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Both blurs use radius 30; the native one runs first, and the Java one runs only when the
     * native blur returns null.
     */
    private void setBlurredHeader(Bitmap playhead) {
        Bitmap blurredBitmap = NativeBlurProcess.blur(playhead, 30);
        if (blurredBitmap == null) {
            FastBlurProcessor fastBlurProcessor = new FastBlurProcessor();
            blurredBitmap = fastBlurProcessor.blur(playhead, 30.0F);
        }
        ViewUtils.setImageBitmap(blurredBitmap, headerBg);
    }

    private void refreshHeader() {
        // One specific chart name gets a shorter label in the big name view; the small title below
        // still shows the full name.
        if ("腾讯音乐人原创榜".equals(billboardInfo.getName()))
            ViewUtils.setText("腾讯音乐人", nameText);
        else
            ViewUtils.setText(billboardInfo.getName(), nameText);

        if (billboardLayout != null) {
            billboardLayout.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            ((TextView) titleView).setText(billboardInfo.getName());
        }
        // This skin-dependent background shows until the cover loads and the blurred bitmap is
        // drawn over it.
        if (headerBg != null) {
            headerBg.setBackgroundResource(SkinManager.getInstance().isNightMode() ? R.drawable.music_list_header_bg_deep : R.drawable.music_list_header_bg);
        }

        ImageLoader.with(this).load(billboardInfo.getImageUrl()).apply(requestOptions).listener(new ImageLoadListener<BitmapDrawable>() {
            @Override
            public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable ImageDataSource dataSource) {
                try {
                    requireContext();
                } catch (Throwable e) {
                }
                // The cover and the blurred backdrop come from the same loaded bitmap; the
                // backdrop is skipped in layouts that lack it.
                ViewUtils.setImageBitmap(resource.getBitmap(), coverImage);
                if (headerBg != null)
                    setBlurredHeader(resource.getBitmap());
            }
        });
    }

    @Override
    public void onStateChanged(int loadStatus) {

    }

    /**
     * The vertical layout keeps the deep text color in both modes and swaps only the backgrounds,
     * while the other layout swaps the text colors too.
     */
    @Override
    protected void updateLoginState(boolean isConnected) {
        super.updateLoginState(isConnected);

        if (verticalLayout) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), backIcon, nameText);
            if (isConnected) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentView);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right_deep), leftLayout);
            } else {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentView);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right), leftLayout);
            }
        } else {
            if (isConnected) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), backIcon, nameText);
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentView);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right_deep), leftLayout);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), backIcon, nameText);
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentView);
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right), leftLayout);
            }
        }

        // The mine module gets the same flag after the colors are applied.
        ModuleFacade.impl.getMineProvider().onLoginStateChanged(this, isConnected);

    }

    @Override
    protected void onFirstVisible(Bundle saveInstanceState) {
        super.onFirstVisible(saveInstanceState);
        // Attaching must come before loadInfo so the presenter can deliver showBillboardInfo to
        // this view.
        presenter.attachView(this);
        // Sends the chart resolved in onViewCreated; if no source gave one, this is the default
        // empty chart with no id.
        presenter.loadInfo(billboardInfo);
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The view helper exists only in landscape, where onViewCreated creates it.
        if (getViewHelper() != null)
            getViewHelper().updatePlayList();
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject jsonObject) {
        super.parseExtraParams(savedInstanceState, jsonObject);
        // optString yields an empty string when the key is missing, so the id check in
        // loadBillboardInfo then moves on to the next source.
        billboardInfo.setId(jsonObject.optString("billboardId"));
        // On a fresh start, auto-play is on if it already was or the link asks for it; for
        // example, false plus a key of true gives true. After a state restore it is forced off, so
        // recreation does not start playback again.
        if (savedInstanceState == null) {
            autoPlay = autoPlay || jsonObject.optBoolean("key_autoS_play");
        } else {
            autoPlay = false;
        }
        // A missing key gives 0.
        playPos = jsonObject.optInt("key_play_pos");
    }

    @Override
    protected BillboardDetailPresenter createPresenter() {
        return new BillboardDetailPresenter();
    }

    @Override
    public void showBillboardInfo(BillboardInfo billboardInfo) {
        // Replaces the chart as a whole; the embedded list fragment keeps the chart it received in
        // its arguments.
        this.billboardInfo = billboardInfo;
        refreshHeader();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int radius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.getInstance().builder().withOptions(new RoundCornerOptions(KwApp.getInstance(), radius));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The order matters: resolve the chart first, then bind the views, so the list fragment and
     * header both see it. The base class runs last, after the views are bound.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        loadBillboardInfo(savedInstanceState);
        initViews(view);
        // Reads the orientation again here instead of using the flag stored by the constructor.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        super.onViewCreated(view, savedInstanceState);

    }
}
