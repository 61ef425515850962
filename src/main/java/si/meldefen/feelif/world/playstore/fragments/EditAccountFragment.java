/*
 * Lets the user change their nickname and sends the change to the server. The screen pre-fills the
 * stored nickname and wires a save button and a cancel button. Cancel goes back to MainFragment.
 * Save runs editAccount, which checks connectivity and input, registers a response listener and
 * sends an update request while a progress dialog is shown. On a successful response the nickname
 * is stored locally and the app returns to MainFragment. Both buttons also hide the soft keyboard.
 */
package si.meldefen.feelif.world.playstore.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.Functions;
import si.meldefen.feelif.world.systemspecific.FeelifServerConnection;
import si.meldefen.feelif.world.xml.request.XmlUpdateUserRequest;
import si.meldefen.feelif.world.xml.response.XmlUpdateUserResponse;

public class EditAccountFragment extends FeelifFragment {

    private static final String TAG = EditAccountFragment.class.getSimpleName();
    private Context mContext;
    /**
     * Created in onViewCreated and used by editAccount both to register the response listener and
     * to send the request.
     */
    private FeelifServerConnection connection;
    private TextInputLayout nicknameInputLayout;
    private TextInputEditText nicknameEditText;
    /**
     * Progress dialog shown after the request is sent and dismissed by the response listener.
     */
    private ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_account, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        // A new connection is made each time the view is created, tied to the context current at
        // that point.
        connection = new FeelifServerConnection(mContext);

        nicknameInputLayout = view.findViewById(R.id.nicknameInputLayout);
        nicknameEditText = view.findViewById(R.id.nicknameEditText);

        Functions.handleTopBar(mContext, view, getString(R.string.menu_edit_account));
        Typeface typeface = Functions.getCustomTypeface(mContext, "fonts/titilliumweb_semibold.ttf");

        nicknameEditText.setTypeface(typeface);

        // Starts the field with the nickname already stored, so saving without editing resends the
        // same value.
        nicknameEditText.setText(MainFunctions.getNickname(getContext()));

        pd = new ProgressDialog(mContext);
        pd.setTitle(getString(R.string.authorization_please_wait));

        View saveButton = getView().findViewById(R.id.save_button);
        Functions.handleItemView(getContext(),saveButton, getString(R.string.menu_save));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so the save uses whatever the user typed last.
                editAccount(nicknameEditText.getText().toString());
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null)  { imm.hideSoftInputFromWindow(view.getWindowToken(), 0); }
            }
        });

        View cancelButton = getView().findViewById(R.id.cancel_button);
        Functions.handleItemView(getContext(),cancelButton, getString(R.string.menu_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves without sending anything, and the locally stored nickname is
                // unchanged.
                mListener.switchToFragment(MainFragment.class,null);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null)  { imm.hideSoftInputFromWindow(view.getWindowToken(), 0); }
            }


        });
    }

    /**
     * Validates the nickname and, when it is valid, sends an update request built from the stored
     * token and username. The result comes back asynchronously through the listener registered
     * here; nothing is returned to the caller.
     */
    private void editAccount(final String nickname)
    {
        Functions.stopTts(getFeelifInstance());
        // A null or empty nickname is invalid. For example, "" has length 0 and gets the error
        // message, while " " has length 1 and is sent.
        boolean showError = nickname == null || nickname.length() == 0;

        // The request is built before any check, so it carries the stored token and username
        // exactly as read at the moment of the click.
        XmlUpdateUserRequest xmlUpdateUserRequest = new XmlUpdateUserRequest(MainFunctions.getToken(getContext()),
                                                                                MainFunctions.getUsername(getContext()),
                                                                                nickname);

        // Connectivity is checked before the nickname, so when offline only the
        // connect-to-internet toast appears, even for an empty nickname.
        if(!Feelif.isOnline(getContext()))
        {
            Toast.makeText(getContext(),getString(R.string.toast_please_connect_to_internet), Toast.LENGTH_LONG).show();
            return;
        }

        if (showError) {
            nicknameInputLayout.setError(getString(R.string.nickname_error_message));
        }
        else {
            nicknameInputLayout.setErrorEnabled(false);
            // Turning the error off and back on clears the earlier error message while keeping the
            // error slot in place for later errors.
            nicknameInputLayout.setErrorEnabled(true);
            if (connection != null) {
                connection.addOnResponseListener(XmlUpdateUserResponse.class, new FeelifServerConnection.OnResponseListener<XmlUpdateUserResponse>() {
                    @Override
                    public void onResponse(XmlUpdateUserResponse xmlUpdateUserResponse) {
                        if (xmlUpdateUserResponse != null) {
                            // Only an ok response stores the new nickname; otherwise the server's
                            // response text is shown as a toast.
                            if (xmlUpdateUserResponse.isOk()) {
                                MainFunctions.setNickname(getContext(), nickname);
                                Log.d(TAG, "Changed nickname to:" + nickname);
                                mListener.switchToFragment(MainFragment.class,null);
                            } else {
                                Log.d(TAG, "Response not ok - error code:" + xmlUpdateUserResponse.getErrorCode() + ",message:" + xmlUpdateUserResponse.getResponse());
                                Toast.makeText(mContext, xmlUpdateUserResponse.getResponse(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Log.d(TAG, "Response is null.");
                            Toast.makeText(mContext, "Response is null", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is dismissed on every path through the handler: success,
                        // error and null response.
                        pd.dismiss();
                    }

                });

                connection.sendXmlUpdateUserRequest(xmlUpdateUserRequest);
                // The dialog is shown right after sending. If the connection is missing, the
                // dialog is never shown, so nothing is left to dismiss.
                pd.show();
            } else {
                Log.d(TAG, getString(R.string.not_connected));
                Toast.makeText(mContext, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
