// Stand-in for the host platform: a span told when the text it covers changes.
package danger.text.span;

public interface TextWatcherSpan {
    void textWillChange(Spanned text, int offset, int length);

    void textChanged(Spanned text, int offset, int before, int after);

    void afterTextChanged(Spanned text);
}
