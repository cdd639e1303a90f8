/*
 * A Handler that forwards every message to the service's listener when one is set, then calls the
 * base Handler.handleMessage. Messages that arrive while listener is null are not forwarded.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.lanrino.ioioscript.SampleExtensionService;

//Passes messages on to the service's listener
public final class ServiceMessageHandler extends Handler {
    private SampleExtensionService service;

    public ServiceMessageHandler(SampleExtensionService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (service.listener != null) {
            service.listener.handleMessage(msg);
        }
        super.handleMessage(msg);
    }
}
