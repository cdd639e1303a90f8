/*
 * Runnable that sendDelayed posts to the service's Handler, so sendServiceMessage runs later on
 * that Handler's thread with the values captured at construction.
 */
package unnamed;

final class DelayedSend implements Runnable
{
	private SmartWatchService service;
    private int what; private String text; private int x; private int y;

	DelayedSend(SmartWatchService parent, int what, String text, int x, int y)
	{
		service = parent;
        this.what = what;
        this.text = text;
        this.x = x;
        this.y = y;
	}
	
    @Override
    public final void run()
    {
        service.sendServiceMessage(what, text, x, y);
    }
}
