/*
 * Lets a user create an account. On submit, the email, password and confirmation are validated,
 * and only a form with no errors is sent to the account service inside a progress dialog task. The
 * result decides the message: success shows a dialog that returns RESULT_OK and finishes, while an
 * existing account or any other outcome shows an info dialog.
 */
package abid.pricereminder;

import abid.pricereminder.purchase.AccountService;
import abid.pricereminder.purchase.DefaultAccountService;
import abid.pricereminder.purchase.RecoveryResult;
import abid.pricereminder.utils.ProgressDialogTask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

public class RegisterActivity extends BaseActivity {

  private AutoCompleteTextView emailField;

  private EditText passwordField;

  private EditText confirmField;

  private Button submitButton;

  private AccountService registrationClient = new DefaultAccountService(
      this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
  }

  /**
   * Views are looked up and the submit listener is set on every start, not only at create.
   */
  @Override
  protected void onStart() {
    super.onStart();
    emailField = (AutoCompleteTextView) findViewById(R.id.register_email);
    passwordField = (EditText) findViewById(R.id.register_password);
    confirmField = (EditText) findViewById(R.id.register_confirm);
    submitButton = (Button) findViewById(R.id.register_submit);

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // validateForm returns true when any field has an error, so registration runs only when it
        // returns false.
        if (!validateForm()) {
          final String email = emailField.getText().toString().trim();
          // The password is trimmed before being sent; validateForm checks its length trimmed too.
          final String password = passwordField.getText().toString().trim();

          new ProgressDialogTask<Object>(RegisterActivity.this, R.string.registration_loading,
              false) {
            @Override
            protected Object doWork(String[] params) {
              return performRegistration(params);
            }

            protected void onPostExecute(Object object) {
              onRegistrationResult((RecoveryResult) object);
            }

            protected RecoveryResult performRegistration(String... args) {
              // Any exception thrown by createAccount is reported as FAILED, which leads to the
              // generic error dialog.
              RecoveryResult result = RecoveryResult.FAILED;

              try {
                result = registrationClient.createAccount(email, password);
              } catch (Exception e) {
                result = RecoveryResult.FAILED;
              }

              return result;
            }

            protected void onRegistrationResult(RecoveryResult result) {
              // The progress dialog is dismissed before any result dialog is shown.
              dismissDialog();

              if (result == RecoveryResult.SUCCESS) {
                showRegistrationSuccess();
              } else if (result == RecoveryResult.ALREADY_EXISTS) {
                showInfoDialog(R.string.registration_dialog_title,
                    R.string.registration_account_exists);
              } else {
                showInfoDialog(R.string.registration_dialog_title,
                    R.string.registration_error);
              }
            }
          }.execute("");
        }
      }
    });
  }

  private void showRegistrationSuccess() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle(R.string.registration_dialog_title);
    dialogBuilder.setCancelable(false);
    dialogBuilder.setMessage(R.string.registration_successful);
    dialogBuilder.setPositiveButton(R.string.button_ok,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // OK is the only way out of this non-cancelable dialog, and it reports RESULT_OK to
            // the caller before closing the activity.
            setResult(RESULT_OK);
            finish();
          }
        });
    dialogBuilder.show();
  }

  /**
   * All three fields are checked on each call, so every error message appears at once; each
   * setError(null) first clears a message left from the previous submit.
   */
  private boolean validateForm() {
    boolean error = false;

    emailField.setError(null);
    if (!isValidText(emailField)) {
      error = true;
      emailField.setError(getString(R.string.field_required));
    } else if (!isValidEmail(emailField)) {
      error = true;
      emailField.setError(getString(R.string.field_email_invalid));
    }

    passwordField.setError(null);
    if (!isValidText(passwordField)) {
      error = true;
      passwordField.setError(getString(R.string.field_required));
    } else if (passwordField.getText().toString().trim().length() < 6) {
      error = true;
      passwordField.setError(getString(R.string.field_password_min_length));
    }

    confirmField.setError(null);
    // The confirmation compares the raw, untrimmed texts, so secret1 with a trailing space does
    // not match secret1; this check runs even when the password field failed above.
    if (!(passwordField.getText().toString().equals(confirmField.getText()
        .toString())))
    {
      error = true;
      confirmField.setError(getString(R.string.field_password_mismatch));
    }

    return error;
  }

  private boolean isValidEmail(EditText field) {
    String email = field.getText().toString();
    // Matches the whole text against Android's EMAIL_ADDRESS pattern; it is called only after the
    // field has passed isValidText.
    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

}
