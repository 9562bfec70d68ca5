package ch.schiller.semaft.base;

public class Notifications {
}
