/*
 * Empty marker interface; CardInfoRepoDelegate uses it as its list element type.
 */
package com.tortevik.skip.android.recyclerview

interface Item { }
