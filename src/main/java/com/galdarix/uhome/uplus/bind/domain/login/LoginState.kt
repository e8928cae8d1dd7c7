/*
 * Holds the login state as an observable property; each assignment fires a change event carrying
 * the property name and the old and new values.
 */
package com.galdarix.uhome.uplus.bind.domain.login

import com.galdarix.uhome.uplus.bind.domain.property.PropertyChangeAware
import com.galdarix.uhome.uplus.foundation.UpUserLoginState
import kotlin.properties.Delegates

class LoginState(login: UpUserLoginState) : PropertyChangeAware() {

    var loginAttribute: UpUserLoginState by Delegates.observable(login) { property, old, new ->
        changeSupport.firePropertyChange(property.name, old, new)
    }
}
