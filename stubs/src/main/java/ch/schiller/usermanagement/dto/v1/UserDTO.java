package ch.schiller.usermanagement.dto.v1;

// Stand-in for the missing library type ch.schiller.usermanagement.dto.v1.UserDTO, written from its callers.
public class UserDTO {
}
