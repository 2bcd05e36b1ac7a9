/*
 * Shows one Video chosen by the "ID" intent extra from the Videos list. If its source is "youtube"
 * and its URL yields an 11-character id, the embedded YouTube player is initialized and cues that
 * id. Otherwise, or when player initialization fails, ShowWebView reveals a preview image and a
 * play button that open the URL in FullscreenWebViewActivity. The VIDEO field carries the
 * extracted id from onCreate to onInitializationSuccess. Toolbar navigation goes back, and the
 * header logo starts HomeActivity.
 */
package com.calbeno.smartsupport.Views.Videos;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.calbeno.smartsupport.FullscreenWebViewActivity;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoDisplayActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{

  Video video;
  private YouTubePlayerView youTubeView;
  /**
   * Stays "" for sources other than YouTube; otherwise holds getVideoId's result, which is null
   * when no id was found.
   */
  private String VIDEO="";

  TextView videoTitle;
  TextView product;
  TextView source;
  TextView videoDescription;
  Button play;
  RelativeLayout image;
  RelativeLayout details;
  LinearLayout data;

  /**
   * Group 1 captures the 11-character id (letters, digits, "_" and "-") that follows youtube.com
   * or youtube-nocookie.com paths such as embed/, v/ or e/, or a ?v= or &v= parameter, or that
   * follows youtu.be/.
   */
  static final String reg = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

  public VideoDisplayActivity()
  {
  }


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_display);

    // Get Layout items
    Toolbar toolbar = findViewById(R.id.MyAppBar);

    toolbar.setNavigationIcon( R.drawable.return_icon );
    toolbar.setTitle("");

    toolbar.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackPressed();
      }
    });

    // Center main header logo
    ImageView go_home = findViewById(R.id.goHome);
    go_home.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent homeIntent = new Intent(VideoDisplayActivity.this, HomeActivity.class);
        startActivity(homeIntent);
      }
    });

    Typeface ourcustomfont=Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");
    Typeface ourcustomfontlight=Typeface.createFromAsset(getAssets(),"fonts/Lato-Light.ttf");

    Intent launchingIntent = getIntent();
    // A missing extra yields 0, which passes the >= 0 check and is looked up like any other id; a
    // negative id skips all binding, and an id not in the list finishes the activity.
    int videoID = launchingIntent.getIntExtra("ID", 0);

    if (videoID >= 0)
    {
      video = Videos.getInstance().getVideoByID(videoID);
      if (video == null)
      {
        finish();
        return;
      }


      product = findViewById(R.id.video_display_product);
      product.setText(video.getProduct());
      product.setTypeface(ourcustomfont);


      source = findViewById(R.id.source_type);
      source.setText(video.getSource());
      source.setTypeface(ourcustomfontlight);

      videoTitle = findViewById(R.id.video_display_title);
      videoTitle.setText(video.getTitle());
      videoTitle.setTypeface(ourcustomfont);



      videoDescription = findViewById(R.id.video_display_description);
      videoDescription.setText(video.getDescription());
      videoDescription.setTypeface(ourcustomfont);

      image = findViewById(R.id.video_display_image);
      data = findViewById(R.id.video_data);
      details = findViewById(R.id.video_details);
      play = findViewById(R.id.video_display_play_button);

      // The comparison ignores case, so "YouTube" also qualifies; the source must be non-null
      // here.
      if (video.getSource().toLowerCase().equals("youtube"))
      {
        // Youtube API Initialization
        youTubeView = findViewById(R.id.youtube_view);
        // The player is initialized even when no id can be extracted, so in that case the web
        // fallback is shown and a later onInitializationSuccess finds VIDEO null and shows the
        // toast.
        youTubeView.initialize(getString(R.string.youtube_api_key), this);

        VIDEO = getVideoId(video.getUrl());
        if (VIDEO != null && !VIDEO.isEmpty())
        {
          youTubeView.setVisibility(View.VISIBLE);
        }
        else
        {
          ShowWebView(VideoDisplayActivity.this);
        }

      }
      else
      {
        ShowWebView(VideoDisplayActivity.this);
      }



    }

  }

  /**
   * Relies on play and image having been found in onCreate. The click handler reads video's URL
   * when the button is pressed and passes it under the "URL" extra.
   */
  private void ShowWebView(final Activity activity)
  {
    play.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent fullscreenwebviewintent = new Intent(activity, FullscreenWebViewActivity.class);
        fullscreenwebviewintent.putExtra("URL",video.getUrl());
        startActivity(fullscreenwebviewintent);
      }
    });

    image.setVisibility(View.VISIBLE);
    play.setVisibility(View.VISIBLE);
  }


  /**
   * Returns group 1 of the first match, or null when nothing matches; for example, youtu.be/
   * followed by eleven id characters returns those eleven characters.
   */
  public static String getVideoId(String videoUrl)
  {
    String video_id=null;
    final Pattern p = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
    final Matcher matcher = p.matcher(videoUrl);
    if (matcher.find())
    {
      video_id = matcher.group(1);
    }
    return video_id;
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
  {
    // If the player cannot start, the web fallback is shown and the player view is hidden.
    ShowWebView(VideoDisplayActivity.this);
    youTubeView.setVisibility(View.GONE);
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored)
  {
    // VIDEO is null only when getVideoId found no id; cueVideo loads the video without starting
    // playback.
    if (VIDEO != null)
    {
      player.cueVideo(VIDEO);
      youTubeView.setVisibility(View.VISIBLE);
    }
    else
    {
      Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * The player view itself serves as the player provider.
   */
  protected YouTubePlayer.Provider getYouTubePlayerProvider()
  {
    return youTubeView;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }
}
