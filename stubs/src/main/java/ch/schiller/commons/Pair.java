package ch.schiller.commons;

import java.util.Objects;

// Replacement for the missing library type ch.schiller.commons.Pair, written from its callers: two values.
public class Pair<K, V>
{
    private final K key;
    private final V value;

    public Pair(final K key, final V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof Pair && Objects.equals(key, ((Pair<?, ?>) obj).key) && Objects.equals(value, ((Pair<?, ?>) obj).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(key, value);
    }
}
