// Stand-in for the app's backend: the state its endpoints share, kept in memory and seeded from
// stubs/backend/seed.json, the answer of each endpoint, and the restaurant's side as plain calls for tests.
package stubs.backend

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

class Reply(val status: Int, val body: String)

/** A form-encoded request body; "x[]" fields keep every value, a missing one is an empty list. */
class Form(val fields: Map<String, List<String>>) {
    operator fun get(name: String) = fields[name]?.firstOrNull() ?: ""
    fun int(name: String) = get(name).toInt()
    fun list(name: String) = fields[name] ?: emptyList()
    fun record() = fields.filterKeys { it != "secretWord" }.mapValues { it.value.first() }
}

class User(val customerId: String, var email: String, var name: String, val stripeId: String = "cus_" + newId(14))

fun newId(n: Int) = (1..n).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".random() }.joinToString("")

fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

private const val ADMIN = "/api/admin/"
private const val MAIN = "/api/test/v1/"
private val SUCCESS = Reply(200, "\"success\"")
private val NOT_FOUND = Reply(404, "\"not found\"")
private val WRONG_STATE = Reply(409, "\"wrong order state\"")

class Store(private val seedFile: File = File("stubs/backend/seed.json")) {
    lateinit var seed: JSONObject
    var envStatus = "up"
    /** true: every endpoint answers 500. */
    var down = false
    val users = LinkedHashMap<String, User>()
    /** customerId -> cards, each as getMySources lists it */
    val cards = LinkedHashMap<String, MutableList<JSONObject>>()
    /** qrCode -> order as getMyPendingOrders2 lists it, plus customerId, payStatus and deviceToken */
    val orders = LinkedHashMap<String, JSONObject>()
    val paymentIntents = LinkedHashMap<String, JSONObject>()
    val ephemeralKeys = mutableListOf<JSONObject>()
    /** pmId -> card fingerprint; unknown pmIds get one derived from the id */
    val fingerprints = HashMap<String, String>()
    val detachedPMs = mutableListOf<String>()
    /** e-mail -> last code sent */
    val validationCodes = HashMap<String, String>()
    val feedback = mutableListOf<Map<String, String>>()
    val receipts = mutableListOf<Map<String, String>>()
    /** installationId -> posted device info */
    val devices = LinkedHashMap<String, Map<String, String>>()
    /** customerId -> posted fields */
    val lastRestaurants = HashMap<String, Map<String, String>>()
    val locations = HashMap<String, Map<String, String>>()
    val stripeErrors = mutableListOf<Map<String, String>>()

    init { reset() }

    fun reset() {
        seed = JSONObject(seedFile.readText())
        envStatus = seed.getString("envStatus")
        down = false
        listOf(users, cards, orders, paymentIntents, fingerprints, validationCodes, devices, lastRestaurants, locations).forEach { it.clear() }
        listOf(ephemeralKeys, detachedPMs, feedback, receipts, stripeErrors).forEach { it.clear() }
        seed.getJSONArray("users").objects().forEach { registerUser(it.getString("customerId"), it.getString("email"), it.getString("name")) }
        seed.getJSONObject("cards").let { c -> c.keys().forEach { cards[it] = c.getJSONArray(it).objects().toMutableList() } }
    }

    fun registerUser(customerId: String, email: String = customerId, name: String = "") =
        User(customerId, email, name, users[customerId]?.stripeId ?: "cus_" + newId(14)).also { users[customerId] = it }

    fun restaurant(name: String) = seed.getJSONArray("restaurants").objects().find { it.getString("name") == name }

    fun menuItem(id: Int) = seed.getJSONObject("menu").let { m -> m.keys().asSequence().flatMap { m.getJSONArray(it).objects() }.find { it.getInt("id") == id } }

    fun isOpen(restaurant: JSONObject, at: Calendar = Calendar.getInstance()): Boolean {
        val day = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")[at.get(Calendar.DAY_OF_WEEK) - 1]
        val open = restaurant.getString("open$day")
        val close = restaurant.getString("close$day")
        val now = SimpleDateFormat("HH:mm", Locale.US).format(at.time)
        return if (open < close) now >= open && now < close else open != close && (now >= open || now < close)
    }

    // ---- the restaurant's side ----

    /** preparing, ready, closed (collected: moves it to the completed list) ... */
    fun setOrderStatus(qrCode: String, orderReady: String) { orders.getValue(qrCode).put("orderReady", orderReady) }

    /** reason: outofstock, closing, comment (shows comment) or anything else */
    fun cancelOrder(qrCode: String, reason: String, comment: String = "") {
        orders.getValue(qrCode).put("orderReady", "cancelled").put("cancelReason", reason).put("cancelComment", comment)
    }

    /** newQuantities: index in the order's content -> new quantity (0 = removed); line prices follow. */
    fun modifyOrder(qrCode: String, comment: String, newQuantities: Map<Int, Int>) {
        val order = orders.getValue(qrCode).put("orderReady", "modified").put("modifiedComment", comment)
        for ((i, n) in newQuantities) {
            val line = order.getJSONArray("content").getJSONObject(i)
            val count = quantity(line)
            line.put("modifieditems", n.toString()).put("itemPrice", line.getInt("itemPrice") / count * n)
                .put("itemPriceExVat", line.getInt("itemPriceExVat") / count * n)
        }
    }

    /** Refunds `count` of the order's content line `index`. */
    fun refund(qrCode: String, index: Int, count: Int) {
        val order = orders.getValue(qrCode)
        val line = order.getJSONArray("content").getJSONObject(index)
        val quantity = quantity(line)
        order.getJSONArray("refundContent").put(JSONObject().put("itemId", line.getString("itemId")).put("numRefunded", count.toString())
            .put("priceRefunded", line.getInt("itemPrice") / quantity * count)
            .put("priceRefundedExVat", line.getInt("itemPriceExVat") / quantity * count).put("refundTimeStamp", now()))
    }

    /** An order as the app would place it: items = menu item id -> quantity, no options. Returns its qrCode. */
    fun addOrder(customerId: String, restaurantName: String, items: Map<Int, Int>, orderReady: String = "not_ready"): String {
        val r = restaurant(restaurantName)!!
        val menu = items.keys.map { menuItem(it)!! }
        val prices = menu.map { it.getInt("price") * items.getValue(it.getInt("id")) }
        val exVat = menu.map { exVat(it.getInt("price"), it.getDouble("vat")) * items.getValue(it.getInt("id")) }
        val qrCode = newId(20)
        val fields = mapOf("customerId" to customerId, "restaurantId" to restaurantName, "restaurantIdInt" to r.getString("id"),
            "address" to r.getString("address"), "qrCode" to qrCode, "payStatus" to "authorized", "totalPrice" to "${prices.sum()}",
            "totalPriceExVat" to "${exVat.sum()}", "totalFee" to seed.getString("paymentFee"), "totalNumOfItems" to "${items.values.sum()}",
            "currency" to r.getString("currency"), "paymentRef" to "pi_" + newId(24), "station" to menu[0].getString("station"),
            "takeAway" to "0", "tableService" to "0", "tableNumber" to "-1").mapValues { listOf(it.value) } +
            mapOf("itemIds[]" to items.keys.map { "$it" }, "itemNames[]" to menu.map { it.getString("name") },
                "itemQuants[]" to items.values.map { "$it" }, "itemPrices[]" to prices.map { "$it" }, "itemPricesExVat[]" to exVat.map { "$it" },
                "itemComments[]" to menu.map { "" }, "itemContentKeys[]" to menu.map { "" }, "itemHasOptions[]" to menu.map { "0" })
        createOrder(Form(fields))
        setOrderStatus(qrCode, orderReady)
        return qrCode
    }

    // ---- the endpoints ----

    fun handle(path: String, f: Form): Reply {
        if (down) return Reply(500, "\"backend down\"")
        val customer = f["customerId"]
        return when (path) {
            ADMIN + "checkEnvStatus.php" -> Reply(200, JSONObject.quote(envStatus))
            ADMIN + "getMinAppVersion.php" -> seed.getJSONObject("appVersion").let { v ->
                json(JSONArray().put(JSONObject(v, v.keys().asSequence().filter { it == f["appType"] || it.startsWith(f["appType"] + "_") }.toList().toTypedArray())))
            }
            ADMIN + "getUrlLinks.php" -> json(seed.getJSONArray("urlLinks"))

            MAIN + "customer/getRestaurants3.php" -> json(seed.getJSONArray("restaurants"))
            MAIN + "customer/getStations.php" -> json(seed.getJSONObject("stations").optJSONArray(f["restaurantId"]) ?: JSONArray())
            MAIN + "customer/isPlaceOpen.php" -> restaurant(f["restaurantId"])?.let { Reply(200, isOpen(it).toString()) } ?: NOT_FOUND
            MAIN + "createOrder/getRestaurantMenu2.php" -> json(JSONArray((seed.getJSONObject("menu").optJSONArray(f["restaurantId"]) ?: JSONArray()).objects().map { menuJson(it) }))
            MAIN + "createOrder/getOptions.php" -> menuItem(f.int("menuId"))?.let { item ->
                json(JSONArray((item.optJSONArray("options") ?: JSONArray()).objects().map { g ->
                    JSONObject().put("dbName", g.getString("dbName")).put("localized", localized(g, f["language"]))
                        .put("mandatory", g.getInt("mandatory")).put("canChooseSeveral", g.getInt("canChooseSeveral"))
                        .put("options", JSONArray(g.getJSONArray("options").objects().map { o ->
                            JSONObject().put("menuId", item.getInt("id")).put("name", o.getString("name")).put("price", o.getInt("price"))
                                .put("priceexvat", exVat(o.getInt("price"), item.getDouble("vat"))).put("availability", o.getInt("availability"))
                        }))
                }))
            } ?: NOT_FOUND
            MAIN + "handleOrder/getTypes.php" -> json(JSONArray(seed.getJSONArray("types").objects().map {
                JSONObject().put("dbName", it.getString("dbName")).put("vatType", it.getString("vatType")).put("canComment", it.getInt("canComment"))
                    .put(f["language"], localized(it, f["language"]))
            }))
            MAIN + "handleOrder/getSubtypes.php" -> json(JSONArray(seed.getJSONArray("subtypes").objects().map {
                JSONObject().put("dbName", it.getString("dbName")).put(f["language"], localized(it, f["language"]))
            }))

            MAIN + "customer/isUserRegistered.php" -> json(JSONArray(users.values.filter { it.email.equals(f["email"], true) }.take(1).map {
                JSONObject().put("customerId", it.customerId).put("email", it.email).put("name", it.name)
            }))
            MAIN + "customer/sendNewValidationCode.php" -> SUCCESS.also { validationCodes[f["customerEmail"]] = f["fourDigitNum"] }
            MAIN + "customer/newUser2.php" -> SUCCESS.also { registerUser(customer, customer, f["customerName"]) }
            MAIN + "customer/setCustomerInfo.php" -> users[customer]?.let { it.email = f["email"]; it.name = f["displayName"]; SUCCESS } ?: NOT_FOUND
            MAIN + "customer/deleteProfile.php" -> users.remove(customer)?.let {
                cards.remove(customer); devices.values.removeIf { it["customerId"] == customer }; SUCCESS
            } ?: NOT_FOUND
            MAIN + "customer/updateUserRestaurant.php" -> SUCCESS.also { lastRestaurants[customer] = f.record() }
            MAIN + "customer/updateLocation.php" -> SUCCESS.also { locations[customer] = f.record() }
            MAIN + "customer/setDeviceInfoAndroid2.php" -> SUCCESS.also { devices[f["installationId"]] = f.record() }
            MAIN + "customer/sendFeedback.php" -> SUCCESS.also { feedback += f.record() }

            MAIN + "customer/getMySources.php" -> json(JSONArray(cards[customer] ?: emptyList<JSONObject>()))
            MAIN + "customer/uploadSource2.php" -> {
                val list = cards.getOrPut(customer) { mutableListOf() }
                list.removeAll { it.getString("sourceId") == f["sourceId"] }
                if (f["defaultSource"] == "yes") list.forEach { it.put("defaultSource", "no") }
                list += JSONObject().put("brand", f["brand"]).put("last4String", f["last4"]).put("sourceFingerprint", f["sourceFingerprint"])
                    .put("sourceId", f["sourceId"]).put("defaultSource", f["defaultSource"]).put("endMonth", f.int("endM"))
                    .put("endYear", f.int("endY")).put("active", f["active"]).put("type", f["type"])
                SUCCESS
            }
            MAIN + "customer/setDefPaymentMethod.php" -> cards[customer]?.takeIf { l -> l.any { it.getString("sourceId") == f["pmId"] } }?.let { l ->
                l.forEach { it.put("defaultSource", if (it.getString("sourceId") == f["pmId"]) "yes" else "no") }; SUCCESS
            } ?: NOT_FOUND
            MAIN + "customer/updateCardStatus.php" -> {
                f.list("sourceId[]").zip(f.list("active[]")).forEach { (id, active) ->
                    cards[customer]?.find { it.getString("sourceId") == id }?.put("active", active)
                }
                SUCCESS
            }
            MAIN + "customer/detachPMFromDb.php" -> if (cards.values.count { l -> l.removeAll { it.getString("sourceId") == f["sourceId"] } } > 0) SUCCESS else NOT_FOUND
            // Every sourceId succeeds here and is only recorded in detachedPMs, unlike Stripe,
            // which answers with an error when the payment method is unknown or not attached to a
            // customer.
            MAIN + "stripeAPI/detachPaymentMethod.php" -> SUCCESS.also { detachedPMs += f["sourceId"] }
            // Stripe gives the same fingerprint to every payment method made from one card number;
            // here two pmIds share one only if a test puts the same value into fingerprints,
            // otherwise each id hashes to its own.
            MAIN + "stripeAPI/retrievePmCardFingerprint.php" -> Reply(200, "\n" + JSONObject.quote(fingerprints.getOrPut(f["pmId"]) {
                "fp" + UUID.nameUUIDFromBytes(f["pmId"].toByteArray()).toString().replace("-", "").take(14)
            }))
            MAIN + "stripeAPI/ephemeralKey.php" -> users[customer]?.let {
                val created = System.currentTimeMillis() / 1000
                // Always a test-mode key (livemode false, ek_test_ secret), whereas Stripe sets
                // livemode from the API key the request was made with.
                val key = JSONObject().put("id", "ephkey_" + newId(24)).put("object", "ephemeral_key")
                    .put("associated_objects", JSONArray().put(JSONObject().put("id", it.stripeId).put("type", "customer")))
                    .put("created", created).put("expires", created + 3600).put("livemode", false).put("secret", "ek_test_" + newId(32))
                ephemeralKeys += key
                json(key)
            } ?: NOT_FOUND

            MAIN + "stripeAPI/createPaymentIntent2.php" -> users[customer]?.let {
                val id = "pi_" + newId(24)
                val fee = seed.getInt("paymentFee")
                // Nothing here ever confirms the intent, so its status stays
                // requires_payment_method until it is cancelled; a Stripe intent with manual
                // capture moves to requires_capture once the client confirms a payment.
                val pi = JSONObject().put("id", id).put("client_secret", id + "_secret_" + newId(24)).put("fee", fee)
                    .put("amount", f.int("totalPrice") + fee).put("currency", f["currency"]).put("customer", it.stripeId)
                    .put("company", f["company"]).put("capture_method", "manual").put("status", "requires_payment_method")
                paymentIntents[id] = pi
                json(JSONObject().put("client_secret", pi.getString("client_secret")).put("fee", fee))
            } ?: NOT_FOUND
            // Any known intent becomes canceled whatever its status, unlike Stripe, which refuses
            // to cancel an intent that has already succeeded or been canceled.
            MAIN + "stripeAPI/cancelPaymentIntent.php" -> paymentIntents[f["paymentIntentId"]]?.let { it.put("status", "canceled"); SUCCESS } ?: NOT_FOUND
            MAIN + "stripeAPI/logStripeError.php" -> SUCCESS.also { stripeErrors += f.record() }

            MAIN + "createOrder/createMultipleItemsOrder10.php" -> createOrder(f)
            MAIN + "createOrder/getMyPendingOrders2.php" -> json(JSONArray(orders.values.filter { it.getString("customerId") == f["loggedInUser"] && !completed(it) }))
            MAIN + "createOrder/getMyCompletedOrders3.php" -> json(JSONArray(orders.values.filter { it.getString("customerId") == customer && completed(it) }))
            MAIN + "createOrder/acceptCancelledOrder.php" -> changeOrder(f, "cancelled") { it.put("orderReady", "cancelAck") }
            MAIN + "createOrder/acceptModifiedOrder.php" -> changeOrder(f, "modified") {
                it.put("orderReady", "not_ready").put("totalPrice", f.int("newPrice")).put("totalPriceExVat", f.int("newPriceExVat")).put("numOfItems", f.int("newCount"))
            }
            MAIN + "createOrder/declineModifiedOrder.php" -> changeOrder(f, "modified") {
                it.put("orderReady", "cancelAck")
                paymentIntents[it.getString("paymentIntentId")]?.put("status", "canceled")
            }
            MAIN + "handleOrder/sendReceipt5.php" -> orders[f["qrCode"]]?.let {
                receipts += mapOf("qrCode" to f["qrCode"], "email" to (users[it.getString("customerId")]?.email ?: it.getString("customerId"))); SUCCESS
            } ?: NOT_FOUND
            else -> NOT_FOUND
        }
    }

    private fun createOrder(f: Form): Reply {
        val qrCode = f["qrCode"]
        if (qrCode.isEmpty() || orders.containsKey(qrCode)) return Reply(409, "\"qrCode missing or taken\"")
        val keys = f.list("itemContentKeys[]")
        val optionKeys = f.list("optionContentKeys[]")
        val content = f.list("itemIds[]").indices.map { i ->
            val key = keys.getOrElse(i) { "" }
            val options = optionKeys.indices.filter { key.isNotEmpty() && optionKeys[it] == key }.map { j ->
                JSONObject().put("menuId", f.list("itemIds[]")[i].toInt()).put("contentKey", key).put("optionName", f.list("optionNames[]")[j])
                    .put("price", f.list("optionPrices[]")[j].toInt()).put("priceExVat", f.list("optionPricesExVat[]")[j].toInt())
            }
            JSONObject().put("menuId", f.list("itemIds[]")[i].toInt()).put("itemId", f.list("itemNames[]")[i])
                .put("numOfItems", f.list("itemQuants[]")[i].toInt()).put("modifieditems", "")
                .put("itemPrice", f.list("itemPrices[]")[i].toInt()).put("itemPriceExVat", f.list("itemPricesExVat[]")[i].toInt())
                .put("comment", f.list("itemComments[]").getOrElse(i) { "" }).put("hasOptions", f.list("itemHasOptions[]")[i].toInt())
                .put("contentKey", key).put("options", JSONArray(options))
        }
        val order = JSONObject()
        listOf("customerId", "restaurantId", "address", "currency", "qrCode", "station", "payStatus", "deviceToken").forEach { order.put(it, f[it]) }
        listOf("restaurantIdInt", "totalPrice", "totalPriceExVat", "totalFee", "takeAway", "tableService", "tableNumber").forEach { order.put(it, f.int(it)) }
        order.put("numOfItems", f.int("totalNumOfItems")).put("paymentIntentId", f["paymentRef"]).put("orderReady", "not_ready")
            .put("cancelReason", "").put("cancelComment", "").put("modifiedComment", "").put("orderTimeStamp", now())
            .put("hasOptions", if (content.any { it.getInt("hasOptions") == 1 }) 1 else 0)
            .put("content", JSONArray(content)).put("refundContent", JSONArray())
        orders[qrCode] = order
        return SUCCESS
    }

    private fun changeOrder(f: Form, from: String, change: (JSONObject) -> Unit): Reply {
        val order = orders[f["qrCode"]] ?: return NOT_FOUND
        if (order.getString("orderReady") != from) return WRONG_STATE
        change(order)
        return SUCCESS
    }

    /** A content line's quantity, after a modification if there was one. */
    private fun quantity(line: JSONObject) = line.getString("modifieditems").ifEmpty { line.getString("numOfItems") }.toInt()

    private fun completed(order: JSONObject) = order.getString("orderReady") in setOf("closed", "cancelAck")

    private fun menuJson(item: JSONObject): JSONObject {
        val o = JSONObject(item, item.keys().asSequence().filter { it != "description" && it != "options" }.toList().toTypedArray())
        o.put("priceexvat", exVat(item.getInt("price"), item.getDouble("vat")))
            .put("hasOption", if ((item.optJSONArray("options")?.length() ?: 0) > 0) 1 else 0)
        seed.getJSONArray("languages").let { l -> (0 until l.length()).forEach { o.put("description_" + l.getString(it), item.getJSONObject("description").optString(l.getString(it))) } }
        return o
    }

    private fun localized(o: JSONObject, language: String) = o.optString(language).ifEmpty { o.getString("english") }

    private fun exVat(price: Int, vat: Double) = Math.round(price * 100 / (100 + vat)).toInt()

    private fun json(value: Any) = Reply(200, value.toString())

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
