/*
 * Lists the episodes of one podcast channel and starts playback of an episode when it is tapped.
 * onBindViews reads the station id and the channel from the fragment arguments, then builds a
 * PodcastEpisodeAdapter over the channel's episodes, with this fragment as its click listener. The
 * click callback receives a position into that same episode list. It stores the position in
 * TempDataHolder, marks podcast playback as playing, sets Utils.songInfo and passes the episode's
 * audio URL to PodcastPlaybackHelper.
 */
package com.calteto.radiofx_kernel.ui.fragments

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.calteto.radiofx_kernel.databinding.FragmentPodcastListBinding
import com.calteto.radiofx_kernel.managers.PreferencesManager
import com.calteto.radiofx_kernel.model.apipodcast.PodcastChannel
import com.calteto.radiofx_kernel.model.apipodcast.TempDataHolder
import com.calteto.radiofx_kernel.radio_service.PodcastPlaybackHelper
import com.calteto.radiofx_kernel.ui.adapters.podcast.PodcastEpisodeAdapter
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter
import com.calteto.radiofx_kernel.utils.Utils

class PodcastEpisodesFragment : BaseFragment<BasePresenter<*>, FragmentPodcastListBinding>(),
    PodcastEpisodeAdapter.OnPodcastEpisodeClickListener {
    private var mStationId: String? = null
    private var channel: PodcastChannel? = null
    private var adapter: PodcastEpisodeAdapter? = null

    override fun onBindViews() {
        super.onBindViews()
        if (arguments != null) {
            mStationId = requireArguments().getString("com.calteto.radiofx_kernel.ARG_STATION_ID")

            // API 33 added the class-typed getParcelable overload; older versions use the untyped
            // one.
            if (Build.VERSION.SDK_INT >= 33) {
                channel = arguments?.getParcelable("com.calteto.radiofx_kernel.ARG_STATION", PodcastChannel::class.java)
            } else {
                channel = arguments?.getParcelable("com.calteto.radiofx_kernel.ARG_STATION")
            }

            // Initialize RecyclerView
            binding!!.recyclerViewPodcast.setLayoutManager(LinearLayoutManager(context))

            // Initialize adapter
            adapter =
                PodcastEpisodeAdapter(channel!!.episodes, this)
            binding!!.recyclerViewPodcast.setAdapter(adapter)
        }
    }

    override fun getTitle(): Int {
        return 0
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPodcastListBinding {
        return FragmentPodcastListBinding.inflate(inflater, container, false)
    }

    override fun createPresenter(): BasePresenter<*>? {
        // The fragment works without a presenter.
        return null
    }


    override fun onEpisodeClickEpisode(position: Int) {
        val ch = channel ?: return
        val episodes = ch.episodes ?: return
        // A missing channel, a null episode list or an out-of-range position ends the click with
        // nothing changed.
        if (position < 0 || position >= episodes.size) return

        val episode = episodes[position]
        TempDataHolder.getInstance().setSelectedEpisodeIndex(position)

        // UI state
        PreferencesManager.setPodcastPlayPause(requireContext(), true)
        // A null title or subtitle becomes empty, so title "Ep 1" with no subtitle gives "Ep 1 :
        // ".
        Utils.songInfo = (episode.title ?: "") + " : " + (episode.subtitle ?: "")

        // URL
        val url = episode.audioUrl ?: return
        // The activity is read before playback starts, so the completion callback can finish it
        // without going back through the fragment.
        val act = activity

        PodcastPlaybackHelper.startPlaybackNonBlocking(
            requireContext(),
            url
        ) {
            // Close the host activity unless it is already finishing
            act?.takeIf { !it.isFinishing }?.finish()
        }
    }


}
