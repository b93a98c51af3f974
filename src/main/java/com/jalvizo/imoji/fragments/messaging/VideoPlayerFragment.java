/*
 * Plays a single video from a URL passed in the fragment arguments. The URL is read in onCreate,
 * and the layout is inflated and its video view bound in onCreateView. Playback starts in
 * onActivityCreated, which runs after the view exists, and onDestroyView unbinds the view again.
 */
package com.jalvizo.imoji.fragments.messaging;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.jalvizo.imoji.fbmessenger.prod.R;
import com.jalvizo.imoji.fragments.BaseFragment;

public class VideoPlayerFragment extends BaseFragment {
  public static final String
    TAG
      = VideoPlayerFragment.class.getSimpleName ();

  private static final String
    CLASS_NAME
      = VideoPlayerFragment.class.getSimpleName ();

  VideoView
    videoView;

  private String
    videoUrl;

  @Override
  public void onCreate ( Bundle savedInstanceState )
  {
    super.onCreate ( savedInstanceState );

    // The fragment must have been given arguments; with none, getArguments returns null and this
    // line throws.
    videoUrl = getArguments ().getString ( "VIDEO_URL_BUNDLE_ARG_KEY" );
  }

  @Override
  public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
  {
    View view = inflater.inflate ( R.layout.video_player_dialog , container , false );
    ButterKnife.inject ( this , view );
    return view;
  }

  @Override
  public void onActivityCreated ( Bundle savedInstanceState )
  {
    super.onActivityCreated ( savedInstanceState );
    videoView.setVideoURI ( Uri.parse ( videoUrl ) );
    videoView.start ();
  }

  @Override
  protected String getLogTag ()
  {
    return CLASS_NAME;
  }

  @Override
  public void onDestroyView ()
  {
    super.onDestroyView ();
    ButterKnife.reset ( this );
  }
}
