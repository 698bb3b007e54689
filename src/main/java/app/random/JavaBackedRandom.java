package app.random;

import kotlin.random.Random;

/**
 * Every value comes from getRandom(), so that instance's seed and thread behaviour decide the
 * sequence.
 */
public abstract class JavaBackedRandom extends Random {
    public abstract java.util.Random getRandom();

    @Override
    public int b(int bitCount) {
        return RandomUtils.takeUpperBits(getRandom().nextInt(), bitCount);
    }

    @Override
    public int c() {
        return getRandom().nextInt();
    }

    @Override
    public int d(int until) {
        return getRandom().nextInt(until);
    }

}
