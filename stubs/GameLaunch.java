/*
 * Stand-in for the GameLaunch module, a separate product that starts the game client, which is
 * not rebuilt here: launch only logs whom it would start the game for and with how much memory.
 */
package ru.dortevex.gamelaunch;

import ru.dortevex.core.api.IModule;
import ru.dortevex.core.utils.Logger;

public class GameLaunch implements IModule {
    @Override
    public String getName() {
        return "GameLaunch";
    }

    @Override
    public void init() {
    }

    @Override
    public Object getProperty(String key) {
        return null;
    }

    @Override
    public void setProperty(String key, Object value) {
    }

    public void launch(String nickname, int ramMb) {
        Logger.info("GameLaunch: запуск игры для " + nickname + " с " + ramMb + " МБ ОЗУ");
    }
}
