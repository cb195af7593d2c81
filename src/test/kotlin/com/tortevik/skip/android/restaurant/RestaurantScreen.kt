/*
 * Drives the app's restaurant screen in tests by visible text and view ids, the way a user would.
 * The constructor makes one place visible in TestApp's seed, logs in if a user is given, launches
 * the app and waits for the restaurant fragment. Every tap or click is followed by TestApp.settle
 * so the next step sees its effects. Menu helpers such as item and plus need the menu loaded first
 * (orderNow or waitForMenu) and the type and subtype expanded. Results are read back from the
 * fragment's views and from GlobalVars (myMenus, myMenu, newOrderDense), which the app fills.
 */
package com.tortevik.skip.android.restaurant

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tortevik.skip.android.R
import com.tortevik.skip.android.TestApp
import com.tortevik.skip.android.fragments.restaurant.RestaurantFragment
import com.tortevik.skip.android.globals.GlobalVars
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Sets the place's hours in the backend: closed today, open 10-18 on the other days. */
fun closedToday(place: String) {
    // Locale.US gives an English short day name, such as "Wed", whatever the device locale is, so
    // it matches the "Mon".."Sun" keys below.
    val today = SimpleDateFormat("EEE", Locale.US).format(Calendar.getInstance().time)
    TestApp.store.restaurant(place)!!.apply {
        // Today gets the same open and close time, a zero-length window. On a Wednesday this sets
        // openWed and closeWed to "10:00" and closeThu to "18:00". The !! throws if the store has
        // no restaurant with that name.
        listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun").forEach { put("open$it", "10:00").put("close$it", if (it == today) "10:00" else "18:00") }
    }
}

/** The restaurant screen reached from LauncherActivity with `place` the only visible place, driven through its views. */
class RestaurantScreen(place: String = "Bistro Nord", user: String? = "anna@example.com") {
    val main: FragmentActivity
    val fragment: RestaurantFragment

    init {
        // Every restaurant is set to visible 1 or 0 by name. A place that matches no name leaves
        // no restaurant visible.
        TestApp.store.seed.getJSONArray("restaurants").let { r ->
            (0 until r.length()).forEach { r.getJSONObject(it).put("visible", if (r.getJSONObject(it).getString("name") == place) 1 else 0) }
        }
        // A null user launches the app without logging in.
        user?.let { TestApp.login(it) }
        main = TestApp.launch() as FragmentActivity
        // The wait ends only when the fragment is attached and has a view. The lookup is repeated
        // because the wait only tests the condition.
        TestApp.waitUntil("check-in") { main.supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG")?.view != null }
        fragment = main.supportFragmentManager.findFragmentByTag("RESTAURANT_FRAG_TAG") as RestaurantFragment
        TestApp.settle()
    }

    fun string(id: Int, vararg args: Any): String = fragment.getString(id, *args)

    fun text(id: Int) = fragment.requireView().findViewById<TextView>(id).text.toString()

    /** The shown TextView with this text, searched under `root`. */
    fun find(text: String, root: View = fragment.requireView()): TextView =
        shown(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text } ?: throw AssertionError("no \"$text\" shown")

    /** Taps the text, or the nearest row or view around it that takes taps, and lets the screen settle. */
    fun tap(text: String, root: View = fragment.requireView()) {
        var v: View = find(text, root)
        // The climb goes from the matched text up to the first ancestor with a click listener. If
        // none exists up to the root, casting the root's non-View parent throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        TestApp.settle()
    }

    fun tap(id: Int) {
        fragment.requireView().findViewById<View>(id).performClick()
        TestApp.settle()
    }

    /** The list row showing this text. */
    fun row(text: String, root: View = fragment.requireView()): View {
        var v: View = find(text, root)
        // The result is the direct child of the RecyclerView, which is the row's item view. Text
        // that is not inside a list fails with a cast error at the root.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    fun row(listId: Int, position: Int): View =
        fragment.requireView().findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView

    /** The menu row of an item, inside an expanded type and subtype. */
    fun item(name: String) = row(name, fragment.requireView().findViewById(R.id.recyclerViewRest))

    fun plus(name: String) = click(item(name), R.id.stepperPlus)

    fun minus(name: String) = click(item(name), R.id.stepperMinus)

    /** Now (eat here), served to self: the menu of the first online station. */
    fun orderNow() {
        tap(string(R.string.pre_order_option_direct))
        tap(string(R.string.serve_self_selected))
        waitForMenu()
    }

    fun waitForMenu() {
        // The wait needs both: myMenus filled and the progress view gone. Only then are the menu
        // rows shown.
        TestApp.waitUntil("menu") { GlobalVars.myMenus.isNotEmpty() && fragment.progressView.visibility == View.GONE }
        TestApp.settle()
    }

    /**
     * The id is looked up under the given row, so each stepper button belongs to that row's item.
     */
    fun click(v: View, id: Int) = v.findViewById<View>(id).performClick().also { TestApp.settle() }

    /** Now, self-served at the bar: one Cola in the basket. */
    fun colaInBasket() {
        orderNow()
        tap("Drinks")
        tap("Soft drinks")
        plus("Cola")
    }

    /** The basket button: the place-open and station checks against the backend, then the summary or a pop-up. */
    fun pressBasket() {
        tap(R.id.order_button)
        // The progress view stays visible while the basket checks run against the backend.
        TestApp.waitUntil("checks") { fragment.progressView.visibility == View.GONE }
        TestApp.settle()
    }

    fun openSummary() {
        pressBasket()
        // The summary view sits below the screen until it opens, so a negative translationY means
        // it slid up.
        TestApp.waitUntil("order summary") { fragment.requireView().findViewById<View>(R.id.order_summary_view).translationY < 0 }
    }

    /**
     * Each basket line is rendered as items, " x" and the quantity, then " +name" per option, then
     * the comment in parentheses when it is not empty. For example, a quantity of 2, one option
     * "Ice" and comment "cold" add " x2 +Ice (cold)" after the items text.
     */
    fun basket() = GlobalVars.newOrderDense.map {
        "${it.items} x${it.quants}" + it.options.joinToString("") { o -> " +" + o.name } + (if (it.comments == "") "" else " (${it.comments})")
    }

    private fun shown(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it)) } } ?: emptyList())
}
