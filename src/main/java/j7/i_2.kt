package j7

/**
 * Also a Function1 from T to V, and its getter has the same shape.
 */
public interface i_2<T, V> : g_2<V>, Function1<T, V> {
    public interface a_2<T, V> : g_2.a_2<V>, Function1<T, V>

    public val getter: i_2.a_2<T, V>
}
