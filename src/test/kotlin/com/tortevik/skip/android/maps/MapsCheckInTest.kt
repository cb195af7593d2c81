/*
 * Checks in at a place from the map screen in two ways, from a list row and from a place's info
 * marker, and expects the same outcome from both. setUp grants the location permission, starts
 * Main and waits until the map holds a marker for each of the three places, then settles so the
 * list rows are bound. assertCheckedIn waits for the restaurant screen, compares the selected
 * name, palette and currency, and waits for the check-in to reach the store's lastRestaurants.
 */
package com.tortevik.skip.android.maps

import android.Manifest
import android.widget.TextView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Checking in from a list row or from a place's info marker selects the place, tells the backend and opens its menu. */
@RunWith(RobolectricTestRunner::class)
class MapsCheckInTest {
    private lateinit var main: MainActivity
    private lateinit var maps: MapsFragment

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        main = TestApp.launch() as MainActivity
        // also keeps the fragment in maps whenever the lookup finds it. The wait ends once that
        // fragment's map has three markers.
        TestApp.waitUntil("map") { (main.supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG") as MapsFragment?)?.also { maps = it }?.map?.markers?.size == 3 }
        TestApp.settle()
    }

    private fun assertCheckedIn(name: String, palette: String, currency: String) {
        TestApp.waitUntil("menu screen") { main.supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")?.isVisible == true }
        assertEquals(listOf(name, palette, currency), listOf(GlobalVars.selectedRestaurant, GlobalVars.selectedColorPalette, GlobalVars.selectedCurrency))
        TestApp.waitUntil("check-in sent") { TestApp.store.lastRestaurants["anna@example.com"] != null }
        assertEquals(name, TestApp.store.lastRestaurants.getValue("anna@example.com")["lastRestaurant"])
        // The map fragment is hidden, not removed, while the restaurant screen shows.
        assertTrue(maps.isHidden)
    }

    @Test
    fun checkInFromAListRow() {
        // Child 0 of checkInView is skipped. single fails the test if no row, or more than one
        // row, carries the name.
        val row = (1 until maps.checkInView.childCount).map { maps.checkInView.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.restaurantName).text == "Park Cafe" }
        row.performClick()
        assertCheckedIn("Park Cafe", "green", "EUR")
    }

    @Test
    fun checkInFromTheInfoMarkerAfterATapOnTheMap() {
        // Opens another place's marker first, then taps empty map, so the check-in below starts
        // with that other info marker closed.
        maps.map.markerClickListener!!.onMarkerClick(maps.map.markers.first { it.position.latitude != 57.7089 })
        maps.map.mapClickListener!!.onMapClick(null) // closes that place's info marker
        val marker = maps.map.markers.single { it.position.latitude == 57.7089 }
        maps.map.markerClickListener!!.onMarkerClick(marker)
        // Tapping a place marker replaces it with a new info marker at the same latitude, and a
        // tap on that info marker is what checks in.
        val infoMarker = maps.map.markers.single { it.position.latitude == 57.7089 }
        assertTrue(infoMarker !== marker)
        maps.map.markerClickListener!!.onMarkerClick(infoMarker)
        // The latitude picked above leads to Harbour Kiosk, with its own palette and currency.
        assertCheckedIn("Harbour Kiosk", "turqoise", "SEK")
    }
}
