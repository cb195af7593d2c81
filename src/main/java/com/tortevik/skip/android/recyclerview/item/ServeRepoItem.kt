/*
 * Holds one serve type string as a list Item for ServeRepoDelegate.
 */
package com.tortevik.skip.android.recyclerview.item

import com.tortevik.skip.android.recyclerview.Item

class ServeRepoItem(val viewModel: ViewModel) : Item {

    data class ViewModel(val serveType: String)
}
