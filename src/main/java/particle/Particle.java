package particle;

/**
 * One particle of the particle spectrum: it starts at pattern[2] beyond the cover's edge, moves
 * outward at its speed along its angle (degrees) and is spent after pattern[5] more.
 */
public class Particle {
    private float[] pattern;
    private float distance;
    private int size;
    private float rotation;
    private int shape;
    private int type;
    private float speed;
    private float angle;
    private float baseRadius;

    /** A particle of the pattern {.., .., start, .., .., travel}; null for a shorter pattern. */
    public static Particle fromPattern(float[] pattern) {
        if (pattern == null || pattern.length < 6) {
            return null;
        }
        Particle particle = new Particle();
        particle.setPattern(pattern);
        return particle;
    }

    public void setPattern(float[] pattern) {
        this.pattern = pattern;
        this.distance = pattern[2];
    }

    /** Moves the particle on by its speed, scaled by level (0..1), around a cover of baseRadius. */
    public void advance(float baseRadius, float level) {
        this.baseRadius = baseRadius;
        distance += speed * (0.5f + level);
    }

    public boolean isSpent() {
        return distance > pattern[2] + pattern[5];
    }

    public float getRadius() {
        return baseRadius + distance;
    }

    /** 1 when just started, 0 when spent. */
    public float getLife() {
        return Math.max(0f, 1f - (distance - pattern[2]) / pattern[5]);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
