package j7

/**
 * Type of b_2.visibility; that property is nullable, so a value may be absent.
 */
public enum class k_2 {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
