/*
 * Runs the sign-in form: it checks the two fields, logs in on a background task and opens
 * MainActivity_ when the login response carries a user. setupListeners reads the stored username.
 * When a password is stored as well, onCredentialsReady fills the form and calls attemptLogin
 * straight away, so the sign-in happens without a tap. The rememberMe flag follows whether a
 * password was stored, and decides whether a successful login writes both credentials back to
 * preferences. A refused login or a password reset removes only the stored password, so the
 * username survives.
 */
package com.garbetra.profitly.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.garbetra.profitly.android.Profitly;
import com.garbetra.profitly.android.rest.LoginResponse;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Sign-in screen. With remember-me the credentials are kept in the encrypted preferences under the
 * keys that Profitly.ensureLoggedIn() reads, and the next start signs in with them.
 */
public class LoginActivity extends AppCompatActivity {

	int accentColor;

	Profitly profitly;

	EditText usernameField;
	EditText passwordField;
	Button loginButton;
	Button forgotPasswordButton;
	ProgressBar progressIndicator;

	/**
	 * Starts true, so a first sign-in with nothing stored keeps the credentials.
	 * onCredentialsReady overwrites it with whether a password was stored.
	 */
	private boolean rememberMe = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		profitly.startNewRelic();
	}

	void setupListeners() {
		loginButton.setTextColor(accentColor);
		// The keyboard's action key on the password field submits the form. Returning true
		// consumes the action for every actionId.
		passwordField.setOnEditorActionListener((view, actionId, event) -> {
			attemptLogin();
			return true;
		});

		String username = profitly.getPreferences().getString("USERNAME", null);
		if (username != null) {
			// Only whether "PASSWORD" exists is passed here. onCredentialsReady reads the value
			// itself.
			onCredentialsReady(username, profitly.getPreferences().contains("PASSWORD"));
		}
	}

	/**
	 * Fills in the stored username; with a stored password too, signs in with it.
	 */
	void onCredentialsReady(String username, boolean passwordStored) {
		usernameField.setText(username);
		// A stored username without a password turns rememberMe off, so a later successful login
		// from this form writes nothing back to preferences.
		setRememberMe(passwordStored);
		if (passwordStored) {
			passwordField.setText(profitly.getPreferences().getString("PASSWORD", null));
			attemptLogin();
		}
	}

	void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}

	void attemptLogin() {
		usernameField.setError(null);
		passwordField.setError(null);
		// The username is trimmed and the password is not, so spaces around a password count.
		// onLoginSuccess stores the username trimmed the same way.
		final String username = usernameField.getText().toString().trim();
		final String password = passwordField.getText().toString();
		if (username.isEmpty()) {
			usernameField.setError("Please enter your username");
			usernameField.requestFocus();
			return;
		}
		if (password.isEmpty()) {
			passwordField.setError("Please enter your password");
			passwordField.requestFocus();
			return;
		}

		// Disabling the button keeps a second tap from starting another login while the task runs.
		// Only onLoginError and onRegistrationComplete turn it back on.
		setLoading(true);
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				profitly.login(username, password, rememberMe);
				// The result is read back from profitly after login returns. A null response, or
				// one without a user, counts as a refused login.
				LoginResponse response = profitly.getLoginResponse();
				if (response != null && response.getUser() != null) {
					profitly.setUser(response.getUser());
					onLoginSuccess();
				} else {
					onLoginError();
				}
			}
		});
	}

	void onLoginSuccess() {
		if (rememberMe) {
			profitly.getPreferences().edit()
					.putString("USERNAME", usernameField.getText().toString().trim())
					.putString("PASSWORD", passwordField.getText().toString())
					.apply();
		}
		startActivity(new Intent(this, MainActivity_.class));
		// Finishing the activity keeps back on the main screen from returning to the form.
		onRegistrationComplete();
	}

	/**
	 * The refused password is not kept for the next start.
	 */
	void onLoginError() {
		// Only the password is dropped, so the next start fills in the username but does not sign
		// in on its own.
		profitly.getPreferences().edit().remove("PASSWORD").apply();
		setLoading(false);
		profitly.showAlert(this, "Sign in failed", "Wrong username or password.");
	}

	void onRegistrationComplete() {
		setLoading(false);
		finish();
	}

	void setLoading(boolean loading) {
		progressIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
		loginButton.setEnabled(!loading);
	}

	/**
	 * The password is reset on the site; the typed and the stored one are dropped.
	 */
	void onForgotPasswordClick() {
		onPasswordReset();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(profitly.getHost())));
	}

	void onPasswordReset() {
		passwordField.setText("");
		profitly.getPreferences().edit().remove("PASSWORD").apply();
	}
}
