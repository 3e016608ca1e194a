/*
 * Builds four FactoryCache instances once, on first access to the object: two wrap
 * SwitchLambda(17) and SwitchLambda(18), and two wrap IndexedFunction2(5) and IndexedFunction2(6).
 * The second constructor argument depends on CacheSettings.primaryMode. That setting is read only
 * during this init, so changing it later does not affect caches already built.
 */
package app.core

object FactoryHolder {
    val enumFactory17: FactoryCache
    val enumFactory18: FactoryCache
    val listFactory5: FactoryCache
    val listFactory6: FactoryCache

    init {
        val switchLambda = SwitchLambda(17)
        enumFactory17 = if (CacheSettings.primaryMode) {
            FactoryCache(switchLambda, 10)
        } else {
            FactoryCache(switchLambda, 12)
        }
        val switchLambdaAlt = SwitchLambda(18)
        enumFactory18 = if (CacheSettings.primaryMode) {
            FactoryCache(switchLambdaAlt, 10)
        } else {
            FactoryCache(switchLambdaAlt, 12)
        }

        val indexedFunction = IndexedFunction2(5)
        listFactory5 = if (CacheSettings.primaryMode) {
            FactoryCache(indexedFunction, 11)
        } else {
            FactoryCache(indexedFunction, 13)
        }
        val indexedFunctionAlt = IndexedFunction2(6)
        listFactory6 = if (CacheSettings.primaryMode) {
            FactoryCache(indexedFunctionAlt, 11)
        } else {
            FactoryCache(indexedFunctionAlt, 13)
        }
    }
}
