/*
 * Renders the groups published by the activity-scoped content view model into one text view,
 * rebuilding the whole text each time the groups stream changes.
 */
package adapter

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.content.ContentBrowserViewModel

import browse.ViewModelProviderHelper

import com.nbsflix.xtreme.R

/** The page of content rows: each row's title, then the names of its items. */
class ContentRowsFragment : Fragment(R.layout.content_rows_page) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout must hold tvRows; otherwise the !! throws as the view is created.
        val rowsView = view.findViewById<TextView>(R.id.tvRows)!!
        val activity = requireActivity()
        // Using the activity as owner shares one view model with MainActivity. Observing through
        // viewLifecycleOwner drops the observer with the view. A null list shows empty text, and
        // groups News [BBC, CNN] and Kids [Up] render as "News\nBBC   CNN\n\nKids\nUp".
        ViewModelProvider(activity, ViewModelProviderHelper.getFactory(activity))
            .get(ContentBrowserViewModel::class.java)
            .groupsLiveData.observe(viewLifecycleOwner) { groups ->
                rowsView.text = groups.orEmpty().joinToString("\n\n") { group ->
                    group.name + "\n" + group.items.joinToString("   ") { it.getName() }
                }
            }
    }
}
