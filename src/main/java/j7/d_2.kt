package j7

/** A classifier: a class or a type parameter. */
public interface d_2
