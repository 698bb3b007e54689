/*
 * Holds one colour whose hue alone can change after construction; setHue stores any float without
 * clamping, while saturation and value stay as built.
 */
package palette;

/** A colour as hue (0..360), saturation and value (0..1). */
public class HsvColor {

    private float hue;
    private float saturation;
    private float value;

    public HsvColor(float hue, float saturation, float value) {
        this.hue = hue;
        this.saturation = saturation;
        this.value = value;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getValue() {
        return value;
    }
}
