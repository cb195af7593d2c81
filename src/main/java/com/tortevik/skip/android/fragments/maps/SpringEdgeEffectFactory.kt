package com.tortevik.skip.android.fragments.maps

import android.widget.EdgeEffect
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.RecyclerView

/**
 * Overscroll moves checkInView instead of only glowing; the given spring brings it back.
 */
class SpringEdgeEffectFactory(
    private val fragment: MapsFragment,
    private val translationY: SpringAnimation
) : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(recyclerView: RecyclerView, direction: Int): EdgeEffect {
        return object : EdgeEffect(recyclerView.context) {
            override fun onPull(deltaDistance: Float, displacement: Float) {
                super.onPull(deltaDistance, displacement)
                handlePull(deltaDistance)
            }

            /**
             * Pulls at the bottom edge move up. deltaDistance is a fraction of the width, so 0.1
             * on a 1080 px list shifts 108 px.
             */
            private fun handlePull(deltaDistance: Float) {
                // This is called on every touch event while in an "active drag."
                val sign: Int = if (direction == RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM) -1 else 1
                // Apply translation.
                val translationYDelta: Float = sign * recyclerView.width * deltaDistance * MapsFragment.OVERSCROLL_TRANSLATION_MAGNITUDE

                // Cancel the spring in case it is currently animating.
                translationY.cancel()

                // Update the translation of the affected View.
                fragment.checkInView.translationY = fragment.checkInView.translationY + translationYDelta
            }

            /**
             * Past 256 px down the view is dismissed through whenMapClicked.
             */
            override fun onRelease() {
                super.onRelease()
                // The finger is lifted. Dismiss when dragged far enough, otherwise start the spring animation.
                if (fragment.checkInView.translationY > 256f) fragment.whenMapClicked()
                else translationY.start()
            }

            override fun onAbsorb(velocity: Int) {
                super.onAbsorb(velocity)
                // The list has been flung. Apply fling velocity to the spring animation.
                val sign: Int = if (direction == RecyclerView.EdgeEffectFactory.DIRECTION_BOTTOM) -1 else 1
                // A 5000 px/s fling starts the spring at 1000, negated at the bottom edge.
                val translationVelocity: Float = sign * velocity * MapsFragment.FLING_TRANSLATION_MAGNITUDE

                // Set the start velocity and start the animation.
                translationY.setStartVelocity(translationVelocity).start()
            }

        }
    }
}
