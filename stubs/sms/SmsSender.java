package sms;

/**
 * Stand-in for the SMS billing SDK's sender, not the SDK itself. No message leaves this program:
 * every send is reported to the listener as failed, so the game stays unpaid.
 */
public class SmsSender {

	private SmsListener listener;

	public SmsSender(SmsListener listener) {
		this.listener = listener;
	}

	public void init(String url) {
		// There is no connection to open: nothing is sent.
	}

	public void send(String number, String content, String extra) {
		this.listener.onSmsResult(number, content, extra, false);
	}
}
