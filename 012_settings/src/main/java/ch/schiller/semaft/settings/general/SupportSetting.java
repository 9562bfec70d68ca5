package ch.schiller.semaft.settings.general;

public class SupportSetting {
}
