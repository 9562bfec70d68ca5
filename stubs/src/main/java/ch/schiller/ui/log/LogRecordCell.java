package ch.schiller.ui.log;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javafx.scene.control.ListCell;

// Replacement for the missing library type ch.schiller.ui.log.LogRecordCell, written from its callers.
// A list cell showing a log record: time, level and message; warnings and errors get their own style.
public class LogRecordCell extends ListCell<LogRecord>
{
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    @Override
    protected void updateItem(LogRecord item, boolean empty)
    {
        super.updateItem(item, empty);
        getStyleClass().removeAll("log-warning", "log-error");
        if (empty || item == null) {
            setText(null);
            return;
        }
        setText(TIME.format(Instant.ofEpochMilli(item.getMillis())) + "  " + item.getLevel() + "  " + item.getMessage());
        if (item.getLevel().intValue() >= Level.SEVERE.intValue()) {
            getStyleClass().add("log-error");
        } else if (item.getLevel().intValue() >= Level.WARNING.intValue()) {
            getStyleClass().add("log-warning");
        }
    }
}
