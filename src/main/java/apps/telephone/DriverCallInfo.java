package apps.telephone;

/**
 * One call as the modem lists it (+CLCC): its 1-based index, state (0 active, 1 held, 2 dialing,
 * 3 alerting, 4 incoming, 5 waiting), number, whether it is mobile terminated, and whether it is
 * part of a multiparty call.
 */
final class DriverCallInfo
{
	int index;
	int state;
	String number;
	boolean isMT;
	boolean isMpty;

	/**
	 * Parses one +CLCC line: +CLCC: index,dir,stat,mode,mpty[,"number",type]. Returns null for any
	 * other line.
	 */
	static final DriverCallInfo parse(String line)
	{
		if (line == null || !line.startsWith("+CLCC:")) {
			return null;
		}
		String[] f = line.substring(6).trim().split(",");
		if (f.length < 5) {
			return null;
		}
		DriverCallInfo dci = new DriverCallInfo();
		dci.index = Integer.parseInt(f[0].trim());
		dci.isMT = f[1].trim().equals("1");
		dci.state = Integer.parseInt(f[2].trim());
		dci.isMpty = f[4].trim().equals("1");
		if (f.length > 5) {
			String n = f[5].trim();
			if (n.startsWith("\"") && n.endsWith("\"") && n.length() >= 2) {
				n = n.substring(1, n.length() - 1);
			}
			dci.number = n.length() == 0 ? null : n;
		}
		return dci;
	}

	public final String toString()
	{
		return "DriverCallInfo[" + index + " state " + state + " " + number + (isMT ? " MT" : " MO") + (isMpty ? " mpty" : "") + "]";
	}
}
