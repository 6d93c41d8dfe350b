/*
 * Stand-in for the CheckMods module, a separate product: its checkMods check counts the files in
 * mods/ of the game folder (see FolderCheck).
 */
package ru.dortevex.checkmods;

import ru.dortevex.stubs.FolderCheck;

public class CheckMods extends FolderCheck {
    public CheckMods() {
        super("CheckMods", "checkMods", "mods");
    }
}
