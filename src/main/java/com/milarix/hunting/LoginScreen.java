/*
 * Sends the entered account and password to login/ and handles the reply in onDataParsed. The
 * button stays disabled until the reply arrives, so a second tap cannot start another request. On
 * success the response id becomes the static accountId and the map opens for a result. On failure
 * the server's message, or a fixed text, is shown.
 */
package com.milarix.hunting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The launcher: signs the account in on the app's server, then opens the map. The map's "Return
 * Value" 3 (the user left the application) closes this screen too; Done (2) comes back here.
 */
public class LoginScreen extends Activity implements ParseCallback {
	/**
	 * Static, so it outlives this activity. It is 0 until the first successful login and is
	 * replaced on each later one.
	 */
	public static int accountId;

	EditText accountEdit;
	EditText passwordEdit;
	TextView errorText;
	Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		accountEdit = (EditText) findViewById(R.id.loginAccount);
		passwordEdit = (EditText) findViewById(R.id.loginPassword);
		errorText = (TextView) findViewById(R.id.loginError);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				errorText.setVisibility(View.GONE);
				// Disabled until onDataParsed, which ApiRequest calls on every outcome.
				loginButton.setEnabled(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("account", accountEdit.getText().toString());
				params.put("password", passwordEdit.getText().toString());
				// CREATE posts the account and password as a form rather than in the URL.
				ApiRequest request = new ApiRequest(LoginScreen.this, new LocationResponse(), 0, "logging in");
				request.setMethod("CREATE");
				request.setParams(params);
				request.send("login/");
			}
		});
	}

	public void onDataParsed(DefaultHandler handler, int code) {
		LocationResponse response = (LocationResponse) handler;
		// Re-enabled on both outcomes, including a failed request, whose empty handler reads as
		// not successful.
		loginButton.setEnabled(true);
		if (response.isSuccess()) {
			// The login reply reuses the response element, and its id attribute carries the
			// account id.
			accountId = response.getLocationId();
			MapManager.loginStatus = "no";
			// onActivityResult checks only the returned value, not this request code 1.
			startActivityForResult(new Intent(this, MapManager.class), 1);
		} else {
			errorText.setText(response.getMessage() != null ? response.getMessage() : "Unable to log in.");
			errorText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other value, or no data at all, keeps the login screen open for another sign-in.
		if (data != null && data.getIntExtra("Return Value", 0) == 3)
			finish();
	}
}
