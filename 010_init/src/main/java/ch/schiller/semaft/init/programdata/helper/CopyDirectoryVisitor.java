package ch.schiller.semaft.init.programdata.helper;

public class CopyDirectoryVisitor {
}
