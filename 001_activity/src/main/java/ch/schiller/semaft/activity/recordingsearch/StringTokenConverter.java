package ch.schiller.semaft.activity.recordingsearch;

public class StringTokenConverter {
}
