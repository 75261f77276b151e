/*
 * Calls AppCore.flushGuarded with the user's own id each time the feed reports a join.
 */
package com.selvevik.android

import kotlinx.coroutines.flow.FlowCollector

internal class JoinCollector(private val mine: String) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        AppCore.flushGuarded(mine)
    }
}
