/*
 * Pools bitmaps keyed by their exact width, height and Bitmap.Config. put files a bitmap under the
 * key built from its own attributes, get looks up the same three values, and removeLast evicts
 * through the grouped map. Keys come from KeyPool, which overwrites whatever Key its base pool
 * hands out, and Key.offer hands a key back to that pool. describe gives one text form for
 * lookups, logs and key printing.
 */
package app.cache;

import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

import app.util.BitmapUtils;

/**
 * A class that uses {@link Bitmap#getWidth()}, {@link Bitmap#getHeight()}, and {@link
 * Bitmap#getConfig()} as the keys for bitmaps.
 */
class AttributeStrategy implements BitmapPoolStrategy {
    private final KeyPool keyPool = new KeyPool();
    private final GroupedMap<Key, Bitmap> groupedMap = new GroupedMap<>();

    /**
     * Example: width 100, height 50 and ARGB_8888 give "[100x50], ARGB_8888". getKey, logBitmap
     * and Key.toString all use this, so their texts match.
     */
    static String describe(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    private static String bitmapKey(Bitmap bitmap) {
        return describe(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @Override
    public String getKey(int width, int height, Bitmap.Config config) {
        return describe(width, height, config);
    }

    @Override
    public int getBitmapSize(Bitmap bitmap) {
        return BitmapUtils.getBitmapByteSize(bitmap);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        // Only an exact match on all three attributes hits, so a request for 100x50 never returns
        // a 100x51 bitmap.
        Key key = keyPool.obtain(width, height, config);
        return groupedMap.get(key);
    }

    @Override
    public void put(Bitmap bitmap) {
        // The key comes from the bitmap itself, so a later get with the same width, height and
        // config finds it.
        Key key = keyPool.obtain(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        groupedMap.put(key, bitmap);
    }

    @Override
    public Bitmap removeLast() {
        return groupedMap.removeLast();
    }

    @Override
    public String logBitmap(Bitmap bitmap) {
        return bitmapKey(bitmap);
    }

    @Override
    public String toString() {
        return "AttributeStrategy:\n  " + groupedMap;
    }

    /**
     * Uniquely identifies a bitmap by its dimensions and Bitmap.Config.
     */
    @VisibleForTesting
    static class Key implements Poolable {
        /**
         * The owning pool, kept so offer can return this key to the pool that made it.
         */
        private final KeyPool pool;
        private int width;
        private int height;
        private Bitmap.Config config;

        public Key(KeyPool pool) {
            this.pool = pool;
        }

        /**
         * The fields are mutable so obtain can reuse one Key instance for new attributes instead
         * of allocating.
         */
        public void init(int width, int height, Bitmap.Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }

        @Override
        public void offer() {
            pool.offer(this);
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key other = (Key) o;
                // Bitmap.Config is an enum, so identity comparison is enough, and two null configs
                // count as equal.
                return width == other.width && height == other.height && config == other.config;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier hash. A null config adds 0, which stays consistent with
            // equals treating null configs as equal.
            int result = width;
            result = 31 * result + height;
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return describe(width, height, config);
        }
    }

    @VisibleForTesting
    static class KeyPool extends BaseKeyPool<Key> {
        Key obtain(int width, int height, Bitmap.Config config) {
            // Takes whatever Key the base pool's get supplies and overwrites all three fields, so
            // no earlier values leak into the lookup.
            Key result = get();
            result.init(width, height, config);
            return result;
        }

        @Override
        protected Key create() {
            // Each new key is bound to this pool so its offer returns it here.
            return new Key(this);
        }
    }
}
