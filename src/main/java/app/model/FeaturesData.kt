package app.model

/** The feature names and the config that goes with them. */
class FeaturesData(val features: List<String>, val config: Map<String, Any?>)
