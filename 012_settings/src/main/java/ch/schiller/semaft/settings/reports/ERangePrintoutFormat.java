/*
 * Enumerates the two range printout format choices, with no behaviour attached.
 */
package ch.schiller.semaft.settings.reports;

//@formatter:off
public enum ERangePrintoutFormat
{
	_10s_25mms_1p,
	_10s_50mms_2p
}
