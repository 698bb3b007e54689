/*
 * Mutable data for one audio-quality choice row, holding the texts and flags that
 * QualityListAdapter reads when binding.
 */
package app.adapter;

public class QualityItem {
    public String title;
    public String sizeText;
    public String remark;

    public int quality;
    public int sortOrder;
    public boolean enabled = false;
    public int position;
    public boolean showIcon = false;
    public boolean selected = false;
    public boolean checked = false;
}
