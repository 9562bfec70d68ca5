package ch.schiller.settings.model;

import java.util.List;

// Replacement for the missing library type ch.schiller.settings.model.ISettingKeyProvider, written from its callers.
public interface ISettingKeyProvider
{
    String getSectionName();

    List<ISettingKey<?>> getSettingKeys();
}
