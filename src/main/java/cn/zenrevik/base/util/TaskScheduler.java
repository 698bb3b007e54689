package cn.zenrevik.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the space calculators that the app registers at start, for the storage checks that run
 * before a download (StorageLimitChecker) to ask.
 */
public final class TaskScheduler {

    private static final TaskScheduler INSTANCE = new TaskScheduler();

    private final List<SpaceCalculator> calculators = new ArrayList<>();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public synchronized void submit(SpaceCalculator calculator) {
        if (calculator != null && !calculators.contains(calculator)) {
            calculators.add(calculator);
        }
    }

    public synchronized List<SpaceCalculator> getCalculators() {
        return new ArrayList<>(calculators);
    }
}
