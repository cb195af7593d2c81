package com.tortevik.skip.data

internal object DataConstants {
    const val endpointAdminURL = "https://backend.example/api/admin/"
    const val globalSecret = "YOUR_GLOBAL_SECRET"
    /**
     * Unlike the const values above, this is a var, so it can be reassigned at runtime.
     */
    var endpointURL = "https://backend.example/api/test/v1/"
}
