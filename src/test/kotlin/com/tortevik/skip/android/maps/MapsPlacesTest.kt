/*
 * Shows the map's place list before and after a location fix: first in the order it arrives, then
 * re-sorted by distance from the user, with the fix also sent to the store. The test grants
 * location and turns GPS on, waits for three markers and settles so the rows are bound. It then
 * pauses and resumes Main before simulating the fix. rows reads the place names from checkInView
 * and skips child 0.
 */
package com.tortevik.skip.android.maps

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.globals.GlobalVars
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The map shows a marker and a list row per visible place; the user's locations, also after a pause, re-sort the list and reach the backend. */
@RunWith(RobolectricTestRunner::class)
class MapsPlacesTest {
    @Test
    fun placesAreListedByDistanceFromTheUsersLocation() {
        TestApp.reset()
        TestApp.login("anna@example.com")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = TestApp.launch() as MainActivity
        lateinit var maps: MapsFragment
        TestApp.waitUntil("map with markers") {
            (main.supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG") as MapsFragment?)?.also { maps = it }?.map?.markers?.size == 3
        }
        TestApp.settle()
        // Child 0 is skipped, just as the empty first entry of skipPlaces is dropped below.
        fun rows() = (1 until maps.checkInView.childCount).map { maps.checkInView.getChildAt(it).findViewById<TextView>(R.id.restaurantName).text.toString() }
        assertEquals(listOf("Bistro Nord", "Harbour Kiosk", "Park Cafe"), rows())

        TestApp.controller.pause().resume().postResume() // back from another screen: updates asked for again
        // In Malmö: Park Cafe is nearest, then Harbour Kiosk (Gothenburg), then Bistro Nord (Stockholm)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.6; longitude = 13.0; time = 1 })
        // settle lets the location update run, re-sort skipPlaces and rebind the rows before they
        // are read.
        TestApp.settle()
        // drop(1) leaves out the empty first entry of skipPlaces.
        assertEquals(listOf("Park Cafe", "Harbour Kiosk", "Bistro Nord"), GlobalVars.skipPlaces.drop(1).map { it.name })
        assertEquals(listOf("Park Cafe", "Harbour Kiosk", "Bistro Nord"), rows())
        TestApp.waitUntil("location sent") { TestApp.store.locations["anna@example.com"] != null }
        // The store keeps the sent latitude as a string.
        assertEquals("55.6", TestApp.store.locations.getValue("anna@example.com")["latitude"])
    }
}
