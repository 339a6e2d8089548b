// Stand-in for RxJava 3's PublishSubject and Observable, under the obfuscated names that the ViewModel uses; each
// member hands on to RxJava.
package zq

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.TimeUnit

class e_2<T : Any> private constructor(private val observable: Observable<T>) {

    companion object {
        /** PublishSubject.create */
        fun <T : Any> n8(): e_2<T> = e_2(PublishSubject.create())
    }

    /** Valid on a subject made by n8. */
    fun onNext(value: T) = (observable as Subject<T>).onNext(value)

    /** filter */
    fun g2(predicate: (T) -> Boolean): e_2<T> = e_2(observable.filter { predicate(it) })

    /** debounce */
    fun r1(timeout: Long, unit: TimeUnit): e_2<T> = e_2(observable.debounce(timeout, unit))

    /** doOnNext */
    fun X1(action: (T) -> Unit): e_2<T> = e_2(observable.doOnNext { action(it) })

    /** observeOn */
    fun a4(scheduler: Scheduler): e_2<T> = e_2(observable.observeOn(scheduler))

    /** throttleFirst */
    fun s6(window: Long, unit: TimeUnit): e_2<T> = e_2(observable.throttleFirst(window, unit))

    /** delay */
    fun q6(delay: Long, unit: TimeUnit): e_2<T> = e_2(observable.delay(delay, unit))

    /** subscribe(onNext) */
    fun D5(consumer: (T) -> Unit): Disposable = observable.subscribe { consumer(it) }

    /** subscribe() */
    fun C5(): Disposable = observable.subscribe()
}
