/*
 * Sends an order's totals, currency, customer and company to a payment-intent endpoint and turns
 * the JSON reply into PaymentInfoData with a client secret and a fee. The public call hands the
 * private request to safeApiCall, and the private request does the HTTP call and the parsing. A
 * non-success status becomes Result.Error.
 */
package com.tortevik.skip.data.api

import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.safeApiCall
import com.tortevik.skip.data.api.model.PaymentInfoData
import com.tortevik.skip.data.error.MyExceptions
import org.json.JSONObject

class InitPaymentIntentRemoteDataSource(private val service: InitPaymentIntentService) {

    suspend fun initPaymentIntentCall(customerId: String, totalPrice:Int, totalPriceExVat:Int, currency: String, company: String): Result<PaymentInfoData> = safeApiCall(
        call = { initPaymentIntent(customerId, totalPrice, totalPriceExVat, currency, company) },
        errorMessage = "error"
    )

    private suspend fun initPaymentIntent(customerId: String, totalPrice:Int, totalPriceExVat:Int, currency: String, company: String): Result<PaymentInfoData> {
        // The arguments go out as form fields in the parameter order of
        // InitPaymentIntentService.initPaymentIntent.
        val response =  service.initPaymentIntent("SECRET_WORD_PLACEHOLDER", customerId, totalPrice, totalPriceExVat, currency, company)

        return if (response.isSuccessful) {

            // The body is read once as a string, and a null body leaves jResult null.
            val jResult = response.body()?.string()?.let {
                JSONObject(
                    it
                )
            }

            // An empty body yields an empty client secret and no fee
            val (clientSecret, fee) = when{
                // org.json getString and getInt throw if a key is missing or has the wrong type.
                // For example, {"client_secret":"abc","fee":25} gives PaymentInfoData("abc", 25).
                jResult != null -> Pair(
                    jResult.getString("client_secret"),
                    jResult.getInt("fee")
                )
                else -> Pair("", 0)
            }

            Result.Success(
                data = PaymentInfoData(
                clientSecret = clientSecret,
                orderFee = fee))
        } else {
            // The error carries no status code or server message.
            Result.Error(MyExceptions())
        }
    }
}
