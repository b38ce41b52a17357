/*
 * Tests a mail-sending class against an in-process GreenMail SMTP server on a dynamic port, with
 * one sender account. Helpers build a sender with valid settings, wait for server connection
 * threads to end, and capture the message of a refused send. The tests cover an HTML send with a
 * non-ASCII subject to two receivers, setting checks that refuse before anything is delivered,
 * later failures that reach the caller, and main sending to a server named in system properties.
 */
package mail;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.BiConsumer;

import javax.mail.AuthenticationFailedException;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SendEmailTest {
	/**
	 * The registered sender account lets the correct password authenticate, so changing only the
	 * password makes the send fail authentication.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("sender@mail.example", "PASSWORD_PLACEHOLDER"));

	/**
	 * The port is returned as a String because the sender takes it as a String, both in its
	 * constructor and its setter.
	 */
	private String port(){
		return String.valueOf(greenMail.getSmtp().getPort());
	}

	/**
	 * Builds a sender whose server, port, sender and receiver settings all pass the checks but
	 * with no subject or body; each test changes one setting from this base.
	 */
	private SendEmail ready(){
		SendEmail mailSender = new SendEmail(greenMail.getSmtp().getBindTo(),port(),"sender@mail.example","PASSWORD_PLACEHOLDER",false);
		mailSender.setReceiverEmailID("to@one.example");
		return mailSender;
	}

	// GreenMail serves each client connection on a thread named "...<-address:port", which ends when the client closes.
	private static void assertConnectionsClosed() throws InterruptedException{
		// Polls at most 50 times, 100 ms apart (about 5 seconds), and fails if a connection thread
		// is still alive after that.
		for(int wait = 0; Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().contains("<-")); wait++){
			assertTrue(wait < 50, "SMTP connection left open");
			Thread.sleep(100);
		}
	}

	private static String refusal(SendEmail mailSender){
		// Any exception type passes; only its message is returned for comparison.
		return assertThrows(Exception.class, mailSender::SendMessage).getMessage();
	}

	@Test
	public void sendsHtmlMessageToEachReceiver() throws Exception{
		SendEmail mailSender = new SendEmail();
		mailSender.setEmailSMTPserver(greenMail.getSmtp().getBindTo());
		mailSender.setEmailServerPort(port());
		mailSender.setSenderEmailID("sender@mail.example");
		mailSender.setSenderPassword("PASSWORD_PLACEHOLDER");
		// Two comma-separated receivers; the loop below expects exactly one copy in each inbox.
		mailSender.setReceiverEmailID("to@one.example, to@two.example");
		mailSender.setEmailSubject("Grüße – 你好");
		mailSender.setEmailBody("<p>Hello <b>there</b></p>");
		mailSender.SendMessage();
		// Waiting for the connection to close before reading the inboxes also shows that the
		// sender closes it after a successful send.
		assertConnectionsClosed();

		for(String receiver : new String[]{"to@one.example","to@two.example"}){
			List<StoredMessage> inbox = greenMail.getManagers().getImapHostManager().getInbox(greenMail.getUserManager().getUserByEmail(receiver)).getMessages();
			assertEquals(1, inbox.size());
			MimeMessage received = inbox.get(0).getMimeMessage();
			assertEquals("Grüße – 你好", received.getSubject());
			assertEquals("<p>Hello <b>there</b></p>", GreenMailUtil.getBody(received));
			assertEquals("sender@mail.example", received.getFrom()[0].toString());
			// Only the prefix is checked, so a charset parameter after text/html still passes.
			assertTrue(received.getContentType().startsWith("text/html"));
		}
	}

	@Test
	public void checksSettingsBeforeConnecting(){
		// These three settings share one error message; the receiver is checked below because it
		// has its own message.
		List<BiConsumer<SendEmail,String>> settings = List.of(SendEmail::setEmailSMTPserver, SendEmail::setEmailServerPort, SendEmail::setSenderEmailID);
		for(String empty : new String[]{null, ""}){
			for(BiConsumer<SendEmail,String> setting : settings){
				SendEmail mailSender = ready();
				setting.accept(mailSender, empty);
				assertEquals("Invalid mail server configuration", refusal(mailSender));
			}
			SendEmail mailSender = ready();
			mailSender.setReceiverEmailID(empty);
			assertEquals("Reciever Mail Can't be NULL", refusal(mailSender));
		}
		// No message reached the server, so every refusal happened before anything was sent.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void failuresAfterChecksReachCaller() throws Exception{
		SendEmail mailSender = ready();
		// A non-numeric port gets past the empty checks and fails when parsed as a number.
		mailSender.setEmailServerPort("smtp");
		assertThrows(NumberFormatException.class, mailSender::SendMessage);

		mailSender = ready();
		mailSender.setSenderPassword("wrong");
		assertThrows(AuthenticationFailedException.class, mailSender::SendMessage);

		// No body: the send fails after connecting, and the connection is still closed.
		mailSender = ready();
		assertThrows(NullPointerException.class, mailSender::SendMessage);
		assertConnectionsClosed();
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void mainSendsTestMessageToServerInSettings() throws Exception{
		// main is given the test server only through these properties.
		System.setProperty("mail.smtp.host", greenMail.getSmtp().getBindTo());
		System.setProperty("mail.smtp.port", port());
		try{
			SendEmail.main(new String[0]);
		}finally{
			System.clearProperty("mail.smtp.host");
			System.clearProperty("mail.smtp.port");
		}
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Test", received[0].getSubject());
		assertEquals("Body", GreenMailUtil.getBody(received[0]));
		assertEquals("recipient@mail.example", received[0].getAllRecipients()[0].toString());
	}
}
