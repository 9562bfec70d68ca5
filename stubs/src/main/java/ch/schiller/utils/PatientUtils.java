package ch.schiller.utils;

// Stand-in for the missing library type ch.schiller.utils.PatientUtils, written from its callers.
public class PatientUtils {
}
