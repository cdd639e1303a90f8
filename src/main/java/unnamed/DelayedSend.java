package unnamed;

/**
 * Sends one service message to the clients when the Handler runs it.
 */
final class DelayedSend implements Runnable
{
	private SmartWatchService service;
    /**
     * Values are captured at construction time and sent unchanged.
     */
    private int what; private String p1; private int p2; private int p3;

	DelayedSend(SmartWatchService parent, int what, String p1, int p2, int p3)
	{
		service = parent;
        this.what = what;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
	}
	
    @Override
    public final void run()
    {
        service.sendServiceMessage(what, p1, p2, p3);
    }
}
