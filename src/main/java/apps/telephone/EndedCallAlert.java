package apps.telephone;

import danger.ui.AlertWindow;

/**
 * The alert telling that a call ended. Redialling dismisses it.
 */
final class EndedCallAlert
{
	private static AlertWindow sAlert;

	static final void dismissAlert()
	{
		if (sAlert != null) {
			sAlert.hide();
			sAlert = null;
		}
	}

	private EndedCallAlert() {}
}
