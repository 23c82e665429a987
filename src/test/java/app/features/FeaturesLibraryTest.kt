/*
 * Checks that FeatureConfigurator's configure stores the feature names and config it is given. It
 * also checks that a ParamsHolder subclass hands out what it overrides, while its inherited config
 * stays null.
 */
package app.features

import app.model.FeaturesData
import app.modules.FeatureModuleBase
import app.params.ParamsHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class FeaturesLibraryTest {
    private val data = FeaturesData(listOf("beauty", "photos"), mapOf("level" to 2))

    /**
     * An inner class, so getDefaultConfig can read the test's data.
     */
    private inner class Params : ParamsHolder() {
        public override fun getParamMap() = linkedMapOf("smoothing" to 0.5f)
        public override fun getDefaultConfig(): FeatureModuleBase = FeatureConfigurator().apply { configure(data) }
    }

    /**
     * Overrides neither method and only wraps the inherited ones, so the test can call them from
     * outside.
     */
    private class BareParams : ParamsHolder() {
        fun paramMap() = getParamMap()
        fun defaultConfig() = getDefaultConfig()
    }

    @Test
    fun configureRegistersTheFeaturesWithTheirConfig() {
        val module = FeatureConfigurator()
        module.configure(data)
        assertEquals(listOf("beauty", "photos"), module.features)
        assertEquals(mapOf("level" to 2), module.config)
    }

    @Test
    fun paramsHolderSuppliesWhatItsSubclassOverrides() {
        val params = Params()
        assertNull(params.config)
        assertEquals(linkedMapOf("smoothing" to 0.5f), params.getParamMap())
        assertEquals(listOf("beauty", "photos"), params.getDefaultConfig().features)
        // Calling either inherited method with no override is expected to throw
        // AbstractMethodError.
        assertThrows(AbstractMethodError::class.java) { BareParams().paramMap() }
        assertThrows(AbstractMethodError::class.java) { BareParams().defaultConfig() }
    }
}
