/*
 * Lists published support pages and opens one when it is tapped. onCreateView inflates the view,
 * sets fonts, wires the list's click handler and calls callPages, which requests the published
 * list with a bearer token. The callback turns each JSON entry into a Page, appends it to
 * pagesList and binds a PagesArrayAdapter over that same list. Tapping a row starts
 * AskExpertDisplayActivity with the page's id as the "id" extra.
 */
package com.calbeno.smartsupport.Views.AskAnExpert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.Page;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertActivityFragmentOld extends Fragment {
    private ListView listView;
    /**
     * Holds the parsed pages; the adapter is built over this same list object.
     */
    private ArrayList<Page> pagesList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_expert, container, false);

        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        listView = (ListView) view.findViewById(R.id.ask_expert_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AskExpertDisplayActivity.class);
                // getItemAtPosition returns the Page the adapter holds at that row, so the cast
                // matches the PagesArrayAdapter contents.
                Page page = (Page) parent.getItemAtPosition(position);
                intent.putExtra("id", page.getId());
                startActivity(intent);
            }
        });

        ImageView iconImage = (ImageView) view.findViewById(R.id.ask_expert_title_icon);
        TextView titleText = (TextView) view.findViewById(R.id.ask_expert_title_text);
        titleText.setTypeface(myTypeface);
        TextView descriptionText = (TextView) view.findViewById(R.id.ask_expert_description_text);
        descriptionText.setTypeface(myTypeface);

        // The request starts on every onCreateView; the list fills only when the reply arrives.
        callPages();
        return view;
    }

    private void callPages() {
        API api;
        try {
            api = new API(new APIListener((ActivityBase) getActivity()) {
                @Override
                public void onComplete(int responseCode, String responseMessage, String body) {
                    try {
                        // All parsing sits inside one try, so a JSONException from the body or
                        // from any field ends the callback with no message.
                        if (responseCode == 200) {
                            JSONObject response = new JSONObject(body);
                            JSONArray pagesArray = response.getJSONArray("pages");

                            for (int i = 0; i < pagesArray.length(); i++) {
                                JSONObject pageObject = pagesArray.getJSONObject(i);
                                // Every field is read with a get method, so each entry needs all
                                // twelve keys. If one is missing, the loop stops, pages added so
                                // far stay in pagesList, and no adapter is set.
                                int pageId = pageObject.getInt("pageId");
                                String pageTitle = pageObject.getString("title");
                                String pageDescription = pageObject.getString("description");
                                String pageAuthorId = pageObject.getString("authorID");
                                String pageAuthorName = pageObject.getString("authorUserName");
                                String pageEmail = pageObject.getString("email");
                                String pagePhoneNumber = pageObject.getString("phoneNumber");
                                int pageSequence = pageObject.getInt("sequence");
                                String pageType = pageObject.getString("pageType");
                                String pageStatus = pageObject.getString("status");
                                String pageCreatedDate = pageObject.getString("createdDate");
                                String pagePublishedDate = pageObject.getString("publishedDate");

                                pagesList.add( new Page(
                                        pageId, pageTitle, pageDescription, pageAuthorId, pageAuthorName, pageEmail, pagePhoneNumber,
                                        pageSequence, pageType, pageStatus, pageCreatedDate, pagePublishedDate)
                                );
                            }

                            // The adapter is created only after the loop finishes, so all rows
                            // appear at once.
                            PagesArrayAdapter adapter = new PagesArrayAdapter(getActivity(), pagesList);
                            listView.setAdapter(adapter);

                        } else {

                            if (body != null && !body.isEmpty()) {

                                JSONObject jsonResponse = new JSONObject(body);
                                // optString returns an empty string instead of throwing when
                                // error_description is absent.
                                String errorMessage = jsonResponse.optString("error_description");

                            } else {
                                // With a null or empty body, the user is sent to HomeActivity and
                                // shown the generic failure toast.
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                startActivity(intent);
                                Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }, true);
            api.execute("https://support-api.example/Api/V1/Pages/GetPublishedList",
                "",
                "application/json",
                "Authorization",
                "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity()));
        } catch (Exception e) {
        }
    }

    //Page title adapter
    private class PagesArrayAdapter extends ArrayAdapter<Page> {
        private final Context context;
        private final ArrayList<Page> values;

        public PagesArrayAdapter(Context context, ArrayList<Page> values) {
            // getView is overridden to inflate its own row layout, so the resource id given to the
            // base class is not used for list rows. values is the same list handed to the
            // superclass.
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated for every position, and it shows only the page title.
            View rowView = inflater.inflate(R.layout.ask_expert_row_layout, parent, false);
            TextView textView = rowView.findViewById(R.id.ask_expert_row_title);

            textView.setText(values.get(position).getTitle());

            return rowView;
        }
    }
}
