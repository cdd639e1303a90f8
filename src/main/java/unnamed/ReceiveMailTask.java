/*
 * Holds the arguments of one IMAP receive so MailClient.receive can run on its own thread. Any
 * exception that escapes receive is reported through the client's OnError as a readable message.
 */
package unnamed;

final class ReceiveMailTask implements Runnable
{
    private MailClient client;
    private String folder,filter;
    private int max;
    
    ReceiveMailTask(MailClient client,String folder,int max,String filter)
    {
        this.client=client; this.folder=folder; this.max=max; this.filter=filter;
    }
    
    @Override
    public final void run()
    {
        try
        {
            this.client.receive(this.folder, this.max, this.filter);
        }
        catch(Exception e)
        {
            this.client.event.OnError("Receive failed: "+MailClient.describeError(e));
        }
    }

}
