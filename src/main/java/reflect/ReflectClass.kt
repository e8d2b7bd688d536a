package reflect

/**
 * A declaration container backed by a Java class.
 */
public interface ReflectClass : j7.d_2 {

    /**
     * The Java class behind this container; ClassReference compares references by it.
     */
    public val java: Class<*>

}
