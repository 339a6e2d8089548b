package com.ixsalin.iptv.android.fragments.netflix

import com.ixsalin.iptv.android.database.DbManager

import tasks.BackgroundTask

/**
 * Fills the fragment's live list with the channels of the given live category, or of the first live
 * category when none is given, and publishes them as the channel category row.
 */
class HomeLoadTask(
    private var liveCategory: String?,
    private val fragment: NetflixPreviewFragment
) :
    BackgroundTask<Void?, Void?>() {
    /**
     * This runs on the single worker thread shared by all tasks, filling fragment.liveItems before
     * the main thread publishes them.
     */
    override fun doInBackground(vararg args: Void?): Void? {
        val db = DbManager.with(fragment.context)
        val uid = fragment.connectionInfo!!.getUid()
        // A null or empty category falls back to the first live category by first appearance. With
        // no live rows it becomes "", which matches only channels whose category name is empty.
        if (liveCategory.isNullOrEmpty()) {
            liveCategory = db.getLiveCategories(uid, false, "live").firstOrNull()?.getCategory_name() ?: ""
        }
        fragment.liveItems.clear()
        fragment.liveItems.addAll(db.getLiveChannelsWithEpg(uid, liveCategory))
        // The placeholder always ends the list, so the row is never empty and its count includes
        // it: BBC and CNN give 3.
        fragment.liveItems.add(fragment.createLiveTvPlaceholder())
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        // This cannot be null, because doInBackground always leaves a non-null value.
        fragment.browserViewModel.setChannelCategoryGroups(fragment.liveItems, liveCategory!!)
    }
}
