package j7

/**
 * Adds the isConst and isLateinit flags; the nested a_2 returns Any?, not V.
 */
public interface g_2<V> : b_2<V> {
    public val isConst: Boolean

    public val isLateinit: Boolean

    public interface a_2<V> : b_2<Any?>
}
