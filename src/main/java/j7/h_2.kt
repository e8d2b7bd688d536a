package j7

/**
 * Also a Function0, so an instance can be invoked with no arguments to yield V.
 */
public interface h_2<V> : g_2<V>, Function0<V> {
    public fun get(): V

    public interface a_2<V> : g_2.a_2<V>, Function0<V>

    public val getter: h_2.a_2<V>

    public val delegate: Any?
}
