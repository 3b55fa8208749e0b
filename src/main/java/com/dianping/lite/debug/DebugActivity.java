/*
 * Shows one button that switches the app between two API environments. Each tap reads the shared
 * AppEnvironment.isOnline flag and turns push delivery on or off. It then points the mapi_debug
 * host holder at one of two hosts, inverts the flag, relabels the button and sends an env event
 * through the debug listener. The label set at creation is chosen from the same flag, so reopening
 * the screen shows the label that the last tap left.
 */
package com.dianping.lite.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dianping.base.push.pushservice.PushServiceSwitch;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.service.ServiceFactory;

import org.json.JSONObject;

public class DebugActivity extends BaseActivity{
    private Button debugButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        debugButton = (Button)this.findViewById(R.id.button_debug);

        if(AppEnvironment.isOnline){
            debugButton.setText("点击切换到线上");
        } else {
            debugButton.setText("点击切换到beta");
        }
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag true: push is disabled, the first host is set, the flag becomes false and
                // the event carries env product. Flag false is the mirror case: push is enabled,
                // the second host is set, the flag becomes true and the event carries env beta.
                if(AppEnvironment.isOnline){
                    PushServiceSwitch.setEnabled(DebugActivity.this,false);
                    ((ServiceFactory.MapiDebugHost)LiteApplication.instance().getService("mapi_debug")).setHost("mapi.shop.example");
                    AppEnvironment.isOnline = false;
                    debugButton.setText("点击切换到beta");
                    // Any exception while building or dispatching the JSON is swallowed, including
                    // one raised if getDebugListener returns null. The host and flag change above
                    // has already taken effect even when the event is lost.
                    try {
                        JSONObject json = new JSONObject();
                        json.put("env", "product");
                        getDebugListener().onCustomEventDispatch(json);
                    }catch (Exception ex){
                    }
                } else {
                    PushServiceSwitch.setEnabled(DebugActivity.this,true);
                    ((ServiceFactory.MapiDebugHost)LiteApplication.instance().getService("mapi_debug")).setHost("mapi.beta-shop.example");
                    AppEnvironment.isOnline = true;
                    debugButton.setText("点击切换到线上");
                    try {
                        JSONObject json = new JSONObject();
                        json.put("env", "beta");
                        getDebugListener().onCustomEventDispatch(json);
                    }catch (Exception ex){
                    }
                }
            }
        });
    }
}
