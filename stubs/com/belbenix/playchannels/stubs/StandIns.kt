// Starts the two server stand-ins (panel and Xtream server; neither is the real one) on one shared
// Catalog: StandIns.start() for tests, main() for trying them by hand.
package com.belbenix.playchannels.stubs

class StandIns(val panel: PanelStandIn, val xtream: XtreamStandIn) {
    fun stop() {
        panel.stop()
        xtream.stop()
    }

    companion object {
        /** Port 0 picks free ports; the panel's server_url is the Xtream stand-in's base URL. */
        fun start(panelPort: Int = 0, xtreamPort: Int = 0, catalog: Catalog = Catalog.load()): StandIns {
            val xtream = XtreamStandIn(catalog).start(xtreamPort)
            return StandIns(PanelStandIn(xtream.baseUrl, catalog).start(panelPort), xtream)
        }
    }
}

/** Args: [panelPort] [xtreamPort], 8080 and 8081 by default (the app's default panel address). */
fun main(args: Array<String>) {
    val standIns = StandIns.start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt() ?: 8081)
    println("Panel stand-in:  ${standIns.panel.baseUrl}")
    println("Xtream stand-in: ${standIns.xtream.baseUrl}")
}
