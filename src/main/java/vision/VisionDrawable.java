package vision;

/**
 * A background made by VisionUtil from a cover or a hue.
 */
public class VisionDrawable extends VisionBg {
}
