package ch.schiller.license.model.floating;

// Stand-in for the missing library type ch.schiller.license.model.floating.FloatingLicense, written from its callers.
public class FloatingLicense {
}
