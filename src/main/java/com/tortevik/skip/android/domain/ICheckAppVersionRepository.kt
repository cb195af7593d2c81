/*
 * Repository contract whose suspend check returns a Result holding MinAppVersionDomain.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.MinAppVersionDomain

interface ICheckAppVersionRepository {
    suspend fun checkAppVersion(): Result<MinAppVersionDomain>
}
