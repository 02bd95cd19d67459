/*
 * Finds the AppLovin SDK class that matches a structural fingerprint by loading candidate classes
 * from a Javassist ClassPool, which must already resolve the jar's classes. The scan walks the
 * given names in order, loads only names under com.applovin.impl, and tests each with the
 * fingerprint check. It returns the first matching class's name, or the string "Not Found" when
 * none match. Load failures are logged and skipped, so one bad class does not stop the scan.
 */
package com.fyber.fairbid.plugin.adtransparency

import com.fyber.fairbid.plugin.adtransparency.utils.LogLevel
import javassist.ClassPool
import javassist.CtClass
import javassist.NotFoundException

object AppLovinClassesIdentifier {
    private fun patternMatchForAdEventNotifierClass(clazz: CtClass, logger: (String, LogLevel) -> Unit): Boolean {
        // The size check guards the reads of declaredFields[0] and [1] below; classes with zero or
        // one field are rejected outright.
        if (clazz.declaredFields.size > 1) {
            val fieldsCount = clazz.declaredFields.size
            val firstFieldSimpleName = clazz.declaredFields[0].type.simpleName

            // Two leading boolean fields and a large number of methods mark the ad event notifier class
            return fieldsCount > 1 &&
                    firstFieldSimpleName.contains("boolean") &&
                    clazz.declaredFields[1].type.simpleName.contains("boolean") &&
                    clazz.declaredMethods.size > 49
        }
        else return false
    }

    fun identifyAdEventNotifierClassInJar(
        pool: ClassPool,
        allClassesInJar: List<String>,
        logger: (String, LogLevel) -> Unit
        ): String {

        allClassesInJar.forEach { className ->
            try {
                if (className.contains("com.applovin.impl") || className.contains("com.applovin.impl.sdk.utils")) {
                    // Strips a trailing ".class" so "com.applovin.impl.X.class" becomes
                    // "com.applovin.impl.X" for pool.get; names without the suffix pass unchanged.
                    val clazz = pool.get(className.removeSuffix(".class"))

                    if (patternMatchForAdEventNotifierClass(clazz, logger)) {
                        // Non-local return out of forEach: the first match in list order wins and
                        // ends the scan.
                        return clazz.name
                    }
                }
            } catch (e: NotFoundException) {
                logger("Class not found: $className", LogLevel.WARN)
            } catch (e: Exception) {
                logger("Error processing class '$className': ${e.message}", LogLevel.ERROR)
            }
        }
        // Callers get a sentinel string rather than null and must compare against it.
        return "Not Found"
    }
}
