// Stand-in for the host platform: a point in time, in seconds since 1970.
package danger.internal;

public class Date implements Comparable {
    long mSeconds;

    /** Now. */
    public Date() {
        mSeconds = System.currentTimeMillis() / 1000;
    }

    public Date(int seconds) {
        mSeconds = seconds & 0xffffffffL;
    }

    public Date(long millis) {
        mSeconds = millis / 1000;
    }

    public long getTime() {
        return mSeconds * 1000;
    }

    public int compareTo(Date other) {
        return Long.compare(mSeconds, other.mSeconds);
    }

    public int compareTo(Object other) {
        return compareTo((Date) other);
    }

    public boolean equals(Object o) {
        return o instanceof Date && ((Date) o).mSeconds == mSeconds;
    }

    public int hashCode() {
        return (int) mSeconds;
    }

    public String toString() {
        return new java.util.Date(getTime()).toString();
    }

    public int getUnixTimeGMT() {
        return (int) mSeconds;
    }

    public void setUnixTimeGMT(int seconds) {
        mSeconds = seconds & 0xffffffffL;
    }

    /** Whole calendar days from this date to other, in the local time zone: 0 the same day, 1 the next. */
    public int getDaysBetween(Date other) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.LocalDate a = java.time.Instant.ofEpochSecond(mSeconds).atZone(zone).toLocalDate();
        java.time.LocalDate b = java.time.Instant.ofEpochSecond(other.mSeconds).atZone(zone).toLocalDate();
        return (int) java.time.temporal.ChronoUnit.DAYS.between(a, b);
    }

    /** Midnight (local time) of that day; month 1 is January; a month or day out of range is taken as the nearest. */
    public Date(int year, int month, int day) {
        java.time.YearMonth m = java.time.YearMonth.of(year, Math.max(1, Math.min(12, month)));
        mSeconds = m.atDay(Math.max(1, Math.min(m.lengthOfMonth(), day)))
                .atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    public void setDangerTimeGMT(int seconds) {
        mSeconds = seconds & 0xffffffffL;
    }
}
