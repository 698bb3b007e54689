package soundeffect;

/**
 * A sound effect configuration that the effect listeners are told about.
 */
public class EffectConfig {
}
