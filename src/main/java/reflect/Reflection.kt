package reflect

typealias FunctionBase<R> = kotlin.jvm.internal.FunctionBase<R>
typealias Reflection = kotlin.jvm.internal.Reflection
