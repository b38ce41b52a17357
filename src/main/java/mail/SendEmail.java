/*
 * Sends one HTML email over SMTP using values held in the object's fields. Server, port, sender,
 * password and the TLS flag come from the five-argument constructor or the setters, while
 * recipient, subject and body are set only afterwards. SendMessage checks that server, port,
 * sender and recipient are present, builds a fresh JavaMail session and MIME message from the
 * fields, then connects with the stored credentials and sends. Any failure inside the send is
 * printed and then rethrown to the caller.
 */
package mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendEmail {
	private String senderEmailID;
	private String senderPassword;
	private String emailSMTPserver;
	private String emailServerPort;
	private String receiverEmailID;
	private String emailSubject;
	private String emailBody;
	/**
	 * Null counts as off, because only Boolean.TRUE turns on STARTTLS in SendMessage.
	 */
	private Boolean enableTLS;
	public SendEmail(){
		
	}
	public SendEmail(String smtpServer,String serverPort,String mailFrom,String password,Boolean isTLS){
		
		this.senderEmailID =mailFrom ;  
		this.senderPassword = password;
		this.emailSMTPserver = smtpServer  ; 
		this.emailServerPort = serverPort; 
		this.enableTLS = isTLS;
	}
	/**
	 * The first three checks throw the same message, so a caller cannot tell which setting was
	 * empty. Subject, body and password are not checked here.
	 */
	public void SendMessage() throws Exception{
		if(emailSMTPserver ==null || emailSMTPserver.length()==0){
			throw new Exception("Invalid mail server configuration");
		}
		if(emailServerPort ==null || emailServerPort.length()==0){
			throw new Exception("Invalid mail server configuration");
		}
		if(senderEmailID ==null || senderEmailID.length()==0){
			throw new Exception("Invalid mail server configuration");
		}
		if(receiverEmailID ==null || receiverEmailID.length()==0){
			throw new Exception("Reciever Mail Can't be NULL");
		}
		try
		{
		      // Properties and session are rebuilt on every call, so setter changes take effect on
		      // the next send.
		      Properties props = new Properties();

		      props.put("mail.smtp.host", emailSMTPserver);
		      props.put("mail.smtp.port", emailServerPort);
		      // Closing sends QUIT without waiting for its reply, so closing after a send that failed
		      // in the middle of the message does not wait for the server to time out.
		      props.put("mail.smtp.quitwait", "false");
		      if(Boolean.TRUE.equals(this.enableTLS)){
		    	  props.put("mail.smtp.starttls.enable","true");	  
		      }
		     

		      javax.mail.Session session = javax.mail.Session.getInstance(props);

		      MimeMessage msg = new MimeMessage(session);
		      msg.setHeader("Content-Type", "text/html; charset=UTF-8");            
		      msg.setContent(emailBody, "text/html; charset=utf-8");
		      
		      // Encoding the subject as UTF-8 keeps non-ASCII characters intact in the header.
		      msg.setSubject(emailSubject, "UTF-8");
		      msg.setFrom(new InternetAddress(senderEmailID));

		      msg.setRecipients(Message.RecipientType.TO,InternetAddress.parse(receiverEmailID));

		      // Credentials are given here rather than in the session properties. A port that is
		      // not a whole number, such as "smtp", fails here with NumberFormatException after
		      // the message is built. The connection is closed whether the send succeeds or fails.
		      try(Transport trans = session.getTransport("smtp")){
		    	  trans.connect(emailSMTPserver,Integer.valueOf( emailServerPort),senderEmailID,senderPassword);
		    	  trans.sendMessage(msg, msg.getAllRecipients());
		      }
		   }
		   catch(Exception eAny)
		   {
		     // The exception is printed here and also passed on, so a caller that prints it again,
		     // as main does, logs it twice.
		     eAny.printStackTrace();
		     throw eAny;
		   }
	}
	public void setSenderEmailID(String senderEmailID) {
		this.senderEmailID = senderEmailID;
	}
	public String getSenderEmailID() {
		return senderEmailID;
	}
	public void setSenderPassword(String senderPassword) {
		this.senderPassword = senderPassword;
	}
	public String getSenderPassword() {
		return senderPassword;
	}
	public void setEmailSMTPserver(String emailSMTPserver) {
		this.emailSMTPserver = emailSMTPserver;
	}
	public String getEmailSMTPserver() {
		return emailSMTPserver;
	}
	public void setEmailServerPort(String emailServerPort) {
		this.emailServerPort = emailServerPort;
	}
	public String getEmailServerPort() {
		return emailServerPort;
	}
	public void setReceiverEmailID(String receiverEmailID) {
		this.receiverEmailID = receiverEmailID;
	}
	public String getReceiverEmailID() {
		return receiverEmailID;
	}
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}
	public String getEmailSubject() {
		return emailSubject;
	}
	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}
	public String getEmailBody() {
		return emailBody;
	}
	static public void main(String[] args){
		try{
			// Host and port are read from the mail.smtp.host and mail.smtp.port system properties,
			// with the given defaults when these are unset. TLS is on.
			SendEmail mailSender = new SendEmail(System.getProperty("mail.smtp.host","smtp.gmail.com"),System.getProperty("mail.smtp.port","587"),"sender@mail.example","PASSWORD_PLACEHOLDER",true);
			// Subject is assigned directly to the field, which works only because main is inside
			// the class.
			mailSender.emailSubject = "Test";
			mailSender.setEmailBody("Body");
			mailSender.setReceiverEmailID("recipient@mail.example");
			mailSender.SendMessage();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setEnableTLS(Boolean enableTLS) {
		this.enableTLS = enableTLS;
	}
	public Boolean getEnableTLS() {
		return enableTLS;
	}
	
}
