/*
 * Signs a user in. The submit button checks both fields, and only when both pass does it run the
 * service's login call inside a progress dialog task. A success tracks an event and closes the
 * screen. Invalid credentials and any other result show an error dialog and keep the form open.
 * Both values are trimmed before they are sent.
 */
package abid.pricereminder;

import abid.pricereminder.purchase.AccountService;
import abid.pricereminder.purchase.DefaultAccountService;
import abid.pricereminder.purchase.RecoveryResult;
import abid.pricereminder.utils.ProgressDialogTask;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Account sign-in form; the account service checks the credentials and, when they are right,
 * stores them. The activity finishes only after a successful login.
 */
public class LoginActivity extends BaseActivity {

  private EditText emailField;

  private EditText passwordField;

  /**
   * Built by a field initializer with the activity as its argument, before onCreate has run.
   */
  private AccountService loginClient = new DefaultAccountService(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle(R.string.login_title);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    emailField = (EditText) findViewById(R.id.login_email);
    passwordField = (EditText) findViewById(R.id.login_password);
    Button submitButton = (Button) findViewById(R.id.login_submit);

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // validateForm returns true when there is an error.
        if (!validateForm()) {
          // The trimmed email is sent, in the same form the pattern check matched.
          final String email = emailField.getText().toString().trim();
          final String password = passwordField.getText().toString().trim();

          // doWork ignores its params, so the empty string passed to execute carries nothing.
          new ProgressDialogTask<Object>(LoginActivity.this, R.string.login_loading, false) {
            @Override
            protected Object doWork(String[] params) {
              RecoveryResult result;
              try {
                // Any exception from the service counts as FAILED, so the user always sees a
                // result.
                result = loginClient.login(email, password);
              } catch (Exception e) {
                result = RecoveryResult.FAILED;
              }
              return result;
            }

            // dismissDialog closes the progress dialog before the result is acted on.
            protected void onPostExecute(Object object) {
              dismissDialog();

              RecoveryResult result = (RecoveryResult) object;
              if (result == RecoveryResult.SUCCESS) {
                trackEvent("LoginActivity", "login");
                // Finishing only here keeps the form open after every failure, so the user can
                // correct it and retry.
                finish();
              } else if (result == RecoveryResult.INVALID_CREDENTIALS) {
                showInfoDialog(R.string.login_dialog_title, R.string.login_invalid_credentials);
              } else {
                showInfoDialog(R.string.login_dialog_title, R.string.login_error);
              }
            }
          }.execute("");
        }
      }
    });
  }

  /**
   * Clears old errors and checks each field, so all problems are marked at once. For example, an
   * empty email and an empty password both get the required message. A non-blank email that fails
   * the platform email pattern gets the invalid-email message instead.
   */
  private boolean validateForm() {
    boolean error = false;

    emailField.setError(null);
    if (!isValidText(emailField)) {
      error = true;
      emailField.setError(getString(R.string.field_required));
    } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
      error = true;
      emailField.setError(getString(R.string.field_email_invalid));
    }

    passwordField.setError(null);
    if (!isValidText(passwordField)) {
      error = true;
      passwordField.setError(getString(R.string.field_required));
    }

    return error;
  }
}
