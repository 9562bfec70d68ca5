package ch.schiller.updater.model.manifest;

// Stand-in for the missing library type ch.schiller.updater.model.manifest.Manifest, written from its callers.
public class Manifest {
}
