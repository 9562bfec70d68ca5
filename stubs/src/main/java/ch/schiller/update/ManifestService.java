package ch.schiller.update;

// Stand-in for the missing library type ch.schiller.update.ManifestService, written from its callers.
public class ManifestService {
}
