package ch.schiller.services.settings;

// Stand-in for the missing library type ch.schiller.services.settings.IXMLSetting, written from its callers.
public interface IXMLSetting {
}
