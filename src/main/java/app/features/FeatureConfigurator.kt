/*
 * Configures by passing the features and config held in a FeaturesData to register.
 */
package app.features

import app.model.FeaturesData
import app.modules.FeatureModuleBase

class FeatureConfigurator : FeatureModuleBase() {
    override fun configure(featuresData: FeaturesData) {
        register(featuresData.features, featuresData.config)
    }
}
