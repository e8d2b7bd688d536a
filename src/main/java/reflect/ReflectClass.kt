package reflect

import kotlin.reflect.KClassifier

/**
 * A declaration container backed by a Java class.
 */
public interface ReflectClass : KClassifier {

    /**
     * The Java class behind this container; ClassReference compares references by it.
     */
    public val java: Class<*>

}
