/*
 * Hosts a login step in which the user types either an SMS code or a password for a phone number
 * held by the base class; a "loginpassword" URI host selects password mode. onCreate finds the
 * views, fills in the country code and number, and then switchLoginMode sets up the single input
 * field, the title and the two embedded buttons for the active mode. The login button, the
 * keyboard's Go action, the remote-login broadcast and a passed slider captcha all submit through
 * login(), which passes the input to NativeLoginManager. Results come back through onAccountReady
 * or onLoginError, and a flagged error can start a slider captcha whose codes are kept in fields
 * and sent with the next password login.
 */
package com.dianping.lite.account.nativelogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.codelog.CodeLog;
import com.dianping.diting.DitingLogger;
import com.dianping.diting.DitingParams;
import com.dianping.lite.R;
import com.dianping.lite.account.nativelogin.dialog.PrivacyAuthDialog;
import com.dianping.lite.account.nativelogin.login.NativeLoginManager;
import com.dianping.lite.account.nativelogin.login.PhoneNumberFormatter;
import com.dianping.lite.account.nativelogin.login.YodaHelper;
import com.dianping.lite.account.nativelogin.widget.CustomEditText;
import com.dianping.lite.account.nativelogin.widget.GetSmsVerficationCodeButton;
import com.dianping.lite.account.nativelogin.widget.ShowPasswordButton;
import com.dianping.model.SimpleMsg;
import com.dianping.util.DisplayUtils;
import com.dianping.widget.view.EventTracker;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaTextView;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.sankuai.meituan.android.ui.widget.SnackbarWidget;

/**
 * Acts as its own text watcher, click listener and login and captcha callback, so
 * NativeLoginManager and the embedded buttons report straight back into this instance.
 */
public class LoginVerifyActivity extends LoginBaseActivity implements TextWatcher, View.OnClickListener,
		PrivacyAuthDialog.PrivacyAuthListener,
		NativeLoginManager.LoginResultListener, NativeLoginManager.CaptchaListener, GetSmsVerficationCodeButton.TicketListener {

	// ui
	private ImageView backButton;
	private TextView titleView;
	private TextView countryCodeView;
	private TextView phoneNumberView;
	private CustomEditText verificationCodeEditText;
	private GetSmsVerficationCodeButton getSmsCodeButton;
	private ShowPasswordButton showPasswordButton;
	private NovaTextView loginSwitchView;
	private NovaTextView loginProblemView;
	private NovaButton loginButton;
	private ViewGroup verifyLayout;

	/**
	 * Slider captcha codes. A password login sends both and then blanks them, and a cancelled or
	 * failed slider blanks them as well, so each answered captcha is sent at most once.
	 */
	private String captchaRequestCode;
	private String captchaResponseCode;
	/**
	 * Read from the launching intent. In code mode a new user can log in only when hasNewUserFlag
	 * is also true, and that rule gates both the login button in onTextChanged and the new-user
	 * argument passed to login.
	 */
	private boolean isNewUser;
	private boolean hasNewUserFlag = false;
	private boolean codeEmpty = true;
	/**
	 * Set only after registerReceiver succeeds, so onStop does not try to unregister a receiver
	 * that was never registered; unregisterReceiver throws for an unknown receiver.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it from its own intent,
	 * and login passes on whatever value is current.
	 */
	private static boolean isFromMyLogin;

	/**
	 * Lets an outside broadcast trigger the same submission as tapping the login button, using
	 * whatever is typed at that moment; it listens only between onStart and onStop.
	 */
	BroadcastReceiver remoteLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("account:remoteLogin".equals(intent.getAction())) {
				submitLogin();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 判断是否是直接到密码登录的页面
		Uri uri = getIntent().getData();
		// This must be decided before initData runs, because switchLoginMode reads
		// passwordLoginMode to lay out the screen.
		if (uri != null && "loginpassword".equals(uri.getHost())) {
			passwordLoginMode = true;
		}
		setContentView(R.layout.main_login_verify_activity);
		
		isFromMyLogin = getIntent().getBooleanExtra("isFromMyLogin", false);

		isNewUser = getIntent().getBooleanExtra("isNewUser", false);

		// Automatic page views are turned off because onResume and onPause report the page view
		// and disappear events themselves.
		DitingLogger.setAutoPageView(LoginVerifyActivity.this, false);
		DitingLogger.register(LoginVerifyActivity.this);

		// The order matters: initData writes into the views that initViews finds, and
		// initListeners attaches to those same views.
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DitingLogger.trackPageView(this, "c_dianping_nova_login_lite_vcode", new DitingParams());
	}

	@Override
	protected void onPause() {
		super.onPause();
		DitingLogger.trackPageDisappear(this, "c_dianping_nova_login_lite_vcode", new DitingParams());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new mobile number is reformatted with the current country code, and its normalized
		// form becomes phoneNumber, which is the value submitted by login.
		String mobile = getIntentParam2("mobile");
		if (!TextUtils.isEmpty(mobile)) {
			formattedMobile = PhoneNumberFormatter.format(countryCode, mobile);
			phoneNumber = PhoneNumberFormatter.normalize(formattedMobile);
		}
		CodeLog.info(LoginVerifyActivity.class, "onNewIntent: mobile = " + mobile);

		// The SMS button is reset only when the intent sets replaceMobile and the button exists.
		if (this.getBooleanIntentParam("replaceMobile", false) && getSmsCodeButton != null) {
			getSmsCodeButton.resetButton();
		}

		Uri uri = getIntent().getData(); if (uri != null && "loginpassword".equals(uri.getHost())) {
			passwordLoginMode = true;
		}

		// Rerunning initData shows the new number and, through switchLoginMode, clears anything
		// typed so far.
		initData();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.login_back_button);
		titleView = (TextView) findViewById(R.id.login_title);
		countryCodeView = (TextView) findViewById(R.id.login_country_code);
		phoneNumberView = (TextView) findViewById(R.id.login_phone_number);
		verificationCodeEditText = (CustomEditText) findViewById(R.id.login_verification_code);
		if (verificationCodeEditText != null) {
			if (verificationCodeEditText.editText != null) {
				// The field starts with a numeric keyboard; switchLoginMode changes it to a text
				// password type in password mode.
				verificationCodeEditText.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				verificationCodeEditText.editText.addTextChangedListener(this);
				verificationCodeEditText.editText.setTextColor(resources.getColor(R.color.title_black));
				verificationCodeEditText.editText.setHintTextColor(resources.getColor(R.color.main_login_hint_text_color_light));
			} else {
				CodeLog.info(LoginVerifyActivity.class, "initView: mVerificationCodeEditText.mEdit is null");
			}

			if (verificationCodeEditText.icon != null) {
				verificationCodeEditText.icon.setVisibility(View.GONE);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "initView: mVerificationCodeEditText.mIcon is null");
			}

			if (verificationCodeEditText.title != null) {
				verificationCodeEditText.title.setVisibility(View.GONE);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "initView: mVerificationCodeEditText.mTitle is null");
			}

			// These casts expect the input row and its inner edit text to sit in LinearLayouts.
			// The height is set to wrap content and the padding is zeroed so the row sizes to its
			// contents.
			LinearLayout.LayoutParams verificationLayoutParmas = (LinearLayout.LayoutParams) verificationCodeEditText.getLayoutParams();
			verificationLayoutParmas.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			verificationCodeEditText.setLayoutParams(verificationLayoutParmas);
			verificationCodeEditText.setPadding(0, 0, 0, 0);

			if (verificationCodeEditText.editText != null) {
				LinearLayout.LayoutParams editParmas = (LinearLayout.LayoutParams) verificationCodeEditText.editText.getLayoutParams();
				editParmas.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				verificationCodeEditText.editText.setLayoutParams(editParmas);
			}

			// Both buttons are appended inside the input row. switchLoginMode later shows exactly
			// one of them: the password toggle in password mode and the SMS button in code mode.
			showPasswordButton = new ShowPasswordButton(this, verificationCodeEditText.editText);
			verificationCodeEditText.addView(showPasswordButton);

			// The SMS button gets the phone number view here and the input row just below; the
			// ticket it holds is what login sends in code mode.
			getSmsCodeButton = new GetSmsVerficationCodeButton(this, phoneNumberView, 1);
			verificationCodeEditText.addView(getSmsCodeButton);
			getSmsCodeButton.setVerificationCodeEditText(verificationCodeEditText);
			getSmsCodeButton.setUseLastCountryCode(true);

			LinearLayout.LayoutParams smsBtnParmas = (LinearLayout.LayoutParams) getSmsCodeButton.getLayoutParams();
			// The button is 30 dp tall with 5 dp margins on every side, converted to pixels for
			// the screen density; at density 2.0, for example, 30 dp becomes 60 px.
			smsBtnParmas.height = DisplayUtils.dip2px(this, 30.0F);
			smsBtnParmas.leftMargin = DisplayUtils.dip2px(this, 5.0F);
			smsBtnParmas.rightMargin = DisplayUtils.dip2px(this, 5.0F);
			smsBtnParmas.topMargin = DisplayUtils.dip2px(this, 5.0F);
			smsBtnParmas.bottomMargin = DisplayUtils.dip2px(this, 5.0F);
			getSmsCodeButton.setLayoutParams(smsBtnParmas);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initView: mVerificationCodeEditText is null");
		}

		loginSwitchView = (NovaTextView) findViewById(R.id.login_switch);
		// The switch link stays hidden, and its branch in onClick does nothing.
		loginSwitchView.setVisibility(View.GONE);
		loginProblemView = (NovaTextView) findViewById(R.id.login_problem);
		loginButton = (NovaButton) findViewById(R.id.login_button);

		verifyLayout = (ViewGroup) this.findViewById(R.id.main_login_verify_layout);
	}

	private void initData() {
		if (countryCodeView != null) {
			// A country code of 86, for example, shows as "+86 ", with a trailing space before the
			// number.
			countryCodeView.setText("+" + countryCode + " ");
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initData: mCountryCodeTextView is null");
		}

		if (phoneNumberView != null) {
			phoneNumberView.setText(formattedMobile);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initData: mPhoneNumTextView is null");
		}

		// switchLoginMode also clears the input, so initData always leaves the field empty.
		switchLoginMode();
	}

	private void initListeners() {
		if (verificationCodeEditText != null && verificationCodeEditText.editText != null) {
			verificationCodeEditText.editText.setOnEditorActionListener(editorActionListener);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initListener: mVerificationCodeEditText is null");
		}

		if (backButton != null) {
			backButton.setOnClickListener(this);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initListener: mBackButton is null");
		}

		if (loginSwitchView != null) {
			loginSwitchView.setOnClickListener(this);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initListener: mLoginSwitchView is null");
		}

		if (loginProblemView != null) {
			loginProblemView.setOnClickListener(this);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initListener: mLoginProblemView is null");
		}

		if (loginButton != null) {
			loginButton.setOnClickListener(this);
		} else {
			CodeLog.info(LoginVerifyActivity.class, "initListener: mLoginButton is null");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 远程登录广播
		try {
			// Registered in onStart and unregistered in onStop, so remote-login broadcasts are
			// handled only while the activity is started.
			registerReceiver(remoteLoginReceiver, new IntentFilter("account:remoteLogin"));
			receiverRegistered = true;
		} catch (Exception e) {
			final String msg = TextUtils.isEmpty(e.getMessage()) ? " registerReceiver error" : e.getMessage();
			CodeLog.error(LoginVerifyActivity.class, msg);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (receiverRegistered) {
			try {
				unregisterReceiver(remoteLoginReceiver);
			} catch (Exception e) {
				final String msg = TextUtils.isEmpty(e.getMessage()) ? " unregisterReceiver error" : e.getMessage();
				CodeLog.error(LoginVerifyActivity.class, msg);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DitingLogger.unregister(LoginVerifyActivity.this);
		// Dropped in onDestroy; by then onStop has already unregistered it.
		remoteLoginReceiver = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 64033 is the same result this activity sets on a successful login, so a success reported
		// by a child screen is passed on to this screen's caller. Result data is handled only for
		// request codes 3133 and 3233.
		if (resultCode == 64033) {
			setResult(64033);
			if (requestCode == 3133 || requestCode == 3233) {
				handleLoginResult(data);
			}
		}
	}

	@Override
	public void findTitleRoot() {
		if (verificationCodeEditText == null) {
			CodeLog.info(LoginVerifyActivity.class, "onVerCodeFocusChanged: mVerificationCodeEditText is null");
		} else {
			InputMethodManager inputManager = (InputMethodManager) verificationCodeEditText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.showSoftInput(verificationCodeEditText, 0);
			}
			verificationCodeEditText.requestFocus();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithCancel();
	}

	/**
	 * Shared by the back button and the back key: it sets result code 64035 with no data and then
	 * finishes.
	 */
	private void finishWithCancel() {
		setResult(64035, null);
		finish();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.login_back_button) {
			finishWithCancel();
		} else if (id == R.id.login_switch) {
			// 不做切换
		} else if (id == R.id.login_problem) {
			// loginMode 2 marks the problem path before the customer service dialog opens; it is
			// the value saved if a login then succeeds.
			loginMode = 2;
			showCustomerServiceDialog();
			DitingLogger.trackClick(this, "b_dianping_nova_login_error_mc", new DitingParams(), 2);
		} else if (id == R.id.login_button) {
			submitLogin();
			DitingLogger.trackClick(this, "b_dianping_nova_login_lite_mc", new DitingParams(), 2);
		}
	}

	/**
	 * Runs the slider captcha for the request code from a flagged login error. On success the
	 * response code is stored and login is resubmitted, so the password branch of login sends both
	 * codes. On cancel or error both codes are cleared, and an error also shows its message.
	 */
	private void verifySlider(String requestCode) {
		EventTracker.getInstance().track(this, "slider_p", "命中滑块验证", 0,
				"view");
		captchaRequestCode = requestCode;
		CodeLog.info(LoginVerifyActivity.class, "checkVerify: requestCode = " + requestCode);
		YodaHelper.verify(this, requestCode, new YodaResponseListener() {
			@Override
			public void onYodaResponse(String requestCode, String responseCode) {
				EventTracker.getInstance().track(LoginVerifyActivity.this, "slidersuccess_p", "滑块验证成功", 0,
						"view");
				CodeLog.info(LoginVerifyActivity.class,
						"YodaConfirm sucess: requestCode = " + requestCode + " responseCode = " + responseCode);
				captchaResponseCode = responseCode;
				submitLogin();
			}

			@Override
			public void onCancel(String requestCode) {
				captchaRequestCode = "";
				captchaResponseCode = "";
				CodeLog.info(LoginVerifyActivity.class, "YodaConfirm onCancel" + requestCode);
			}

			@Override
			public void onError(String requestCode, Error error) {
				captchaRequestCode = "";
				captchaResponseCode = "";
				new SnackbarWidget(LoginVerifyActivity.this, error.message, -1).show();
				CodeLog.error(LoginVerifyActivity.class, "YodaConfirm error:" + error.message);
			}
		});
	}

	/**
	 * Sets up the screen for the current passwordLoginMode: loginMode becomes 0 for password and 1
	 * for code, and the title, hint, input type, tracking strings and visible embedded button
	 * follow from it. A missing view is only logged.
	 */
	private void switchLoginMode() {
		boolean pwLogin = passwordLoginMode;
		CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mIsPWLogin = " + pwLogin);
		if (passwordLoginMode) {
			if (loginSwitchView != null) {
				loginSwitchView.setGAString("vcode", "验证码登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginSwitchView is null");
			}
			if (loginProblemView != null) {
				loginProblemView.setGAString("loginerror_p", "登录遇到问题");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginProblemView is null");
			}
			if (loginButton != null) {
				loginButton.setGAString("login_p", "登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginButton is null");
			}
			loginMode = 0;
			if (titleView != null) {
				titleView.setText("密码登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mTitleTextView is null");
			}

			if (verificationCodeEditText != null && verificationCodeEditText.editText != null) {
				verificationCodeEditText.editText.setHint("请输入密码");
				// A text class with the password variation hides the typed characters, and the
				// show-password toggle made visible below can reveal them.
				verificationCodeEditText.editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mVerificationCodeEditText is null");
			}

			if (getSmsCodeButton != null) {
				getSmsCodeButton.setVisibility(View.GONE);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mGetVerficationCodeButton is null");
			}

			if (showPasswordButton != null) {
				showPasswordButton.setVisibility(View.VISIBLE);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mShowPwdToggleButton is null");
			}

			if (loginSwitchView != null) {
				loginSwitchView.setText("验证码登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginSwitchView is null");
			}
			if (loginProblemView != null) {
				loginProblemView.setText("登录遇到问题");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginProblemView is null");
			}
		} else {
			if (loginSwitchView != null) {
				loginSwitchView.setGAString("password", "密码登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginSwitchView is null");
			}
			if (loginProblemView != null) {
				loginProblemView.setGAString("loginerror_p", "登录遇到问题");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginProblemView is null");
			}
			if (loginButton != null) {
				loginButton.setGAString("login_v", "登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginButton is null");
			}
			loginMode = 1;
			if (titleView != null) {
				titleView.setText("验证码登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mTitleTextView is null");
			}

			if (verificationCodeEditText != null && verificationCodeEditText.editText != null) {
				verificationCodeEditText.editText.setHint("请输入验证码");
				verificationCodeEditText.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mVerificationCodeEditText is null");
			}

			if (getSmsCodeButton != null) {
				getSmsCodeButton.setVisibility(View.VISIBLE);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mGetVerficationCodeButton is null");
			}

			if (showPasswordButton != null) {
				showPasswordButton.setVisibility(View.GONE);
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mShowPwdToggleButton is null");
			}

			if (loginSwitchView != null) {
				loginSwitchView.setText("密码登录");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginSwitchView is null");
			}
			if (loginProblemView != null) {
				loginProblemView.setText("登录遇到问题");
			} else {
				CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mLoginProblemView is null");
			}
		}

		if (verificationCodeEditText != null && verificationCodeEditText.editText != null) {
			// Clearing the field fires onTextChanged through the watcher added in initViews, which
			// disables the login button until something is typed.
			verificationCodeEditText.editText.setText("");
		} else {
			CodeLog.info(LoginVerifyActivity.class, "switchLoginMode: mVerificationCodeEditText is null");
		}
	}

	/**
	 * Every submission path comes through here; it never skips the check and passes an empty
	 * preview mobile.
	 */
	private void submitLogin() {
		login(false, "");
	}

	/**
	 * Input that is empty after trimming is refused with a snackbar, and no request is made.
	 * Password mode sends the password with type "0" and the stored captcha codes. Code mode sends
	 * type "1", the SMS button's ticket and the typed code, plus a new-user flag that is true only
	 * when both isNewUser and hasNewUserFlag are set.
	 */
	private void login(boolean skipCheck, String previewMobile) {
		if (verificationCodeEditText != null && verificationCodeEditText.editText != null) {
			String inputText = verificationCodeEditText.editText.getText().toString().trim();
			boolean inputTextEmpty = TextUtils.isEmpty(inputText);
			if (inputTextEmpty) {
				new SnackbarWidget(this, passwordLoginMode ? "密码不能为空" : "验证码不能为空", 0).show();
				return;
			}

			if (passwordLoginMode) {
				NativeLoginManager.getInstance().login(phoneNumber, inputText, "0", captchaRequestCode, captchaResponseCode, true, this, this,
						isFromMyLogin, skipCheck, true, false);
				// Cleared right after sending, so a later attempt does not reuse this captcha
				// answer.
				captchaRequestCode = "";
				captchaResponseCode = "";
			} else {
				NativeLoginManager.getInstance().login(
						phoneNumber, null, "1", getSmsCodeButton.ticket,
						inputText, true, this, this, this,
						isFromMyLogin, false, true,
						isNewUser && hasNewUserFlag, previewMobile);
			}
			// The button reads as in progress until onAccountReady, onLoginError or onDisagree
			// sets its text back.
			loginButton.setText("登录中...");
		} else {
			CodeLog.info(LoginVerifyActivity.class, "login: mVerificationCodeEditText is null");
		}
	}

	@Override
	public void onVerifyCodeRequired(int usage) {
		CodeLog.info(LoginVerifyActivity.class, "onLoginFusion");
	}

	@Override
	public void onAccountReady() {
		CodeLog.info(LoginVerifyActivity.class, "onLoginSucceed");
		// A result that arrives after the screen has begun finishing is ignored.
		if (isFinishing()) {
			return;
		}

		loginButton.setText("登录");
		new SnackbarWidget(this, "登录成功！", -1).show();

		setResult(64033);
		// On API level 19 only, LoginActivity is started with isNativeBack before this screen
		// finishes.
		if (Build.VERSION.SDK_INT == 19) {
			Intent intent = new Intent(LoginVerifyActivity.this, LoginActivity.class);
			intent.putExtra("isNativeBack", true);
			startActivity(intent);
		}
		finish();
		// The mode used (0, 1 or 2) is saved after finish is requested; apply writes it in the
		// background.
		getSharedPrefs().edit().putInt("dianping.login.login_mode", loginMode).apply();
	}

	@Override
	public void onLoginError(int usage, SimpleMsg errorMsg) {

		String srt = errorMsg.toString();
		CodeLog.info(LoginVerifyActivity.class, "onLoginFailed: type = " + usage + " errorMsg.toString = " + srt);

		if (isFinishing())
			return;
		loginButton.setText("登录");

		// Flag 1 with a request code starts the slider captcha, which resubmits login on success.
		// Flag 1 without a request code just shows the message, and any other flag goes to
		// handleLoginFailed.
		if (errorMsg.getFlag() == 1) {
			if (!TextUtils.isEmpty(errorMsg.getRequestCode())) {
				verifySlider(errorMsg.getRequestCode());
			} else {
				new SnackbarWidget(this, errorMsg.getContent(), -1).show();
			}
		} else {
			handleLoginFailed(usage, errorMsg);
		}
	}

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Go action submits; returning false leaves the keyboard's default handling
			// in place.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				submitLogin();
			}
			return false;
		}
	};

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
		if (verificationCodeEditText != null && verificationCodeEditText.editText != null) {
			String inputText = verificationCodeEditText.editText.getText().toString().trim();
			// Records whether the trimmed input is empty.
			codeEmpty = TextUtils.isEmpty(inputText);

			if (loginButton != null) {
				// The button is enabled only when there is a phone number and some input, and the
				// mode is password, the user is not new, or a new user has hasNewUserFlag. For
				// example, in code mode with isNewUser true, hasNewUserFlag false and "1234"
				// typed, loginMode is 1, !isNewUser is false and the last term is false, so the
				// button stays disabled.
				if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(inputText) && (loginMode == 0 || !isNewUser || (isNewUser && hasNewUserFlag))) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
			} else {
				CodeLog.info(LoginVerifyActivity.class, "onTextChanged: mLoginButton is null");
			}
		} else {
			CodeLog.info(LoginVerifyActivity.class, "onTextChanged: mVerificationCodeEditText is null");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onCaptchaRequired(String captchaRequestCode) {

	}

	@Override
	public void onDisagree() {
		// Declining the privacy dialog restores the button text that login changed.
		if (loginButton != null) {
			loginButton.setText("登录");
		}
	}
}
