/*
 * Gives subclasses a shared PropertyChangeSupport whose event source is the subclass instance, so
 * listeners added or removed here get whatever events the subclass fires through changeSupport.
 */
package com.galdarix.uhome.uplus.bind.domain.property

import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport

open class PropertyChangeAware {
    val changeSupport: PropertyChangeSupport = PropertyChangeSupport(this)
    fun addProperty(listener: PropertyChangeListener) {
        changeSupport.addPropertyChangeListener(listener)
    }

    fun removeProperty(listener: PropertyChangeListener) {
        changeSupport.removePropertyChangeListener(listener)
    }
}
