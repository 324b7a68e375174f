// Stand-in for the SMS verification SDK's event handler (cn.smssdk.EventHandler).
package cn.smssdk;

public class EventHandler {

	// Called on the main thread. data is a Throwable when result is not SMSSDK.RESULT_COMPLETE.
	public void afterEvent(int event, int result, Object data) {
	}
}
