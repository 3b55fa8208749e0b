/*
 * Exposes the account service to mini-program scripts by registering named handlers with
 * MMPEnvHelper when register() runs, so register() must be called before scripts use any of these
 * names. Each handler fetches the shared account service from LiteApplication at call time, so it
 * sees the current login state, not a snapshot from registration. The flag, token, identifier and
 * profile reads answer the IApiCallback before invoke returns. The two login handlers answer
 * later, from a LoginResultListener. The profile refresh answers once its network request finishes
 * or fails.
 */
package com.dianping.lite.api;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.account.LoginResultListener;
import com.dianping.lite.account.nativelogin.model.UserInfoConfig;
import com.dianping.lite.requests.UserRequest;
import com.dianping.model.SimpleMsg;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsApi implements JsApiModule {

    @Override
    public void register() {
        // Reports the login flag as a boolean; if building the result throws, the error is only
        // logged and the script still gets success with an empty object.
        MMPEnvHelper.registerCustomApi("isLogined", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                JSONObject params = new JSONObject();
                try {
                    params.put("isLogined", LiteApplication.instance().accountService().isLogined());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSuccess(params);
            }
        });
        MMPEnvHelper.registerCustomApi("getToken", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                JSONObject params = new JSONObject();
                AccountService accountService = LiteApplication.instance().accountService();

                // When not logged in the script gets failure with a null payload; when the put
                // throws, the early return after onFail keeps onSuccess from also running, so the
                // callback is answered once.
                if (accountService.isLogined()) {
                    try {
                        params.put("token", LiteApplication.instance().accountService().token());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(null);
                        return;
                    }
                    callback.onSuccess(params);
                } else {
                    callback.onFail(null);
                }
            }
        });
        MMPEnvHelper.registerCustomApi("getUserIdentifier", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                JSONObject params = new JSONObject();
                AccountService accountService = LiteApplication.instance().accountService();

                // Same gate as getToken, but here a failing put is only logged and the script
                // still gets success, with an object that lacks userIdentifier.
                if (accountService.isLogined()) {
                    try {
                        params.put("userIdentifier", LiteApplication.instance().accountService().userIdentifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params);
                } else {
                    callback.onFail(null);
                }
            }
        });
        // Starts the interactive login and answers only when the listener fires, using a code in
        // the payload: 200 with the token when the user ends up logged in, 500 when login finished
        // without a session, 100 when the user cancelled. The params object is final so both
        // listener methods can fill it.
        MMPEnvHelper.registerCustomApi("dpLogin", null, new CustomApi() {
            @Override
            public void invoke(String method, JSONObject data, final IApiCallback callback) {
                final JSONObject params = new JSONObject();
                LiteApplication.instance().accountService().login(new LoginResultListener() {
                    @Override
                    public void onLoginResult(AccountService accountService) {
                        if (accountService.isLogined()) {
                            try {
                                params.put("token", accountService.token());
                                params.put("code", 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onSuccess(params);
                        } else {
                            try {
                                params.put("code", 500);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onFail(params);
                        }
                    }

                    @Override
                    public void onLoginCancel(AccountService accountService) {
                        try {
                            params.put("code", 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onFail(params);
                    }
                }, null);
            }
        });
        // Registered through registerMMPApi rather than registerCustomApi, but the body matches
        // dpLogin line for line, so any change to the result codes has to be made in both places.
        MMPEnvHelper.registerMMPApi("mtLogin", null, new CustomApi() {
            @Override
            public void invoke(String method, JSONObject data, final IApiCallback callback) {
                final JSONObject params = new JSONObject();
                LiteApplication.instance().accountService().login(new LoginResultListener() {
                    @Override
                    public void onLoginResult(AccountService accountService) {
                        if (accountService.isLogined()) {
                            try {
                                params.put("token", accountService.token());
                                params.put("code", 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onSuccess(params);
                        } else {
                            try {
                                params.put("code", 500);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onFail(params);
                        }
                    }

                    @Override
                    public void onLoginCancel(AccountService accountService) {
                        try {
                            params.put("code", 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onFail(params);
                    }
                }, null);
            }
        });
        // Logs out first, then reports success with an empty object; nothing in this handler
        // reports failure.
        MMPEnvHelper.registerCustomApi("logout", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                LiteApplication.instance().accountService().logout();
                JSONObject params = new JSONObject();
                callback.onSuccess(params);
            }
        });
        MMPEnvHelper.registerMMPApi("getUserInfo", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                JSONObject params = new JSONObject();
                AccountService accountService = LiteApplication.instance().accountService();

                // Failure with a null payload covers both the logged-out case and any exception
                // while building the profile; the return inside the catch stops a second answer.
                if (accountService.isLogined()) {
                    try {
                        // The profile is turned into JSON text and parsed back into a JSONObject
                        // so that userId can be added before it is nested under userInfo.
                        String userInfoStr = LiteApplication.instance().accountService().userProfile().toJson();
                        JSONObject userInfo = new JSONObject(userInfoStr);
                        userInfo.put("userId", LiteApplication.instance().accountService().userIdentifier());
                        params.put("userInfo", userInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(null);
                        return;
                    }
                    callback.onSuccess(params);
                } else {
                    callback.onFail(null);
                }
            }
        });
        // Always reports success; the boolean isUpdate tells the script whether the stored profile
        // was replaced. A logged-out user gets isUpdate false at once without any request. userId
        // and refresh are sent as the strings "0" and "true".
        MMPEnvHelper.registerCustomApi("updateUserInfo", null, new CustomApi() {
            @Override
            public void invoke(String webviewId, JSONObject jsonData, IApiCallback callback) {
                AccountService accountService = LiteApplication.instance().accountService();

                if (accountService.isLogined()) {
                    UserRequest userRequest = new UserRequest();
                    userRequest.token = accountService.token();
                    userRequest.newToken = accountService.newToken();
                    userRequest.userId = "0";
                    userRequest.refresh = "true";
                    MApiRequest request = userRequest.buildRequest();
                    MApiRequestHandler listener = new MApiRequestHandler() {
                        @Override
                        public void onRequestFinish(MApiRequest response, Object result) {
                            // The result is cast to UserInfoConfig, so this listener relies on the
                            // request built by UserRequest returning that type.
                            handleResponse(response, (UserInfoConfig) result);
                        }

                        public void handleResponse(MApiRequest<UserInfoConfig> response, UserInfoConfig userInfoConfig) {
                            // Compares by identity with the request built above; a finish event
                            // for any other request is ignored and leaves the script unanswered.
                            if (response == request) {
                                JSONObject params = new JSONObject();
                                if (userInfoConfig.valid) {
                                    // Only a result flagged valid replaces the stored profile;
                                    // this happens before the script is told isUpdate true.
                                    LiteApplication.instance().accountService().updateUserProfile(userInfoConfig.toUserProfile());
                                    try {
                                        params.put("isUpdate", true);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.onSuccess(params);
                                } else {
                                    try {
                                        params.put("isUpdate", false);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callback.onSuccess(params);
                                }
                            }
                        }

                        @Override
                        public void onRequestFailed(MApiRequest response, SimpleMsg result) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("isUpdate", false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callback.onSuccess(params);
                        }
                    };
                    // The listener is built before exec so that the asynchronous answer has
                    // somewhere to go; invoke returns before the callback fires.
                    LiteApplication.instance().mapiService().exec(request, listener);
                } else {
                    JSONObject params1 = new JSONObject();
                    try {
                        params1.put("isUpdate", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onSuccess(params1);
                }
            }
        });
    }
}
