package apps.telephone;

/**
 * One answer line of a supplementary service query (+CCWA, +CCFC): whether the service is active
 * for the bearer classes in service_class (bit 1 voice).
 */
final class CallForwardingControlResponse
{
	int service_class;
	boolean active;

	CallForwardingControlResponse(boolean active, int serviceClass)
	{
		this.active = active;
		this.service_class = serviceClass;
	}
}
