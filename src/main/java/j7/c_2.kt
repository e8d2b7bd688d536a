package j7

/**
 * Declares no members of its own; it only combines d_2 and a_2.
 */
public interface c_2<T> : d_2, a_2
