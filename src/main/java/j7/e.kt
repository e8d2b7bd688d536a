package j7

/**
 * V is not used here; the inherited b_2 result type is fixed to Any?.
 */
public interface e<V> : b_2<Any?>
