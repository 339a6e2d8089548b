/*
 * Holds the browsing screen's UI state as LiveData and turns user events into delayed, debounced
 * updates through RxJava subjects. Callers push events (nav item picks, item picks, grid
 * positions) into PublishSubjects. The subscriptions made in init debounce, throttle or delay
 * those events on RxJava's timer threads, then hop to the main thread to write LiveData. Top
 * navigation goes through two stages: a nav item sets navTypeData, and its type string then feeds
 * four per-type streams that post navRequestData. The many plain setters write LiveData directly,
 * and the group builders wrap item lists into single named HomeContentGroup lists.
 */
package app.content

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import browse.ContentCategory
import browse.MenuType as TopNavigateType
import com.google.gson.JsonElement
import com.ixsalin.iptv.android.models.BaseModel
import com.ixsalin.iptv.android.models.HomeContentGroup
import com.ixsalin.iptv.android.models.MenuModel
import com.ixsalin.iptv.android.models.mode_code.Show
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * Setters that use value = must run on the main thread, because LiveData.setValue asserts that.
 * Methods that use postValue may run on any thread, but their value lands on a later main-thread
 * pass.
 */
class ContentBrowserViewModel : ViewModel() {

    /**
     * Every subscription made in init is added here. Disposing it in onCleared also cancels any
     * debounce or delay timers that are still pending, so no late LiveData write follows.
     */
    private val disposables = CompositeDisposable()
    /**
     * Carries top-navigation type strings from onNavItemSelected and emitCurrentType to the four
     * filtered streams in subscribeNavTypes. A PublishSubject keeps no value, so an emission only
     * reaches subscriptions that already exist.
     */
    private val navTypeSubject = PublishSubject.create<String>()
    /**
     * selectItem feeds these three subjects together. Each one drives its own pipeline with its
     * own timing, set up in subscribeStreams.
     */
    private val itemSubject = PublishSubject.create<Any>()
    private val loadingRequestSubject = PublishSubject.create<Boolean>()
    private val pagingSubject = PublishSubject.create<Boolean>()
    private val navItemSubject = PublishSubject.create<TopNavigateType>()
    /**
     * Grid position pairs pass through without debounce. The subject only moves delivery onto the
     * main thread.
     */
    private val positionSubject = PublishSubject.create<Pair<Int, Int>>()
    private val queryRequestSubject = PublishSubject.create<String>()

    /**
     * Each private mutable holder is paired below with a read-only LiveData view of the same
     * object, so observers see every write made here.
     */
    private val selectedShowData = MutableLiveData<Show?>()
    private val selectedItemData = MutableLiveData<Any?>()
    private val selectedNavData = MutableLiveData<Any?>()
    private val contentTypeData = MutableLiveData<ContentCategory?>()
    private val navTypeData = MutableLiveData<TopNavigateType>()
    /**
     * This holder is public and mutable, so outside code can write it directly. refreshLiveData is
     * a read-only view of this same object.
     */
    val refreshData = MutableLiveData<Any?>()
    private val loadingData = MutableLiveData<Boolean>()
    private val errorData = MutableLiveData<Boolean>()
    private val retryData = MutableLiveData<Boolean>()
    private val channelLoadingData = MutableLiveData<Boolean>()
    private val vodLoadingData = MutableLiveData<Boolean>()
    private val gridPositionData = MutableLiveData<Pair<Int, Int>>()
    private val tabIndexData = MutableLiveData<Int>()
    private val searchVisibleData = MutableLiveData<Boolean>()
    private val menuVisibleData = MutableLiveData<Boolean>()
    private val toggleData = MutableLiveData<Boolean>()
    private val itemCountData = MutableLiveData<Int?>()
    private val showsListData = MutableLiveData<List<Show>?>()
    private val selectedCountData = MutableLiveData<Int?>()
    private val jsonData = MutableLiveData<JsonElement?>()
    private val recentShowsData = MutableLiveData<List<Show>?>()
    private val categoryIndexData = MutableLiveData<Int>()
    private val focusIndexData = MutableLiveData<Int>()
    private val firstLoadData = MutableLiveData<Boolean>()
    private val hasMoreData = MutableLiveData<Boolean>()
    /**
     * This holder is public and writable from outside. onNavItemSelected resets it to false on
     * every debounced nav selection.
     */
    val searchActiveData = MutableLiveData<Boolean>()
    private val favoriteVisibleData = MutableLiveData<Boolean>()
    private val historyVisibleData = MutableLiveData<Boolean>()
    private val liveVisibleData = MutableLiveData<Boolean>()
    private val gridVisibleData = MutableLiveData<Boolean>()
    private val columnCountData = MutableLiveData<Int?>()
    private val rowCountData = MutableLiveData<Int?>()
    private val pageNumberData = MutableLiveData<Int?>()
    private val noMoreData = MutableLiveData<Boolean>()
    private val favoriteMenusData = MutableLiveData<List<Any?>?>()
    private val recentListData = MutableLiveData<List<Any?>?>()
    private val reloadData = MutableLiveData<Boolean>()

    val showLiveData: LiveData<Show?> = selectedShowData
    val itemLiveData: LiveData<Any?> = selectedItemData
    val navTypeLiveData: LiveData<TopNavigateType> = navTypeData
    val refreshLiveData: LiveData<Any?> = refreshData
    val loadingLiveData: LiveData<Boolean> = loadingData
    val errorLiveData: LiveData<Boolean> = errorData
    val retryLiveData: LiveData<Boolean> = retryData
    val channelLoadingLiveData: LiveData<Boolean> = channelLoadingData
    val vodLoadingLiveData: LiveData<Boolean> = vodLoadingData
    val gridPositionLiveData: LiveData<Pair<Int, Int>> = gridPositionData
    val tabIndexLiveData: LiveData<Int> = tabIndexData
    val searchVisibleLiveData: LiveData<Boolean> = searchVisibleData
    val menuVisibleLiveData: LiveData<Boolean> = menuVisibleData
    val toggleLiveData: LiveData<Boolean> = toggleData
    val itemCountLiveData: LiveData<Int?> = itemCountData
    val showsLiveData: LiveData<List<Show>?> = showsListData
    val selectedCountLiveData: LiveData<Int?> = selectedCountData
    val jsonLiveData: LiveData<JsonElement?> = jsonData
    val recentShowsLiveData: LiveData<List<Show>?> = recentShowsData
    val categoryIndexLiveData: LiveData<Int> = categoryIndexData
    val focusIndexLiveData: LiveData<Int> = focusIndexData
    val firstLoadLiveData: LiveData<Boolean> = firstLoadData
    val hasMoreLiveData: LiveData<Boolean> = hasMoreData
    val searchActiveLiveData: LiveData<Boolean> = searchActiveData
    val favoriteVisibleLiveData: LiveData<Boolean> = favoriteVisibleData
    val historyVisibleLiveData: LiveData<Boolean> = historyVisibleData
    val liveVisibleLiveData: LiveData<Boolean> = liveVisibleData
    val gridVisibleLiveData: LiveData<Boolean> = gridVisibleData
    val columnCountLiveData: LiveData<Int?> = columnCountData
    val rowCountLiveData: LiveData<Int?> = rowCountData
    val pageNumberLiveData: LiveData<Int?> = pageNumberData
    val favoriteMenusLiveData: LiveData<List<Any?>?> = favoriteMenusData
    val noMoreLiveData: LiveData<Boolean> = noMoreData
    val recentListLiveData: LiveData<List<Any?>?> = recentListData
    val reloadLiveData: LiveData<Boolean> = reloadData
    val contentTypeLiveData: LiveData<ContentCategory?> = contentTypeData

    /**
     * These are plain fields, not LiveData, so changing them notifies no one. selectedRow starts
     * at -1 and keeps that value until setSelectedRow is called.
     */
    private var selectedRow: Int = -1
    private var lastPosition: Int = 0
    private var focusedIndex: Int = 0
    private var sourceTag: String = TAG
    private var categoryName: String = ""

    private val pageSize = 11

    /**
     * Written only by the four on…TypeSelected handlers. Those run on the main thread after the
     * per-type debounce.
     */
    private val navRequestData = MutableLiveData<TopNavigateType?>()
    val navRequestLiveData: LiveData<TopNavigateType?> = navRequestData

    private val groupsData = MutableLiveData<List<HomeContentGroup>?>()
    val groupsLiveData: LiveData<List<HomeContentGroup>?> = groupsData

    private val pageIndexData = MutableLiveData<Int?>()
    val pageIndexLiveData: LiveData<Int?> = pageIndexData

    private val gridCountData = MutableLiveData<Int?>()
    val gridCountLiveData: LiveData<Int?> = gridCountData

    private val progressData = MutableLiveData<Boolean?>()
    val progressLiveData: LiveData<Boolean?> = progressData

    private val homeMenuGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val homeMenuGroupsLiveData: LiveData<List<HomeContentGroup>?> = homeMenuGroupsData

    private val favoriteMenuGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val favoriteMenuGroupsLiveData: LiveData<List<HomeContentGroup>?> = favoriteMenuGroupsData

    private val channelGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val channelGroupsLiveData: LiveData<List<HomeContentGroup>?> = channelGroupsData

    private val vodGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val vodGroupsLiveData: LiveData<List<HomeContentGroup>?> = vodGroupsData

    private val showGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val showGroupsLiveData: LiveData<List<HomeContentGroup>?> = showGroupsData

    private val recentGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val recentGroupsLiveData: LiveData<List<HomeContentGroup>?> = recentGroupsData

    private val reloadRequestData = MutableLiveData<Boolean?>()
    val reloadRequestLiveData: LiveData<Boolean?> = reloadRequestData

    private val clearRequestData = MutableLiveData<Boolean?>()
    val clearRequestLiveData: LiveData<Boolean?> = clearRequestData

    private val retryRequestData = MutableLiveData<Boolean?>()
    val retryRequestLiveData: LiveData<Boolean?> = retryRequestData

    private val refreshRequestData = MutableLiveData<Boolean?>()
    val refreshRequestLiveData: LiveData<Boolean?> = refreshRequestData

    /**
     * Plain stored value that starts at -1. It is only read and written through getPendingRow and
     * setPendingRow.
     */
    private var pendingRow: Int = -1

    private val channelCategoryGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val channelCategoryGroupsLiveData: LiveData<List<HomeContentGroup>?> = channelCategoryGroupsData

    private val vodCategoryGroupsData = MutableLiveData<List<HomeContentGroup>?>()
    val vodCategoryGroupsLiveData: LiveData<List<HomeContentGroup>?> = vodCategoryGroupsData

    init {
        // The initial values go through postValue, so observers see HOME and false after the next
        // main-thread pass, not during construction.
        navTypeData.postValue(TopNavigateType.HOME)
        loadingData.postValue(false)

        channelLoadingData.postValue(false)
        // All three subscribe calls run during construction, before any public method can emit. So
        // no subject emission from a caller is lost for lack of a subscriber.
        subscribeStreams()

        subscribeNavigation()

        subscribeNavTypes()
    }

    /**
     * SHORT_DEBOUNCE_MS debounces nav items, and DEBOUNCE_MS debounces the type streams and the
     * second channel-loading stage. SELECTION_DELAY_MS debounces item picks, FOCUS_DELAY_MS is the
     * first channel-loading stage, and STATE_DELAY_MS and LOAD_TIMEOUT_MS time the VOD pipeline.
     */
    companion object {
        const val TAG = "ContentBrowserViewModel"

        const val SHORT_DEBOUNCE_MS: Long = 400

        const val DEBOUNCE_MS: Long = 500
        const val SEARCH_DEBOUNCE_MS: Long = 500
        const val STATE_DELAY_MS: Long = 700
        const val SELECTION_DELAY_MS: Long = 750
        const val LOAD_TIMEOUT_MS: Long = 3000

        const val FOCUS_DELAY_MS: Long = 150
    }

    // Each top navigation type is debounced on its own before a navigation request is posted
    private fun subscribeNavTypes() {
        // Because every type has its own debounce, a burst of mixed types is not collapsed to the
        // last one. For example, HOME at 0 ms and LIVE_TV at 100 ms post HOME at about 500 ms and
        // LIVE_TV at about 600 ms. A string matching none of the four filters is dropped.
        disposables.add(
            navTypeSubject
                .filter { it == TopNavigateType.HOME.type }
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .doOnNext { onHomeTypeNext(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onHomeTypeSelected(it) }
        )

        disposables.add(
            navTypeSubject
                .filter { it == TopNavigateType.LIVE_TV.type }
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .doOnNext { onLiveTvTypeNext(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onLiveTvTypeSelected(it) }
        )

        disposables.add(
            navTypeSubject
                .filter { it == TopNavigateType.MOVIES.type }
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .doOnNext { onMoviesTypeNext(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onMoviesTypeSelected(it) }
        )

        disposables.add(
            navTypeSubject
                .filter { it == TopNavigateType.SHOWS.type }
                .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .doOnNext { onShowsTypeNext(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onShowsTypeSelected(it) }
        )
    }

    /**
     * Returns "" until navTypeData holds a value. That is the case before the HOME posted in init
     * has landed.
     */
    fun getCurrentType(): String = navTypeData.value?.type ?: ""

    /**
     * Re-sends the current type so that navRequestData is written again about DEBOUNCE_MS later,
     * even when the type is unchanged. If navTypeData is still empty, the "" sent here matches no
     * filter and nothing follows.
     */
    fun emitCurrentType() {
        val type = navTypeData.value?.type ?: ""
        navTypeSubject.onNext(type)
    }

    /**
     * Replaces the whole group list and uses setValue, so it must be called on the main thread.
     */
    fun setGroups(abc: List<HomeContentGroup>) {
        groupsData.value = abc
    }

    /**
     * The …Next hooks run inside doOnNext before observeOn, so they run on the debounce timer
     * thread. Any LiveData write added to them would need postValue.
     */
    private fun onHomeTypeNext(type: String) {}
    /**
     * Runs after the hop to the main thread, so it may use setValue. Observers get HOME again even
     * if it was already the value, because LiveData does not skip equal values.
     */
    private fun onHomeTypeSelected(type: String) {
        navRequestData.value = TopNavigateType.HOME
    }

    private fun onLiveTvTypeNext(type: String) { }
    private fun onLiveTvTypeSelected(type: String) {

        navRequestData.value = TopNavigateType.LIVE_TV
    }

    private fun onMoviesTypeNext(type: String) {}
    private fun onMoviesTypeSelected(type: String) {
        navRequestData.value = TopNavigateType.MOVIES
    }

    private fun onShowsTypeNext(type: String) {}
    private fun onShowsTypeSelected(type: String) {
        navRequestData.value = TopNavigateType.SHOWS
    }
    fun setGridCount(count: Int) {

        gridCountData.value = count
    }

    fun setPageIndex(index: Int) {
        pageIndexData.value = index
    }


    /**
     * Wraps the whole menu list as one MENU group and replaces whatever homeMenuGroupsData held
     * before.
     */
    fun setHomeMenus(menuList: ArrayList<MenuModel>) {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.MENU,
                name = "Favorite Menus", items = menuList
            )
        )
        homeMenuGroupsData.value = abc
    }

    fun setFavoriteMenus(menuList: ArrayList<MenuModel>) {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.MENU,
                name = "Favorite Menus", items = menuList
            )
        )
        favoriteMenuGroupsData.value = abc
    }

    /**
     * The name carries the category and count only when a category is given and the list holds
     * other than exactly one item. With "News" and 12 items the name is "Channels : News  (12)".
     * With "News" and 1 item it is plain "Channels".
     */
    fun setChannelGroups(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.CHANNEL,
                name = if (categoryName.isEmpty() || menuList.size == 1) {
                    "Channels"
                } else {
                    "Channels : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        channelGroupsData.value = abc
    }

    /**
     * Unlike setChannelGroups, there is no single-item check here, so "News" with 1 item gives
     * "Channels : News  (1)". The result goes to channelCategoryGroupsData, not channelGroupsData.
     */
    fun setChannelCategoryGroups(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.CHANNEL,
                name = if (categoryName.isEmpty()) {
                    "Channels"
                } else {
                    "Channels : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        channelCategoryGroupsData.value = abc
    }

    /**
     * Uses the same naming rule as setChannelGroups. An empty category or a one-item list gives
     * plain "Vods".
     */
    fun setVodGroups(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.VOD,
                name = if (categoryName.isEmpty() || menuList.size == 1) {
                    "Vods"
                } else {
                    "Vods : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        vodGroupsData.value = abc
    }

    fun setShowGroups(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.SHOW,
                name = if (categoryName.isEmpty() || menuList.size == 1) {
                    "Series"
                } else {
                    "Series : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        showGroupsData.value = abc
    }

    /**
     * Builds the same group with the same name rule and writes the same vodGroupsData as
     * setVodGroups. Observers hold whichever of the two was called last.
     */
    fun setVodGroupsFiltered(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.VOD,
                name = if (categoryName.isEmpty() || menuList.size == 1) {
                    "Vods"
                } else {
                    "Vods : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        vodGroupsData.value = abc
    }

    /**
     * Publishes the given group list as-is. The other recent setters instead wrap a flat item list
     * into one group.
     */
    fun setRecentGroups(menuList: ArrayList<HomeContentGroup>, categoryName: String = "") {
        recentGroupsData.value = menuList
    }

    /**
     * setRecentSeries, setRecentMovies and setRecentChannels all write recentGroupsData, so each
     * call replaces the previous one's group. With "Drama" and 5 items the name is "Series: Drama
     * (5)". Unlike the channel, VOD and series group setters, there is no space before the colon.
     */
    fun setRecentSeries(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.SHOW,
                name = if (categoryName.isEmpty()) {
                    "Series: Adicionados Recentemente"
                } else {
                    "Series: " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        recentGroupsData.value = abc
    }

    fun setRecentMovies(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.VOD,
                name = if (categoryName.isEmpty()) {
                    "Filmes: Adicionados Recentemente"
                } else {
                    "Filmes: " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        recentGroupsData.value = abc
    }

    fun setRecentChannels(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.CHANNEL,
                name = if (categoryName.isEmpty()) {
                    "Channels"
                } else {
                    "Channels : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        recentGroupsData.value = abc
    }


    /**
     * The SHOW group is published through vodCategoryGroupsData, the same holder
     * setVodCategoryGroups writes. Its observers receive both and can tell them apart only by
     * contentType.
     */
    fun setSeriesCategoryGroups(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.SHOW,
                name = if (categoryName.isEmpty()) {
                    "Series"
                } else {
                    "Series : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        vodCategoryGroupsData.value = abc
    }

    fun setVodCategoryGroups(menuList: ArrayList<BaseModel>, categoryName: String = "") {
        val abc = listOf(
            HomeContentGroup(
                contentType = ContentCategory.VOD,
                name = if (categoryName.isEmpty()) {
                    "Vods"
                } else {
                    "Vods : " + categoryName + "  (" + menuList.size + ")"
                },
                items = menuList
            )
        )
        vodCategoryGroupsData.value = abc
    }

    fun getPendingRow(): Int = pendingRow

    fun setPendingRow(index: Int) {
        pendingRow = index
    }

    /**
     * The field changes at once, but the posted index reaches observers later. getFocusedIndex
     * therefore returns the new index before focusIndexLiveData does.
     */
    fun setFocusedIndexAndPost(index: Int) {
        focusIndexData.postValue(index)
        focusedIndex = index
    }

    fun getFocusedIndex(): Int = focusedIndex

    /**
     * Updates only the field; focusIndexLiveData observers are not told.
     */
    fun setFocusedIndex(index: Int) {
        focusedIndex = index
    }

    /**
     * Reads the last applied value, not a pending post, and an unset value counts as false, so the
     * first call gives true. Two calls in the same main-thread pass both read the same value and
     * post the same result, so the state flips once.
     */
    fun toggleDetails() {
        val current = toggleData.value
        if (current != null) {
            toggleData.postValue(current.not())
        } else {
            toggleData.postValue(true)
        }
    }

    fun setMenuVisible(value: Boolean) {
        menuVisibleData.value = value
    }

    fun setSearchVisible(value: Boolean) {
        searchVisibleData.value = value
    }

    fun setFavoriteVisible(value: Boolean) {
        favoriteVisibleData.value = value
    }

    fun setHistoryVisible(value: Boolean) {
        historyVisibleData.value = value
    }

    /**
     * Only ever sets true; nothing in this class sets liveVisibleData back to false.
     */
    fun showLiveVisible() {
        liveVisibleData.value = true
    }

    fun setGridVisible(value: Boolean) {
        gridVisibleData.value = value
    }

    fun onIdle() { }

    fun onForegroundIdle() { }

    fun onBackgroundIdle() { }

    fun setTabIndex(index: Int) {
        tabIndexData.value = index
    }

    /**
     * The post lands after any setValue made in the same pass. So hideLoading followed at once by
     * showLoading still ends with loading false.
     */
    fun hideLoading() {
        loadingData.postValue(false)
    }

    fun showProgress() {
        progressData.value = true
    }

    fun showLoading() {

        loadingData.value = true
    }

    /**
     * Acts only when the current value is exactly false. If nothing has landed yet, as before the
     * false posted in init, the value is null and nothing is set.
     */
    fun maybeShowLoading() {
        if (loadingLiveData.value == false) {
            loadingData.value = true
        }
    }

    fun markHasMore() {
        hasMoreData.value = true
    }

    /**
     * Uses postValue, so it may be called off the main thread. If several calls come before the
     * next pass, only the last value is delivered.
     */
    fun setFirstLoad(value: Boolean) {
        firstLoadData.postValue(value)
    }

    // Besides the item itself, this also triggers the channel and VOD loading pipelines
    fun selectItem(item: Any) {
        // Each call restarts the SELECTION_DELAY_MS debounce. Picks made 300 ms apart therefore
        // deliver only the last item, 750 ms after it.
        itemSubject.onNext(item)
        loadingRequestSubject.onNext(true)
        pagingSubject.onNext(true)
    }

    /**
     * Takes effect in stages. selectedNavData is set at once, navTypeData about 400 ms after the
     * last call, and navRequestData about 500 ms after that, so roughly 900 ms in total. Because
     * selectedNavData uses setValue, this must be called on the main thread.
     */
    fun selectNavItem(itemNav: TopNavigateType) {
        Log.e("ContentBrowserViewModel", "selectItemNav: called: " + itemNav.type)
        hideLoading()
        navItemSubject.onNext(itemNav)
        selectedNavData.value = itemNav
    }

    /**
     * An empty list is ignored, so the earlier favoriteMenusData value stays in place.
     */
    fun setGridItems(tempGrid: List<Any>) {
        if (tempGrid.isNotEmpty()) {
            favoriteMenusData.value = tempGrid
        }
    }

    /**
     * No debounce, so every pair reaches gridPositionData, in the order sent.
     */
    fun selectPosition(position: Pair<Int, Int>) {
        positionSubject.onNext(position)
    }

    fun setNoMore(value: Boolean) {
        noMoreData.value = value
    }

    fun setPageNumber(number: Int?) {
        pageNumberData.value = number
    }

    fun getCategoryName(): String = categoryName

    fun setCategoryName(name: String) {
        categoryName = name
    }

    /**
     * Only the last nav item of a burst spaced under 400 ms apart reaches onNavItemSelected.
     */
    private fun subscribeNavigation() {
        disposables.add(
            navItemSubject
                .debounce(SHORT_DEBOUNCE_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onNavItemSelected(it) }
        )
    }

    private fun subscribeStreams() {
        // onItemDebounced runs on the timer thread, and onItemSelected runs after the hop to the
        // main thread.
        disposables.add(
            itemSubject
                .debounce(SELECTION_DELAY_MS, TimeUnit.MILLISECONDS)
                .doOnNext { onItemDebounced(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onItemSelected(it) }
        )

        // Two chained debounces set the channel loading flag on and then off. A single selectItem
        // at 0 ms posts true at about 150 ms and false at about 650 ms. Repeated calls under 150
        // ms apart keep postponing both steps. The doOnNext steps run on timer threads, which is
        // why setChannelLoading uses postValue.
        val loadingPipeline = loadingRequestSubject
            .debounce(FOCUS_DELAY_MS, TimeUnit.MILLISECONDS)
            .doOnNext { onChannelLoadingRequested(it) }
            .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS)
            .doOnNext { onChannelLoadingDone(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        disposables.add(loadingPipeline)

        // Unlike the channel pipeline, this one uses throttleFirst and delay with STATE_DELAY_MS
        // (700 ms) and LOAD_TIMEOUT_MS (3000 ms). With no subscriber callback, subscribe() only
        // runs the side effects, and the VOD loading flag is driven solely by the doOnNext steps.
        val pagingPipeline = pagingSubject
            .throttleFirst(STATE_DELAY_MS, TimeUnit.MILLISECONDS)
            .doOnNext { onVodLoadingRequested(it) }
            .delay(LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .doOnNext { onVodLoadingDone(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
        disposables.add(pagingPipeline)

        // Positions are not debounced; they only move to the main thread before reaching
        // onPositionChanged.
        disposables.add(
            positionSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onPositionChanged(it) }
        )
    }

    /**
     * Runs on the main thread. Sending the type into navTypeSubject starts the second, per-type
     * debounce that leads to navRequestData.
     */
    private fun onNavItemSelected(itemNav: TopNavigateType) {

        Log.e("ContentBrowserViewModel", "listenSelectedItemNav selectItemNav: called: " + itemNav + "  ")
        navTypeData.value = itemNav

        navTypeSubject.onNext(itemNav.type)

        searchActiveData.value = false
    }

    /**
     * The content type is set to CHANNEL whatever the class of the selected item.
     */
    private fun onItemSelected(item: Any) {
        selectedItemData.value = item
        Log.e("ContentBrowserViewModel", "listenSelectedItem   currentSelectedItem value="+item)

        contentTypeData.value = ContentCategory.CHANNEL
    }

    private fun onItemDebounced(item: Any?) {}

    /**
     * Runs on the debounce timer thread, so it relies on setChannelLoading posting rather than
     * setting.
     */
    private fun onChannelLoadingRequested(trigger: Boolean) {
        setChannelLoading(true)
    }

    /**
     * Compares against the last applied value, not one still pending. Two posts of the same value
     * can both be sent if the first has not landed, and a post is skipped when the applied value
     * already matches.
     */
    fun setChannelLoading(value: Boolean) {
        if (channelLoadingLiveData.value != value) {
            channelLoadingData.postValue(value)
        }
    }

    private fun onChannelLoadingDone(trigger: Boolean) {
        setChannelLoading(false)
    }

    private fun onVodLoadingRequested(trigger: Boolean) {
        setVodLoading(true)
    }

    /**
     * Uses the same rule as setChannelLoading: skip when the applied value already equals the
     * request, otherwise post. It is safe to call from the paging pipeline's timer threads.
     */
    fun setVodLoading(value: Boolean) {
        if (vodLoadingLiveData.value != value) {
            vodLoadingData.postValue(value)
        }
    }

    private fun onVodLoadingDone(trigger: Boolean) {
        setVodLoading(false)
    }

    /**
     * Copies the pair's first and second values into a new Pair. Observers therefore see an equal
     * pair but never the instance sent to selectPosition.
     */
    private fun onPositionChanged(position: Pair<Int, Int>) {
        val columnCount = position.first
        val rowCount = position.second
        gridPositionData.value = Pair(columnCount, rowCount)
    }

    /**
     * Only ever sets true. This and the request… methods below use setValue, so they must run on
     * the main thread.
     */
    fun markReloadNeeded() {
        reloadData.value = true
    }

    fun getSelectedRow(): Int = selectedRow

    fun setSelectedRow(index: Int) {
        selectedRow = index
    }

    fun getLastPosition(): Int = lastPosition

    fun setLastPosition(index: Int) {
        lastPosition = index
    }

    fun getSourceTag(): String = sourceTag

    fun setSourceTag(tag: String) {
        sourceTag = tag
    }

    /**
     * The posted index reaches observers later, but getLastPosition returns the new index
     * immediately.
     */
    fun setCategoryIndexAndPosition(index: Int) {
        categoryIndexData.postValue(index)
        lastPosition = index
    }

    /**
     * Sets retry only when the current value is exactly false. An unset (null) value leaves it
     * unchanged.
     */
    fun maybeRetry() {
        val retryState = retryLiveData.value
        if (retryState == false) {
            retryData.value = true
        }
    }

    fun showError() {
        errorData.value = true
    }

    /**
     * Each request method writes true even if the value is already true. LiveData still dispatches
     * it, so every call reaches the observers.
     */
    fun requestRetry() {
        retryRequestData.value = true
    }

    fun requestReload() {
        reloadRequestData.value = true
    }

    fun requestClear() {
        clearRequestData.value = true
    }

    fun requestRefresh() {
        refreshRequestData.value = true
    }

    /**
     * After dispose, the subjects still accept onNext, but nothing downstream receives it, and
     * pending debounce and delay emissions are dropped.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
