/*
 * Groups library coordinates by network in insertion order. The per-network set drops repeats,
 * since TpnInfo compares group, name and version. getTpnInfoFor returns a copy, empty for an
 * unseen network.
 */
package com.fyber.fairbid.plugin.adtransparency.utils

import com.fyber.fairbid.plugin.MediationNetwork

/**
 * The mediation networks' Maven libraries met while the project's dependencies resolve.
 */
class TpnInfoCollector {
    data class TpnInfo(val group: String, val name: String, val version: String)

    val tpnInfoMap: MutableMap<MediationNetwork, MutableSet<TpnInfo>> = linkedMapOf()

    fun add(network: MediationNetwork, tpnInfo: TpnInfo) {
        tpnInfoMap.getOrPut(network) { linkedSetOf() }.add(tpnInfo)
    }

    fun getTpnInfoFor(network: MediationNetwork): List<TpnInfo> = tpnInfoMap[network]?.toList() ?: emptyList()
}
