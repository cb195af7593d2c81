/*
 * Runs the data layer's use cases, as Injection builds them, against stubs.backend.Backend. setUp
 * starts and resets the backend, then points DataConstants' endpoint URLs at it before any use
 * case is built, so each test sees a fresh store. A test takes a use case from an Injection
 * provider and invokes it inside runBlocking. ok() unwraps a Result.Success, so an Error result
 * fails the test. Some tests seed orders or set store.down through Backend.store before the call.
 */
package com.tortevik.skip.data

import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.domain.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

/** The data layer's use cases, as Injection builds them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Before
    fun setUp() {
        // reset comes after start, so data left by an earlier test is cleared even when the same
        // server is reused.
        val base = Backend.start()
        Backend.reset()
        DataConstants.endpointURL = base + "api/test/v1/"
        DataConstants.endpointAdminURL = base + "api/admin/"
    }

    /**
     * An Error result fails here with a ClassCastException rather than an assertion message.
     */
    private fun <T : Any> ok(result: Result<T>): T = (result as Result.Success).data

    @Test
    fun envStatusKeepsTheQuotesMainComparesWith() = runBlocking {
        // The expected value keeps its JSON quotes, so the raw body reaches the caller unparsed.
        assertEquals("\"up\"", ok(Injection.provideCheckEnvStatusUseCase()()))
    }

    @Test
    fun menuFallsBackToEnglishWhereTheLanguageHasNoText() = runBlocking {
        val menu = ok(Injection.provideGetMenuUseCase()("Bistro Nord", "swedish"))
        // Item 13 has no Swedish text, so its English description is returned. The next check
        // proves that other items still have a description, so the fallback does not apply to
        // every item.
        assertEquals("Soup of the day with bread", menu.first { it.id == 13 }.localizedDescription)
        assertTrue(menu.any { it.id != 13 && it.localizedDescription.isNotEmpty() })
    }

    @Test
    fun emptyListsAndUnknownUsersAreSuccesses() = runBlocking {
        // An unknown user gives an empty Success, not an Error, for pending orders and cards.
        // Registration comes back with an empty customerId.
        assertEquals(0, ok(Injection.provideGetPendingOrdersUseCase()("nobody@example.com")).size)
        assertEquals(0, ok(Injection.provideGetMyCardsUseCase()("nobody@example.com")).size)
        assertEquals("", ok(Injection.provideIsUserRegisteredUseCase()("nobody@example.com")).customerId)
        assertEquals("anna@example.com", ok(Injection.provideIsUserRegisteredUseCase()("anna@example.com")).customerId)
    }

    @Test
    fun completedOrdersCarryTheirLinesAndRefunds() = runBlocking {
        // The order has two lines, item 11 twice and item 12 once, so it has two content entries.
        // The single refund call gives one refund entry.
        val qr = Backend.store.addOrder("anna@example.com", "Bistro Nord", mapOf(11 to 2, 12 to 1), orderReady = "closed")
        Backend.store.refund(qr, 0, 1)
        val order = ok(Injection.provideGetCompletedOrdersUseCase()("anna@example.com")).single()
        assertEquals(qr, order.qrCode)
        assertEquals(2, order.content.size)
        assertEquals(1, order.refundContent!!.size)
    }

    @Test
    fun aFailingBackendGivesAnError() = runBlocking {
        // With the store down, both calls return Result.Error instead of throwing out of
        // runBlocking.
        Backend.store.down = true
        assertTrue(Injection.provideGetRestUseCase()() is Result.Error)
        assertTrue(Injection.provideSendReceiptUseCase()("any") is Result.Error)
    }
}
