/*
 * Adapts Kotlin's Random to a java.util.Random that subclasses supply through getRandom. Each call
 * goes through getRandom, so subclasses control which generator backs every draw.
 */
package app.random;

import cn.zenrevik.base.util.RandomUtils;
import kotlin.random.Random;

public abstract class JavaBackedRandom extends Random {
    public abstract java.util.Random getRandom();

    @Override
    public int nextBits(int bitCount) {
        // Uses one full nextInt draw per call, whatever bitCount is.
        return RandomUtils.takeUpperBits(getRandom().nextInt(), bitCount);
    }

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextInt(int until) {
        // java.util.Random.nextInt throws IllegalArgumentException when until is zero or negative.
        return getRandom().nextInt(until);
    }

}
