/*
 * Click callback where kind picks the action: 0 and 1 toggle an IptvChannel's favourite, 2 selects
 * a ChannelSource, and others select an IptvPackage.
 */
package app.core

import norrarix.ott.presentation.livetv.LiveTvViewModel

class LiveTvClickHandler(val viewModel: LiveTvViewModel, val kind: Int) : (Any?) -> Unit {

    override fun invoke(obj: Any?) {
        when (this.kind) {
            0 -> viewModel.toggleFavorite((obj as IptvChannel).id)
            1 -> viewModel.toggleFavorite((obj as IptvChannel).id)
            2 -> viewModel.selectSource(obj as ChannelSource)
            else -> viewModel.selectPackage(obj as IptvPackage)
        }
    }
}
