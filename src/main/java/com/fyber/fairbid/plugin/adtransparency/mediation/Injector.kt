/*
 * Base class for per-network Javassist bytecode injectors. A subclass's transform edits classes
 * taken from a ClassPool, using injectMethod to patch an existing method or injectNewMethod to add
 * one. Each injection that succeeds, or was already done, records the class name in
 * transformedClasses, which isNetworkFullyTransformed checks against classesToTransform. Methods
 * are tagged with markSnooped after injection, so a later pass that finds them via
 * wasAlreadyVisited skips them.
 */
package com.fyber.fairbid.plugin.adtransparency.mediation

import com.fyber.fairbid.plugin.MediationNetwork
import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import com.fyber.fairbid.plugin.adtransparency.utils.markSnooped
import com.fyber.fairbid.plugin.adtransparency.utils.wasAlreadyVisited
import javassist.CannotCompileException
import javassist.ClassPool
import javassist.CtClass
import javassist.CtMethod
import javassist.NotFoundException

abstract class Injector(val logger: (String, LogLevel) -> Unit) {
    companion object {
        // Method name a retriever returns to suppress the "not found" warning
        const val DONT_LOG_NAME = "dontlog"
    }

    val TAG: String
        get() = this.javaClass.simpleName

    open val hasMultipleMavenEntries: Boolean = false

    /**
     * Filled by both helpers and never cleared, so one instance collects names across all
     * transform calls.
     */
    val transformedClasses: MutableSet<String> = mutableSetOf()
    val versions = mutableSetOf<String>()

    @Throws(CannotCompileException::class, NotFoundException::class)
    abstract fun transform(pool: ClassPool, allClassesInJar: List<String>): List<CtClass>
    abstract val network: MediationNetwork
    abstract val classesToTransform: Set<String>

    /**
     * True only once every name in classesToTransform has been recorded; an empty
     * classesToTransform makes it true at once.
     */
    open val isNetworkFullyTransformed: Boolean get() =
        transformedClasses.containsAll(classesToTransform)

    fun CtClass.injectMethod(
        methodRetriever: (CtClass) -> Pair<String, CtMethod?>,
        injectBlock: (CtMethod, CtClass) -> Unit
    ): CtClass? {
        // The retriever returns the name it looked for along with the method, so the warning below
        // can name it even when the lookup fails.
        val (methodName, method) = methodRetriever(this)

        if (method != null) {
            // An already tagged method counts as transformed without running injectBlock again.
            if (method.wasAlreadyVisited()) {
                logger("$TAG - the method '${method.name}' was already injected", LogLevel.INFO)
                transformedClasses.add(this.name)
                return this
            }

            // A frozen class is left unchanged and unrecorded, and the call returns null.
            if (!this.isFrozen) {
                injectBlock(method, this)
                method.markSnooped()
                transformedClasses.add(this.name)
                return this
            } else {
                logger(
                    "$TAG - Cannot inject - '${this.name}' is frozen",
                    LogLevel.INFO
                )
            }
        } else {
            // A retriever that returns DONT_LOG_NAME with a null method makes the call return null
            // without logging.
            val name = methodName.takeUnless { it == DONT_LOG_NAME }
            name?.let {
                logger(
                    "$TAG - Cannot inject - '${this.name}.$it' not found",
                    LogLevel.WARN
                )
            }
        }

        return null
    }

    private fun injectNewMethodInternal(
        target: CtClass,
        newMethodToInject: CtMethod
    ): CtClass {
        target.addMethod(newMethodToInject)
        newMethodToInject.markSnooped()
        transformedClasses.add(target.name)
        return target
    }

    @Throws(CannotCompileException::class)
    fun CtClass.injectNewMethod(
        methodRawDefinition: String
    ): CtClass? {
        // Compiling the raw source first gives the name used to look for a declared method with
        // the same name.
        val newMethodToInject = CtMethod.make(methodRawDefinition, this)
        val existingMethod = this.declaredMethods.firstOrNull {
            it.name == newMethodToInject.name
        }
        // With no declared method of that name, the method is added without checking isFrozen.
        if (existingMethod == null) {
            return injectNewMethodInternal(this, newMethodToInject)
        } else {
            if (!existingMethod.wasAlreadyVisited()) {
                if (!this.isFrozen) {
                    return injectNewMethodInternal(this, newMethodToInject)
                } else {
                    logger("$TAG - Cannot inject - '${this.name}' is frozen", LogLevel.INFO)
                }
            } else {
                logger("$TAG - the method '${existingMethod.name}' was already injected", LogLevel.INFO)
                transformedClasses.add(this.name)
                return this
            }
        }

        // Reached only when a same-named, untagged method exists in a frozen class.
        return null
    }
}
