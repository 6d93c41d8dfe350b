/*
 * Prints LAUNCH with nickname and RAM to stdout for the play test.
 */
package ru.dortevex.gamelaunch;

import ru.dortevex.core.TestModules;

public class GameLaunch extends TestModules {
    public void launch(String nickname, int ramMb) {
        System.out.println("LAUNCH " + nickname + " " + ramMb);
    }
}
