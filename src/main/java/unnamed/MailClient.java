package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IEvent;

import java.security.Security;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends emails over SMTP and receives emails over IMAP, reporting the results through script callbacks.
 * The default settings point to Gmail's SMTP and IMAP servers.
 */
public final class MailClient extends Authenticator
{
    /**
     * The defaults are Gmail's servers. Port 465 is SMTP over SSL and port 993 is IMAP over SSL.
     */
    private String
        smtpHost="smtp.gmail.com",
        imapHost="imap.gmail.com",
        username,password,receiveCallback,messageCallback;
    private int smtpPort=465,imapPort=993;
    private Session session;
    IEvent event;
    private static String TAG="Nxt";
    
    // returns a readable version of an exception; any message mentioning authentication
    // is reported as an authentication error
    static String describeError(Exception e)
    {
        // Falls back to toString when there is no message, so the result is never null.
        String s=e.getMessage();
        if(s==null) s=e.toString();
        if(s.toLowerCase().indexOf("authent")>=0)
        {
            s="Authentication error";
        }
        return s;
    }

    private Context context;
    
    static
    {
        // Runs once when the class loads, before any session is configured here.
        Security.addProvider(new SecurityProvider());
    }
    
    /**
     * The client is its own Authenticator. configureSession passes it to the session, which calls
     * getPasswordAuthentication for SMTP credentials.
     */
    public MailClient(Context context,IEvent event,String username,String password)
    {
        this.context=context;
        this.event=event;
        this.username=username;
        this.password=password;
    }

    /**
     * Set the name of the method to call when a message is received
     * @param s Method name
     */
    public final void setMessageCallback(String s)
    {
        this.messageCallback=s;
    }

    /**
     * Set the name of the method to call with the status of send and receive operations
     * @param s Method name
     */
    public final void setReceiveCallback(String s)
    {
        this.receiveCallback=s;
    }
    
    /**
     * Sets the address and port of the SMTP email server
     * @param s Domain name
     * @param port Port number
     */
    public final void setSmtpServer(String s,int port)
    {
        this.smtpHost=s;
        this.smtpPort=port;
    }
    
    /**
     * Sets the address and port of the IMAP email server
     * @param s Domain name
     * @param port Port number
     */
    public final void setImapServer(String s,int port)
    {
        this.imapHost=s;
        this.imapPort=port;
    }
    
    /**
     * Helper routine that sets up a SSL enabled javaMail session
     */
    private void configureSession()
    {
       // create some properties and a Session of this client's own
        Properties props = new Properties();

        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.host", this.smtpHost);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", Integer.toString(this.smtpPort));
        props.put("mail.smtp.connectiontimeout", "7000");   // give up connecting after 7 seconds
        // The SSL socket factory starts TLS at connect time, which fits port 465. Fallback false
        // means a failed SSL connection is never retried in plain text.
        props.put("mail.smtp.socketFactory.port", Integer.toString(this.smtpPort));
        props.put("mail.smtp.socketFactory.class",
                "javax.net.ssl.SSLSocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");
        // Closing does not wait for the server's reply to QUIT.
        props.setProperty("mail.smtp.quitwait", "false");

        // The session is built only once, so SMTP settings changed after the first send or receive
        // do not reach it.
        this.session = Session.getInstance(props, this);
    }

    /**
     * Passes a received message to the message callback as a script object
     * @param msg Received message
     * @param plainBody Text body of the message
     */
    private void reportMessage(Message msg, String plainBody)
    {
        try
        {
            // A message without a From header fails here and is reported through the catch below.
            String from=msg.getFrom()[0].toString();
            String subject=msg.getSubject();

            // return to addresses as a comma separated string
            String toCodes="";
            // getRecipients returns null when the header is absent, which is why it is checked
            // before the loop.
            Address to[] = msg.getRecipients(Message.RecipientType.TO);
            if(to!=null)
            {
                for(int j=0;j<to.length;j++)
                {
                    if(j>0) toCodes+=", ";
                    toCodes+=to[j].toString();
                }
            }

            // return cc addresses as a comma separated string
            String ccCodes="";
            Address cc[] = msg.getRecipients(Message.RecipientType.CC);
            if(cc!=null)
            {
                for(int j=0;j<cc.length;j++)
                {
                    if(j>0) ccCodes+=", ";
                    ccCodes+=cc[j].toString();
                }
            }

            // Logs only the first 48 characters of the body.
            if(DebugFlags.enabled)Log.d(TAG,plainBody.substring(0, Math.min(48, plainBody.length()))+"...");
            if(this.messageCallback!=null)
            {
                // the message is returned as a script object "{from:..,to:..,cc:..,subject:..,body:..}"
                this.event.OnEvent(this.messageCallback+"({from:\\\""+escapeForJs(from)+"\\\",to:\\\""+escapeForJs(toCodes)
                        +"\\\",cc:\\\""+escapeForJs(ccCodes)+"\\\",subject:\\\""+escapeForJs(subject)
                        +"\\\",body:\\\""+escapeForJs(plainBody)+"\\\"})");
            }
        }
        catch (Exception e)
        {
            // The failure is reported for this message only. The receive loop continues with the
            // next one.
            this.event.OnError("Failed to read message: "+MailClient.describeError(e));
            if(this.receiveCallback!=null)
            {
                this.event.OnEvent(this.receiveCallback+"(\\\"Failed to read message\\\")");
            }
        }
    }
    
    /**
     * Sends an email on the calling thread. 
     * 
     * @param subject Subject line
     * @param message Body of the message
     * @param from Sender's mail ID
     * @param to Recipient(s)'s email ID. If more than one then separate using commas
     * @param attachments Optional list of attachments. Pass multiple files using a pipe (|)
     */
    public final synchronized void send(String subject,String message,String from,String to,String attachments)
    {
        try
        {
            // The session is created lazily. send and receive are both synchronized, so only one
            // thread can create it.
            if(session==null)
            {
                configureSession();    
            }
            
             // create a message
            javax.mail.internet.MimeMultipart multipart = new javax.mail.internet.MimeMultipart();
            javax.mail.internet.MimeMessage msg = new javax.mail.internet.MimeMessage(this.session);
            msg.setSender(new InternetAddress(from));
            msg.setSubject(subject);
            BodyPart bodyText;
            
            // multiple recipient need to be set here
            if(to.indexOf(',')>0)
            {
                msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            }
            else
            {
                msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            }

            // create and fill the first message part
            bodyText = new MimeBodyPart();
            // The text body is always the first part, and attachments follow it in order.
            bodyText.setText(message);
            multipart.addBodyPart(bodyText);
            
            // set attachments
            if(attachments !=null)
            {
                String[] files=attachments.split("\\|");
                for(int i=0;i<files.length;i++)
                {
                    String fullName=files[i];
                    // strip the folder path and get the filename alone
                    int pos=fullName.lastIndexOf("/");
                    // If the path has no slash, pos is -1 and the whole string is used as the
                    // name.
                    String shortName=fullName.substring(pos+1);
                    
                    if(DebugFlags.enabled)Log.d(TAG,"  Attaching: "+fullName);
                    
                    // attach the file using DataHandler
                    MimeBodyPart attach = new MimeBodyPart();
                    // A missing file surfaces as an exception from Transport.send and is reported
                    // by the catch below.
                    FileDataSource attachSource=new FileDataSource(fullName);
                    attach.setDataHandler(new DataHandler(attachSource));
                    attach.setFileName(shortName);
                    multipart.addBodyPart(attach);
                }
            }
            
            msg.setContent(multipart);
            // Blocks on the network. On Android's main thread this throws, so UI code should use
            // sendAsync.
            Transport.send(msg);
            // report the status if a callback is installed
            if(this.receiveCallback!=null)
            {
                this.event.OnEvent(this.receiveCallback+"(\\\"Message sent\\\")");
            }
        }
        catch (Exception e)
        {
            this.event.OnError("Failed to send email: "+MailClient.describeError(e));
            if(this.receiveCallback!=null)
            {
                this.event.OnEvent(this.receiveCallback+"(\\\"Failed to send email: "+escapeForJs(MailClient.describeError(e))+"\\\")");
            }
        }
    }

    private static String escapeForJs(String s)
    {
        // The text is escaped twice to match the backslash-quoted delimiters placed around each
        // value in the callbacks.
        return DelayEffect.escapeText(DelayEffect.escapeText(s));
    }
    
    /**
     * Runs {@link #send(String, String, String, String, String)} using a new Thread
     * @param subject Subject line
     * @param message Body of the message
     * @param from Sender's mail ID
     * @param to Recipient(s)'s email ID. If more than one then separate using commas
     * @param attachments Optional list of attachments. Pass multiple files using a pipe (|)
     */
    public final void sendAsync(String subject,String message,String from,String to,String attachments)
    {
        SendMailTask send=new SendMailTask(this, subject, message, from, to, attachments);
        // Starts a new thread per call. The synchronized send runs concurrent requests one after
        // another.
        new Thread(send).start();
    }
    
    /**
     * Receives emails from the IMAP server on the calling thread
     * @param folder IMAP folder to download emails from
     * @param count Maximum number of emails to retrieve, all if zero or less
     * @param searchString Filter by subject
     */
    public final synchronized void receive(String folder,int count,String searchString)
    {
        Store store = null;
        try
        {
            if(session==null)
            {
                configureSession();    
            }
            
            // The "imaps" store connects over SSL using imapHost and imapPort, separately from the
            // SMTP properties.
            store = session.getStore("imaps");
            boolean subjectIsUndefined=false;
            
            String plainBody="";
            // A null searchString throws here and is reported by the catch. The text "undefined"
            // and the empty string both mean no filter.
            String lowerCaseSearch=searchString.toLowerCase();
            if(lowerCaseSearch.equals("undefined") || lowerCaseSearch.equals(""))
            {
                subjectIsUndefined=true;
            }
            
            store.connect(imapHost, imapPort, username, password);
            Folder inbox = store.getFolder(folder);

            // Open folder with read only access
            inbox.open(Folder.READ_ONLY);
            
            // find out how may messages to read
            int msgCount=inbox.getMessageCount();
            if(DebugFlags.enabled)Log.d(TAG,"Message count: "+msgCount);
            if(msgCount==0)
            {
                if(this.receiveCallback!=null)
                {
                    this.event.OnEvent(this.receiveCallback+"(\\\"Folder is empty\\\")");
                }
                // Returning here still closes the store in the finally block.
                return;
            }
            if(DebugFlags.enabled)Log.d(TAG,"Fetching messages...");
            
            // fetch the newest messages; getMessages uses a 1 based index
            int totalToFetch = count > 0 ? count : 100000;
            // For example, msgCount 50 and count 10 give start 41 and fetch messages 41..50. A
            // count of 0 uses 100000, giving start 1, which fetches all messages.
            int startIndex = Math.max(msgCount-(totalToFetch-1), 1);
            
            Message messages[] = inbox.getMessages(startIndex, msgCount);
            
            for (Message msg : messages) 
            {
                String subject="";
                if(msg.getSubject()!=null)
                {
                    subject=msg.getSubject().toLowerCase();
                }
                this.event.OnDebug(subject);
                
                // The subject is matched as a case-insensitive substring.
                boolean match=subjectIsUndefined ? true: subject.indexOf(lowerCaseSearch)>=0;
                if(match==true)
                {
                    plainBody="";
                    if(msg.isMimeType("text/plain"))
                    {
                        if(DebugFlags.enabled) Log.d(TAG,"Plain text message");
                        plainBody=(String)msg.getContent();
                    }
                    else if(msg.isMimeType("multipart/*"))
                    {
                        if(DebugFlags.enabled) Log.d(TAG,"Multi part mesage");
                        Multipart mp = (Multipart)msg.getContent();
                        if(DebugFlags.enabled) Log.d(TAG,mp.getCount()+" parts");
                        for (int i=0; i < mp.getCount(); i++)
                        {
                            BodyPart part = mp.getBodyPart(i);
                            // The type is lowercased so that the base-type comparisons below match
                            // regardless of case.
                            String contentType=part.getContentType().toLowerCase();
                            if(DebugFlags.enabled) Log.d(TAG,"Content type: "+contentType);
                            
                            // to check which part is text/plain
                            ContentType c = new ContentType(contentType);
                            String type=c.getBaseType();    // gets the 1st part without charset etc
                            // This tests the message's type, not the part's, so for
                            // multipart/alternative only the first part is ever examined.
                            if(msg.isMimeType("multipart/alternative"))
                            {
                                // in multipart/alternative, only the first part is considered
                                if (type.equals("text/plain"))
                                {
                                    plainBody=part.getContent().toString();
                                }
                                break;
                            }
                            else if (type.equals("text/plain") || type.equals("text/html"))
                            {
                                // otherwise the first text part is used
                                plainBody=part.getContent().toString();
                                break;
                            }
                        }
                    }
                    else
                    {
                        // other content types are skipped
                        continue;
                    }
                    
                    // plainBody is "" when no text part was found.
                    reportMessage(msg, plainBody);
                }
            }
            // "Receive complete" is reported even when no subject matched.
            if(this.receiveCallback!=null)
            {
                this.event.OnEvent(this.receiveCallback+"(\\\"Receive complete\\\")");
            }
        }
        catch(Exception e)
        {
            this.event.OnError("Failed to receive email: "+MailClient.describeError(e));
            if(this.receiveCallback!=null)
            {
                this.event.OnEvent(this.receiveCallback+"(\\\"Failed to receive emails: "+escapeForJs(MailClient.describeError(e))+"\\\")");
            }
        }
        finally
        {
            // closing the store also closes the folder opened on it
            try { if(store!=null) store.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Runs {@link #receive(String, int, String)} using a new Thread
     * @param folderName IMAP folder to download emails from
     * @param maxReceive Maximum number of emails to retrieve
     * @param subjectFilter Filter by subject
     */
    public final void receiveAsync(String folderName,int maxReceive,String subjectFilter)
    {
        ReceiveMailTask receive=new ReceiveMailTask(this,folderName,maxReceive,subjectFilter);
        new Thread(receive).start();
    }

    @Override 
    protected final PasswordAuthentication getPasswordAuthentication()
    {
        // JavaMail calls this when the SMTP server needs credentials. IMAP is given username and
        // password directly in connect.
        return new PasswordAuthentication(username,password); 
    }
}
