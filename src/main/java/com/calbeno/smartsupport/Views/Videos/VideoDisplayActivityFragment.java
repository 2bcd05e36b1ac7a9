/*
 * Inflates fragment_video_display and adds no logic of its own; with attachToRoot false, the view
 * is returned unattached so that the fragment machinery can add it to the container.
 */
package com.calbeno.smartsupport.Views.Videos;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbeno.smartsupport.R;

/**
 *  Videos View
 */
public class VideoDisplayActivityFragment extends Fragment
{

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_video_display, container, false);
  }
}
