package j7

/**
 * call takes positional arguments and callBy takes a map; both return R.
 */
public interface b_2<R> : a_2 {
    public fun call(vararg args: Any?): R

    public fun callBy(args: Map<Any, Any?>): R

    public val parameters: List<Any>

    public val returnType: j

    public val typeParameters: List<Any>

    public val visibility: k_2?

    public val isFinal: Boolean

    public val isOpen: Boolean

    public val isAbstract: Boolean

    public val isSuspend: Boolean
}
