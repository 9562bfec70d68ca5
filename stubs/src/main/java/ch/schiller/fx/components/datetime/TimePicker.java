package ch.schiller.fx.components.datetime;

import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.fx.components.converter.LocalDateTimeConverter;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.controlsfx.validation.ValidationResult;
import org.controlsfx.validation.ValidationSupport;

// Stand-in for the missing library type ch.schiller.fx.components.datetime.TimePicker, written from its callers:
// a field for a time of day (hours and minutes) in the regional time format; the up and down keys move it by one
// minute. validatedValue holds the time while the text is a valid time.
public class TimePicker extends TextField
{
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>(this, "timeFormat");
    private final ObjectProperty<LocalTime> validatedValue = new SimpleObjectProperty<>(this, "validatedValue");
    private boolean updating;

    public TimePicker(ValidationSupport validationSupport)
    {
        getStyleClass().add("time-picker");
        setPrefColumnCount(6);
        textProperty().addListener((o, ov, nv) -> parseText());
        timeFormat.addListener((o, ov, nv) -> {
            final LocalTime time = validatedValue.get();
            if (time != null)
            {
                setText(format(time));
            }
        });
        validatedValue.addListener((o, ov, nv) -> {
            if (!updating)
            {
                setText(nv == null ? null : format(nv));
            }
        });
        addEventHandler(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.UP || event.getCode() == KeyCode.DOWN)
            {
                final LocalTime time = validatedValue.get() == null ? LocalTime.of(0, 0) : validatedValue.get();
                validatedValue.set(time.plusMinutes(event.getCode() == KeyCode.UP ? 1 : -1));
                event.consume();
            }
        });
        validationSupport.registerValidator(this, false, (control, text) -> ValidationResult.fromErrorIf(control, "Invalid time",
                text != null && !text.toString().trim().isEmpty() && parse(text.toString()) == null));
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty()
    {
        return timeFormat;
    }

    public ObjectProperty<LocalTime> validatedValueProperty()
    {
        return validatedValue;
    }

    private String format(LocalTime time)
    {
        return LocalDateTimeConverter.timeFormatter(timeFormat.get(), false).format(time);
    }

    private LocalTime parse(String text)
    {
        try
        {
            return LocalTime.parse(text.trim(), LocalDateTimeConverter.timeFormatter(timeFormat.get(), false));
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
