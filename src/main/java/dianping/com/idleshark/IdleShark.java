/*
 * Exposes the RemoteShark interface on top of a SharkService: each call turns the RemoteRequest
 * into a network Request with RequestConverter, passes it to the service, and converts what comes
 * back (responses, and for callbacks the request too) into the remote types. instance(Context)
 * returns null while SharkInitializer reports idle-shark disabled; otherwise it lazily builds one
 * shared instance with double-checked locking. The service is a static field set only by the
 * constructor, so the call methods depend on a prior successful instance() call.
 */
package dianping.com.idleshark;

import android.content.Context;
import android.support.annotation.Keep;

import com.dianping.nvnetwork.NetworkResponse;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.RequestHandler;

import dianping.com.idleshark.convert.RequestConverter;
import dianping.com.remoteshark.RemoteCallback;
import dianping.com.remoteshark.RemoteRequest;
import dianping.com.remoteshark.RemoteResponse;
import dianping.com.remoteshark.RemoteShark;

@Keep
public class IdleShark implements RemoteShark {

    @Keep
    private static volatile IdleShark instance;

    @Keep
    private static SharkService service;

    private IdleShark(Context context) {
        service = SharkService.create(context);
    }

    @Keep
    public static IdleShark instance(Context context) {
        // Runs on every call, even after the singleton exists, so config loading and the enable
        // check repeat; turning the flag off later makes this return null while the old instance
        // and service stay in place.
        if (!SharkInitializer.initializeIfEnabled(context)) {
            return null;
        }
        // The volatile field makes the unlocked first read see a fully built instance; the second
        // check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (IdleShark.class) {
                if (instance == null) {
                    instance = new IdleShark(context);
                }
            }
        }
        return instance;
    }

    @Override
    public RemoteResponse execSync(RemoteRequest request) {
        return RequestConverter.toRemoteResponse(service.execSync(RequestConverter.toRequest(request)));
    }

    public void exec(RemoteRequest request, RemoteCallback listener) {
        // The anonymous handler converts both request and response back to remote types before
        // calling the listener, on success and on failure alike.
        service.exec(RequestConverter.toRequest(request), new RequestHandler() {
            @Override
            public void onRequestFinish(Request request, NetworkResponse networkResponse) {
                listener.onRequestFinish(RequestConverter.toRemoteRequest(request), RequestConverter.toRemoteResponse(networkResponse));
            }

            @Override
            public void onRequestFailed(Request request, NetworkResponse networkResponse) {
                listener.onRequestFailed(RequestConverter.toRemoteRequest(request), RequestConverter.toRemoteResponse(networkResponse));
            }
        });
    }

    public void abort(RemoteRequest request) {
        service.abort(RequestConverter.toRequest(request));
    }

    @Override
    public e.c_2<RemoteResponse> exec(RemoteRequest request) {
        return service.exec(RequestConverter.toRequest(request)).b(new e.c.e_2<NetworkResponse, e.c_2<RemoteResponse>>() {
            @Override
            public e.c_2<RemoteResponse> a(NetworkResponse networkResponse) {
                return e.c_2.b(RequestConverter.toRemoteResponse(networkResponse));
            }
        });
    }

    @Override
    public boolean isEnable() {
        return SharkConfig.isEnableRemoteIdleShark();
    }
}
