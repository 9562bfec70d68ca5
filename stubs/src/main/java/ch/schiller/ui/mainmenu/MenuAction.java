package ch.schiller.ui.mainmenu;

// Stand-in for the missing library type ch.schiller.ui.mainmenu.MenuAction, written from its callers.
public class MenuAction {
}
