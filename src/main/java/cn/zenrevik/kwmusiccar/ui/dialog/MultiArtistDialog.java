/*
 * Lets the user pick one artist from a list shown in a themed dialog. The caller sets the list and
 * the callback before the dialog is created. onCreate builds the window through setupLayout and
 * fills a RecyclerView with an ArtistAdapter2 bound to the fragment. A click dismisses the dialog
 * and then passes the chosen artist to the callback. Night mode is read once, in setupLayout, and
 * used for the container, the adapter and the list background.
 */
package cn.zenrevik.kwmusiccar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter2;

import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import app.delegate.ModuleFacade;

import java.util.List;

import app.playback.state.ArtistInfo2;

import app.skin.SkinManager;

public class MultiArtistDialog extends Dialog {
    @NonNull
    private final Fragment fragment;
    /**
     * Read only in onCreate, so setting the list after the dialog has been created does not change
     * the list that is shown.
     */
    private List<ArtistInfo2> artists;
    private View contentView;
    private boolean dark;
    private Consumer<ArtistInfo2> artistCallback;

    public MultiArtistDialog(@NonNull Context context, Fragment fragment) {
        super(context, R.style.KwDialog);
        this.fragment = fragment;
    }

    /**
     * Dismisses first, so the callback runs after the dialog has been asked to close. With no
     * callback set, a click only closes the dialog.
     */
    private void onArtistChosen(ArtistInfo2 artist) {
        dismiss();
        if (artistCallback != null) {
            artistCallback.accept(artist);
        }
    }

    /**
     * A width of zero or less falls back to the x400 dimension. The height comes from
     * ModuleFacade, using the given height and the item count, where a null list counts as 0.
     * onCreate passes (0, 0), so the width there is always x400.
     */
    private void setupLayout(int width, int height) {
        Context context = getContext();
        int itemHeight;
        int itemCount = artists == null ? 0 : artists.size();
        if (width <= 0) {
            width = context.getResources().getDimensionPixelSize(R.dimen.x400);
        }
        itemHeight = ModuleFacade.impl.getListHeight(height, itemCount);
        // popup layout params
        ViewGroup.MarginLayoutParams pop = new ViewGroup.MarginLayoutParams(
                width, itemHeight);
        // Both the top and bottom margins are the x40 offset.
        pop.topMargin = pop.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.x40);
        contentView = View.inflate(context, R.layout.dialog_multi_artist, null);

        dark = SkinManager.getInstance().isNightMode();
        if (dark) {
            contentView.setBackground(context.getDrawable(R.drawable.shap_black_dialog));
        } else {
            contentView.setBackground(context.getDrawable(R.drawable.shap_white_dialog));
        }

        setContentView(contentView, pop);

        Window window = getWindow();
        if (window != null) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds. The transparent
            // window background lets the shaped dialog drawable show its own outline.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public void setArtists(List<ArtistInfo2> artists) {
        this.artists = artists;
    }

    public void setArtistCallback(Consumer<ArtistInfo2> callback) {
        this.artistCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout(0, 0);
        RecyclerView artistRv = contentView.findViewById(R.id.rv_content);
        LinearLayoutManager layout = new KwLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false);
        artistRv.setLayoutManager(layout);
        ArtistAdapter2 adapter = new ArtistAdapter2(fragment);
        adapter.setItems(artists);
        adapter.setDark(dark);
        adapter.setClickListener(artist -> onArtistChosen(artist));
        // When the adapter reports no items, the list is hidden and no adapter is attached.
        if (adapter.getItemCount() <= 0) {
            artistRv.setVisibility(View.GONE);
        } else {
            artistRv.setAdapter(adapter);
        }
        Resources resources = getContext().getResources();
        // The list gets its own quality-style background inside the themed container, chosen by
        // the same dark flag.
        if (dark) {
            artistRv.setBackground(resources.getDrawable(R.drawable.shape_nomal_quality));
        } else {
            artistRv.setBackground(resources.getDrawable(R.drawable.shape_nomal_quality_bright));
        }
    }
}
