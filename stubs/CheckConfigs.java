/*
 * Stand-in for the CheckConfigs module, a separate product: its checkConfigs check counts the files in
 * config/ of the game folder (see FolderCheck).
 */
package ru.dortevex.checkconfigs;

import ru.dortevex.stubs.FolderCheck;

public class CheckConfigs extends FolderCheck {
    public CheckConfigs() {
        super("CheckConfigs", "checkConfigs", "config");
    }
}
