package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.ui.AlertWindow;
import danger.util.StringUtils;

/**
 * The alert telling that a call ended, and why (alert 401: the call's name or number and the text
 * of its hang-up reason, string array 402 indexed by the reason; a reason without a text, such as
 * the user or the far end hanging up, shows none). Its Redial button calls again; redialling
 * dismisses it.
 */
final class EndedCallAlert extends Listener
{
	private static AlertWindow sAlert;
	private static BaseCall sCall;

	static final void showAlert(BaseCall call)
	{
		String[] reasons = Telephone.sMe.getStringArray(402);
		if (call.mHangupReason >= reasons.length || StringUtils.isEmpty(reasons[call.mHangupReason])) {
			return;
		}
		dismissAlert();
		sCall = call;
		sAlert = Telephone.sMe.getAlert(401, new EndedCallAlert());
		sAlert.setMessageFormatText(new String[] { call.getNameOrNumber(), reasons[call.mHangupReason] });
		sAlert.show();
	}

	static final void dismissAlert()
	{
		if (sAlert != null) {
			sAlert.hide();
			sAlert = null;
		}
	}

	public final boolean receiveEvent(Event e)
	{
		if (e.type == 32808 && sCall != null) {
			sCall.callAgain();
			return true;
		}
		return super.receiveEvent(e);
	}

	private EndedCallAlert() {}
}
