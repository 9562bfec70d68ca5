/*
 * Three ways of arranging the rhythm view: one column, two columns or a page.
 */
package ch.schiller.semaft.recording.review;

public enum ERhythmMxNViewLayout {

    OneColumnLayout,
    TwoColumnLayout,
    PageLayout;

}
