/*
 * Holds an observable SDK state that notifies listeners through the inherited change support
 * whenever it is assigned. The companion also offers a direct check of whether the SDK currently
 * reports having started.
 */
package com.galdarix.uhome.uplus.bind.domain.sdk

import com.galdarix.uhome.uplus.bind.domain.property.PropertyChangeAware
import com.galdarix.uhome.usdk.api.uSDKManager
import com.galdarix.uhome.usdk.api.uSDKState
import kotlin.properties.Delegates

class SDKStartState(sdk:uSDKState) : PropertyChangeAware() {

    companion object{
        fun isSDKStarted():Boolean{
            return  uSDKManager.getSingleInstance().getSDKState()==uSDKState.STATE_STARTED
        }
    }
    var sdkAttribute: uSDKState by Delegates.observable(sdk) { property, oldValue, newValue ->
        changeSupport.firePropertyChange(property.name, oldValue, newValue)
    }
}
