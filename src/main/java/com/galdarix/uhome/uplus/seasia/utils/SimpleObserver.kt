/*
 * A base RxJava observer that ignores items unless a subclass overrides onNext, and disposes
 * itself on error or completion.
 */
package com.galdarix.uhome.uplus.seasia.utils

import io.reactivex.observers.DisposableObserver

abstract class SimpleObserver<T : Any> : DisposableObserver<T>() {
    override fun onError(e: Throwable) {
        dispose()
    }

    override fun onNext(it: T) {

    }

    override fun onComplete() {
        dispose()
    }
}
