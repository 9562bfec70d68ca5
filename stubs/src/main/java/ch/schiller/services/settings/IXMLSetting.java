package ch.schiller.services.settings;

// Replacement for the missing library type ch.schiller.services.settings.IXMLSetting, written from its callers: marks a
// JAXB-bound value object kept in an XML setting.
public interface IXMLSetting
{
}
