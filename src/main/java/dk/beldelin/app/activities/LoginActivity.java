/*
 * Sends the typed e-mail and password, together with the device's push registration id, in one
 * sign-in request. The form stays locked until the request's callback arrives. On success the
 * returned Account goes to AccountService and the screen closes. On failure the form is unlocked
 * and the error is shown.
 */
package dk.beldelin.app.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import dk.beldelin.app.R;
import dk.beldelin.app.controllers.AccountService;
import dk.beldelin.app.controllers.PersistentDataController;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostSignInRequest;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

/**
 * Signs in to one site (extra SiteId) with e-mail and password. The account is stored only when
 * the server issues it; the screen then closes with RESULT_OK. The FacebookAppId extra is not used.
 */
public class LoginActivity extends SiteSpecificActivity implements BeldelinNetTaskDelegate, View.OnClickListener {

	public EditText editTextEmail;
	public EditText editTextPassword;
	public Button buttonLogin;
	public ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		setTitle(getSiteSetting().siteNameClean);

		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// The spinner stays hidden until a request is actually running.
		progressBar.setVisibility(View.GONE);
		buttonLogin.setOnClickListener(this);

		trackScreenView("Login", getSiteSetting());
	}

	@Override
	public void onClick(View view) {
		setWorking(true);
		// The e-mail is trimmed so stray spaces from the keyboard don't break the sign-in. The
		// password is sent exactly as typed.
		new PostSignInRequest(mSiteId,
				editTextEmail.getText().toString().trim(),
				editTextPassword.getText().toString(),
				PersistentDataController.getInstance().getGcmRegistrationId()).execute(this);
	}

	public void setWorking(boolean working) {
		progressBar.setVisibility(working ? View.VISIBLE : View.GONE);
		// Disabling the button keeps a second sign-in request from starting while one is still
		// pending.
		buttonLogin.setEnabled(!working);
	}

	@Override
	public void onRequestFinished(BeldelinRequest request, Object result) {
		// A PostSignInRequest's result is expected to be an Account. Storing it here is what makes
		// isLoggedIn true for this site afterwards.
		AccountService.getInstance().addAccount((Account) result);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onRequestFailed(BeldelinRequest request, Exception exception) {
		setWorking(false);
		// Server errors come as an ErrorDialog; any other failure, such as a network error, gets
		// the generic toast instead.
		if (!handleApiException(exception)) {
			Toast.makeText(this, "Ups, der skete en uventet fejl", Toast.LENGTH_SHORT).show();
		}
	}
}
