/*
 * Shows one account form in one of three modes: sign-up, log-in or password reset. The mode comes
 * from an integer intent extra. onCreate decodes the mode, hides the fields that mode does not
 * use, and attaches a submit handler. The handler validates input where the mode needs it and
 * calls the matching VLUser singleton method. While a request is pending, the progress bar
 * replaces the submit button. On success, sign-up and log-in close the activity, while a reset
 * only shows a toast.
 */
package com.bravavio.vrinorandroid.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravavio.vrinorandroid.R;
import com.bravavio.vrinorandroid.helpers.VLHelpers;
import com.bravavio.vrinorandroid.model.VLUser;

public class VLAccountActivity extends Activity {

	public static final String TAG = "VLAccountActivity";
	/**
	 * Intent extra key holding the integer form of a VLAccountState, as produced by toInteger.
	 */
	public static final String VLACCOUNT_EXTRA_TYPE = "com.bravavio.vlipp.vlaccount.extra.type";
	
	public enum VLAccountState {
		UNKNOWN,
		SIGN_UP,
		LOG_IN,
		FORGOT_PASSWORD;

		/**
		 * Maps a state to the integer sent in the intent, e.g. LOG_IN gives 2; UNKNOWN falls to
		 * default and gives 0.
		 */
		public static int toInteger(final VLAccountState state) {
			int result = 0;
			switch(state) {
			case SIGN_UP:
				result = 1;
				break;
			case LOG_IN: 
				result = 2;
				break;
			case FORGOT_PASSWORD:
				result = 3;
				break;
			default:
				break;
			}
			return result;
		}

		/**
		 * Inverse of toInteger; any value outside 0 to 3, such as 7 or -1, decodes to UNKNOWN.
		 */
		public static VLAccountState fromInteger(int value) {
			VLAccountState state = VLAccountState.UNKNOWN;
			switch(value) {
			case 0:
				state = UNKNOWN;
				break;
			case 1:			
				state = SIGN_UP;
				break;
			case 2: 
				state = LOG_IN;
				break;
			case 3:
				state = FORGOT_PASSWORD;
				break;
			default:
				state = UNKNOWN;
				break;
			}
			return state;
		}
	}
	
	/**
	 * Mode decoded in onCreate; it picks both the form layout and the submit action.
	 */
	VLAccountState mType;

	/**
	 * Swaps the progress bar and the submit button, so the button cannot be pressed again while a
	 * request runs.
	 */
	private void setLoading(boolean loading) {
		findViewById(R.id.my_account_progressbar).setVisibility(loading ? View.VISIBLE : View.GONE);
		findViewById(R.id.my_account_submit).setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount);
		final VLAccountActivity activity = this;

		// A missing extra defaults to 0, which decodes to UNKNOWN and closes the activity below.
		mType = VLAccountState.fromInteger(getIntent().getIntExtra(VLACCOUNT_EXTRA_TYPE, 0));
		final TextView title = (TextView)findViewById(R.id.my_account_title);
		final EditText username = (EditText)findViewById(R.id.my_account_username); 
		final EditText password = (EditText)findViewById(R.id.my_account_password); 
		final EditText email = (EditText)findViewById(R.id.my_account_email); 
		final Button submit = (Button)findViewById(R.id.my_account_submit); 
		final Button forgotPassword = (Button)findViewById(R.id.my_account_forgotpassword); 
		// Opens a new instance of this activity in FORGOT_PASSWORD mode, stacked on top of the
		// current one.
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, VLAccountActivity.class);
				i.putExtra(VLACCOUNT_EXTRA_TYPE, VLAccountState.toInteger(VLAccountState.FORGOT_PASSWORD));
				startActivity(i);
			}
		});
		// Hidden by default; only the LOG_IN case makes it visible again.
		forgotPassword.setVisibility(View.GONE);

		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.my_account_progressbar);
		progressBar.setVisibility(View.GONE);
		
		switch(mType) {
		case UNKNOWN:
			// The return skips attaching the submit listener for a mode with no form.
			finish();
			return;
		case SIGN_UP:
			title.setText(getResources().getString(R.string.myaccount_title_signup));
			submit.setText(getResources().getString(R.string.myaccount_submit_signup));
			break;
		case LOG_IN:
			title.setText(getResources().getString(R.string.myaccount_title_login));
			submit.setText(getResources().getString(R.string.myaccount_submit_login));
			email.setVisibility(View.GONE);
			forgotPassword.setVisibility(View.VISIBLE);
			break;
		case FORGOT_PASSWORD:
			title.setText(getResources().getString(R.string.myaccount_title_forgotpassword));
			submit.setText(getResources().getString(R.string.myaccount_submit_forgot));
			username.setVisibility(View.GONE);
			password.setVisibility(View.GONE);
			break;
		}
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The username is lowercased as well as trimmed, so "Bob " is sent as "bob";
				// password and email are only trimmed.
				final String userUsername = username.getText().toString().trim().toLowerCase();
				final String userPassword = password.getText().toString().trim();
				final String userEmail = email.getText().toString().trim();

				switch(mType) {
				case UNKNOWN:
					break;
				case SIGN_UP:
					// The checks run in order and only the first failure is toasted. For example,
					// a 4-character password such as "abcd" passes isValidPassword but fails the
					// length check.
					if (isValidUsername(userUsername) == false) {
						VLHelpers.toast(activity, getResources().getString(R.string.myaccount_error_username));
					} else if(isValidPassword(userPassword) == false) {
						VLHelpers.toast(activity, getResources().getString(R.string.myaccount_error_password));
					} else if(userPassword.length() < 5) {
						VLHelpers.toast(activity, getResources().getString(R.string.myaccount_error_password_strength));
					} else if (validateEmail(userEmail) == false) {
						VLHelpers.toast(activity, getResources().getString(R.string.myaccount_error_email));
					} else {
						setLoading(true);
						// The callback calls setLoading(false) first, so the button returns
						// whether the request succeeds or fails.
						VLUser.sharedSingleton().signUp(userUsername, userPassword, userEmail, new VLUser.onUserCompletion() {
							@Override
							public void completed(boolean success, String error) {
								setLoading(false);
								if (success) {
									finish();
								} else {
									VLHelpers.toast(activity, error);
								}
							}
						});
					} 
					break;
				case LOG_IN:
					// Log-in runs no client-side checks; empty fields are passed straight to
					// VLUser.
					setLoading(true);
					VLUser.sharedSingleton().login(userUsername, userPassword, new VLUser.onUserCompletion() {
						@Override
						public void completed(boolean success, String error) {
							setLoading(false);
							if (success) {
								finish();
							} else {
								VLHelpers.toast(activity, error);
							}
						}
					});
					break;
				case FORGOT_PASSWORD:
					setLoading(true);
					// Only the email is sent, and the activity stays open on success so the user
					// sees the toast.
					VLUser.sharedSingleton().resetPassword(userEmail, new VLUser.onUserCompletion() {
						@Override
						public void completed(boolean success, String error) {
							setLoading(false);
							if (success) {
								VLHelpers.toast(activity, getResources().getString(R.string.myaccount_error_password_checkemail));
							} else {
								VLHelpers.toast(activity, getResources().getString(R.string.myaccount_error_password_error));
							}
						}
					});

					break;
				}
			}
		});
	}

	/**
	 * Rejects only a username longer than 3 characters that equals the placeholder string
	 * resource; anything else, including an empty string, passes.
	 */
	private boolean isValidUsername(String target) {
		if( (target.length() > 3) && 
				(target.equals(getResources().getString(R.string.myaccount_username))) ){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same rule as isValidUsername, checked against the password placeholder; an empty password
	 * passes here and is caught by the length check in sign-up.
	 */
	private boolean isValidPassword(String target) {
		if( (target.length() > 3) && 
				(target.equals(getResources().getString(R.string.myaccount_password))) ){
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Matches the whole string against Android's Patterns.EMAIL_ADDRESS; null returns false.
	 */
	private boolean validateEmail(String email) {
		if (email == null) {
			return false;
		} else { 
			return Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
	}
}
