/*
 * Starts the map without the location permission and answers the permission request three ways:
 * denied, granted with GPS on, and granted with GPS off. answerPermission holds the shared path.
 * It waits for the three markers, checks that the permission pop-up is in view and taps its
 * button, checks that the request asks for fine location only, and hands the chosen result to
 * Main's onRequestPermissionsResult. Each test sets the GPS provider before that call and checks
 * the map or the started activities after it.
 */
package com.tortevik.skip.android.maps

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.activities.MainActivity
import com.tortevik.skip.android.fragments.maps.MapsFragment
import com.tortevik.skip.android.pop_up_views.OneButtonPopUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Without the location permission the map asks for it; a denial leaves it without location, a grant centres it on the user. */
@RunWith(RobolectricTestRunner::class)
class MapsPermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the app's LocationManager, used to switch GPS on or off, set a last known fix and
     * feed location updates.
     */
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    private lateinit var main: MainActivity
    private lateinit var maps: MapsFragment

    @Before
    fun setUp() {
        TestApp.reset()
        TestApp.login("anna@example.com")
    }

    /** Opens the map, taps the permission pop-up's button and answers the request with [result]. */
    private fun answerPermission(result: Int) {
        main = TestApp.launch() as MainActivity
        TestApp.waitUntil("map") { (main.supportFragmentManager.findFragmentByTag("MAPS_FRAG_TAG") as MapsFragment?)?.also { maps = it }?.map?.markers?.size == 3 }
        TestApp.settle()
        val popUp = main.findViewById<OneButtonPopUp>(R.id.location_permission_popup)
        assertEquals(main.getString(R.string.map_permission_title), popUp.popUpTitle.text.toString())
        // The pop-up is in view while its translationY is negative, and back at 0 once the button
        // is tapped.
        assertTrue(popUp.translationY < 0)
        popUp.popUpButton.performClick()
        TestApp.settle()
        assertEquals(0f, popUp.translationY)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // A grant is also recorded on the application, so later permission checks see it.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Passing the request's own code and permissions makes this result match the request Main
        // made.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        TestApp.settle()
    }

    @Test
    fun denialLeavesTheMapWithoutTheUsersLocation() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        answerPermission(PackageManager.PERMISSION_DENIED)
        assertFalse(maps.map.isMyLocationEnabled)
        // A denial registers no location listener, so the simulated fix below reaches nothing and
        // no location is sent to the store.
        assertTrue(locations.locationUpdateListeners.isEmpty())
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.6; longitude = 13.0 })
        TestApp.settle()
        assertTrue(TestApp.store.locations.isEmpty())
    }

    @Test
    fun grantCentresTheMapOnTheUser() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.6; longitude = 13.0 })
        answerPermission(PackageManager.PERMISSION_GRANTED)
        assertTrue(maps.map.isMyLocationEnabled)
        // With a last known fix, the camera moves there at zoom 15. The 0.05 tolerance allows for
        // small differences in the camera target.
        assertEquals(15f, maps.map.cameraPosition.zoom)
        assertEquals(55.6, maps.map.cameraPosition.target.latitude, 0.05)
        assertEquals(13.0, maps.map.cameraPosition.target.longitude, 0.05)
    }

    @Test
    fun locationSettingsThatAreOffOpenTheSystemSettings() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        answerPermission(PackageManager.PERMISSION_GRANTED)
        // generateSequence drains every started-for-result intent until it gets null, so the
        // filter sees all of them.
        val started = generateSequence { shadowOf(main).nextStartedActivityForResult }.toList()
        // Exactly one settings intent is started, with request code 2.
        assertEquals(listOf(2), started.filter { it.intent.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS }.map { it.requestCode })
    }
}
