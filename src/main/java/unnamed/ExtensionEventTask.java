/*
 * Dispatches one incoming intent to the extension service according to its action string. The task
 * first records its start id on the service and then takes at most one branch. The branches are
 * registration request, locale change, accessory connection, and the notification, widget and
 * control action groups. An action matching none of these only updates the start id. The
 * notification, widget and control branches, and a non-zero connection status, end with
 * stopSelfCheck(true).
 */
package unnamed;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

/**
 * Task for processing an incoming Intent event.
 */
public final class ExtensionEventTask extends IntentTask {
	/** Extension source service. */
	private ExtensionService service;

    /**
     * Constructor.
     *
     * @param service Source extension service.
     * @param intent Intent.
     * @param startId Service start-id of the intent.
     */
	public ExtensionEventTask(final ExtensionService service,
				final Intent intent, final int startId) {
		super(service, intent, startId);
		// The base class keeps its own service field private, so run uses this second reference.
		this.service = service;
	}

	@Override
	public void run() {
	    // The start id is recorded before any branch, so even an unmatched action updates it.
	    service.setLastStartId(startId);
		final String action = intent.getAction();
		
		if ("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST".equals(action)) {
			service.onRegisterRequest();
		} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
			// Controls are stopped after the locale handler runs, and this branch does not call
			// stopSelfCheck.
			service.onLocaleChanged();
			service.stopAllControls();
		} else if ("com.sonyericsson.extras.liveware.aef.registration.ACCESSORY_CONNECTION".equals(action)) {
		    // A status of 0 stops all controls. Any other value, including the -1 default when the
		    // extra is missing, goes to stopSelfCheck instead.
		    if (intent.getIntExtra("connnection_status", -1) == 0) {
				service.stopAllControls();
		    } else {
		        service.stopSelfCheck(true);
		    }
		} else if ("com.sonyericsson.extras.liveware.aef.notification.VIEW_EVENT_DETAIL".equals(action)
				|| "com.sonyericsson.extras.liveware.aef.notification.REFRESH_REQUEST".equals(action)) {
				service.handleNotificationIntent(intent);
				service.stopSelfCheck(true);
		} else if ("com.sonyericsson.extras.aef.widget.START_REFRESH_IMAGE_REQUEST".equals(action)
		        || "com.sonyericsson.extras.aef.widget.STOP_REFRESH_IMAGE_REQUEST".equals(action)
		        || "com.sonyericsson.extras.aef.widget.ONTOUCH".equals(action)
		        || "com.sonyericsson.extras.aef.widget.OBJECT_CLICK_EVENT".equals(action)
		        || "com.sonyericsson.extras.liveware.extension.util.widget.scheduled.refresh".equals(action)
		) {
		    service.handleWidgetIntent(intent);
		    service.stopSelfCheck(true);
		} else if ("com.sonyericsson.extras.aef.control.START".equals(action) ||
		           "com.sonyericsson.extras.aef.control.STOP".equals(action) ||
		           "com.sonyericsson.extras.aef.control.RESUME".equals(action) ||
		           "com.sonyericsson.extras.aef.control.PAUSE".equals(action) ||
		           "com.sonyericsson.extras.aef.control.ERROR".equals(action) ||
		           "com.sonyericsson.extras.aef.control.KEY_EVENT".equals(action) ||
		           "com.sonyericsson.extras.aef.control.TOUCH_EVENT".equals(action) ||
		           "com.sonyericsson.extras.aef.control.OBJECT_CLICK_EVENT".equals(action) ||
		           "com.sonyericsson.extras.aef.control.LIST_REQUEST_ITEM".equals(action) ||
		           "com.sonyericsson.extras.aef.control.LIST_ITEM_CLICK".equals(action) ||
		           "com.sonyericsson.extras.aef.control.LIST_REFERESH_REQUEST".equals(action) ||
		           "com.sonyericsson.extras.aef.control.LIST_ITEM_SELECTED".equals(action) ||
		           "com.sonyericsson.extras.aef.control.MENU_ITEM_SELECTED".equals(action) ||
		           "com.sonyericsson.extras.aef.control.SWIPE_EVENT".equals(action)
		        ) {
		    service.handleControlIntent(intent);
            service.stopSelfCheck(true);		    
		}
	}
}
