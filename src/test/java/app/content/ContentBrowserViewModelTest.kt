/*
 * Tests the content view model's timing and publishing rules under Robolectric. The computation
 * scheduler is swapped for a TestScheduler, so timed delays pass only when a test moves that
 * clock, and main-thread scheduling runs inline. Values posted to LiveData still wait for the main
 * looper, which advance drains after each clock step. Tests either read a LiveData's current value
 * or record every emission through an observer attached before acting.
 */
package app.content

import android.os.Looper
import browse.ContentCategory
import browse.MenuType
import com.ixsalin.iptv.android.models.BaseModel
import com.ixsalin.iptv.android.models.MenuModel
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentBrowserViewModelTest {

    /**
     * Virtual clock: delays on the computation scheduler fire only when advanceTimeBy moves it.
     */
    private val clock = TestScheduler()
    private lateinit var viewModel: ContentBrowserViewModel

    @Before
    fun setUp() {
        // Installed before the view model is built, so any scheduler it looks up while wiring its
        // streams is already the test one.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // trampoline runs main-thread scheduling at once on the calling thread.
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        viewModel = ContentBrowserViewModel()
    }

    @After
    fun tearDown() {
        // Resetting keeps these handlers from reaching later test classes.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Timers fired by the clock may post to LiveData, so the looper is drained before anything is
     * read.
     */
    private fun advance(ms: Long) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The returned list grows with each emission. observeForever needs no lifecycle, and a
     * LiveData that already holds a value delivers it at once, so the first entry can be the
     * current value.
     */
    private fun <T> record(liveData: androidx.lifecycle.LiveData<T>): List<T> {
        val values = ArrayList<T>()
        liveData.observeForever { values.add(it) }
        return values
    }

    /**
     * Count empty items; only the list size reaches the group titles.
     */
    private fun items(count: Int) = ArrayList<BaseModel>((1..count).map { BaseModel() })

    @Test
    fun navigationSettlesThenRequestsTheLastType() {
        // HOME arrives through a main-looper post, so before idling the current type is still
        // empty.
        assertEquals("", viewModel.getCurrentType())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MenuType.HOME.type, viewModel.getCurrentType())
        // Search is switched on so the test can see navigation switch it off.
        viewModel.searchActiveData.value = true
        val requests = record(viewModel.navRequestLiveData)

        // Two quick selections: only the last, LIVE_TV, survives.
        viewModel.selectNavItem(MenuType.MOVIES)
        viewModel.selectNavItem(MenuType.LIVE_TV)
        // At 399 ms the type is still HOME. At 400 it becomes LIVE_TV and search turns off.
        advance(399)
        assertEquals(MenuType.HOME, viewModel.navTypeLiveData.value)
        advance(1)
        assertEquals(MenuType.LIVE_TV, viewModel.navTypeLiveData.value)
        assertEquals(false, viewModel.searchActiveLiveData.value)
        // The navigation request comes 500 ms after the type settles, 900 ms after the selection
        // in all.
        advance(499)
        assertEquals(emptyList<MenuType?>(), requests)
        advance(1)
        assertEquals(listOf(MenuType.LIVE_TV), requests)

        // emitCurrentType repeats the current type through the same 500 ms delay, and the repeat
        // is not filtered out as a duplicate.
        viewModel.emitCurrentType()
        advance(500)
        assertEquals(listOf(MenuType.LIVE_TV, MenuType.LIVE_TV), requests)
    }

    @Test
    fun itemSelectionCommitsAfterAPauseAndCyclesTheLoadingFlags() {
        shadowOf(Looper.getMainLooper()).idle()
        val channelLoading = record(viewModel.channelLoadingLiveData)
        val vodLoading = record(viewModel.vodLoadingLiveData)

        // Selections at 0 and 100 ms. By 250 the channel flag has gone from its initial false to
        // true, and by 750 back to false.
        viewModel.selectItem("first")
        advance(100)
        viewModel.selectItem("second")
        advance(150)
        assertEquals(listOf(false, true), channelLoading)
        advance(500)
        assertEquals(listOf(false, true, false), channelLoading)
        // The item commits at 850 ms, 750 after the last selection; the earlier "first" is
        // dropped.
        advance(99)
        assertNull(viewModel.itemLiveData.value)
        advance(1)
        assertEquals("second", viewModel.itemLiveData.value)
        assertEquals(ContentCategory.CHANNEL, viewModel.contentTypeLiveData.value)
        // The vod flag still holds its initial true at commit, and turns false within the next
        // 2150 ms.
        assertEquals(listOf(true), vodLoading)
        advance(2150)
        assertEquals(listOf(true, false), vodLoading)
    }

    @Test
    fun positionReachesTheGridAtOnce() {
        // A position reaches the grid synchronously, with no clock or looper step.
        viewModel.selectPosition(Pair(2, 5))
        assertEquals(Pair(2, 5), viewModel.gridPositionLiveData.value)
    }

    @Test
    fun groupTitlesFollowCategoryAndCount() {
        // Two items give category and count in the title.
        viewModel.setChannelGroups(items(2), "News")
        assertEquals("Channels : News  (2)", viewModel.channelGroupsLiveData.value!!.single().name)
        // With one item, the channel title drops both.
        viewModel.setChannelGroups(items(1), "News")
        assertEquals("Channels", viewModel.channelGroupsLiveData.value!!.single().name)
        // The category variant keeps them even for one item.
        viewModel.setChannelCategoryGroups(items(1), "News")
        assertEquals("Channels : News  (1)", viewModel.channelCategoryGroupsLiveData.value!!.single().name)
        // An empty category name gives the bare title despite three items.
        viewModel.setVodGroups(items(3), "")
        assertEquals("Vods", viewModel.vodGroupsLiveData.value!!.single().name)
        viewModel.setShowGroups(items(3), "Drama")
        assertEquals(ContentCategory.SHOW, viewModel.showGroupsLiveData.value!!.single().contentType)
        // Series category groups are published on the vod category stream.
        viewModel.setSeriesCategoryGroups(items(1), "Drama")
        assertEquals("Series : Drama  (1)", viewModel.vodCategoryGroupsLiveData.value!!.single().name)
        // Recent movies take a fixed title whatever the count.
        viewModel.setRecentMovies(items(2))
        assertEquals("Filmes: Adicionados Recentemente", viewModel.recentGroupsLiveData.value!!.single().name)
        // Recent series use "Series: name  (count)", with no space before the colon.
        viewModel.setRecentSeries(items(2), "Drama")
        assertEquals("Series: Drama  (2)", viewModel.recentGroupsLiveData.value!!.single().name)
        viewModel.setHomeMenus(arrayListOf(MenuModel()))
        assertEquals("Favorite Menus", viewModel.homeMenuGroupsLiveData.value!!.single().name)
    }

    @Test
    fun screenFlagsActOnlyOnExplicitValues() {
        // Before the looper runs, both flags hold no value, and these calls leave them unset.
        viewModel.maybeShowLoading()
        viewModel.maybeRetry()
        assertNull(viewModel.loadingLiveData.value)
        assertNull(viewModel.retryLiveData.value)
        // Once loading holds its posted false, maybeShowLoading sets true at once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, viewModel.loadingLiveData.value)
        viewModel.maybeShowLoading()
        assertEquals(true, viewModel.loadingLiveData.value)

        viewModel.setGridItems(listOf("a"))
        // An empty list does not replace the grid items already set.
        viewModel.setGridItems(emptyList())
        assertEquals(listOf("a"), viewModel.favoriteMenusLiveData.value)

        // Two toggles, each drained through the looper, end with the flag false.
        viewModel.toggleDetails()
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.toggleDetails()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, viewModel.toggleLiveData.value)
    }

    @Test
    fun categoryIndexIsKeptAsTheLastPosition() {
        // The last position is stored at once, but the index is published by a post, so its
        // LiveData stays empty until the looper runs.
        viewModel.setCategoryIndexAndPosition(4)
        assertEquals(4, viewModel.getLastPosition())
        assertNull(viewModel.categoryIndexLiveData.value)
        // The focused index is readable at once. Its LiveData, like the category index, fills
        // after idling.
        viewModel.setFocusedIndexAndPost(2)
        assertEquals(2, viewModel.getFocusedIndex())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, viewModel.categoryIndexLiveData.value)
        assertEquals(2, viewModel.focusIndexLiveData.value)
    }
}
