/*
 * Shows a ViewPager of pages and drives content loading for the browse screen through an
 * activity-scoped ContentBrowserViewModel. Observers on the view model's request LiveData send
 * menu changes and clear, retry and refresh requests to loader methods. Each loader queries
 * DbManager on a BackgroundTask and, on completion, pushes HomeContentGroup rows or item lists
 * back to the view model. onCreate reads connectionInfo from the arguments, and onActivityCreated
 * sets context and browserViewModel before attaching observers. The loaders need all three fields,
 * and they dereference connectionInfo with !!.
 */
package com.ixsalin.iptv.android.fragments.netflix

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import browse.ContentCategory
import browse.MenuType
import browse.PageAnimatorProvider
import browse.ViewModelProviderHelper

import app.content.ContentBrowserViewModel

import com.nbsflix.xtreme.R
import com.ixsalin.iptv.android.MyApplication
import com.ixsalin.iptv.android.database.DbManager
import com.ixsalin.iptv.android.models.BaseModel
import com.ixsalin.iptv.android.models.ConnectionInfoModel
import com.ixsalin.iptv.android.models.HomeContentGroup
import com.ixsalin.iptv.android.models.LiveChannelModel
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel
import com.ixsalin.iptv.android.models.SeriesModel
import com.ixsalin.iptv.android.models.VodModel

import tasks.BackgroundTask

import java.util.Locale

import adapter.PageAdapter

import animation.PageAnimator

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NetflixPreviewFragment : Fragment() {
    companion object {
        const val TAG = "NetflixPreviewFrag"

        /**
         * Stores the connection as a Parcelable under ARG_PARAM1, which onCreate requires, and the
         * string under ARG_PARAM2.
         */
        @JvmStatic
        fun newInstance(param1: ConnectionInfoModel, param2: String) =
            NetflixPreviewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Stays null until onCreate reads it from the arguments. It is internal so ContentRefreshTask
     * can read the uid.
     */
    internal var connectionInfo: ConnectionInfoModel? = null

    /**
     * liveItems, vodItems and seriesItems are cleared and refilled on background threads by
     * ContentRefreshTask and by loadVodTv and loadSeriesContent, and then handed to the view model
     * in onPostExecute.
     */
    var liveItems = ArrayList<BaseModel>()

    var vodItems = ArrayList<BaseModel>()


    var seriesItems = ArrayList<BaseModel>()
    /**
     * Registered with the activity's fragment manager in onActivityCreated and unregistered in
     * onDestroyView.
     */
    private lateinit var animator: PageAnimator
    internal lateinit var browserViewModel: ContentBrowserViewModel

    /**
     * Assigned from requireContext() in onActivityCreated. Any loader that runs before that
     * throws, because the property is lateinit.
     */
    internal lateinit var context: Context

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed. A
     * navigation request is matched against each MenuType: HOME rebuilds the home rows without
     * reload, and the others build per-category rows. Null requests and unmatched types do
     * nothing.
     */
    private fun observeViewModel() {
        browserViewModel.navRequestLiveData.observe(viewLifecycleOwner) {
            it ?: return@observe
            Log.e(TAG, "setupObservers:contentMenuUpdate " + it.type)
            if (it.type == MenuType.HOME.type) {
                loadHomeContent(false)
            } else if (it.type == MenuType.LIVE_TV.type) {
                loadLiveTvGroups()
            } else if (it.type == MenuType.MOVIES.type) {
                loadVodGroups()
            } else if (it.type == MenuType.SHOWS.type) {
                loadSeriesGroups()
            }
        }
        browserViewModel.gridPositionLiveData.observe(viewLifecycleOwner) {
            onPositionChanged(it.first, it.second)
        }
        browserViewModel.reloadRequestLiveData.observe(viewLifecycleOwner) {
            loadMenu()
        }
        // The clear, retry and refresh requests act only on a true value; false or null emissions
        // are ignored.
        browserViewModel.clearRequestLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                loadPreferredCategory()
            }
        }
        browserViewModel.retryRequestLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                loadVodTv(true)
            }
        }
        browserViewModel.refreshRequestLiveData.observe(viewLifecycleOwner) {
            if (it == true) {
                loadSeriesContent(true)
            }
        }
    }

    private fun onPositionChanged(rowPosition: Int, colPosition: Int) {
    }

    private fun loadMenu() {
        MenuLoadTask(java.util.ArrayList(), this).execute()
    }

    private fun loadPreferredCategory() {
        val pref = MyApplication.getInstance().prefManager.getLiveCategory()

        HomeLoadTask(pref, this).execute()


    }

    /**
     * Loads the saved movie category into vodItems. The query runs only if a category is saved,
     * but a "+" VodModel is always appended, so the list holds at least one item. A reload sends
     * the list to setVodGroups, otherwise it goes to setVodCategoryGroups.
     */
    private fun loadVodTv(reload: Boolean) {
        val pref = MyApplication.getInstance().prefManager.getVodCategory()
        Log.e(TAG, "loadVodTV   category=$pref")

        object : BackgroundTask<Void?, Void?>() {
            override fun doInBackground(vararg lists: Void?): Void? {
                vodItems.clear()
                if (!pref.isNullOrEmpty()) {
                    vodItems.addAll(
                        DbManager.with(context).getVodsByCategory(connectionInfo!!.getUid(), pref)
                    )
                }
                val vodModel = VodModel()
                vodModel.setName("+")
                vodItems.add(vodModel)
                return null

            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                Log.e(TAG, "loadVodTV   category size=" + vodItems.size)
                    if (reload && !vodItems.isEmpty()) {
                        browserViewModel.setVodGroups(vodItems, pref.orEmpty())
                    } else if (!vodItems.isEmpty()) {
                        browserViewModel.setVodCategoryGroups(vodItems, pref.orEmpty())
                    }
                // On a non-reload run, the series load is chained 1500 ms later. The no-argument
                // Handler posts to the looper of the thread that runs onPostExecute.
                if (!reload) {
                    Handler().postDelayed({
                        loadSeriesContent(false)
                    },1500)

                }
            }
        }.execute()


    }

    /**
     * Each placeholder is a model named "+". The live one wraps a LiveChannelModel inside a
     * LiveChannelWithEpgModel, because the live lists hold the EPG wrapper type.
     */
    internal fun createLiveTvPlaceholder(): LiveChannelWithEpgModel {
        val placeHolderContent = LiveChannelWithEpgModel()
        val liveChannelModel = LiveChannelModel()
        liveChannelModel.setName("+")
        placeHolderContent.setLiveTVModel(liveChannelModel)
        return placeHolderContent
    }

    internal fun createSeriesPlaceholder(): SeriesModel {
        val placeHolderContent = SeriesModel()
        placeHolderContent.setName("+")
        return placeHolderContent
    }


    internal fun createVodPlaceholder(): VodModel {
        val placeHolderContent = VodModel()
        placeHolderContent.setName("+")
        return placeHolderContent
    }

    /**
     * The order of these steps matters: observers are attached last, since their handlers use
     * context and browserViewModel. The view model is scoped to the activity, so fragments that
     * request it from the same activity and factory share it. A missing activity throws.
     * Registering with recursive = true also delivers callbacks for fragments in child fragment
     * managers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Log.e(NetflixPreviewFragment.TAG, "onActivityCreated: called")
        context = requireContext()
        browserViewModel = activity?.let {
            ViewModelProvider(
                it,
                ViewModelProviderHelper.getFactory(it)
            ).get(ContentBrowserViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        animator = PageAnimatorProvider.getInstance()
        activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(animator, true)
        this.observeViewModel()
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
    }

    /**
     * API 33 and later use the typed getParcelable overload. The !! throws if the argument is
     * missing, and connectionInfo stays null if there are no arguments at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.connectionInfo = it.getParcelable(ARG_PARAM1, ConnectionInfoModel::class.java)!!
            } else {
                this.connectionInfo = it.getParcelable<ConnectionInfoModel>(ARG_PARAM1)!!
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater
            .inflate(R.layout.netflix_preview_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(animator)
    }

    /**
     * The adapter uses childFragmentManager, so the pages are child fragments of this one. In the
     * transformer, translationX = width * -position cancels the normal slide, and alpha is 1 -
     * |position| inside the visible range. For example, position 0.25 gives alpha 0.75, and
     * |position| >= 1 hides the page.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = requireView().findViewById<ViewPager>(R.id.vpPager)
        if (viewPager != null) {
            viewPager.adapter = PageAdapter(childFragmentManager)
            // Pages stay in place and fade in/out instead of sliding
            viewPager.setPageTransformer(true) { page: View, position: Float ->
                page.translationX = page.width * -position
                if (position <= -1.0f || position >= 1.0f) {
                    page.alpha = 0.0f
                } else if (position == 0.0f) {
                    page.alpha = 1.0f
                } else {
                    page.alpha = 1.0f - Math.abs(position)
                }
            }
        }
    }

    /**
     * Reads all three saved categories and starts ContentRefreshTask. Every caller shown passes
     * false, so setChannelGroups is not called on this path.
     */
    private fun loadHomeContent(reload: Boolean) {
        val pref = MyApplication.getInstance().prefManager.getLiveCategory()
        val vodPref = MyApplication.getInstance().prefManager.getVodCategory()
        val seriesPref = MyApplication.getInstance().prefManager.getSeriesCategory()
        ContentRefreshTask(pref,this,vodPref,seriesPref,reload).execute()
    }

    /**
     * Public entry point for rebuilding the home rows from outside the fragment.
     */
    fun reloadHomeContent() {
        loadHomeContent(false)
    }

    /**
     * Builds one CHANNEL row per live category, skipping any named "all" in any letter case and
     * any with no channels. Titles read like "News (12)". Rows are gathered in the task object and
     * published in onPostExecute. Unlike the movie and series loaders, no fallback row is added,
     * so an empty list can be published.
     */
    private fun loadLiveTvGroups() {
        object : BackgroundTask<Void?, Void?>() {
            var channels: List<LiveChannelModel>? = null
            val groups = ArrayList<HomeContentGroup>()
            override fun doInBackground(vararg lists: Void?): Void? {
                channels = DbManager.with(context)
                    .getLiveCategories(connectionInfo!!.getUid(), true, "live")
                for (i in channels!!.indices) {
                    Log.e(
                        TAG,
                        "doInBackground: category_name ->" + channels!![i].getCategory_name()
                    )

                    if (channels!![i].getCategory_name().lowercase(Locale.ROOT) == "all") continue
                    val fd = DbManager.with(context).getLiveTVByCategory(
                        connectionInfo!!.getUid(), channels!![i]
                            .getCategory_name()
                    )
                    if (fd.isEmpty()) continue
                    groups.add(
                        HomeContentGroup(
                            ContentCategory.CHANNEL,
                            channels!![i].getCategory_name() + " (" + fd.size + ")",
                            fd,
                            0
                        )
                    )
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)

                browserViewModel.setGroups(groups)

            }
        }.execute()
    }

    /**
     * Same flow as loadVodTv for series: a query only when a category is saved, an always-present
     * "+" item, and reload selecting setShowGroups over setSeriesCategoryGroups. No further load
     * is chained.
     */
    private fun loadSeriesContent(reload: Boolean){
        val pref = MyApplication.getInstance().prefManager.getSeriesCategory()

        Log.e(TAG, "loadSeries   category=$pref")

        object : BackgroundTask<Void?, Void?>() {
            override fun doInBackground(vararg lists: Void?): Void? {
                seriesItems.clear()
                if (!pref.isNullOrEmpty()) {
                    seriesItems.addAll(
                        DbManager.with(context).getSeriesByCategory(connectionInfo!!.getUid(), pref)
                    )
                }
                val seriesModel = SeriesModel()
                seriesModel.setName("+")
                seriesItems.add(seriesModel)
                return null

            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                Log.e(TAG, "loadSeries   category size=" + seriesItems.size)
                if (reload && !seriesItems.isEmpty()) {
                    browserViewModel.setShowGroups(seriesItems, pref.orEmpty())
                } else if (!seriesItems.isEmpty()) {
                    browserViewModel.setSeriesCategoryGroups(seriesItems, pref.orEmpty())
                }


            }
        }.execute()


    }

    /**
     * Builds one SHOW row per series category, fetched by category id, skipping "all" and empty
     * categories.
     */
    private fun loadSeriesGroups() {
        object : BackgroundTask<Void?, Void?>() {
            var channels: List<SeriesModel>? = null
            val groups = ArrayList<HomeContentGroup>()
            override fun doInBackground(vararg lists: Void?): Void? {
                channels = DbManager.with(context).getSeriesCategories(connectionInfo!!.getUid(), true)
                for (i in channels!!.indices) {
                    Log.e(
                        TAG,
                        "doInBackground: category_name ->" + channels!![i].getCategory_name()
                    )

                    if (channels!![i].getCategory_name().lowercase(Locale.ROOT) == "all") continue
                    val fd = DbManager.with(context).getSeriesByCategoryId(
                        connectionInfo!!.getUid(),
                        channels!![i].getCategory_id(), true
                    )
                    if (fd.isEmpty()) continue
                    groups.add(
                        HomeContentGroup(
                            ContentCategory.SHOW,
                            channels!![i].getCategory_name() + " (" + fd.size + ")",
                            fd,
                            0
                        )
                    )
                }
                // When no category yields series, a single "Add Series" row with the "+"
                // placeholder is published instead of an empty list.
                if (groups.isEmpty()) {
                    groups.add(
                        HomeContentGroup(
                            ContentCategory.SHOW,
                            "Add Series",
                            listOf(createSeriesPlaceholder()),
                            0
                        )
                    )
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)

                browserViewModel.setGroups(groups)

            }
        }.execute()
    }

    /**
     * Builds one VOD row per movie category, fetched by category id with false as the third
     * argument, skipping "all" and empty categories.
     */
    private fun loadVodGroups() {
        object : BackgroundTask<Void?, Void?>() {
            var channels: List<VodModel>? = null
            val groups = ArrayList<HomeContentGroup>()
            override fun doInBackground(vararg lists: Void?): Void? {
                channels = DbManager.with(context).getVodCategories(connectionInfo!!.getUid(), true)
                for (i in channels!!.indices) {
                    Log.e(
                        TAG,
                        "doInBackground: category_name ->" + channels!![i].getCategory_name()
                    )

                    if (channels!![i].getCategory_name().lowercase(Locale.ROOT) == "all") continue
                    val fd = DbManager.with(context).getVodListByCategoryId(
                        connectionInfo!!.getUid(),
                        channels!![i].getCategory_id(),
                        false
                    )
                    Log.e(
                        TAG,
                        "doInBackground: category_name inside->" + channels!![i].getCategory_name() + "  fd ->" + fd.size
                    )
                    if (fd.isEmpty()) continue
                    groups.add(
                        HomeContentGroup(
                            ContentCategory.VOD,
                            channels!![i].getCategory_name() + " (" + fd.size + ")",
                            fd,
                            0
                        )
                    )
                }
                // When no category yields movies, a single "Add Movies" row with the "+"
                // placeholder is used, so setGroups never receives an empty list here.
                if (groups.isEmpty()) {
                    groups.add(
                        HomeContentGroup(
                            ContentCategory.VOD,
                            "Add Movies",
                            listOf(createVodPlaceholder()),
                            0
                        )
                    )
                }
                Log.e(TAG, "doInBackground: vodlistSize: " + groups.size)
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)

                browserViewModel.setGroups(groups)

            }
        }.execute()
    }
}
