// Stand-in for the host platform: marks quoted text, drawn with a stripe beside it; nested
// stripes are deeper quotes.
package danger.text.span;

public class StripeSpan {
    public StripeSpan() {
    }
}
