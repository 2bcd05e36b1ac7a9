/*
 * Shows a two-level video browser. In root mode (the displayType extra is missing or equals
 * "root") it fetches product names, and tapping one reopens VideosActivity in "child" mode with
 * that product's slug. In child mode it fetches the published videos for the slug, and tapping one
 * opens VideoDisplayActivity. Each fetch runs through API with an APIListener callback that parses
 * the JSON body into Video objects, appends them to videoList, stores that list in the Videos
 * singleton and binds a VideoArrayAdapter to listView. Both the mode and the slug come from the
 * hosting activity's intent in onCreateView.
 */
package com.calbeno.smartsupport.Views.Videos;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosActivityFragment extends Fragment
{
    /**
     * A value of null or "root" selects product-name mode and any other value selects video mode.
     * onCreateView and the click handler both test it the same way, so the fetched data and the
     * tap action always match.
     */
    private String displayType = null;
    private String productNameSlug = null;
    /**
     * Entries from whichever fetch ran are appended here. The same list is handed to the Videos
     * singleton and then read back for the adapter.
     */
    private ArrayList<Video> videoList = new ArrayList<Video>();

    /**
     * Assigned in onCreateView after the fetch has been started. The fetch callbacks set its
     * adapter.
     */
    ListView listView;

    public VideosActivityFragment()
    {

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        // Requires the starting intent to carry an extras bundle, because getExtras() is
        // dereferenced directly; a missing key only yields null.
        displayType = getActivity().getIntent().getExtras().getString("displayType");
        productNameSlug = getActivity().getIntent().getExtras().getString("productNameSlug");

        if (displayType == null || displayType.equals("root"))
        {
            callGetPublishedProductNameList();
        }
        else
        {
            callGetPublishedVideoList();
        }

        listView = (ListView) view.findViewById(R.id.videos_list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // In root mode the item is a product placeholder built by
                // callGetPublishedProductNameList, so only its slug is used.
                Video selectedItem = (Video) parent.getItemAtPosition(position);

                if (displayType == null || displayType.equals("root"))
                {
                    Intent displayVideos = new Intent(getActivity(), VideosActivity.class);
                    // The value "child" sends the new instance down the else branch of the mode
                    // test, which fetches the videos for the passed slug.
                    displayVideos.putExtra("displayType", "child");
                    displayVideos.putExtra("productNameSlug", selectedItem.getProductSlug());

                    startActivity(displayVideos);
                }
                else
                {
                    Intent videoDisplay = new Intent(getActivity(), VideoDisplayActivity.class);
                    videoDisplay.putExtra("ID", selectedItem.getId());

                    startActivity(videoDisplay);
                }
            }
        });

        TextView title = (TextView) view.findViewById(R.id.videos_title_text);
        title.setTypeface(font);

        TextView contactDetails = (TextView) view.findViewById(R.id.videos_description_text);
        contactDetails.setTypeface(font);
        // LinkMovementMethod makes link spans in the description text respond to taps.
        contactDetails.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    private void callGetPublishedVideoList()
    {
        try
        {
            // The hosting activity is cast to ActivityBase, so this fragment must be hosted by an
            // ActivityBase subclass.
            API apiObject = new API(new APIListener((ActivityBase)getActivity())
            {
                @Override
                public void onComplete(int status, String errorText, String output)
                {
                    try
                    {
                        if (status == 200)
                        {
                            JSONObject json = new JSONObject(output);

                            JSONArray videos = json.getJSONArray("videos");

                            // Each required key is read with getString, so a missing key throws
                            // JSONException. The empty catch then skips the remaining entries and
                            // the adapter update.
                            for (int i = 0; i < videos.length(); i++)
                            {
                                JSONObject video = videos.getJSONObject(i);

                                String title = video.getString("title");
                                String url = video.getString("url");
                                String productName = video.getString("productName");
                                String productNameSlug = video.getString("productNameSlug");
                                String time = video.getString("time");
                                String category = video.getString("category");
                                // isNull is true both for an absent key and for a JSON null, so
                                // either case leaves the description as an empty string.
                                String description = "";

                                if (!video.isNull("description"))
                                {
                                    description = video.getString("description");
                                }

                                String videoSource = video.getString("videoSource");
                                String createdDate = video.getString("createdDate");
                                String publishedDate = video.getString("publishedDate");

                                // The array index is passed as the first argument, so the third
                                // video gets 2; title is passed in two positions.
                                videoList.add(new Video(i, title, url, productName, productNameSlug, time, category, title, description, videoSource, createdDate, publishedDate));
                            }

                            Videos.getInstance().setVideoList(videoList);

                            if (Videos.getInstance().getVideoList() != null)
                            {
                                // getActivity() returns null once the fragment is detached, so the
                                // list is only updated while attached, and the change is posted to
                                // the main thread through runOnUiThread.
                                android.app.Activity activity = getActivity();

                                if (activity != null)
                                {
                                    activity.runOnUiThread(new Runnable()
                                                           {
                                                               @Override
                                                               public void run() {
                                                                   VideoArrayAdapter arrayAdapter = new VideoArrayAdapter(getActivity(), Videos.getInstance().getVideoList());

                                                                   listView.setAdapter(arrayAdapter);
                                                               }
                                                           }
                                    );
                                }
                            }
                        }
                        else
                        {
                            // On any other status the body is parsed as JSON and its
                            // error_description is read into the callback's errorText parameter.
                            JSONObject json = new JSONObject(output);

                            errorText = json.optString("error_description");
                        }
                    }
                    catch (JSONException e)
                    {}
                }
            }, true);

            String accessToken = SmartSupport.getInstance().getAccessToken(getActivity());

            // The array holds, in order: the URL with the slug as its last path segment, an empty
            // second element, the JSON content type, and an Authorization header name with a
            // Bearer value built from the stored access token.
            apiObject.execute(new String[]{"https://api.example/Api/v1/videos/GetPublishedList/" + productNameSlug, "", "application/json", "Authorization", "Bearer " + accessToken});
        }
        catch (Exception e) {}
    }

    /**
     * Fetches the product names. Each product becomes a placeholder Video with id -1, its name as
     * title and product name, its slug, and empty strings for every other field.
     */
    private void callGetPublishedProductNameList()
    {
        try
        {
            API apiObject = new API(new APIListener((ActivityBase)getActivity())
            {
                @Override
                public void onComplete(int status, String errorText, String output)
                {
                    try
                    {
                        if (status == 200)
                        {
                            JSONObject json = new JSONObject(output);

                            JSONArray productNames = json.getJSONArray("productNames");

                            for (int i = 0; i < productNames.length(); i++)
                            {
                                // Each element is read as a string and parsed again. This accepts
                                // both nested objects and JSON-encoded strings, since getString
                                // turns an object into its JSON text.
                                JSONObject product = new JSONObject(productNames.getString(i));

                                String productName = product.getString("productName");

                                String productNameSlug = product.getString("productNameSlug");

                                videoList.add(new Video(-1, productName, "", productName, productNameSlug, "", "", "", "", "", "", ""));
                            }

                            Videos.getInstance().setVideoList(videoList);

                            VideoArrayAdapter arrayAdapter = new VideoArrayAdapter(getActivity(), Videos.getInstance().getVideoList());

                            listView.setAdapter(arrayAdapter);
                        }
                        else
                        {
                            // An empty or null body on failure sends the user to HomeActivity and
                            // shows the communication-failure message as a long toast.
                            if (output == null || output.isEmpty())
                            {
                                Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                                startActivity(homeIntent);

                                output = getString(R.string.communication_failure_post_login);
                                Toast.makeText(getActivity(), output, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                JSONObject json = new JSONObject(output);

                                errorText = json.optString("error_description");
                            }
                        }
                    }
                    catch (JSONException e)
                    {}
                }
            }, true);

            String accessToken = SmartSupport.getInstance().getAccessToken(getActivity());

            apiObject.execute(new String[]{"https://api.example/Api/V1/Videos/GetPublishedProductNameList", "", "application/json", "Authorization", "Bearer " + accessToken});
        }
        catch (Exception e) {}
    }

    /**
     * Renders each row from video_row_layout, showing only the video's title. It ignores
     * convertView, so every getView call inflates a fresh row.
     */
    private class VideoArrayAdapter extends ArrayAdapter<Video>
    {
        private final Context context;
        private final ArrayList<Video> values;

        public VideoArrayAdapter(Context context, ArrayList<Video> values) {
            // -1 is passed as the resource id because getView supplies its own layout instead of
            // relying on ArrayAdapter's default inflation.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.video_row_layout, parent, false);

            Video video = values.get(position);

            TextView textView = (TextView) rowView.findViewById(R.id.video_row_title);

            textView.setText(video.getTitle());

            return rowView;
        }
    }
}
