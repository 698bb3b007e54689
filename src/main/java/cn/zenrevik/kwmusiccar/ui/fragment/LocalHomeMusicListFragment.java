/*
 * Shows the music list inside the first local tab, reporting "LocalMusic" as its page type and
 * setting the state layout's bottom margin to zero.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zenrevik.kwmusiccarfxxxxxxx.R;

public class LocalHomeMusicListFragment extends MusicListFragment {
    @Override
    public String getPageType() {
        return "LocalMusic";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 去掉状态布局的底部边距
        View layoutState = view.findViewById(R.id.in_layout_state);
        if (layoutState != null) {
            ViewGroup.LayoutParams layoutParams = layoutState.getLayoutParams();
            // Only margin layout params carry bottomMargin. The params are set back on the view so
            // the changed margin takes effect.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                layoutState.setLayoutParams(layoutParams);
            }
        }
    }
}
