package com.calbeno.smartsupport.Views.Troubleshooting;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class TroubleshootingActivityFragment extends Fragment {

    private ArrayList<TroubleshootingNode> nodesList = new ArrayList<TroubleshootingNode>();
    private ListView listView;
    private TextView titleTextView;
    private WebView descriptionWebView;
    private String displayType;


    /**
     * Initializes the listView in the troubleshooting fragment and attaches
     * an onItemClickListener (child nodes have these) Then based on whether
     * the fragment is being loaded from root node or a child node, call the
     * appropriate api method to get the nodes and set the text for the title
     * and description from the api response
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        View view = inflater.inflate(R.layout.fragment_troubleshooting, container, false);

        // create/assign the font
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        // list of troubleshooting nodes
        listView = (ListView) view.findViewById(R.id.troubleshooting_list_view);

        // inflate and add to the list view header
        View header = View.inflate(getActivity(), R.layout.troubleshooting_header, null);
        listView.addHeaderView(header);

        // add the onItemClick listener for the the child nodes
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the header view, which has an id of -1
                if (id != -1) {
                    Intent intent = new Intent(getActivity(), TroubleshootingActivity.class);
                    intent.putExtra("parentNodeID", ((TroubleshootingNode) parent.getItemAtPosition(position)).getId());
                    intent.putExtra("displayType", "child");
                    startActivity(intent);
                }
            }
        });

        // views on the header
        titleTextView = (TextView) listView.findViewById(R.id.troubleshooting_title_text);
        TextView descriptionTextView = (TextView) listView.findViewById(R.id.troubleshooting_description_text);

        descriptionWebView = (WebView) listView.findViewById(R.id.troubleshooting_description_web);
        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // open phone for telephone numbers, mail app for mailto links,
                // otherwise open url in webview
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.contains("mailto:")) {
                    Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(webIntent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        descriptionWebView.setWebChromeClient(new MyChrome());

        // enable javascript on the web view
        WebSettings webSettings = descriptionWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        descriptionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        descriptionWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String string) {
                Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
            }
        }, "ok");

        // wrapper for the description web view
        RelativeLayout descriptionWebWrapper = (RelativeLayout) listView.findViewById(R.id.troubleshooting_description_web_wrapper);

        // icon image in the header
        ImageView titleIconImageView = (ImageView) listView.findViewById(R.id.troubleshooting_title_icon);

        // setup the fonts on the text views
        titleTextView.setTypeface(font);
        descriptionTextView.setTypeface(font);

        // Bundle extras to retrieve the correct data from the api
        Bundle extras = getActivity().getIntent().getExtras();
        displayType = extras.getString("displayType");
        if (displayType == null || displayType.equals("root")) {
            // if called from root node, call the root node api method
            callGetRootNodes();

            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionWebWrapper.setVisibility(View.GONE);

        } else if (displayType.equals("child")) {
            // if called from a child node, parse the parentNodeID and make the
            // appropriate api method
            int parentNodeID = extras.getInt("parentNodeID");
            callGetChildNodes(parentNodeID);

            // no icon for a child node in the header
            titleIconImageView.setVisibility(View.GONE);

            descriptionTextView.setVisibility(View.GONE);
            descriptionWebWrapper.setVisibility(View.VISIBLE);

        }

        return view;
    }

    /**
     * Method to call getRootNode web service api method. Errors are ignored.
     */
    private void callGetRootNodes() {
        try {
            API api = new API(new APIListener((ActivityBase) getActivity()) {
                @Override
                public void onComplete(int status, String statusText, String result) {
                    try {
                        if (status == 200) {

                            // get troubleshooting nodes from web service api
                            // response
                            JSONObject responseJson = new JSONObject(result);
                            JSONArray troubleshootingNodesArray = responseJson.getJSONArray("rootNodes");

                            for (int i = 0; i < troubleshootingNodesArray.length(); i++) {
                                JSONObject rowJson = troubleshootingNodesArray.getJSONObject(i);

                                TroubleshootingNode tempNode = new TroubleshootingNode(rowJson.getInt("id"), rowJson.getString("description"), rowJson.getString("authorUserName"), rowJson.getString("thumbnailPath"), rowJson.getInt("childrenNodeCount"), rowJson.getString("createdDate"), rowJson.getString("parentTitle"), rowJson.getString("parentID"), rowJson.getString("title"), rowJson.getString("authorID"), rowJson.getInt("sequence"), rowJson.getBoolean("isActive"));

                                nodesList.add(tempNode);
                            }

                            if (nodesList != null && getActivity() != null) {
                                // the adapter has to be set on the UI thread
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TroubleshootingNodesArrayAdapter adapter = new TroubleshootingNodesArrayAdapter(getActivity(), nodesList);
                                        listView.setAdapter(adapter);
                                    }
                                });
                            }

                        } else {
                            if (result == null || result.isEmpty()) {
                                // if there is no description for the error show
                                // the default
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                startActivity(intent);
                                Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject errorJson = new JSONObject(result);
                                String errorMessage = errorJson.optString("error_description");
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }, true);
            api.execute("https://api.example/Api/v1/Troubleshooting/GetRootNodes", "", "application/json", "Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity()));
        } catch (Exception e) {

        }
    }

    /**
     * Method to call getNodeDetails for a specific child node given a parent
     * node id
     * 
     * @param parentNodeID id of the parent node
     */
    private void callGetChildNodes(int parentNodeID) {
        try {
            API api = new API(new APIListener((ActivityBase) getActivity()) {
                public void onComplete(int status, String statusText, String result) {
                    if (status == 200) {
                        try {
                            // get troubleshooting nodes from web service api
                            // response
                            JSONObject responseJson = new JSONObject(result);
                            JSONObject nodeJson = responseJson.getJSONObject("node");

                            // set the header text
                            String titleString = nodeJson.getString("title");
                            titleTextView.setText(titleString);

                            // set the description/html
                            String descriptionString = nodeJson.getString("description");
                            if (descriptionString != null && descriptionString.length() > 0) {
                                descriptionWebView.setVisibility(View.VISIBLE);
                                descriptionWebView.loadDataWithBaseURL("", buildStyledHtml(descriptionString), "text/html", "UTF-8", "");
                            } else {
                                descriptionWebView.setVisibility(View.GONE);
                            }

                            // loop through returned node children
                            JSONArray nodeChildrenJSONArray = responseJson.getJSONArray("childrenNodes");

                            for (int i = 0; i < nodeChildrenJSONArray.length(); i++) {
                                JSONObject nodeChildrenJSONObject = nodeChildrenJSONArray.getJSONObject(i);

                                TroubleshootingNode tempNode = new TroubleshootingNode(nodeChildrenJSONObject.getInt("id"), nodeChildrenJSONObject.getString("description"), nodeChildrenJSONObject.getString("authorUserName"), nodeChildrenJSONObject.getString("thumbnailPath"), nodeChildrenJSONObject.getInt("childrenNodeCount"), nodeChildrenJSONObject.getString("createdDate"), nodeChildrenJSONObject.getString("parentTitle"), nodeChildrenJSONObject.getString("parentID"), nodeChildrenJSONObject.getString("title"), nodeChildrenJSONObject.getString("authorID"), nodeChildrenJSONObject.getInt("sequence"), nodeChildrenJSONObject.getBoolean("isActive"));

                                nodesList.add(tempNode);
                            }

                            // adapter to display the nodes in a list
                            TroubleshootingNodesArrayAdapter adapter = new TroubleshootingNodesArrayAdapter(getActivity(), nodesList);
                            listView.setAdapter(adapter);
                        } catch (Exception e) {

                        }
                    } else {
                        try {
                            if (result == null || result.isEmpty()) {
                                // if there is no description for the error show
                                // the default
                                Intent intent = new Intent(getActivity(), HomeActivity.class);
                                startActivity(intent);
                                Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject errorJson = new JSONObject(result);
                                String errorMessage = errorJson.optString("error_description");
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }, true);
            api.execute("https://api.example/Api/v1/Troubleshooting/GetNodeDetails/" + parentNodeID, "", "application/json", "Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity()));
        } catch (Exception e) {

        }
    }

    // class representing an array of nodes that can be displayed in a list
    private class TroubleshootingNodesArrayAdapter extends ArrayAdapter<TroubleshootingNode> {

        private final Context context;
        private final ArrayList<TroubleshootingNode> values;

        public TroubleshootingNodesArrayAdapter(Context context, ArrayList<TroubleshootingNode> values) {
            super(context, -1, values);
            this.context = context;
            this.values = values;
        }

        /**
         * Returns a row view for the listview, choosing the layout based on
         * the display type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;

            // if the returned nodes are children, then dont display the "arrow
            // to open"
            if (displayType != null && !displayType.equals("root")) {
                rowView = inflater.inflate(R.layout.troubleshooting_no_icon_row_layout, parent, false);
            } else {
                rowView = inflater.inflate(R.layout.troubleshooting_row_layout, parent, false);
            }

            TextView textView = (TextView) rowView.findViewById(R.id.troubleshooting_row_title);
            textView.setText(values.get(position).getTitle());

            return rowView;
        }
    }

    /**
     * Method to build the html with custom modifications
     * 
     * @param htmlString takes in html string not wrapped with style elements
     *        yet (body/head)
     * @return wrapped style head and body with style attributes around the
     *         input htmlString and returns it
     */
    private String buildStyledHtml(String htmlString) {
        String buildHTML = "<html><head><style type=\"text/css\">"
            + "@font-face { font-family: LatoRegular;src: url(\"file:///android_asset/fonts/Lato-Regular.ttf\")}"
            + "body {font-family: LatoRegular; color: #262A33; text-align: left; margin: 0; padding: 0 3px 0 0; }"
            + "</style></head><body>" + htmlString + "</body></html>";

        return buildHTML;
    }

    private class MyChrome extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {

        }

        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_video_poster);
        }

        public void onHideCustomView() {
            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            getActivity().setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getActivity().getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getActivity().getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
