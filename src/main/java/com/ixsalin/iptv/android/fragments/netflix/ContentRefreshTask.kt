/*
 * Rebuilds the three home-screen rows (live channels, movies, series) on a background task and
 * then publishes them to the fragment's shared ContentBrowserViewModel. doInBackground clears and
 * refills the fragment's own liveItems, vodItems and seriesItems lists from DbManager, choosing a
 * category for each row. onPostExecute builds the titled HomeContentGroup rows from those same
 * lists. Every row ends with a "+" placeholder item. fragment.connectionInfo must already be set,
 * because several queries dereference it with !!.
 */
package com.ixsalin.iptv.android.fragments.netflix

import android.util.Log

import browse.ContentCategory

import com.ixsalin.iptv.android.MyApplication
import com.ixsalin.iptv.android.database.DbManager
import com.ixsalin.iptv.android.models.HomeContentGroup

import tasks.BackgroundTask

/**
 * liveCategory is a var because an empty or null value is replaced by the first stored live
 * category, and onPostExecute then uses that replacement in the row title.
 */
class ContentRefreshTask(
    private var liveCategory: String?,
    private val fragment: NetflixPreviewFragment,
    private val vodCategory: String?,
    private val seriesCategory: String?,
    private val reload: Boolean
) :
    BackgroundTask<Void?, Void?>() {
    override fun doInBackground(vararg args: Void?): Void? {
        Log.e(
            TAG, "onPostExecute: item viewmodel cateId:" + liveCategory
                    + "  pref=" + MyApplication.getInstance().prefManager.getLiveCategory()
        )
        // The lists are cleared before refilling, so running the task again replaces the rows
        // rather than appending duplicates.
        fragment.liveItems.clear()
        fragment.vodItems.clear()
        fragment.seriesItems.clear()
        // With no saved live category, the row falls back to the first category returned for this
        // connection's uid. If that list is null or empty, liveItems ends up holding only the
        // placeholder.
        if (liveCategory == null || liveCategory!!.isEmpty()) {
            val liveList =
                DbManager.with(fragment.context)
                    .getLiveCategories(fragment.connectionInfo!!.getUid(), false, "live")

            if (liveList != null) {
                if (!liveList.isEmpty()) {
                    liveCategory = liveList[0]!!.getCategory_name()
                    // If connectionInfo is null, the ?.let chain yields null and nothing is added.
                    fragment.connectionInfo?.let {
                        DbManager.with(fragment.context).getLiveChannelsWithEpg(
                            it.getUid(),
                            liveCategory
                        )
                    }?.let {
                        fragment.liveItems.addAll(
                            it
                        )
                    }
                }
            }
        } else {
            fragment.connectionInfo?.let {
                DbManager.with(fragment.context).getLiveChannelsWithEpg(
                    it.getUid(),
                    liveCategory!!
                )
            }?.let {
                fragment.liveItems.addAll(
                    it
                )
            }
        }


        // A null or empty movie category falls back to DbManager.DEFAULT_CATEGORY. Series do the
        // same below.
        val cat = if (!vodCategory.isNullOrEmpty()) vodCategory else DbManager.DEFAULT_CATEGORY
        fragment.vodItems.addAll(
            DbManager.with(fragment.context)
                .getVodsByCategory(fragment.connectionInfo!!.getUid(), cat)
        )

        val catSeries = if (!seriesCategory.isNullOrEmpty()) seriesCategory else DbManager.DEFAULT_CATEGORY
        fragment.seriesItems.addAll(
            DbManager.with(fragment.context)
                .getSeriesByCategory(fragment.connectionInfo!!.getUid(), catSeries)
        )


        // Placeholders go in last, so each list holds at least one item. For example, a category
        // with no matching movies leaves vodItems.size at 1, which the titles in onPostExecute
        // test for.
        fragment.liveItems.add(fragment.createLiveTvPlaceholder())
        fragment.vodItems.add(fragment.createVodPlaceholder())
        fragment.seriesItems.add(fragment.createSeriesPlaceholder())
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // Because doInBackground always appends a placeholder, the list is normally non-empty
        // here, so reload decides whether setChannelGroups is called.
        if (reload && !fragment.liveItems.isEmpty()) {
            fragment.browserViewModel.setChannelGroups(
                fragment.liveItems,
                liveCategory.orEmpty()
            )
        } else if (!fragment.liveItems.isEmpty()) {

        }


        // The counts in the titles include the placeholder. For example, 4 movies in "Action"
        // gives vodItems.size 5 and the title "Vods: Action  (5)". With no movies found, size is 1
        // and the generic recently-added title is used. The live title uses liveCategory after any
        // fallback from doInBackground.
        fragment.browserViewModel.setGroups(
            listOf(

                HomeContentGroup(
                    ContentCategory.CHANNEL,
                    if (liveCategory.isNullOrEmpty()) "Canais" else "Canais: " + liveCategory + "  (" + fragment.liveItems.size + ")",
                    fragment.liveItems
                ),
                HomeContentGroup(
                    ContentCategory.VOD,
                    if (!vodCategory.isNullOrEmpty() && fragment.vodItems.size != 1) "Vods: " + vodCategory + "  (" + fragment.vodItems.size + ")" else "Filmes: Adicionados Recentemente",
                    fragment.vodItems
                ),
                HomeContentGroup(
                    ContentCategory.SHOW,
                    if (!seriesCategory.isNullOrEmpty() && fragment.seriesItems.size != 1) "Series: " + seriesCategory + "  (" + fragment.seriesItems.size + ")" else "Series: Adicionados Recentemente",
                    fragment.seriesItems
                )
            )
        )
    }

    companion object {
        /**
         * Shares the fragment's tag string, so both classes log under one tag.
         */
        private val TAG: String? = "NetflixPreviewFrag"
    }
}
