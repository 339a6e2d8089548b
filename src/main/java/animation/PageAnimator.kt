/*
 * Fade-in for fragment views, meant to be registered as fragment lifecycle callbacks.
 */
package animation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Fades in each fragment view as it is created. */
class PageAnimator : FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        // Alpha is zeroed first so the view never shows at full opacity before the animation
        // starts on the next frame.
        v.alpha = 0f
        v.animate().alpha(1f).setDuration(FADE_MS)
    }

    companion object {
        const val FADE_MS: Long = 300
    }
}
