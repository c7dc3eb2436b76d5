package com.fenvolia.taskerm.datashare.export;

import selvevio.yamus.autoplay.clone.Importable;

/**
 * Posted on the event bus once shared data has been imported into the user's data.
 */
public class ImportCompleteEvent {

    private final Importable imported;
    private final boolean projectAdded;

    public ImportCompleteEvent(Importable imported, boolean projectAdded) {
        this.imported = imported;
        this.projectAdded = projectAdded;
    }

    public Importable getImported() {
        return imported;
    }

    public boolean isProjectAdded() {
        return projectAdded;
    }
}
