package ch.schiller.utils;

// Stand-in for the missing library type ch.schiller.utils.LeadGroupUtils, written from its callers.
public class LeadGroupUtils {
}
