/*
 * Edits the signed-in user's profile. onCreateView builds the form and wires both the keyboard's
 * Done key on the confirm-password field and the button to callEditUserAPI. onResume refills every
 * field from the user cached at creation. callEditUserAPI checks the input, posts it as JSON
 * through API with the cached token, and on HTTP 200 rebuilds a User from the reply, stores it
 * through SmartSupport and opens HomeActivity. Input errors and server errors share one errors
 * TextView, which is cleared at the start of each attempt and shown with the scroll view jumped to
 * the top.
 */
package com.calbeno.smartsupport.Views.UserProfile;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.User;
import com.calbeno.smartsupport.Views.EULA.EULA;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivityFragment extends Fragment
{

  /**
   * The form widgets are looked up once in onCreateView; onResume and callEditUserAPI assume they
   * are already set, so neither may run before the view exists.
   */
  EditText firstNameEditText;
  EditText lastNameEditText;
  EditText emailEditText ;
  EditText phoneEditText;
  EditText companyEditText;
  Spinner regionSpinner;
  EditText passwordEditText;
  EditText confirmPasswordEditText;
  CheckBox acceptedGDPRCheckBox;
  ProgressBar spinner;
  TextView errorsText;
  ScrollView scrollView;

  /**
   * Both values are read once in onCreateView and never refreshed, so onResume keeps refilling
   * from this user even after a successful save has stored a new one elsewhere.
   */
  String authToken;
  User currentuser;

  public UserProfileActivityFragment()
  {


  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Fonts
    Typeface smartSupportFontLato = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
    Typeface smartSupportFontLatoLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");


    View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);

    Context context = getActivity().getApplicationContext();
    currentuser = SmartSupport.getInstance().getUser();
    authToken = SmartSupport.getInstance().getAccessToken(getActivity());

    // Get references

    scrollView = rootView.findViewById(R.id.user_profile_scrollview);

    errorsText = rootView.findViewById(R.id.user_profile_errors_textview);
    errorsText.setTypeface(smartSupportFontLato);

    firstNameEditText = rootView.findViewById(R.id.user_profile_firstname_text);
    firstNameEditText.setTypeface(smartSupportFontLatoLight);
    lastNameEditText = rootView.findViewById(R.id.user_profile_lastname_text);
    lastNameEditText.setTypeface(smartSupportFontLatoLight);
    emailEditText = rootView.findViewById(R.id.user_profile_email_text);
    emailEditText.setTypeface(smartSupportFontLatoLight);
    phoneEditText = rootView.findViewById(R.id.user_profile_phone_text);
    phoneEditText.setTypeface(smartSupportFontLatoLight);
    companyEditText = rootView.findViewById(R.id.user_profile_company_text);
    companyEditText.setTypeface(smartSupportFontLatoLight);

    regionSpinner = rootView.findViewById(R.id.user_profile_region_spinner);
    // The choices come from User.regions; position 0 is treated as "no region" by the index < 1
    // check in callEditUserAPI.
    ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner, User.regions);
    regionSpinner.setAdapter(dataAdapter);
    regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
      {
        // Recolors the text the closed spinner shows: position 0 gets textDark and any real region
        // gets darkGrey.
        if (i > 0)
        {
          ((TextView)adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.darkGrey));
        }
        else
        {
          ((TextView)adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.textDark));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {}

    });


    passwordEditText = rootView.findViewById(R.id.user_profile_password_text);
    passwordEditText.setTypeface(smartSupportFontLatoLight);
    confirmPasswordEditText = rootView.findViewById(R.id.user_profile_confirm_password_text);
    confirmPasswordEditText.setTypeface(smartSupportFontLatoLight);
    confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
            // Only the Done action submits; returning true consumes it, and every other action
            // returns false so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
              callEditUserAPI();
              return true;
            }
            return false;
      }
    });

    acceptedGDPRCheckBox = rootView.findViewById(R.id.gdpr_checkbox);
    acceptedGDPRCheckBox.setTypeface(smartSupportFontLatoLight);


    // Spinner handles whether we see the "registering" progress bar or not
    spinner =  rootView.findViewById(R.id.register_register_progressbar);


    Button registerButton = rootView.findViewById(R.id.user_profile_button);
    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callEditUserAPI();
      }
    });
    registerButton.setTypeface(smartSupportFontLato);

    return rootView;
  }

  @Override
  public void onResume()
  {
    // This runs each time the fragment comes back, so unsaved edits are replaced by the cached
    // user's values and both password fields are emptied.
    super.onResume();

    // Refresh
    errorsText.setText("");
    errorsText.setVisibility(View.GONE);

    // Without a cached user the host's handleCriticalFailure is called with the
    // session-invalidated text, which requires the host activity to be an ActivityBase.
    if (currentuser != null)
    {
      firstNameEditText.setText(currentuser.getFirstName());
      lastNameEditText.setText(currentuser.getLastName());
      emailEditText.setText(currentuser.getEmail());
      // A phone number stored as the literal text "null" is shown as an empty field rather than as
      // that word.
      if (currentuser.getPhoneNumber().equals("null"))
      {
        phoneEditText.setText("");
      }
      else
      {
        phoneEditText.setText(currentuser.getPhoneNumber());
      }

      companyEditText.setText(currentuser.getCompanyName());
      // getRegionIndex maps the stored region name back to a spinner position, used directly as
      // the selection.
      Integer regionIndex = User.getRegionIndex(currentuser.getRegion());
      regionSpinner.setSelection(regionIndex);

      acceptedGDPRCheckBox.setChecked(currentuser.getAcceptedGDPR());

      passwordEditText.setText("");
      confirmPasswordEditText.setText("");

      passwordEditText.setText("");
      spinner.setVisibility(View.INVISIBLE);
      firstNameEditText.requestFocus();
      scrollView.fullScroll(View.FOCUS_UP);


    }
    else
    {
      ( (ActivityBase) getActivity()).handleCriticalFailure(getActivity().getString(R.string.session_invalidated));
    }
  }


  public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
          Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

  /**
   * The lookaheads need at least one uppercase letter, one lowercase letter and one digit, and the
   * whole value must be 6 or more characters; "Abc123" passes, "abc123" fails for lack of an
   * uppercase letter.
   */
  public static final Pattern VALID_PASSWORD_REGEX =
          Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{6,}$");

  /**
   * Hides the keyboard, reads every field, and appends one message per problem to errorMessage so
   * that all problems show at once; the request is sent only when no message was added.
   */
  private void callEditUserAPI()
  {

    // The keyboard can only be hidden through a focused view's window token, so this step is
    // skipped when nothing has focus.
    View view = getActivity().getCurrentFocus();
    if (view != null)
    {
      final InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    errorsText.setText("");
    errorsText.setVisibility(View.GONE);
    // get the EditText components
    String firstname   = firstNameEditText.getText().toString();
    String lastname    = lastNameEditText.getText().toString();
    String email       = emailEditText.getText().toString();
    String phone       = phoneEditText.getText().toString();
    String company     = companyEditText.getText().toString();
    String region      = regionSpinner.getSelectedItem().toString();
    Boolean acceptedGDPR = acceptedGDPRCheckBox.isChecked();

    String password = passwordEditText.getText().toString();
    String confirmPassword = confirmPasswordEditText.getText().toString();
    String errorMessage="";
    // now make sure each textedit has some text in it.  If not, add an error message
    if (firstname.length() == 0)
    {
      errorMessage += getString(R.string.first_name_may_not_be_blank);
    }
    if (lastname.length() == 0)
    {
      errorMessage += getString(R.string.last_name_may_not_be_blank);
    }

    if (email.length() == 0)
    {
      errorMessage += getString(R.string.email_may_not_be_blank);
    }

    if (company.length() == 0)
    {
      errorMessage += getString(R.string.company_may_not_be_blank);
    }
    // The region text is sent as typed in the list, but validation maps it back to an index;
    // position 0, or anything below it, counts as blank.
    Integer regionIndex = User.getRegionIndex(region);
    if (regionIndex < 1)
    {
      errorMessage += getString(R.string.region_may_not_be_blank);
    }

    // Blank password fields become "0" so that "both blank" compares equal and means no change:
    // two blanks give "0" and "0", with no mismatch and no password keys sent, while "Abc123" with
    // a blank confirmation becomes "Abc123" against "0" and reports a mismatch.
    if (password.length() == 0 )
    {
      password = "0"; // I only change password if it is > length 0
    }

    if (confirmPassword.length() == 0)
    {
      confirmPassword = "0"; // I only change password if it is > length 0
    }
    if (!password.equals(confirmPassword))
    {
      errorMessage += getString(R.string.passwords_are_not_equal);
    }
    // The format is checked only when an email was entered, so a blank email reports only the
    // blank message.
    Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email );
    if (email.length() > 0 && !matcher.find())
    {
      errorMessage += getString(R.string.invalid_email_format);
    }

    // Validating password strength is more difficult. Password are a bit tricky the user can elect
    // not to change password in which case password == 0, and confirmPassword == 0 (as above), so
    // if we are changing the password we need to check
    if (password.length()>0 && !password.equals("0"))
    {
      // Strength is checked only for a newly entered password; "Ab1" collects both the length
      // message and the requirements message, because the pattern also demands six characters.
      if (password.length() < 6)
      {
        errorMessage += getString(R.string.password_length_error);
      }
      Matcher match = VALID_PASSWORD_REGEX.matcher(password);
      // The length and "0" tests already hold inside this block, so the outcome rests on the
      // pattern match alone.
      if (!(password.length()>0 && !password.equals("0") && match.find()))
      {
        errorMessage += getString(R.string.password_requirements);
      }
    }


    // error messages? we need to bail
    if (errorMessage.length() != 0)
    {
      // With any error nothing is sent; the combined text is shown the same way
      // displayErrorMessage does it.
      errorsText.setText(errorMessage);
      errorsText.setVisibility(View.VISIBLE);
      scrollView.fullScroll(View.FOCUS_UP);
    }
    else
    {
      // no errors so bundle up the data and make a REST call
      try
      {
        // The keys are sent exactly as written, including their mixed casing ("Email",
        // "phonenumber", "ConfirmPassword"); on this fresh object accumulate simply stores each
        // distinct key once.
        JSONObject authJson = new JSONObject();
        authJson.accumulate("firstName", firstname);
        authJson.accumulate("lastName", lastname);
        authJson.accumulate("Email", email);
        authJson.accumulate("phonenumber", phone);
        authJson.accumulate("companyName", company);
        authJson.accumulate("region", region);
        // A fixed product string is sent with every request, whatever the form holds.
        authJson.accumulate("primaryProduct", "EdgeVR / Vid-Center / Op-Center");
        authJson.accumulate("acceptedGDPR", acceptedGDPR);

        // we only put password in the call if it is != 0, which means it was set by the user
        if (!password.equals("0") && password.equals(confirmPassword))
        {
          // Validation has already required password and confirmPassword to be equal, so both
          // password keys are sent together or both are left out.
          authJson.accumulate("password", password);
        }

        // we only put confirmPassword in the call if it is != 0 and (password == confirmPassword) as per above
        if (!confirmPassword.equals("0") && password.equals(confirmPassword))
        {
          authJson.accumulate("ConfirmPassword", confirmPassword);
        }
        String requestBodyJson = authJson.toString();

        // The listener is tied to the host activity cast to ActivityBase; onComplete handles both
        // success and failure.
        APIListener apiListener = new APIListener((ActivityBase) getActivity())
        {
          @Override
          public void onComplete(int statusCode, String reason, String response) {
            // Only status 200 counts as success; any other status has its response body turned
            // into a message by API.buildErrorMessage.
            if (statusCode == 200)
            {
              try {
                // Create User and go home.
                User user = new User();
                // Every required field is read with getString, so a missing key throws
                // JSONException and ends in the catch. Because setUser comes last, a half-built
                // user is never stored and no navigation happens.
                JSONObject jso = new JSONObject(response);

                user.setId(jso.getString("id"));
                user.setFirstName(jso.getString("firstName"));
                user.setLastName(jso.getString("lastName"));
                user.setEmail(jso.getString("email"));
                user.setPhoneNumber(jso.getString("phoneNumber"));
                user.setCompanyName(jso.getString("companyName"));
                user.setRegion(jso.getString("region"));
                // The product is set locally to the same fixed string that was sent, not read from
                // the reply.
                user.setProduct("EdgeVR / Vid-Center / Op-Center");


                // A missing or JSON-null acceptedGDPR is stored as false.
                if (!jso.isNull("acceptedGDPR"))
                {
                  user.setAcceptedGDPR(jso.getBoolean("acceptedGDPR"));
                }
                else
                {
                  user.setAcceptedGDPR(false);
                }

                // optJSONObject yields null when the key is absent or not an object, so an EULA is
                // built only from a real object; each of its string fields is then required, and
                // the fifth argument is passed as null.
                if (jso.optJSONObject("acceptedEULA") != null)
                {
                  EULA acceptedEULA = new EULA( jso.getJSONObject("acceptedEULA").getString("id"),
                          jso.getJSONObject("acceptedEULA").getString("title"),  jso.getJSONObject("acceptedEULA").getString("details"),
                          jso.getJSONObject("acceptedEULA").getString("status"), null,
                          jso.getJSONObject("acceptedEULA").getString("createdDate"), jso.getJSONObject("acceptedEULA").getString("publishedDate"));

                  user.setAcceptedEULA(acceptedEULA);
                }


                // Set Shared User to SmartSupport
                SmartSupport.getInstance().setUser(user);

                // After the rebuilt user is stored, HomeActivity is started and a short toast
                // confirms the update.
                Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(homeIntent);

                Toast.makeText(getActivity(), "User Profile Updated", Toast.LENGTH_SHORT).show();

              }
              catch (JSONException e)
              {
                displayErrorMessage(getString(R.string.communication_failure_post_login));
              }



            }
            else
            {
              String errorMessage = API.buildErrorMessage(response);
              displayErrorMessage(errorMessage);
            }
          }
        };
        try
        {
            // The positional parameters are the endpoint, the JSON body, its content type, the
            // header name, and "Bearer " plus the token cached in onCreateView.
            String [] apiParameters = {"https://api.example/Api/V1/Users/Edit", requestBodyJson, "application/json", "Authorization", "Bearer " + authToken};
            API myAPIcall = new API(apiListener);
            myAPIcall.execute(apiParameters);

        }
        catch (Exception e) {}
      }
      catch (Exception e)
      {
      }


    }
  }

  /**
   * Used for server-side failures and unreadable replies; shows the text and scrolls to the top,
   * just as a failed validation does.
   */
  private void displayErrorMessage(String errorMessage)
  {
    errorsText.setText(errorMessage);
    errorsText.setVisibility(View.VISIBLE);
    scrollView.fullScroll(View.FOCUS_UP);
  }



}
