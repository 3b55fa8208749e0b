/*
 * Shows a privacy-agreement popup whose title, body and two button labels come from the PopConfig
 * given to setArguments, and handles the buttons according to the scene string. For scenes "0",
 * "1" and "2", disagree or close logs the user out, and agree dismisses the popup, sends the
 * acceptance request and notifies a ReadyListener activity. Scene "3" hides the close icon and
 * adds a second step: the first disagree swaps in a warning body and a re-read button, and only a
 * second disagree logs out. The isDisagreeing flag carries that step between clicks, and bindData
 * resets it each time the view is built.
 */
package com.dianping.lite.account.nativelogin.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dianping.codelog.CodeLog;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestFactory;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.account.nativelogin.login.ReadyListener;
import com.dianping.lite.account.nativelogin.model.PopConfig;
import com.dianping.lite.account.nativelogin.model.PopDialog;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.widget.view.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyAuthDialog extends BaseAuthDialog implements View.OnClickListener {

    private static final String TAG = "b";

    /**
     * These are placeholders until setArguments runs. After that, policy is always the popDialog
     * of policyData.
     */
    private PopConfig policyData = new PopConfig(false);
    private PopDialog policy = new PopDialog(false);
    private String token;
    private String scene;

    private BaseRichTextView titleView;
    private BaseRichTextView contentView2;
    private BaseRichTextView cancelButton;
    private BaseRichTextView agreeButton;
    private ImageView closeIcon;

    /**
     * True while scene "3" shows the warning step. Both button branches for that scene check it.
     */
    private Boolean isDisagreeing;

    public interface PrivacyAuthListener {
        void onDisagree();
    }

    /**
     * Set only when the hosting context implements PrivacyAuthListener. It is cleared in onDetach
     * so the fragment does not keep the activity after detaching.
     */
    private PrivacyAuthListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id must be set here, before onCreateView, which inflates it.
        setLayoutId(R.layout.main_privacy_auth_dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PrivacyAuthListener) {
            listener = (PrivacyAuthListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected void initViews() {
        titleView = (BaseRichTextView) contentView.findViewById(R.id.privacy_auth_title);
        contentView2 = (BaseRichTextView) contentView.findViewById(R.id.privacy_auth_content);
        cancelButton = (BaseRichTextView) contentView.findViewById(R.id.privacy_auth_cancel_btn);
        agreeButton = (BaseRichTextView) contentView.findViewById(R.id.privacy_auth_agree_btn);
        closeIcon = (ImageView) contentView.findViewById(R.id.privacy_auth_close_icon);

        // The show event is tracked here because initViews runs once each time the view is built.
        EventTracker.getInstance().track(getActivity(), "popup_show", null, "view");
        CodeLog.info(PrivacyAuthDialog.class, "show");
    }

    @Override
    protected void bindData() {
        titleView.setRichText(policy.title);
        contentView2.setRichText(policy.content);
        // Labels are applied only when at least two buttons exist. Index 0 labels cancel and index
        // 1 labels agree; with fewer buttons the layout's own text stays.
        if (policy.buttons.length >= 2) {
            cancelButton.setRichText(policy.buttons[0].text);
            agreeButton.setRichText(policy.buttons[1].text);
        }
        // In scene "3" there is no close icon, so the two buttons are the only way out.
        if ("3".equals(scene)) {
            closeIcon.setVisibility(View.GONE);
        } else {
            closeIcon.setVisibility(View.VISIBLE);
        }
        // Resets the two-step state whenever the view is rebuilt.
        isDisagreeing = false;
    }

    @Override
    protected void bindListeners() {
        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Each body link carries a JSON string as its url, with "action" and "url" members. A
        // non-empty url opens an ACTION_VIEW intent limited to this app's package. The
        // privacy-policy action is also tracked when it has a url.
        contentView2.setOnTextClickListener(new BaseRichTextView.OnTextClickListener() {
            @Override
            public void onTextClick(String text, String url) {
                try {
                    JSONObject json = new JSONObject(url);
                    String action = json.optString("action");
                    String url1 = json.optString("url");

                    if (!TextUtils.isEmpty(url1)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().startActivity(intent);
                    }

                    if ("《隐私政策》".equals(action) && !TextUtils.isEmpty(url1)) {
                        EventTracker.getInstance().track(getActivity(), "popup_policy", null, "tap");
                    }
                } catch (JSONException e) {
                    // Link text that is not valid JSON is only printed, and the click does
                    // nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    // 这里要传入policyData和token
    public void setArguments(PopConfig data, String token, String scene) {
        // Must be called before the dialog is shown, because bindData reads policy and scene. data
        // must not be null, since its popDialog is read here at once.
        this.policyData = data;
        this.policy = policyData.popDialog;
        this.token = token;
        this.scene = scene;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and close share one path. A scene other than "0" to "3", including null,
            // makes the click do nothing.
            case R.id.privacy_auth_cancel_btn:
            case R.id.privacy_auth_close_icon:
                if ("0".equals(scene) || "1".equals(scene) || "2".equals(scene)) {
                    // 点击[不同意并退出]，除了做dialog的退出，还需要退出登录
                    doLogout();
                    // The host activity is also finished, but only when its simple class name is
                    // LoginWebActivity.
                    if ("LoginWebActivity".equals(getActivity().getClass().getSimpleName())) {
                        getActivity().finish();
                    }
                    if (listener != null) {
                        listener.onDisagree();
                    }

                    EventTracker.getInstance().track(getActivity(), "popup_disagree", null, "tap");
                } else if ("3".equals(scene)) {
                    // The first tap in scene "3" switches the dialog to the warning state in
                    // place, and the second tap logs out.
                    if (isDisagreeing) {
                        doLogout();
                        EventTracker.getInstance().track(getActivity(), "popup_logout", null, "tap");
                    } else {
                        isDisagreeing = true;
                        titleView.setVisibility(View.GONE);
                        // setText replaces the rich text with plain text. From here the agree
                        // button acts as re-read, handled by the isDisagreeing branch below.
                        contentView2.setText("如果不同意《隐私协议》，您的登录态将失效哦");
                        agreeButton.setText("重新阅读");
                        EventTracker.getInstance().track(getActivity(), "popup_disagree", null, "tap");
                    }
                }

                break;

            case R.id.privacy_auth_agree_btn:
                if ("0".equals(scene) || "1".equals(scene) || "2".equals(scene)) {
                    // 点击“同意”按钮，退出dialog，并调接口确认用户同意隐私协议
                    acceptProtocol();

                    // Only an activity that implements ReadyListener is told the user agreed.
                    // acceptProtocol has already dismissed the dialog.
                    if (getActivity() instanceof ReadyListener) {
                        ((ReadyListener) getActivity()).onReady();
                    }
                } else if ("3".equals(scene)) {
                    // Restores the title, the original body and the agree label from policy,
                    // falling back to a fixed agree label when fewer than two buttons exist.
                    if (isDisagreeing) {
                        // agreeButton是"重新阅读"，点击“重新阅读”，title更新为原来的，content更新为原来的，按钮更新为“同意”
                        isDisagreeing = false;
                        titleView.setVisibility(View.VISIBLE);
                        contentView2.setRichText(policy.content);
                        if (policy.buttons.length >= 2) {
                            agreeButton.setRichText(policy.buttons[1].text);
                        } else {
                            agreeButton.setText("同意");
                        }

                        EventTracker.getInstance().track(getActivity(), "popup_re", null, "tap");
                        CodeLog.info(PrivacyAuthDialog.class, "secondAck");
                    } else {
                        // 点击“同意”按钮，退出dialog，并调接口确认用户同意隐私协议
                        acceptProtocol();
                    }
                }

                break;
        }
    }

    private void doLogout() {
        // Dismisses first, then logs out through the service looked up under the name "account".
        dismiss();
        CodeLog.info(PrivacyAuthDialog.class, "doLogout");
        ((AccountService) LiteApplication.instance().getService("account")).logout();
    }

    /**
     * Dismisses and tracks, then sends the acceptance request with the token and policyData's
     * version. The null handler means the response is not read here.
     */
    private void acceptProtocol() {
        dismiss();
        CodeLog.info(PrivacyAuthDialog.class, "doAgree");
        EventTracker.getInstance().track(getActivity(), "popup_agree", null, "tap");
        MApiRequest request = MApiRequestFactory.create("https://accountapi.listings.example/mlogin/acceptuserprotocol.api",
                "token", token,
                "version", policyData.version);
        LiteApplication.instance().mapiService().exec(request, null);
    }
}
