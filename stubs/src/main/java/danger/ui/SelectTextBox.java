// Stand-in for the host platform: a text box whose text can be selected.
package danger.ui;

public class SelectTextBox extends StaticTextBox {
    public SelectTextBox() {
    }
}
