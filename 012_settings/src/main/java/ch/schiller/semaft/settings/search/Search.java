/*
 * Wraps one entry of a default search choice box. An entry is either a built-in search enum
 * constant or a custom search tagged as user or global. GeneralSearchSettingsPage matches entries
 * by id, shows them by name and moves non-global custom entries on elevate.
 */
package ch.schiller.semaft.settings.search;

import static ch.schiller.commons.EnumTranslator.translate;

import ch.schiller.ui.search.QueryEntry;
import ch.schiller.ui.search.custom.CustomSearch;

abstract class Search<T extends Enum<T> & QueryEntry> {

    private final T type;
    private final String id;
    private final String name;
    private final boolean global;
    /**
     * Null for built-in entries, which use the single-argument constructor.
     */
    private CustomSearch customSeach;

    public Search(T type) {
        this.type = type;
        this.id = type.getKey();
        this.name = translate(type);
        // Built-in entries always count as global, so the elevate handler never tries to move
        // them.
        this.global = true;
    }

    public Search(T type, CustomSearch customSeach, boolean global) {
        this.type = type;
        this.id = customSeach.getId();
        this.name = customSeach.getName();
        this.global = global;
        this.customSeach = customSeach;
    }

    public T getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGlobal() {
        return global;
    }

    public CustomSearch getCustomSearch() {
        return customSeach;
    }

}
