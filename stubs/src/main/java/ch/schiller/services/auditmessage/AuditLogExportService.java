package ch.schiller.services.auditmessage;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.criteria.Query;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

// Replacement for the missing library type ch.schiller.services.auditmessage.AuditLogExportService, written from its
// callers: writes the audit messages of the local database, oldest first, as tab-separated text (timestamp, event, device,
// user, patient, visit, recording, message) into the file named in the location folder. The value is the file.
public class AuditLogExportService extends Service<Path>
{
    private final StringProperty filename = new SimpleStringProperty(this, "filename");
    private final ObjectProperty<Path> location = new SimpleObjectProperty<>(this, "location");

    public StringProperty filenameProperty()
    {
        return filename;
    }

    public ObjectProperty<Path> locationProperty()
    {
        return location;
    }

    public boolean doesExportFileExist()
    {
        return location.get() != null && filename.get() != null && Files.exists(location.get().resolve(filename.get()));
    }

    @Override
    protected Task<Path> createTask()
    {
        final Path file = location.get().resolve(filename.get());
        return new Task<Path>()
        {
            @Override
            protected Path call() throws Exception
            {
                final IAuditMessageService service = ServiceLookup.lookupService(IAuditMessageService.class, EServiceType.Local);
                final List<AuditMessage> messages = new ArrayList<>(service.getAuditMessageList(new Query<>(AuditMessage.class, null)));
                messages.sort(Comparator.comparing(AuditMessage::getTimestamp, Comparator.nullsFirst(Comparator.naturalOrder())));
                Files.createDirectories(file.toAbsolutePath().getParent());
                try (BufferedWriter out = Files.newBufferedWriter(file, StandardCharsets.UTF_8))
                {
                    out.write("Timestamp\tEvent\tDevice\tUser\tPatient\tVisit\tRecording\tMessage");
                    out.newLine();
                    for (final AuditMessage message : messages)
                    {
                        out.write(String.join("\t", text(message.getTimestamp()), text(message.getEventType()),
                                text(message.getDeviceId()), text(message.getUserName()), text(message.getPatientId()),
                                text(message.getVisitId()), text(message.getRecordingId()), text(message.getMessage())));
                        out.newLine();
                    }
                }
                return file;
            }
        };
    }

    private static String text(final Object value)
    {
        return value == null ? "" : value.toString().replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }
}
