/*
 * Shows one page, picked by the "id" extra of the hosting activity's intent: a title, an HTML
 * description in a WebView, and up to four pairs of call and email buttons. onCreateView finds and
 * styles the views, attaches the click listeners and then starts the page request. The response
 * callback fills the eight contact fields and sets each button pair's label and visibility. The
 * click listeners read those fields only when tapped. A tap before a successful response therefore
 * finds an empty string and does nothing, because callNumber and sendEmail skip empty values.
 */
package com.calbeno.smartsupport.Views.AskAnExpert;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertDisplayActivityFragment extends Fragment
{
    private WebView detailsWebView;

    private TextView titleTextView;

    private RelativeLayout webViewWrapper;

    private Button callButton;
    private Button emailButton;

    private Button callButton2;
    private Button emailButton2;

    private Button callButton3;
    private Button emailButton3;

    private Button callButton4;
    private Button emailButton4;

    /**
     * These start empty and are replaced only by a status-200 response. Until then a tap on the
     * matching button is a no-op.
     */
    String callNumber = "";
    String callNumber2 = "";
    String callNumber3 = "";
    String callNumber4 = "";

    String emailAddress = "";
    String emailAddress2 = "";
    String emailAddress3 = "";
    String emailAddress4 = "";

    /**
     * Read from the intent extra "id" and appended to the request path in callPageDetail.
     * Bundle.getInt gives 0 when the key is absent.
     */
    private int pageId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_ask_expert_display, container, false);
        Typeface regularFillFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        pageId = getActivity().getIntent().getExtras().getInt("id");

        webViewWrapper = rootView.findViewById(R.id.ask_expert_display_webview_wrapper);

        titleTextView = rootView.findViewById(R.id.ask_expert_display_title_text);
        titleTextView.setTypeface(regularFillFont);

        ImageView contact_photo = rootView.findViewById(R.id.ask_expert_display_icon);
        detailsWebView = rootView.findViewById(R.id.ask_expert_display_webview);
        detailsWebView.setScrollContainer(false);


        callButton = rootView.findViewById(R.id.ask_expert_call_button);
        emailButton = rootView.findViewById(R.id.ask_expert_email_button);

        callButton2 = rootView.findViewById(R.id.ask_expert_call_button2);
        emailButton2 = rootView.findViewById(R.id.ask_expert_email_button2);

        callButton3 = rootView.findViewById(R.id.ask_expert_call_button3);
        emailButton3 = rootView.findViewById(R.id.ask_expert_email_button3);

        callButton4 = rootView.findViewById(R.id.ask_expert_call_button4);
        emailButton4 = rootView.findViewById(R.id.ask_expert_email_button4);

        callButton.setTypeface(regularFillFont);
        emailButton.setTypeface(regularFillFont);

        callButton2.setTypeface(regularFillFont);
        emailButton2.setTypeface(regularFillFont);

        callButton3.setTypeface(regularFillFont);
        emailButton3.setTypeface(regularFillFont);

        callButton4.setTypeface(regularFillFont);
        emailButton4.setTypeface(regularFillFont);

        // Listeners go on before the request starts, so they exist whatever the response does.
        // They read the fields at tap time, not at setup.
        setOnClickListeners();
        callPageDetail();

        return rootView;
    }

    private void setOnClickListeners()
    {
        // Without a phone, the call buttons get no listener and are hidden. setupButtons checks
        // hasPhone again, so a later response cannot make them visible.
        if(SmartSupport.getInstance().hasPhone())
        {
            callButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the field's current value, so a tap after the response uses the
                    // number it delivered.
                    callNumber(callNumber);
                }
            });

            callButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callNumber(callNumber2);
                }
            });

            callButton3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callNumber(callNumber3);
                }
            });

            callButton4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    callNumber(callNumber4);
                }
            });
        }
        else
        {
            callButton.setVisibility(View.GONE);
            callButton2.setVisibility(View.GONE);
            callButton3.setVisibility(View.GONE);
            callButton4.setVisibility(View.GONE);
        }
        emailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(emailAddress);
            }
        });
        emailButton2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(emailAddress2);
            }
        });
        emailButton3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(emailAddress3);
            }
        });
        emailButton4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendEmail(emailAddress4);
            }
        });
    }

    /**
     * Builds a tel: URI and strips dots and dashes after the prefix, for example "555.123-4567"
     * becomes "tel:5551234567". ACTION_DIAL only opens the dialer with the number filled in; it
     * does not place the call.
     */
    private void callNumber(String callNumberTap)
    {
        if(callNumberTap != null && callNumberTap.length() > 0)
        {
            String formattedVal = "tel:" + callNumberTap;
            formattedVal = formattedVal.replace(".", "");
            formattedVal = formattedVal.replace("-", "");

            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(formattedVal)));
        }
    }

    /**
     * Puts the single address into the EXTRA_EMAIL array of an ACTION_SEND intent. The intent is
     * wrapped in a chooser titled with a string resource, so the user picks the sending app each
     * time.
     */
    private void sendEmail(String emailAddr)
    {
        if(emailAddr != null && emailAddr.length() > 0)
        {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddr});
            startActivity(Intent.createChooser(emailIntent, getString(R.string.sending_email_using)));
        }
    }

    private void callPageDetail()
    {
        try
        {
            // The hosting activity is cast to ActivityBase. If that cast or building the request
            // throws, the outer catch ends the method and no request is sent.
            final APIListener pageDetailListener = new APIListener((ActivityBase)getActivity())
            {
                @Override
                public void onComplete(int statusCode, String error, String json)
                {
                    try
                    {
                        if(statusCode == 200)
                        {
                            // The WebView wrapper is made visible only on success; other statuses
                            // leave it as the layout set it.
                            webViewWrapper.setVisibility(View.VISIBLE);

                            // Response is JSON
                            JSONObject jObject = new JSONObject(json);
                            // Every key below is read with getString, which throws on a missing
                            // key. One absent key, such as "quaternaryEmailLabel", jumps to the
                            // catch, so none of the setupButtons calls run.
                            JSONObject pageData = jObject.getJSONObject("page");

                            titleTextView.setText(pageData.getString("title"));

                            // The description goes in as the body of buildStyledHtml's page, with
                            // an empty base URL and UTF-8 encoding.
                            detailsWebView.loadDataWithBaseURL("", buildStyledHtml(pageData.getString("description")), "text/html", "UTF-8", "");

                            // These field writes are what the click listeners read from now on.
                            emailAddress = pageData.getString("email");
                            callNumber = pageData.getString("phoneNumber");

                            String emailLabelText = pageData.getString("emailLabel");
                            String callLabelText = pageData.getString("phoneNumberLabel");

                            emailAddress2 = pageData.getString("secondaryEmail");
                            callNumber2 = pageData.getString("secondaryPhoneNumber");

                            String emailLabelText2 = pageData.getString("secondaryEmailLabel");
                            String callLabelText2 = pageData.getString("secondaryPhoneNumberLabel");

                            emailAddress3 = pageData.getString("tertiaryEmail");
                            callNumber3 = pageData.getString("tertiaryPhoneNumber");

                            String emailLabelText3 = pageData.getString("tertiaryEmailLabel");
                            String callLabelText3 = pageData.getString("tertiaryPhoneNumberLabel");

                            emailAddress4 = pageData.getString("quaternaryEmail");
                            callNumber4 = pageData.getString("quaternaryPhoneNumber");

                            String emailLabelText4 = pageData.getString("quaternaryEmailLabel");
                            String callLabelText4 = pageData.getString("quaternaryPhoneNumberLabel");

                            // Each pair gets its number, address and labels. setupButtons alone
                            // decides which of the eight buttons end up visible.
                            setupButtons(callButton, callNumber, callLabelText, emailButton, emailAddress, emailLabelText);
                            setupButtons(callButton2, callNumber2, callLabelText2, emailButton2, emailAddress2, emailLabelText2);
                            setupButtons(callButton3, callNumber3, callLabelText3, emailButton3, emailAddress3, emailLabelText3);
                            setupButtons(callButton4, callNumber4, callLabelText4, emailButton4, emailAddress4, emailLabelText4);
                        }
                        else
                        {
                            // Response is JSON
                            if(json != null && !json.isEmpty())
                            {
                                JSONObject jObject = new JSONObject(json);

                                jObject.optString("error_description");
                            }
                            else // Redirect user back to home screen
                            {
                                // A non-200 status with an empty or null body opens HomeActivity
                                // and shows a long toast. This code does not finish the current
                                // activity.
                                Intent mIntent = new Intent(getActivity(), HomeActivity.class);
                                startActivity(mIntent);
                                Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();

                            }

                        }

                    }
                    catch (JSONException e)
                    {

                    }
                }
            };

            // The page id is the last path segment, so pageId 42 ends the path with "/42".
            final String url = "https://api.example/Api/V1/Pages/GetDetails/" + pageId;
            // The argument array holds, in order: the URL, an empty string, the content type, the
            // header name, and a bearer token taken from SmartSupport for this activity.
            new API(pageDetailListener, true).execute(new String[]{url, "", "application/json", "Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity())});

        }
        catch(Exception ex)
        {

        }

    }

    /**
     * Empty or null labels fall back to string resources. org.json's getString returns the text
     * "null" for a JSON null. So a null phoneNumber arrives as "null" and hides the call button. A
     * label sent as "null" is not empty, so it is not replaced, and it also hides its button.
     */
    private void setupButtons(Button callButton, String callNum, String callLabel, Button emailButton, String emailAddress, String emailLabel)
    {
        if(emailLabel == null || emailLabel.isEmpty())
        {
            emailLabel = getString(R.string.email_calbeno);
        }

        if(callLabel == null || callLabel.isEmpty())
        {
            callLabel = getString(R.string.call_calbeno);
        }

        // Text is set even when the button ends up hidden, so the label is already current if a
        // later call shows it.
        callButton.setText(callLabel);

        if(SmartSupport.getInstance().hasPhone() && callNum != null && callNum.length() > 0 && !callNum.equalsIgnoreCase("null") && callLabel != null && !callLabel.equalsIgnoreCase("null"))
        {
            callButton.setVisibility(View.VISIBLE);
        }
        else
        {
            callButton.setVisibility(View.GONE);
        }

        emailButton.setText(emailLabel);

        if(emailAddress != null && emailAddress.length() > 0 && !emailAddress.equalsIgnoreCase("null") && emailLabel != null && !emailLabel.equalsIgnoreCase("null"))
        {
            emailButton.setVisibility(View.VISIBLE);
        }
        else
        {
            emailButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the content unchanged in a page that loads the Lato font from the app's assets. It
     * justifies the text and sets a 3px padding with no margin.
     */
    private String buildStyledHtml(String content)
    {
        String htmlContent = "<html>"
                             + "<head>"
                             + "<style type=\"text/css\">"
                             + "@font-face { font-family: LatoRegular;"
                             + "src: url(\"file:///android_asset/fonts/Lato-Regular.ttf\")}"
                             + "body {font-family: LatoRegular; text-align: justify; margin: 0; padding: 3px 3px 3px 3px; }"
                             + "</style>"
                             + "</head>"
                             + "<body>"
                             + content
                             + "</body>"
                             + "</html>";

        return htmlContent;
    }
}
