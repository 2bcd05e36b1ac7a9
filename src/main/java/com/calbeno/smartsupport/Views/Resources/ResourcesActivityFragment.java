/*
 * Loads and lists either resource categories or the resources in one category, depending on the
 * displayType and categorySlug extras. Root mode requests the published category list; any other
 * mode requests the published resources for categorySlug. Both requests send the stored access
 * token as a bearer header. Parsed rows are appended to resourceList, stored in the Resources
 * singleton and shown through ResourceArrayAdapter. Tapping a category opens a child
 * ResourcesActivity for its slug. Tapping a resource opens ResourceDisplayActivity with the
 * resource's ID, which the detail screen looks up in the same singleton.
 */
package com.calbeno.smartsupport.Views.Resources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class ResourcesActivityFragment extends Fragment {



    /**
     * Starts empty with each fragment instance and is only ever appended to. It is passed to the
     * Resources singleton, and the adapter is built from whatever the singleton then returns.
     */
    private ArrayList<Resource> resourceList = new ArrayList<Resource>();

    /**
     * Both values are read from the host activity's extras in onCreateView. categorySlug is used
     * only by the resource request, so it may be null in root mode.
     */
    private String displayType;
    private String categorySlug;

    public ResourcesActivityFragment() {
    }

    ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resources, container, false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        displayType = getActivity().getIntent().getExtras().getString("displayType");
        categorySlug = getActivity().getIntent().getExtras().getString("categorySlug");

        // The request starts before listView is assigned below. Its callbacks set the adapter on
        // listView once the background task has finished.
        if(displayType != null && !displayType.equals("root"))
        {
            callGetPublishedResourceList();
        }
        else
        {
            callGetPublishedCategoryList();
        }

        // Get a reference to the ListView
        listView = (ListView) view.findViewById(R.id.resources_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {

                // The item is the Resource that the adapter holds at that position. It is a
                // category row or a resource row, depending on the mode.
                Resource object = (Resource) listView.getItemAtPosition(position);

                // The mode is decided the same way as for the request: null or root means the list
                // shows categories, so a tap drills down into that category's child list.
                if(displayType == null || displayType.equals("root") )
                {
                    Intent intent = new Intent(getActivity(), ResourcesActivity.class);
                    intent.putExtra("displayType", "child");
                    intent.putExtra("categorySlug", object.getCategorySlug());
                    startActivity(intent);


                }
                else
                {
                    Intent intent = new Intent(getActivity(), ResourceDisplayActivity.class);
                    // For resource rows, the ID is the row's position in the server's resources
                    // array, assigned when the list was parsed.
                    intent.putExtra("ID", object.getId());
                    startActivity(intent);
                }
            }
        });

        TextView title = view.findViewById(R.id.resources_title_text);
        title.setTypeface(tf);

        TextView description = view.findViewById(R.id.resources_description_text);
        description.setTypeface(tf);

        return view;
    }



    /**
     * Requests the category list. On a 200 reply it expects an object holding a categories array,
     * whose entries each carry category and categorySlug.
     */
    private void callGetPublishedCategoryList(){
        API api = null;

        try {


            String input = "";

            api = new API(new APIListener((ActivityBase)getActivity()) {

                // onComplete called after background task completes
                @Override
                public void onComplete(int responseCode, final String error, final String response){

                    try {

                        if (responseCode == 200){// success - code


                            JSONObject json = new JSONObject(response);


                            JSONArray categoryList = json.getJSONArray("categories");

                            for (int i = 0; i < categoryList.length(); i++) {
                                // Each entry is read as a string and parsed again. This accepts a
                                // nested object, because getString returns its JSON text, and also
                                // an entry encoded as a JSON string.
                                JSONObject jsonChildNode = new JSONObject(categoryList.getString(i));


                                String category = jsonChildNode.getString("category");
                                String categorySlug = jsonChildNode.getString("categorySlug");


                                // A category row is built from only the category name and slug,
                                // with -1 as the first argument and blank strings elsewhere. A tap
                                // on it reads just the slug.
                                resourceList.add(new Resource(-1, category, "", category, categorySlug, "", "", ""));


                            }

                            // If an entry lacks category or categorySlug, the JSONException below
                            // ends the loop before this point. The singleton and the list view are
                            // then left unchanged.
                            Resources.getInstance().setResourceList(resourceList);
                            //create an ArrayAdapter from the List of Resources
                            final ResourceArrayAdapter adapter = new ResourceArrayAdapter(getActivity(), Resources.getInstance().getResourceList());
                            listView.setAdapter(adapter);

                        }
                        else
                        {
                            // For a non-200 reply that has a body, error_description is read and
                            // nothing is shown. For an empty or missing body, the user is sent to
                            // HomeActivity and a communication-failure toast appears.
                            if ( (response != null) && !response.isEmpty() ) {

                                JSONObject responseJsonObject = new JSONObject(response);
                                String errorDescription = responseJsonObject.optString("error_description");

                            }else {
                                final Intent nextActivity = new Intent(getActivity(), HomeActivity.class);
                                startActivity(nextActivity);
                                Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                            }

                        }


                    } catch (JSONException e) {

                    }

                }


            }
            , true);



            // The arguments are the endpoint URL, an empty body, the content type, and one header
            // name and value that carry the bearer access token.
            api.execute( "https://support-portal.example/Api/V1/Resources/GetPublishedCategoryList", input, "application/json","Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity()));





        }
        catch (Exception ex){

        }




    }



    /**
     * Requests the published resources of categorySlug. On a 200 reply it expects an object
     * holding a resources array of objects.
     */
    private void callGetPublishedResourceList(){
        API api = null;

        try {


            String input = "";

            api = new API(new APIListener((ActivityBase)getActivity()) {

                // onComplete called after background task completes
                @Override
                public void onComplete(int responseCode, final String error, final String response){


                    if (responseCode == 200){// success - code
                        try {

                            JSONObject json = new JSONObject(response);


                            JSONArray resources = json.getJSONArray("resources");

                        for (int i = 0; i < resources.length(); i++) {
                                JSONObject jsonChildNode = resources.getJSONObject(i);


                                // title, url, category, categorySlug and resourceType are
                                // required. If any one is missing, a JSONException stops parsing
                                // and the singleton stays unchanged.
                                String title = jsonChildNode.getString("title");
                                String url = jsonChildNode.getString("url");
                                String category = jsonChildNode.getString("category");
                                String categorySlug = jsonChildNode.getString("categorySlug");
                                String resourceType = jsonChildNode.getString("resourceType");
                                String description = "";

                                // description may be absent or JSON null. Either way it stays an
                                // empty string, so the detail screen never gets the text null.
                                if(!jsonChildNode.isNull("description"))
                                {
                                    description = jsonChildNode.getString("description");
                                }


                                // The loop index becomes the resource ID. For example, the third
                                // entry gets 2, which ResourceDisplayActivityFragment later passes
                                // to getResourceByID. The title is passed in two argument
                                // positions.
                                resourceList.add(new Resource(i, title, url, category, categorySlug, resourceType, title, description));
                            }

                            Resources.getInstance().setResourceList(resourceList);


                            // The adapter is swapped in on the UI thread, and only while the
                            // fragment still has an activity, because getActivity() returns null
                            // once the fragment is detached.
                            if(Resources.getInstance().getResourceList() != null && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //create an ArrayAdapter from the List of Resources
                                        final ResourceArrayAdapter adapter = new ResourceArrayAdapter(getActivity(), Resources.getInstance().getResourceList());
                                        listView.setAdapter(adapter);
                                    }
                                });

                            }

                        } catch (JSONException e) {

                        }
                    }
                    else
                    {
                        // Only an empty or missing body triggers the return home and the toast.
                        // Any other non-200 reply has no visible effect.
                        if ( (response == null) || response.isEmpty() ) {
                            final Intent nextActivity = new Intent(getActivity(), HomeActivity.class);
                            startActivity(nextActivity);
                            Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                        }

                    }
                }


            }
            , true);



            // Same call shape as the category request, with the category slug added as the last
            // path segment.
            api.execute( "https://support-portal.example/Api/v1/Resources/GetPublishedList/" + categorySlug, input, "application/json","Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity()));


        }
        catch (Exception ex){

        }




    }


    /**
     * Shows each Resource as one row that displays only its title.
     */
    private class ResourceArrayAdapter extends ArrayAdapter<Resource> {
        private final Context context;
        private final ArrayList<Resource> values;

        public ResourceArrayAdapter(Context context, ArrayList<Resource> values) {
            // -1 is passed as the layout resource because getView inflates resource_row_layout
            // itself and never calls the base class's getView, which is the only place that layout
            // would be used.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 2. Get rowView from inflater
            View rowView;


                rowView = inflater.inflate(R.layout.resource_row_layout, parent, false);

            // 3. Get the title view from the rowView
            TextView titleView = (TextView) rowView.findViewById(R.id.resource_row_title);



            // 4. Set the text for textView
            titleView.setText(values.get(position).getTitle());



            return rowView;
        }
    }
}
