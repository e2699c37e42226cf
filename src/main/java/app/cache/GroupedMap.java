package app.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values grouped by key, with the groups kept in order of use: get moves a key's group to the
 * front, new groups start at the back, and removeLast takes from the back. Surplus key objects
 * are offered back to their pool.
 */
class GroupedMap<K extends Poolable, V> {
    /**
     * Sentinel of the circular list: head.next is the most recently used group, head.prev the
     * least recently used one.
     */
    private final Group<K, V> head = new Group<>(null);
    private final Map<K, Group<K, V>> keyToGroup = new HashMap<>();

    public void put(K key, V value) {
        Group<K, V> group = keyToGroup.get(key);
        if (group == null) {
            group = new Group<>(key);
            insertBefore(head, group);
            keyToGroup.put(key, group);
        } else if (group.key != key) {
            key.offer();
        }
        group.values.add(value);
    }

    /**
     * Takes the latest value stored under an equal key, null if none; the key's group becomes
     * the most recently used.
     */
    public V get(K key) {
        Group<K, V> group = keyToGroup.get(key);
        if (group == null) {
            key.offer();
            return null;
        }
        if (group.key != key) {
            key.offer();
        }
        unlink(group);
        insertBefore(head.next, group);
        return group.removeLast();
    }

    /**
     * Takes a value of the least recently used group, dropping empty groups on the way (their
     * keys go back to the pool); null when no value is stored.
     */
    public V removeLast() {
        Group<K, V> group = head.prev;
        while (group != head) {
            Group<K, V> previous = group.prev;
            V value = group.removeLast();
            if (group.values.isEmpty()) {
                unlink(group);
                keyToGroup.remove(group.key);
                group.key.offer();
            }
            if (value != null) {
                return value;
            }
            group = previous;
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedMap( ");
        boolean first = true;
        for (Group<K, V> group = head.next; group != head; group = group.next) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append('{').append(group.key).append(':').append(group.values.size()).append('}');
        }
        return sb.append(" )").toString();
    }

    private static <K, V> void insertBefore(Group<K, V> next, Group<K, V> group) {
        group.next = next;
        group.prev = next.prev;
        next.prev.next = group;
        next.prev = group;
    }

    private static <K, V> void unlink(Group<K, V> group) {
        group.prev.next = group.next;
        group.next.prev = group.prev;
    }

    private static class Group<K, V> {
        final K key;
        final List<V> values = new ArrayList<>();
        Group<K, V> next = this;
        Group<K, V> prev = this;

        Group(K key) {
            this.key = key;
        }

        V removeLast() {
            int size = values.size();
            return size > 0 ? values.remove(size - 1) : null;
        }
    }
}
