/*
 * Base holder over ConfigHolderBase, built with null, whose param-map and default-config getters
 * throw AbstractMethodError unless a subclass overrides them.
 */
package app.params

import java.util.LinkedHashMap
import app.config.ConfigHolderBase
import app.modules.FeatureModuleBase

open class ParamsHolder protected constructor() : ConfigHolderBase(null) {
    protected open fun getParamMap(): LinkedHashMap<*, *> {
        throw AbstractMethodError()
    }

    protected open fun getDefaultConfig(): FeatureModuleBase {
        throw AbstractMethodError()
    }
}
