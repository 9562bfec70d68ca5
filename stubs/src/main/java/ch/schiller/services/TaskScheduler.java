package ch.schiller.services;

// Stand-in for the missing library type ch.schiller.services.TaskScheduler, written from its callers.
public class TaskScheduler {
}
