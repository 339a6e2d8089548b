package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs doInBackground on a worker thread, then onPostExecute with its result on the main thread. */
abstract class BackgroundTask<Params, Result> {

    abstract fun doInBackground(vararg params: Params): Result

    open fun onPostExecute(result: Result) {}

    fun execute(vararg params: Params) {
        executor.execute {
            val result = doInBackground(*params)
            // The result is posted to the main looper. If doInBackground throws, onPostExecute
            // never runs.
            Handler(Looper.getMainLooper()).post { onPostExecute(result) }
        }
    }

    companion object {
        /**
         * One thread serves every subclass, so tasks run one at a time in submission order.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }
}
