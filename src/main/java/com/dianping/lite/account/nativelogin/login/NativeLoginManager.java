/*
 * Runs phone login as a chain of mapi requests: the login itself, then, when actualLogin is set, a
 * user-protocol check, then the user profile. login stores the listeners and sends the first
 * request; its success handler calls requestUserProtocol or onLoginSuccess, and onLoginSuccess
 * saves the phone number before calling requestUserInfo. Token, unionId and verifyCode carry data
 * from the login response to the later steps. Each handler acts only when the response is the
 * request still held in its field, so a response for a request that has since been replaced is
 * ignored; none of this state is locked.
 */
package com.dianping.lite.account.nativelogin.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.codelog.CodeLog;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.RequestHandler;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.account.nativelogin.model.MobileVerifyInfo;
import com.dianping.lite.account.nativelogin.model.PopConfig;
import com.dianping.lite.account.nativelogin.model.UserInfoConfig;
import com.dianping.lite.requests.LoginRequest;
import com.dianping.lite.requests.UserProtocolRequest;
import com.dianping.lite.requests.UserRequest;
import com.dianping.model.SimpleMsg;

public class NativeLoginManager {
    /**
     * getInstance fills this lazily, with no locking.
     */
    private static NativeLoginManager INSTANCE;

    private CaptchaListener captchaListener;
    private LoginResultListener resultListener;
    private ProtocolListener protocolListener;
    private LoginStateListener stateListener;

    /**
     * Each field holds the pending call; handlers compare responses to it by identity, and null
     * means none is pending.
     */
    private ApiResponse loginRequest; // 登录请求
    private ApiResponse protocolRequest;
    private ApiResponse userRequest; // 用户信息请求

    /**
     * token and unionId come from the last successful login response and are passed to the profile
     * request by onLoginSuccess.
     */
    private String token = null;
    private String unionId = null;
    /**
     * Copied from the login response; 1 makes the profile step call onVerifyCodeRequired instead
     * of onAccountReady. It is reset to 0 once the protocol popup is handed to its listener.
     */
    private int verifyCode = 0;
    /**
     * When true, a successful login fetches the user protocol before the profile; it is also sent
     * as verifyType 1.
     */
    private boolean actualLogin = false;

    /**
     * The username from the last login call, saved as mainLoginPhoneNum when login succeeds.
     */
    private String phoneNumber;

    //登录请求
    private RequestHandler<MobileVerifyInfo> loginCallback = new RequestHandler<MobileVerifyInfo>() {
        // Login response handler: a present result stores the credentials and moves on to the next
        // step.
        @Override
        public void onRequestFinish(ApiResponse<MobileVerifyInfo> request, MobileVerifyInfo result) {
            // A finished response with isPresent false is reported as a login-stage error. The
            // captcha listener is still cleared below.
            if (request == loginRequest && result.isPresent) {
                // The field is cleared first, so the next login call has nothing to abort.
                loginRequest = null;
                verifyCode = result.verifyCode;
                token = result.token;
                // The response's newToken is kept as unionId and sent back as the profile
                // request's newToken.
                unionId = result.newToken;
                CodeLog.info(NativeLoginManager.class, "mLoginRequest onRequestFinish: " + "token = " +
                        (token == null ? "null" : "***") +
                        " verifyCode = " + verifyCode + " actualLogin = " + actualLogin);
                // Example: actualLogin true sends the protocol request; false saves the login and
                // fetches the profile at once.
                if (actualLogin) {
                    requestUserProtocol(token);
                } else {
                    onLoginSuccess();
                }
            } else if (request == loginRequest) {
                loginRequest = null;
                if (resultListener != null) {
                    resultListener.onLoginError(0, new SimpleMsg("错误", "登录失败，请重试", 0, 0));
                }
            }
            // The captcha listener serves a single attempt, so it is dropped on every outcome,
            // even for a response that did not match.
            captchaListener = null;
        }

        @Override
        public void onRequestFailed(ApiResponse<MobileVerifyInfo> request, SimpleMsg msg) {
            // A failed login is acted on only if it is the current request.
            if (request == loginRequest) {
                loginRequest = null;
                String errorMsg = msg.toString();
                CodeLog.info(NativeLoginManager.class, "mLoginRequest onRequestFailed: errorMsg.toString() = " + errorMsg);
                //验证码相关
                if (msg.getStatusCode() != 5 || TextUtils.isEmpty(msg.getContent())) {
                    // Status 7 with content hands that content to the captcha listener when one is
                    // set; otherwise, for example status 7 with no captcha listener, the error
                    // goes to resultListener with from 0.
                    if (msg.getStatusCode() == 7 && !TextUtils.isEmpty(msg.getContent()) && captchaListener != null) {
                        captchaListener.onCaptchaRequired(msg.getContent());
                    } else if (resultListener != null) {
                        resultListener.onLoginError(0, msg);
                    }
                }
            }
            // Cleared here as well, even right after the captcha listener was called.
            captchaListener = null;
        }
    };

    //用户协议请求
    private RequestHandler<PopConfig> protocolCallback = new RequestHandler<PopConfig>() {
        @Override
        public void onRequestFinish(ApiResponse<PopConfig> request, PopConfig result) {
            // Protocol responses other than the current one are ignored; the current one is
            // cleared before acting.
            if (request == protocolRequest) {
                protocolRequest = null;
                CodeLog.info(NativeLoginManager.class, "mUserProtocolRequest onRequestFinish");
                // The popup goes to protocolListener only when the result is present and needShow
                // is true; onLoginSuccess is not called on that path. Otherwise login continues as
                // if no protocol were needed.
                if (result.isPresent && result.needShow) {
                    protocolListener.onProtocolAccepted(result, token);
                    // Reset so that a later profile step in this manager reports onAccountReady
                    // instead of asking for a verification code.
                    verifyCode = 0;
                } else {
                    onLoginSuccess();
                }
            }
        }

        @Override
        public void onRequestFailed(ApiResponse<PopConfig> request, SimpleMsg error) {
            if (request == protocolRequest) {
                protocolRequest = null;
                String errorMsg = error.toString();
                CodeLog.info(NativeLoginManager.class, "mUserProtocolRequest onRequestFailed: error.toString() = " + errorMsg);
                // A failed protocol check does not stop login; it goes on as though no popup were
                // needed.
                onLoginSuccess();
            }
        }
    };

    //用户信息请求
    private RequestHandler<UserInfoConfig> userCallback = new RequestHandler<UserInfoConfig>() {
        @Override
        public void onRequestFinish(ApiResponse<UserInfoConfig> request, UserInfoConfig result) {
            // Only the current profile request is handled.
            if (request == userRequest) {
                if (result.isPresent) {
                    userRequest = null;
                    CodeLog.info(NativeLoginManager.class, "mUserRequest onRequestFinish");
                    String useridentifier;
                    useridentifier = result.userIdentifier;
                    CodeLog.info(NativeLoginManager.class, "mUserRequest onRequestFinish useridentifier: " + useridentifier);
                    // The profile is stored in the account service before any listener runs, so
                    // listeners see the logged-in state.
                    LiteApplication.instance().accountService().updateProfile(result.toDPObject());
                    // onStateUpdate gets code 0 and true here.
                    if (stateListener != null) {
                        stateListener.onStateChanged();
                        stateListener.onStateUpdate(0, true);
                    }

                    // verifyCode 1 saves fusionName as mainFusionPhoneNum and asks for a
                    // verification code; any other value, including 0 after the protocol popup,
                    // reports the account ready.
                    if (verifyCode == 1 && resultListener != null) {
                        SharedPreferences.Editor cacheSp = LoginConfig.getSharedPreferences().edit();
                        String fusionName = result.fusionName;
                        cacheSp.putString("mainFusionPhoneNum", fusionName).apply();
                        CodeLog.info(NativeLoginManager.class, "mUserRequest onRequestFinish: verifyCode == 1 fusionName = " + fusionName);
                        resultListener.onVerifyCodeRequired(verifyCode);
                    } else if (resultListener != null) {
                        resultListener.onAccountReady();
                    }
                } else {
                    // from 1 marks errors from the profile stage, while the login stage reports 0.
                    SimpleMsg error = new SimpleMsg("错误", "登录失败，请重试", 0, 0);
                    if (resultListener != null) {
                        resultListener.onLoginError(1, error);
                    }
                    //清除之前记忆的Token
                    LiteApplication.instance().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                            .remove("token").remove("newToken").apply();
                    CodeLog.info(NativeLoginManager.class, "mUserRequest onRequestFinish: result is unPresent");
                }
            }
        }

        @Override
        public void onRequestFailed(ApiResponse<UserInfoConfig> request, SimpleMsg error) {
            // A failed profile request reports from 1 and removes the remembered token pair, the
            // same as the absent-result branch.
            if (request == userRequest) {
                CodeLog.info(NativeLoginManager.class, "mUserRequest onRequestFailed");
                if (resultListener != null) {
                    resultListener.onLoginError(1, error);
                }
                //清除之前记忆的Token
                LiteApplication.instance().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                        .remove("token").remove("newToken").apply();
                // Cleared last; the identity check above has already matched this response.
                userRequest = null;
            }
        }
    };

    /**
     * Creates the single manager on first use.
     */
    public static NativeLoginManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NativeLoginManager();
        }
        return INSTANCE;
    }

    private NativeLoginManager() {
    }

    /**
     * Shorter overload: no captcha listener and an empty uuid.
     */
    public void login(String username, String password, String type, String ticket, String code,
                      boolean isLastCountryCode, LoginResultListener resultListener, ProtocolListener protocolListener, boolean isFromMyLogin,
                      boolean directLogin, boolean actualLogin, boolean isAcceptRegisterProtocol) {
        login(username, password, type, ticket, code, isLastCountryCode, resultListener, protocolListener, null, isFromMyLogin, directLogin, actualLogin, isAcceptRegisterProtocol, "");
    }

    public void login(String username, String password, String type, String ticket, String code,
                      boolean isLastCountryCode, LoginResultListener resultListener, ProtocolListener protocolListener,
                      CaptchaListener captachListener, boolean isFromMyLogin, boolean directLogin, boolean actualLogin,
                      boolean isAcceptRegisterProtocol, String uuid) {
        // An earlier login still in flight is aborted; its response would not match anyway,
        // because loginRequest is replaced below.
        if (loginRequest != null) {
            getMapiService().abort(loginRequest, loginCallback, true);
        }
        // These listeners replace those of any earlier call, so only the latest caller gets
        // results.
        this.resultListener = resultListener;
        this.protocolListener = protocolListener;
        this.captchaListener = captachListener;
        this.actualLogin = actualLogin;
        this.phoneNumber = username;
        String countryCode;
        // The saved last_country_code is used only when asked for, and falls back to 86 when none
        // is stored.
        if (isLastCountryCode) {
            SharedPreferences settings = LoginConfig.getSharedPreferences();
            countryCode = settings.getString("last_country_code", "86");
        } else {
            countryCode = "86";
        }
        LoginRequest request = new LoginRequest();
        request.countryCode = countryCode;
        request.user = username;
        request.password = password;
        // type has to be an integer string; otherwise parseInt throws NumberFormatException before
        // anything is sent.
        request.loginType = Integer.parseInt(type);
        // ticket and code are set only when non-empty, so empty values leave the request's own
        // defaults.
        if (!TextUtils.isEmpty(ticket)) {
            request.ticket = ticket;
        }
        if (!TextUtils.isEmpty(code)) {
            request.code = code;
        }
        // Coordinates come from LoginConfig as strings; an empty string, which LoginConfig returns
        // when it has no callback, makes parseDouble throw.
        request.lat = Double.parseDouble(LoginConfig.getInstance().getLatitude());
        request.lng = Double.parseDouble(LoginConfig.getInstance().getLongitude());
        request.isFromMyLogin = isFromMyLogin;
        request.directLogin = directLogin;
        // verifyType follows actualLogin: 1 when true, 0 when false.
        request.verifyType = this.actualLogin ? 1 : 0;
        request.acceptRegisterProtocol = isAcceptRegisterProtocol;
        // The request is signed for the "login" type through the host callback.
        request.cx = LoginConfig.getInstance().getSignature("login");
        request.uuid = uuid;
        CodeLog.info(NativeLoginManager.class, "login request: type = " + type + " isfrommylogin = " + isFromMyLogin +
                " directLogin = " + directLogin + " actualLogin = " + actualLogin +
                " acceptregisterprotocol = " + isAcceptRegisterProtocol);
        // The built request is stored before exec so the handlers can recognise its response.
        loginRequest = request.buildRequest();
        getMapiService().exec(loginRequest, loginCallback);
    }

    /**
     * Profile step, reached through onLoginSuccess or called directly with a known token and
     * unionId; a pending profile request is aborted first and the listener replaces the current
     * one.
     */
    public void requestUserInfo(String token, String unionId, LoginResultListener resultListener) {
        if (userRequest != null) {
            getMapiService().abort(userRequest, userCallback, true);
        }
        this.resultListener = resultListener;
        UserRequest request = new UserRequest();
        request.token = token;
        request.newToken = unionId;
        request.userId = "0";
        request.refresh = "true";
        userRequest = request.buildRequest();
        getMapiService().exec(userRequest, userCallback);
    }

    /**
     * Unlike the other requests, a pending protocol request is kept and this call is dropped.
     */
    private void requestUserProtocol(String token) {
        if (protocolRequest != null) return;
        UserProtocolRequest request = new UserProtocolRequest();
        request.token = token;
        protocolRequest = request.buildRequest();
        // With no mapi service the request is built but not sent, so protocolRequest stays set and
        // later calls return early.
        if (getMapiService() != null) {
            getMapiService().exec(protocolRequest, protocolCallback);
        }
    }

    /**
     * Writes the login phone and a has-logged-in flag to the package-named preferences, then
     * starts the profile request with the stored token and unionId.
     */
    public void onLoginSuccess() {
        LiteApplication application = LiteApplication.instance();
        String packageName = application.getPackageName();
        SharedPreferences sp = application.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor cacheSp = sp.edit();
        // Both values are written by the single apply on the next line.
        cacheSp.putString("mainLoginPhoneNum", phoneNumber);
        cacheSp.putBoolean("user_mypage_register_hasLogin", true).apply();
        requestUserInfo(token, unionId, resultListener);
    }

    /**
     * Aborts every pending request and drops the result and protocol listeners; the captcha and
     * state listeners are left as they are.
     */
    public void cancel() {
        if (loginRequest != null) {
            getMapiService().abort(loginRequest, loginCallback, true);
        }
        if (protocolRequest != null) {
            getMapiService().abort(protocolRequest, protocolCallback, true);
            // Only protocolRequest is nulled here; loginRequest and userRequest keep their aborted
            // requests until the next login or requestUserInfo replaces them.
            protocolRequest = null;
        }
        if (userRequest != null) {
            getMapiService().abort(userRequest, userCallback, true);
        }
        if (resultListener != null) {
            this.resultListener = null;
        }
        if (protocolListener != null) {
            this.protocolListener = null;
        }
    }

    /**
     * Read from the application on every call rather than from LoginConfig.
     */
    private MApiService getMapiService() {
        return LiteApplication.instance().mapiService();
    }

    /**
     * Receives the outcome; onLoginError's from is 0 for the login stage and 1 for the profile
     * stage.
     */
    public interface LoginResultListener {
        /**
         * Called with verifyCode 1 after the profile has been stored.
         */
        void onVerifyCodeRequired(int verifyCode);

        void onAccountReady();

        void onLoginError(int from, SimpleMsg msg);
    }

    public interface CaptchaListener {
        void onCaptchaRequired(String message);
    }

    /**
     * Given the popup config and the login token when the protocol has to be shown.
     */
    public interface ProtocolListener {
        void onProtocolAccepted(PopConfig mobileLoginPopup, String token);
    }

    /**
     * Told after a profile is stored successfully.
     */
    public interface LoginStateListener {
        void onStateChanged();

        void onStateUpdate(int code, boolean success);
    }
}
