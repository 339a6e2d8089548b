package com.ixsalin.iptv.android

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.nbsflix.xtreme.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * README's start command, not a test (Surefire's default run skips it): launches MainActivity as the host
 * would, with a connection in its Intent, and prints the rows that its page shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val connection = ConnectionInfoModel()
        // uid 1 selects which database rows are shown.
        connection.setUid(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_CONNECTION, connection)
        // setup() runs create, start and resume. The rows arrive later, from the worker thread.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // This polls for up to 10 seconds, draining the main looper so that posted rows reach the
        // view. The Rx clock is real here, so the navigation delay passes in wall time. If nothing
        // arrives, null or empty text is printed.
        val deadline = System.currentTimeMillis() + 10_000
        while (activity.findViewById<TextView>(R.id.tvRows)?.text.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        println(activity.findViewById<TextView>(R.id.tvRows)?.text)
    }
}
