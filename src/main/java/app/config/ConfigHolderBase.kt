package app.config

import app.modules.FeatureModuleBase

/** Holds the config module that it is given, or null. */
open class ConfigHolderBase(val config: FeatureModuleBase?)
