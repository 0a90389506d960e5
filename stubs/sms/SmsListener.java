package sms;

/**
 * Stand-in for the SMS billing SDK's listener, not the SDK itself: the game receives the result
 * of each message it asked SmsSender to send.
 */
public interface SmsListener {

	void onSmsResult(String number, String content, String extra, boolean success);
}
