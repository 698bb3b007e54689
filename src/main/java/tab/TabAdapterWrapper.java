package tab;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts one ready-made view (a home tab) into a list as its single row, the given width wide:
 * full height in a list that scrolls sideways, its own height otherwise.
 */
public class TabAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final View view;
    private final int width;

    public TabAdapterWrapper(View view, int width) {
        this.view = view;
        this.width = width;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A holder made again after the first is recycled takes the same view, which must leave
        // its old parent first.
        ViewGroup oldParent = (ViewGroup) view.getParent();
        if (oldParent != null) {
            oldParent.removeView(view);
        }
        RecyclerView.LayoutManager layoutManager = parent instanceof RecyclerView
                ? ((RecyclerView) parent).getLayoutManager() : null;
        boolean sideways = layoutManager != null && layoutManager.canScrollHorizontally();
        view.setLayoutParams(new RecyclerView.LayoutParams(width,
                sideways ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
