/*
 * Keeps the feature names and config that a subclass's configure passes to register; both start
 * empty, and only subclasses can change them through register.
 */
package app.modules

import app.model.FeaturesData

/** A module that keeps the features and the config that configure registers together. */
abstract class FeatureModuleBase {
    var features: List<String> = emptyList()
        private set
    var config: Map<String, Any?> = emptyMap()
        private set

    abstract fun configure(featuresData: FeaturesData)

    protected fun register(features: List<String>, config: Map<String, Any?>) {
        this.features = features
        this.config = config
    }
}
