/*
 * Converts an interpretation template into a field-based form for XML storage, and back again. The
 * constructor copies the template's recording type, text and document; getInterpretationTemplate
 * builds a new template from those three values.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stored form of one interpretation template: its recording type, its name and its text document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class InterpretationTemplateDTO
{
	private ERecordingType recordingType;
	private String name;
	private TextBlockDocument document;

	public InterpretationTemplateDTO()
	{
	}

	public InterpretationTemplateDTO(InterpretationTemplate template)
	{
		this.recordingType = template.getRecordingType();
		// The template's text is kept as the name.
		this.name = template.getText();
		this.document = template.getTextBlockDocument();
	}

	public InterpretationTemplate getInterpretationTemplate()
	{
		// A missing document, for example when the stored XML held none, becomes an empty
		// TextBlockDocument, so the rebuilt template never receives null.
		return new InterpretationTemplate(recordingType, name, document == null ? new TextBlockDocument() : document);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(recordingType, name, document);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		final InterpretationTemplateDTO other = (InterpretationTemplateDTO) obj;
		// The recording type is an enum and is compared by identity; name and document may be
		// null.
		return recordingType == other.recordingType && Objects.equals(name, other.name)
			&& Objects.equals(document, other.document);
	}
}
