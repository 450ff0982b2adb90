package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part (Robolectric) standing in for the device behind an app's context: its broadcast
 * registry and its services. On a device each activity has a context of its own, and
 * unregistering a receiver ends only that context's registration. Under Robolectric the
 * activities share one context, and unregistering drops every registration of the receiver, so
 * when two activities register one receiver object, the second to unregister it fails. Here an
 * unregistration ends one registration of the receiver. Robolectric only lists the services an
 * app starts or binds; here, as on a device, the app's own service is created once, each start
 * reaches its onStartCommand on the main thread, and a bind is answered with its binder.
 * Use it with {@code @Config(shadows = ShadowDeviceContext.class)}, as AppHost's users do.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowDeviceContext extends ShadowContextImpl {

    /** The app's services running in its process, by class name. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int starts;

    @Override
    @Implementation
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        List<ShadowApplication.Wrapper> same = new ArrayList<ShadowApplication.Wrapper>();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == receiver) {
                same.add(w);
            }
        }
        super.unregisterReceiver(receiver);
        for (ShadowApplication.Wrapper w : same.subList(1, same.size())) {
            w.context.registerReceiver(w.broadcastReceiver, w.intentFilter, w.broadcastPermission, w.scheduler, w.flags);
        }
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent intent) {
        ServiceController<? extends Service> service = service(intent);
        // Android numbers start ids per service; here one counter is shared by every service and
        // endServices does not reset it, so if service A is started once and then service B is
        // started, B's first start gets id 2.
        int startId = ++starts;
        new Handler(Looper.getMainLooper()).post(() -> service.withIntent(intent).startCommand(0, startId));
        return intent.getComponent();
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Flags are ignored: the service is created even without BIND_AUTO_CREATE, which Android
        // requires for a bind to create it. onBind also runs on every bind, whereas Android calls
        // it once per intent and reuses the binder it returned.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service(intent).get().onBind(intent));
        return super.bindService(intent, connection, flags);
    }

    /** The process ends, and its services with it. */
    static void endServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * The process's one instance of the service. It is stored before it is created: creating it
     * runs the app's queued work, which may start or bind it again and must find it.
     */
    private static ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
            service.create();
        }
        return service;
    }
}
