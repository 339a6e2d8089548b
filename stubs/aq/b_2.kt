// Stand-in for RxJava 3's CompositeDisposable, under the obfuscated name that the ViewModel uses; it hands on to RxJava.
package aq

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class b_2 {

    private val disposables = CompositeDisposable()

    /** add */
    fun a(disposable: Disposable): Boolean = disposables.add(disposable)

    fun dispose() = disposables.dispose()
}
