// Stand-in for RxAndroid 3's AndroidSchedulers, under the obfuscated name that the ViewModel uses; it hands on to RxAndroid.
package yp

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

object a_2 {

    /** mainThread */
    fun c(): Scheduler = AndroidSchedulers.mainThread()
}
