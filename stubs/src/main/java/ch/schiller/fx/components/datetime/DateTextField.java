package ch.schiller.fx.components.datetime;

import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.fx.components.converter.LocalDateTimeConverter;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;

// Stand-in for the missing library type ch.schiller.fx.components.datetime.DateTextField, written from its callers:
// a text field for a date in the regional date format; validatedValue holds the date while the text is a valid date.
public class DateTextField extends TextField
{
    private final ObjectProperty<EDateFormat> dateFormat = new SimpleObjectProperty<>(this, "dateFormat");
    private final ObjectProperty<LocalDate> validatedValue = new SimpleObjectProperty<>(this, "validatedValue");
    private boolean updating;

    public DateTextField(ValidationSupport validationSupport, boolean mandatory)
    {
        getStyleClass().add("date-text-field");
        textProperty().addListener((o, ov, nv) -> parseText());
        dateFormat.addListener((o, ov, nv) -> {
            setPromptText(nv == null ? null : nv.getRepresentationLayout());
            // The date stays, its text follows the new format.
            final LocalDate date = validatedValue.get();
            if (date != null)
            {
                setText(LocalDateTimeConverter.dateFormatter(nv).format(date));
            }
        });
        validatedValue.addListener((o, ov, nv) -> {
            if (!updating)
            {
                setText(nv == null ? null : LocalDateTimeConverter.dateFormatter(dateFormat.get()).format(nv));
            }
        });
        validationSupport.registerValidator(this, mandatory, (control, text) -> ValidationResult.fromErrorIf(control, "Invalid date",
                text != null && !text.toString().trim().isEmpty() && parse(text.toString()) == null));
    }

    public ObjectProperty<EDateFormat> dateFormatProperty()
    {
        return dateFormat;
    }

    public ObjectProperty<LocalDate> validatedValueProperty()
    {
        return validatedValue;
    }

    private LocalDate parse(String text)
    {
        try
        {
            return LocalDate.parse(text.trim(), LocalDateTimeConverter.dateFormatter(dateFormat.get()));
        }
        catch (DateTimeParseException ex)
        {
            return null;
        }
    }

    private void parseText()
    {
        final String text = getText();
        updating = true;
        try
        {
            validatedValue.set(text == null || text.trim().isEmpty() ? null : parse(text));
        }
        finally
        {
            updating = false;
        }
    }
}
