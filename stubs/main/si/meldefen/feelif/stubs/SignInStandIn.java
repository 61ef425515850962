/*
 * Stand-in for Google sign-in (Play services are not there under Robolectric): a screen with two
 * fields, e-mail and name, that returns the account the person enters as its result (RESULT_OK with
 * EXTRA_EMAIL and EXTRA_NAME). An empty e-mail is refused: RESULT_CANCELED, as when the person backs
 * out of Google's account picker.
 */
package si.meldefen.feelif.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInStandIn extends Activity {

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";

    public EditText email;
    public EditText name;
    public Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = new EditText(this);
        name.setHint("Name");
        signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (address.isEmpty()) {
                setResult(RESULT_CANCELED);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, address)
                        .putExtra(EXTRA_NAME, name.getText().toString().trim()));
            }
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        layout.addView(email);
        layout.addView(name);
        layout.addView(signIn);
        setContentView(layout);
    }
}
