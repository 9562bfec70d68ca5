package ch.schiller.fx.components;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextFormatter;

// Stand-in for the missing library type ch.schiller.fx.components.LengthLimitedPasswordField, written from its callers:
// a password field of limited length; while it is empty and a password is stored, its prompt shows that one is set.
public class LengthLimitedPasswordField extends PasswordField
{
    private static final int MAX_LENGTH = 64;
    private static final String STORED_PASSWORD_PROMPT = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022";

    private final StringProperty password = new SimpleStringProperty(this, "password");

    public LengthLimitedPasswordField()
    {
        // the new length from the parts of the change: for a text set to null JavaFX passes a range over the old text while
        // the control text is already empty, where getControlNewText() throws
        setTextFormatter(new TextFormatter<String>(change -> change.getControlText().length()
            - (change.getRangeEnd() - change.getRangeStart()) + change.getText().length() <= MAX_LENGTH ? change : null));
        password.addListener((o, ov, nv) -> setPromptText(nv == null || nv.isEmpty() ? null : STORED_PASSWORD_PROMPT));
    }

    // The stored password (e.g. its hash); it is never shown, only whether there is one.
    public StringProperty passwordProperty()
    {
        return password;
    }
}
