package ch.schiller.security.simple.data;

// Stand-in for the missing library type ch.schiller.security.simple.data.UsernamePasswordToken, written from its callers.
public class UsernamePasswordToken {
}
