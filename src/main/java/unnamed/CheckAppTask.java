/*
 * Timer task that checkApp schedules 300 ms after broadcasting Hello. If no client has answered by
 * then, it loads the bundled script, launches the activity or shows a message on the watch.
 */
package unnamed;

import java.util.TimerTask;

final class CheckAppTask extends TimerTask
{
	private SmartWatchService service;
	
    private boolean force;
    private String appName;
    private String message;

	CheckAppTask(SmartWatchService parent, boolean force, String appName, String message)
	{
		service = parent;
        this.force = force;
        this.appName = appName;
        this.message = message;
	}
	
    @Override
    public final void run()
    {
        // With force set, any connected client stops the task; without force, only a client whose
        // name equals appName does.
        if (service.clientConnected && (force || service.clientName.equals(appName)))
            return;
        else
        {
            if (message == null)
            {
                // This one path is loaded into the script engine instead of being passed to
                // launchActivity as an app name.
                if (appName.equals("/assets/sw.js"))
                {
                	service.scriptEngine.loadScript(appName);
                }
                else SmartWatchService.launchActivity(service.context, appName);
            }
            else service.showMessage(message);
        }
    }
}
