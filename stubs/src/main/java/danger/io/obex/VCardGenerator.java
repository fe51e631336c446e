// Stand-in for the host platform: builds the text of a vCard (version 3.0, RFC 2426) from the
// properties added, in the order added.
package danger.io.obex;

public class VCardGenerator {
    private final StringBuilder mLines = new StringBuilder();

    static String esc(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    private void line(String name, String type, boolean preferred, String value) {
        StringBuilder types = new StringBuilder();
        if (type != null && type.length() > 0) {
            types.append(type);
        }
        if (preferred) {
            types.append(types.length() > 0 ? "," : "").append("PREF");
        }
        mLines.append(name);
        if (types.length() > 0) {
            mLines.append(";TYPE=").append(types);
        }
        mLines.append(':').append(value).append("\r\n");
    }

    public void addName(String prefix, String first, String middle, String last, String suffix) {
        line("N", null, false, esc(last) + ";" + esc(first) + ";" + esc(middle) + ";" + esc(prefix) + ";" + esc(suffix));
        StringBuilder fn = new StringBuilder();
        String[] parts = { prefix, first, middle, last, suffix };
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != null && parts[i].length() > 0) {
                fn.append(fn.length() > 0 ? " " : "").append(parts[i]);
            }
        }
        line("FN", null, false, esc(fn.toString()));
    }

    public void addNickname(String nickname) {
        line("NICKNAME", null, false, esc(nickname));
    }

    public void addBirthday(int month, int day, int year) {
        line("BDAY", null, false, String.format("%04d-%02d-%02d", year, month, day));
    }

    public void addOrganization(String company) {
        line("ORG", null, false, esc(company));
    }

    public void addTitle(String title) {
        line("TITLE", null, false, esc(title));
    }

    public void addPhoneNumber(String number, String type, boolean preferred) {
        line("TEL", type, preferred, esc(number));
    }

    public void addEmailAddress(String address, String type, boolean preferred) {
        line("EMAIL", type == null ? "INTERNET" : type, preferred, esc(address));
    }

    public void addIMAccount(String account, String service) {
        line("X-IM", service == null ? null : service.toUpperCase(), false, esc(account));
    }

    public void addURL(String url, String type, boolean preferred) {
        line("URL", type, preferred, url);
    }

    public void addAddress(String pobox, String extended, String street, String city, String state, String zip,
            String country, String type, boolean preferred) {
        line("ADR", type, preferred, esc(pobox) + ";" + esc(extended) + ";" + esc(street) + ";" + esc(city) + ";"
                + esc(state) + ";" + esc(zip) + ";" + esc(country));
    }

    public void addNote(String note) {
        line("NOTE", null, false, esc(note));
    }

    public String toString() {
        return "BEGIN:VCARD\r\nVERSION:3.0\r\n" + mLines + "END:VCARD\r\n";
    }
}
