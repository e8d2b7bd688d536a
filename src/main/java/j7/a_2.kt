package j7

/** An element that can carry annotations. */
public interface a_2
