package com.zenrovel.pointhome.button

import android.animation.Animator

/**
 * Animator listener with empty bodies; subclasses override what they need.
 */
open class AnimatorEventCallback : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
