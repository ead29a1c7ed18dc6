/*
 * Builds a three-step showcase over the fragment's screen: the center marker, then the car type
 * tabs, then the add point button. Each later step is started from the trailing lambda of the
 * previous showCase call, so their order depends on when showCase runs that lambda. The last
 * lambda is empty and ends the chain.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.widget.Button
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.garvovik.letsgo.car.passenger.R
import me.toptas.fancyshowcase.FocusShape

class PickupShowcaseStep(private val fragment: RideRequestingFragment) : () -> Unit {
    /**
     * Inside run, requireView and getString resolve on the fragment, and requireView throws if its
     * view does not exist yet.
     */
    override fun invoke() = fragment.run {
        // Each step has its own string id. The marker gets a circle focus, and the other two get
        // rounded rectangles.
        showCase(requireView().findViewById<ImageView>(R.id.center_marker),
                getString(R.string.set_on_map),
                "id1",
                FocusShape.CIRCLE) {
            showCase(requireView().findViewById<TabLayout>(R.id.carTypeTab),
                    getString(R.string.car_type_description),
                    "id2",
                    FocusShape.ROUNDED_RECTANGLE) {
                showCase(requireView().findViewById<Button>(R.id.add_point),
                        getString(R.string.confirm_pickup_location),
                        "id3",
                        FocusShape.ROUNDED_RECTANGLE) {
                }
            }
        }
    }
}
