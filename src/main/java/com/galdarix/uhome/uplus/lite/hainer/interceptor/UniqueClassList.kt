package com.galdarix.uhome.uplus.lite.hainer.interceptor

/**
 * Interceptor classes in the order they were added, each once.
 */
class UniqueClassList : ArrayList<Class<out Interceptor>>() {

    override fun add(element: Class<out Interceptor>): Boolean {
        return if (contains(element)) false else super.add(element)
    }
}
