package j7

/**
 * Declares no members; it adds only the a_2 supertype.
 */
public interface j : a_2
