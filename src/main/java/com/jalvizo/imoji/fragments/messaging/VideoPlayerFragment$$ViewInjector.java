/*
 * Binds and unbinds the video view of VideoPlayerFragment: inject looks the view up by id in the
 * given source and stores it, and reset clears it.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.widget.VideoView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;

public class VideoPlayerFragment$$ViewInjector
{
  public static void inject ( ButterKnife.Finder finder, final VideoPlayerFragment target, Object source )
  {
    target.videoView = ( VideoView ) finder.findRequiredView ( source , R.id.vv_video_view ,  "field 'mVideoView'" );
  }

  public static void reset ( VideoPlayerFragment target )
  {
    target.videoView = null;
  }
}
