package ch.schiller.recording.gdt.message;

import java.util.List;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.gdt.message.GDT6301, written from its callers: GDT
// record 6301, the transfer of a patient's master data.
public class GDT6301 extends GDTMessage
{
    public GDT6301(String filePath, Map<String, List<String>> fields)
    {
        super(filePath, fields);
    }
}
