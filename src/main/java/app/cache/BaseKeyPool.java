package app.cache;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A bounded queue of free keys, so lookups reuse key objects instead of making new ones.
 */
abstract class BaseKeyPool<T extends Poolable> {
    private static final int MAX_SIZE = 20;
    private final Queue<T> keyPool = new ArrayDeque<>(MAX_SIZE);

    /**
     * A free key, or a new one when none is free.
     */
    protected T get() {
        T result = keyPool.poll();
        if (result == null) {
            result = create();
        }
        return result;
    }

    /**
     * Returns a key for reuse; dropped when the pool is full.
     */
    public void offer(T key) {
        if (keyPool.size() < MAX_SIZE) {
            keyPool.offer(key);
        }
    }

    protected abstract T create();
}
