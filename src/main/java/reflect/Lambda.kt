package reflect

import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Base implementation of function types with a fixed arity.
 *
 * @param arity the arity of the function type this class implements
 */
public abstract class Lambda<out R>(public override val arity: Int) : FunctionBase<R>, Serializable {

    /**
     * The text form comes from Reflection.renderLambdaToString rather than the default object
     * text.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
