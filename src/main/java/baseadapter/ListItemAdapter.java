package baseadapter;

/**
 * A list whose subclass keeps the entries and answers getItem with null past the last one; the
 * row count is the number of leading positions that have an entry.
 */
public abstract class ListItemAdapter extends BaseKuwoAdapter {

    public abstract Object getItem(int position);

    /** Checks the row at position and unchecks the one checked before. */
    public abstract void selectPosition(int position);

    @Override
    public int getItemCount() {
        int count = 0;
        while (getItem(count) != null) {
            count++;
        }
        return count;
    }
}
