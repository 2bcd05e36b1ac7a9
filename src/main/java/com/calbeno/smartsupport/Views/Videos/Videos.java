/*
 * Keeps a single shared list of Video objects behind a lazily created instance. Whatever loads the
 * videos must call setVideoList before getVideoByID can find anything, and getVideoList returns
 * null until then.
 */
package com.calbeno.smartsupport.Views.Videos;

import java.util.ArrayList;

public class Videos
{
  private static Videos instance;
  private ArrayList<Video> videoList;

  private Videos()
  {

  }

  public static Videos getInstance()
  {
    if (instance == null)
    {
      instance = new Videos();
    }
    return instance;
  }

  public ArrayList<Video> getVideoList()
  {
    return videoList;
  }

  public void setVideoList(ArrayList<Video> videoList)
  {
    this.videoList = videoList;
  }

  /**
   * Scans the list in order and returns the first Video with a matching id; it returns null when
   * no list has been set or no id matches.
   */
  public Video getVideoByID( int id )
  {
    if (videoList == null)
    {
      return null;
    }
    for( Video video : videoList)
    {
      if (video.getId() == id)
      {
        return video;
      }
    }
    return null;
  }
}
