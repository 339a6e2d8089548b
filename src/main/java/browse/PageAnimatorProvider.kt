/*
 * Hands out one shared PageAnimator, built when this object is first used.
 */
package browse

import animation.PageAnimator

object PageAnimatorProvider {

    private val animator = PageAnimator()

    fun getInstance(): PageAnimator = animator
}
