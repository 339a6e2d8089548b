/*
 * End-to-end tests of the preview page. Each test seeds the content database and saved categories,
 * starts MainActivity with a connection of uid 7, drives navigation through the activity-scoped
 * view model, and compares the published groups as row strings. The computation scheduler is a
 * TestScheduler, so navigation delays pass only when navigate moves it 900 ms. Loaders run on a
 * worker thread and publish on the main looper, so await keeps idling it for up to ten seconds.
 * Some tests seed rows of uid 99 to show they stay out.
 */
package com.ixsalin.iptv.android.fragments.netflix

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import app.content.ContentBrowserViewModel
import browse.MenuType
import browse.ViewModelProviderHelper
import com.ixsalin.iptv.android.MainActivity
import com.ixsalin.iptv.android.PrefManager
import com.ixsalin.iptv.android.database.DbManager
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.HomeContentGroup
import com.nbsflix.xtreme.R
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the fragment does, run as the app joins it: MainActivity with a connection in its Intent. */
@RunWith(RobolectricTestRunner::class)
class NetflixPreviewFragmentTest {

    private val clock = TestScheduler()
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Seeded rows default to this uid, the one start puts in the Intent.
     */
    private val connectionUid = 7L

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun insert(table: String, name: String, categoryId: String, categoryName: String, connection: Long = connectionUid) {
        // Live channels also get stream type 'live', the value the live category query filters on;
        // other tables have no such column.
        val liveColumn = if (table == "live_channels") ", stream_type" else ""
        val liveValue = if (table == "live_channels") ", 'live'" else ""
        // Same helper and file the app reads, so seeded rows are what the loaders see.
        DbManager.with(context).writableDatabase.execSQL(
            "INSERT INTO $table (uid, name, category_id, category_name$liveColumn) VALUES (?, ?, ?, ?$liveValue)",
            arrayOf<Any>(connection, name, categoryId, categoryName)
        )
    }

    private fun save(key: String, value: String) {
        // commit writes synchronously, so the value is on disk before the activity starts.
        context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    private fun start(): MainActivity {
        val intent = Intent(context, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_CONNECTION, ConnectionInfoModel().apply { setUid(connectionUid) })
        // setup drives create, start and resume, so the preview fragment is attached and
        // observing.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Returns the same activity-scoped instance the page observes.
     */
    private fun viewModel(activity: MainActivity) =
        ViewModelProvider(activity, ViewModelProviderHelper.getFactory(activity)).get(ContentBrowserViewModel::class.java)

    private fun navigate(
        activity: MainActivity, type: MenuType?, done: (List<HomeContentGroup>) -> Boolean = { true }
    ): List<HomeContentGroup> {
        // A null type relies on the HOME that MainActivity selects.
        type?.let { viewModel(activity).selectNavItem(it) }
        // 900 ms covers the 400 ms settle plus the 500 ms request delay seen in the view model
        // tests.
        clock.advanceTimeBy(900, TimeUnit.MILLISECONDS)
        return await(viewModel(activity).groupsLiveData, done)
    }

    /** Loaders run on a worker thread and publish on the main looper. */
    private fun <T> await(liveData: LiveData<T?>, done: (T) -> Boolean = { true }): T {
        val deadline = System.currentTimeMillis() + 10_000
        // Stops once done accepts the value or the deadline passes; the sleep gives the worker
        // thread time to publish.
        while (liveData.value?.let(done) != true && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Past the deadline the last value is returned anyway, so a timeout shows as a failed
        // assertion, or as a NullPointerException if nothing was published.
        return liveData.value!!
    }

    /**
     * Renders each group as "title: item,item" for compact comparison.
     */
    private fun rows(groups: List<HomeContentGroup>) =
        groups.map { group -> group.name + ": " + group.items.joinToString(",") { it.getName() } }

    @Test
    fun startShowsTheHomeRowsOnThePage() {
        insert("live_channels", "BBC", "1", "News")
        insert("live_channels", "CNN", "1", "News")
        insert("live_channels", "ESPN", "2", "Sports")
        insert("vods", "Alien", "5", "Action")
        insert("vods", "Heat", "5", "Action")
        val activity = start()
        // Nothing is selected here, so the rows are the ones MainActivity's HOME selection loads.
        navigate(activity, null)
        val page = activity.findViewById<TextView>(R.id.tvRows)!!
        // Idling a second of looper time lets any fade-in finish before alpha is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertEquals(1f, (page.parent as View).alpha, 0f)
        val text = page.text.toString()
        // With nothing saved, the live row takes the first category, News. Its count of 3 is two
        // channels plus the + tile. Movies come newest first, Heat before Alien.
        assertTrue(text, text.startsWith("Canais: News  (3)\nBBC   CNN   +\n\nFilmes: Adicionados Recentemente\nHeat   Alien   +"))
        assertTrue(text, text.endsWith("Series: Adicionados Recentemente\n+"))
    }

    @Test
    fun homeRowsFollowTheSavedCategories() {
        insert("live_channels", "ESPN", "2", "Sports")
        insert("live_channels", "BBC", "1", "News")
        insert("vods", "Alien", "5", "Action")
        insert("vods", "Up", "6", "Kids")
        insert("series", "Lost", "8", "Drama")
        insert("series", "Dark", "8", "Drama")
        insert("series", "Other", "8", "Drama", connection = 99)
        save(PrefManager.KEY_LIVE_CATEGORY, "News")
        save(PrefManager.KEY_VOD_CATEGORY, "Action")
        save(PrefManager.KEY_SERIES_CATEGORY, "Drama")

        // Saved names choose the rows: News holds only BBC though ESPN came first. Drama counts 3,
        // Lost, Dark and the tile, and leaves out the uid 99 row.
        assertEquals(
            listOf("Canais: News  (2): BBC,+", "Vods: Action  (2): Alien,+", "Series: Drama  (3): Lost,Dark,+"),
            rows(navigate(start(), MenuType.HOME))
        )
    }

    @Test
    fun homeRowsOnAnEmptyDatabaseHoldOnlyTheAddTiles() {
        // An empty database still gives three rows, each holding only the add tile.
        assertEquals(
            listOf("Canais: +", "Filmes: Adicionados Recentemente: +", "Series: Adicionados Recentemente: +"),
            rows(navigate(start(), MenuType.HOME))
        )
    }

    @Test
    fun liveTvGivesARowPerCategorySkippingAllAndEmpty() {
        insert("live_channels", "BBC", "1", "News")
        insert("live_channels", "CNN", "1", "News")
        insert("live_channels", "ESPN", "2", "Sports")
        insert("live_channels", "Old", "3", "all")
        insert("live_channels", "Elsewhere", "4", "Music", connection = 99)

        // The category named "all" gives no row, nor does the uid 99 channel. These counts include
        // no tile.
        assertEquals(listOf("News (2): BBC,CNN", "Sports (1): ESPN"), rows(navigate(start(), MenuType.LIVE_TV)))
    }

    @Test
    fun navigationObserversLeaveWithTheView() {
        insert("live_channels", "BBC", "1", "News")
        val activity = start()
        val viewModel = viewModel(activity)
        navigate(activity, null)
        val fragments = activity.supportFragmentManager
        // Replacing the fragment on the back stack destroys its view.
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()

        // The fragment's observers go with its view, so none remain.
        assertFalse(viewModel.navRequestLiveData.hasObservers())
        assertFalse(viewModel.gridPositionLiveData.hasObservers())
        fragments.popBackStackImmediate()
        // Popping back rebuilds the view, and navigation answers again. done waits for the single
        // LIVE_TV row rather than an earlier value.
        assertEquals(listOf("News (1): BBC"), rows(navigate(activity, MenuType.LIVE_TV) { it.size == 1 }))
    }

    @Test
    fun moviesGiveARowPerCategory() {
        insert("vods", "Alien", "5", "Action")
        insert("vods", "Heat", "5", "Action")
        insert("vods", "Up", "6", "Kids")

        // Categories follow first insertion and their items insertion order.
        assertEquals(listOf("Action (2): Alien,Heat", "Kids (1): Up"), rows(navigate(start(), MenuType.MOVIES)))
    }

    @Test
    fun moviesWithoutItemsGiveTheAddRow() {
        insert("series", "Lost", "8", "Drama")

        // Only series exist, so the movies page falls back to one add row.
        assertEquals(listOf("Add Movies: +"), rows(navigate(start(), MenuType.MOVIES)))
    }

    @Test
    fun seriesGiveARowPerCategoryNewestFirst() {
        insert("series", "Lost", "8", "Drama")
        insert("series", "Dark", "8", "Drama")

        // Series rows list newest first: Dark, inserted last, leads.
        assertEquals(listOf("Drama (2): Dark,Lost"), rows(navigate(start(), MenuType.SHOWS)))
    }

    @Test
    fun seriesWithoutItemsGiveTheAddRow() {
        // With no series at all, the page still shows one add row.
        assertEquals(listOf("Add Series: +"), rows(navigate(start(), MenuType.SHOWS)))
    }

    @Test
    fun reloadPublishesTheMenuRow() {
        val viewModel = viewModel(start())
        // A reload publishes one menu per MenuType, in declaration order, on the home menu stream.
        viewModel.requestReload()

        assertEquals(
            listOf("Favorite Menus: Home,Live TV,Movies,Series"),
            rows(await(viewModel.homeMenuGroupsLiveData))
        )
    }

    @Test
    fun clearPublishesTheSavedLiveCategory() {
        insert("live_channels", "ESPN", "2", "Sports")
        insert("live_channels", "BBC", "1", "News")
        insert("live_channels", "CNN", "1", "News")
        save(PrefManager.KEY_LIVE_CATEGORY, "News")
        val viewModel = viewModel(start())
        viewModel.requestClear()

        // The saved News is loaded although Sports came first; 3 counts two channels plus the
        // tile.
        assertEquals(listOf("Channels : News  (3): BBC,CNN,+"), rows(await(viewModel.channelCategoryGroupsLiveData)))
    }

    @Test
    fun clearWithNothingSavedUsesTheFirstLiveCategory() {
        insert("live_channels", "ESPN", "2", "Sports")
        insert("live_channels", "BBC", "1", "News")
        val viewModel = viewModel(start())
        viewModel.requestClear()

        // With nothing saved, the first live category by insertion, Sports, is loaded.
        assertEquals(listOf("Channels : Sports  (2): ESPN,+"), rows(await(viewModel.channelCategoryGroupsLiveData)))
    }

    @Test
    fun retryPublishesTheSavedVodCategory() {
        insert("vods", "Alien", "5", "Action")
        insert("vods", "Heat", "5", "Action")
        save(PrefManager.KEY_VOD_CATEGORY, "Action")
        val viewModel = viewModel(start())
        viewModel.requestRetry()

        // Items keep insertion order, Alien before Heat, and the tile lifts the count to 3.
        assertEquals(listOf("Vods : Action  (3): Alien,Heat,+"), rows(await(viewModel.vodGroupsLiveData)))
    }

    @Test
    fun retryWithNothingSavedPublishesOnlyTheAddTile() {
        insert("vods", "Alien", "5", "Action")
        val viewModel = viewModel(start())
        viewModel.requestRetry()

        // With no saved vod category, the row holds only the tile; there is no fallback to the
        // first category.
        assertEquals(listOf("Vods: +"), rows(await(viewModel.vodGroupsLiveData)))
    }

    @Test
    fun refreshPublishesTheSavedSeriesCategory() {
        insert("series", "Lost", "8", "Drama")
        insert("series", "Dark", "8", "Drama")
        save(PrefManager.KEY_SERIES_CATEGORY, "Drama")
        val viewModel = viewModel(start())
        viewModel.requestRefresh()

        // The saved Drama row lists Lost, Dark in insertion order, plus the tile.
        assertEquals(listOf("Series : Drama  (3): Lost,Dark,+"), rows(await(viewModel.showGroupsLiveData)))
    }
}
