/*
 * Runnable base that holds a service, an intent and its start id. Its run does nothing, and
 * ExtensionEventTask overrides it to handle the intent.
 */
package unnamed;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

public class IntentTask implements Runnable
{
	private ExtensionService service;
	protected Intent intent;
	protected int startId;
	
	IntentTask(ExtensionService service, Intent intent, int startId)
	{
		this.service = service;
		this.intent = intent;
		this.startId = startId;	
	}
	
	@Override
	public void run()
	{
	
		
	}
}
