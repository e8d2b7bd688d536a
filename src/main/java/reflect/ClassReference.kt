/*
 * Wraps a Java class as a ReflectClass whose equality, hash and text all derive from that class
 * alone.
 */
package reflect

public class ClassReference(jClass: Class<*>, moduleName: String) : ReflectClass {
    override val java: Class<*> = jClass

    override fun equals(other: Any?): Boolean = other is ClassReference && java == other.java
    override fun hashCode(): Int = java.hashCode()
    override fun toString(): String = "$java (Kotlin reflection is not available)"
}
