/*
 * Fills the resource detail screen and opens the resource's file or link. The resource comes from
 * the shared Resources singleton, looked up by the integer ID extra that the list screen sets. If
 * no resource matches, the activity closes. The download button passes that resource to
 * openDocument, which picks an intent from the resource type and from the MIME type guessed from
 * the URL's extension.
 */
package com.calbeno.smartsupport.Views.Resources;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.R;

import java.io.File;
import java.util.List;

public class ResourceDisplayActivityFragment extends Fragment {

    public ResourceDisplayActivityFragment() {
    }

    TextView resourceTitle;
    TextView resourceDescription;
    TextView type;
    TextView category;
    TextView size;

    ImageView sizeIcon;
    WebView webView;
    RelativeLayout download;
    /**
     * Set once in onCreateView and read later by the download click handler, so the click always
     * opens the resource that was shown.
     */
    Resource resource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_display, container, false);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        // get resources ID and resource by ID
        int ID = getActivity().getIntent().getIntExtra("ID", 0);

        if (ID >= 0)
        {
            resource = Resources.getInstance().getResourceByID(ID);
            // An unknown ID closes the host activity. The inflated view is still returned, because
            // onCreateView must hand back a view.
            if (resource == null)
            {
                getActivity().finish();
                return view;
            }

            type = view.findViewById(R.id.resource_type);
            type.setText(resource.getType());
            type.setTypeface(tf);

            category = view.findViewById(R.id.resource_display_category);
            category.setText(resource.getCategory());
            category.setTypeface(tf);

            resourceTitle = view.findViewById(R.id.resource_display_title);
            resourceTitle.setText(resource.getTitle());
            resourceTitle.setTypeface(tf);

            resourceDescription = view.findViewById(R.id.resource_display_description);
            // The description is read as HTML, so any markup in it shows as formatting rather than
            // as raw tags.
            resourceDescription.setText(Html.fromHtml(resource.getDescription()));
            resourceDescription.setTypeface(tf);

            download = view.findViewById(R.id.resource_display_download_button);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDocument(resource);
                }
            });

        }

        return view;
    }



    private void openDocument(Resource resource)
    {

        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.fromFile(new File(resource.getUrl()));
        // The extension comes from the file-form URI of the URL. For example, a URL ending in
        // guide.pdf gives pdf, which MimeTypeMap maps to application/pdf.
        String extension = MimeTypeMap.getFileExtensionFromUrl(u.toString());

        // A resource typed other, in any letter case, skips MIME detection and opens the raw URL
        // with a plain view intent.
        if(resource.getType().toLowerCase().equals("other"))
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getUrl())));
            return;
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if(extension.equalsIgnoreCase("") || mimeType == null)
        {
            newIntent.setType("text/*");
        }
        else
        {
            newIntent.setType(mimeType);
        }

        // only offer a chooser when some app can handle the type
        PackageManager packageManager = getActivity().getPackageManager();
        // The query uses the type alone, before any data is attached, so it asks which apps accept
        // this MIME type.
        List<ResolveInfo> list = packageManager.queryIntentActivities(newIntent, PackageManager.MATCH_DEFAULT_ONLY);
        int listSize = list.size();
        if (listSize > 0) {

            // setDataAndType is used because setting the data alone would clear the type set
            // above.
            newIntent.setDataAndType(Uri.parse(resource.getUrl()), newIntent.getType());
            startActivity(Intent.createChooser(newIntent, "Choose an Application:"));
        } else {
            //handler to use intent to link to url
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getUrl())));
            return;
        }
    }
}
