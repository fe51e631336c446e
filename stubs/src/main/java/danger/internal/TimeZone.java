// Stand-in for the host platform: a time zone (the display code only compares them).
package danger.internal;

public class TimeZone {
}
