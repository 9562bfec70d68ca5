package ch.schiller.services.update;

// Stand-in for the missing library type ch.schiller.services.update.UpdateInfo, written from its callers.
public class UpdateInfo {
}
