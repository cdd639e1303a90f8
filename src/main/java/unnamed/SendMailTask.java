/*
 * Holds the arguments of one email send so MailClient.send can run on its own thread, reporting
 * any exception that escapes it through the client's OnError.
 */
package unnamed;

final class SendMailTask implements Runnable
{
    private MailClient client;
    private String subject,body,from,to,attachments;
    
    SendMailTask(MailClient client,String subject,String body,String from,String to,String attachments)
    {
        this.client=client; this.subject=subject; this.body=body; 
        this.from=from; this.to=to; this.attachments=attachments;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // send is synchronized on the client, so several tasks for one client send one at a
            // time.
            this.client.send(this.subject, this.body, this.from, this.to, this.attachments);
        }
        catch(Exception e)
        {
            this.client.event.OnError("Send failed: "+MailClient.describeError(e));
        }
    }

}
