package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part (Robolectric) standing in for the device's broadcast registry. On a device each
 * activity has a context of its own, and unregistering a receiver ends only that context's
 * registration. Under Robolectric the activities share one context, and unregistering drops
 * every registration of the receiver, so when two activities register one receiver object, the
 * second to unregister it fails. Here an unregistration ends one registration of the receiver.
 * Use it with {@code @Config(shadows = ShadowReceiversPerContext.class)}, as AppHost's users do.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiversPerContext extends ShadowContextImpl {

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
}
