package com.dianping.lite.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.ArchiveReader;
import com.dianping.archive.DPObject;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.account.nativelogin.model.UserInfoConfig;
import com.dianping.lite.requests.LogoutRequest;
import com.dianping.lite.service.DpIdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user: the profile and tokens that the login stores (kept in the "account"
 * preferences), the listeners told of each login and logout, and the login a caller starts.
 */
public class AccountService {
    private static AccountService instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final List<AccountChangeListener> listeners = new ArrayList<>();
    private LoginResultListener pendingLogin;
    private DPObject profile;

    private AccountService(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("account", Context.MODE_PRIVATE);
        String stored = prefs.getString("profile", null);
        if (stored != null && prefs.getString("token", null) != null) {
            try {
                profile = new ArchiveReader(Base64.decode(stored, Base64.NO_WRAP)).readObject();
            } catch (ArchiveException e) {
                profile = null;
            }
        }
    }

    public static synchronized AccountService getInstance(Context context) {
        if (instance == null) {
            instance = new AccountService(context);
        }
        return instance;
    }

    public boolean isLogined() {
        return token() != null;
    }

    public String token() {
        return profile == null ? null : prefs.getString("token", null);
    }

    public String getToken() {
        return token();
    }

    public String newToken() {
        return profile == null ? null : prefs.getString("newToken", null);
    }

    public String getUserId() {
        return profile == null ? null : profile.getString("UserID");
    }

    public String userIdentifier() {
        return profile == null ? null : profile.getString("UserIdentifier");
    }

    /**
     * The logged-in user's profile, or null.
     */
    public DPObject getCurrentUser() {
        return profile;
    }

    public UserInfoConfig userProfile() {
        try {
            return profile == null ? new UserInfoConfig(false) : profile.decode(UserInfoConfig.DECODER);
        } catch (ArchiveException e) {
            return new UserInfoConfig(false);
        }
    }

    public void addListener(AccountChangeListener listener) {
        listeners.add(listener);
    }


    /**
     * Stores the user a login ended with, with its tokens, and tells the listeners and the
     * caller of login().
     */
    public void updateProfile(DPObject user) {
        boolean wasLoggedIn = isLogined();
        String token = user.getString("Token");
        prefs.edit().putString("token", token).putString("newToken", user.getString("NewToken")).apply();
        store(user);
        if (!wasLoggedIn && isLogined()) {
            for (AccountChangeListener listener : new ArrayList<>(listeners)) {
                listener.onLogin(this);
            }
        }
        LoginResultListener login = pendingLogin;
        pendingLogin = null;
        if (login != null) {
            login.onLoginResult(this);
        }
    }

    /**
     * Replaces the profile of the logged-in user; the tokens stay.
     */
    public void updateUserProfile(DPObject user) {
        if (isLogined()) {
            store(user);
        }
    }

    private void store(DPObject user) {
        profile = user;
        prefs.edit().putString("profile", Base64.encodeToString(user.toByteArray(), Base64.NO_WRAP)).apply();
    }

    /**
     * Answers at once when a user is logged in; otherwise opens the login screen and answers
     * when it ends.
     */
    public void login(LoginResultListener listener, Object params) {
        if (isLogined()) {
            listener.onLoginResult(this);
            return;
        }
        pendingLogin = listener;
        Intent intent = new Intent().setClassName(context, "com.dianping.lite.account.nativelogin.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The login screen closed without a user.
     */
    public void cancelLogin() {
        LoginResultListener login = pendingLogin;
        pendingLogin = null;
        if (login != null) {
            login.onLoginCancel(this);
        }
    }

    /**
     * Tells the server, forgets the user and its tokens, and tells the listeners.
     */
    public void logout() {
        if (!isLogined()) {
            return;
        }
        LogoutRequest request = new LogoutRequest();
        request.token = token();
        request.dpid = DpIdManager.getInstance().getCachedDpid();
        LiteApplication.instance().mapiService().exec(request.build(), null);
        profile = null;
        prefs.edit().remove("token").remove("newToken").remove("profile").apply();
        for (AccountChangeListener listener : new ArrayList<>(listeners)) {
            listener.onLogout(this);
        }
    }
}
