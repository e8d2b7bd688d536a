package j7

/**
 * Extends h_2 with a setter, which is a Function1 that takes V and returns Unit.
 */
public interface f_2<V> : h_2<V>, g_2<V> {
    public interface a_2<V> : e<V>, Function1<V, Unit>

    public val setter: f_2.a_2<V>
}
