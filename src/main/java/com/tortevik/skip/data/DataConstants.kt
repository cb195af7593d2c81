package com.tortevik.skip.data

internal object DataConstants {
    const val globalSecret = "YOUR_GLOBAL_SECRET"
    /**
     * Unlike the const value above, these are vars, so they can be reassigned at runtime
     * (e.g. to point the app at a backend on this machine).
     */
    var endpointAdminURL = "https://backend.example/api/admin/"
    var endpointURL = "https://backend.example/api/test/v1/"
}
