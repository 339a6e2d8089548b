/*
 * Supplies the factory that screens pass to ViewModelProvider: the application-wide
 * AndroidViewModelFactory bound to the activity's application.
 */
package browse

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

object ViewModelProviderHelper {

    fun getFactory(activity: FragmentActivity): ViewModelProvider.Factory =
        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.application)
}
