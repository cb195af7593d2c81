/*
 * Holds a customer id together with a list of source ids and a list of active values.
 */
package com.tortevik.skip.data.api.model

import java.util.ArrayList

data class CardStatusData(val customerId: String, val sourceId: ArrayList<String>, val active: ArrayList<String>)
