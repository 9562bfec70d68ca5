package ch.schiller.services.update;

// Stand-in for the missing library type ch.schiller.services.update.CheckSchillerUpdateServerService, written from its callers.
public class CheckSchillerUpdateServerService {
}
