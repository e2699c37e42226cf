package app.cache;

/**
 * An object that can hand itself back to the pool it came from.
 */
interface Poolable {
    void offer();
}
