/*
 * Eight comparison options, Equal through NotMeasured, for search criteria.
 */
package ch.schiller.semaft.settings.search.custom;

public enum ECompareOption {

    Equal, Like, Contains, GreaterThan, LessThan, NotEqual, Between, NotMeasured
}
