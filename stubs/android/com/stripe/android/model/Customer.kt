// Stand-in for Stripe's Customer model.
package com.stripe.android.model

/**
 * Stripe's Customer also carries sources and e-mail.
 */
class Customer internal constructor(val id: String)
