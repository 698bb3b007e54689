package cn.zenrevik.base.uilib;

/** A view that recolours itself for the day or night skin (see ViewUtils.applySkin). */
public interface SkinnableView {

    void applySkin(int nightModeValue);
}
