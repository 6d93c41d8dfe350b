/*
 * Stand-in for the CheckClient module, a separate product: its checkClient check counts the files in
 * the game folder (see FolderCheck).
 */
package ru.dortevex.checkclient;

import ru.dortevex.stubs.FolderCheck;

public class CheckClient extends FolderCheck {
    public CheckClient() {
        super("CheckClient", "checkClient", "");
    }
}
