package picker

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of a number picker: a blank row, the values, and a blank row, so that the first and
 * the last value can both reach the middle of a three-row view. Positions count the top blank row,
 * so value i is at position i + 1. The selected row is large and deep, the others small and
 * shallow; text sizes are in sp.
 */
class NumberAdapter(
    private val values: List<Int>,
    private var deepTextColor: Int,
    private var shallowTextColor: Int,
    private val largeTextSize: Float,
    private val smallTextSize: Float,
) : RecyclerView.Adapter<NumberAdapter.Holder>() {

    private var selectedPosition = -1

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val textView = TextView(parent.context)
        textView.gravity = Gravity.CENTER
        // Three rows fill the picker once it is laid out.
        val rowHeight = if (parent.height > 0) parent.height / 3 else ViewGroup.LayoutParams.WRAP_CONTENT
        textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
        return Holder(textView)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val textView = holder.textView
        textView.text = values.getOrNull(position - 1)?.toString() ?: ""
        val selected = position == selectedPosition
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) largeTextSize else smallTextSize)
        textView.setTextColor(if (selected) deepTextColor else shallowTextColor)
    }

    override fun getItemCount(): Int = values.size + 2

    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) {
            return
        }
        val previous = selectedPosition
        selectedPosition = position
        if (previous >= 0) {
            notifyItemChanged(previous)
        }
        notifyItemChanged(position)
    }

    fun setTextColors(deepTextColor: Int, shallowTextColor: Int) {
        this.deepTextColor = deepTextColor
        this.shallowTextColor = shallowTextColor
        notifyDataSetChanged()
    }
}
