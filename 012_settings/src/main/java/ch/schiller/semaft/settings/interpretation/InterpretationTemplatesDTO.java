/*
 * Holds the interpretation templates as the XML value of the TEMPLATES setting, written under the
 * root element "templates" through direct field access. It converts between InterpretationTemplate
 * objects and their DTO form in both directions. Equality and the hash depend only on the list of
 * DTOs.
 */
package ch.schiller.semaft.settings.interpretation;

import ch.schiller.services.settings.IXMLSetting;
import ch.schiller.ui.interpretationeditor.InterpretationTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="templates")
@XmlAccessorType(XmlAccessType.FIELD)
public final class InterpretationTemplatesDTO implements IXMLSetting
{
	/**
	 * The list reference never changes; setTemplates empties and refills it in place.
	 */
	private final List<InterpretationTemplateDTO> templates = new ArrayList<>();
	
	/**
	 * Returns a new list on each call, so adding or removing items in the result does not change
	 * the stored DTOs.
	 */
	public List<InterpretationTemplate> getTemplates()
	{
		return templates.stream()
			.map(InterpretationTemplateDTO::getInterpretationTemplate)
			.collect(Collectors.toList());
	}
	
	/**
	 * Replaces the whole content, wrapping each template in a new DTO and keeping the order of the
	 * argument.
	 */
	public void setTemplates(ObservableList<InterpretationTemplate> templates)
	{
		this.templates.clear();
		this.templates.addAll(templates.stream()
				.map(InterpretationTemplateDTO::new)
				.collect(Collectors.toList()));
	}

	@Override
	public int hashCode()
	{
		// The hash is built from the same list that equals compares, so equal objects give equal
		// hashes.
		int hash = 7;
		hash = 67 * hash + Objects.hashCode(this.templates);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final InterpretationTemplatesDTO other = (InterpretationTemplatesDTO) obj;
		return Objects.equals(this.templates, other.templates);
	}

}
