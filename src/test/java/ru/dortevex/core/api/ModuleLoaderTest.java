/*
 * Checks what ModuleLoader keeps of the entries TestModules installs and what it logs for those it
 * leaves out.
 */
package ru.dortevex.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.dortevex.core.TestModules;

class ModuleLoaderTest {

    @BeforeAll
    static void load() throws Exception {
        TestModules.load();
    }

    @Test
    void loadsListedJarsAndFindsThemByNameIgnoringCase() {
        List<String> names = ModuleLoader.getModules().stream().map(IModule::getName).collect(Collectors.toList());
        // Five of the nine listed names stay, in version.json order: DortevexCore is skipped,
        // Missing has no jar, NotModule lacks IModule, and BrokenInit throws from init.
        assertEquals(List.of("CheckClient", "CheckMods", "CheckConfigs", "GameProfile", "GameLaunch"), names);
        // getModule ignores case and returns the same instance as the list, while a mere prefix
        // such as Game finds nothing.
        assertSame(ModuleLoader.getModules().get(3), ModuleLoader.getModule("gAMEpROFILE"));
        assertNull(ModuleLoader.getModule("Game"));
    }

    @Test
    void skipsCoreEntryAndLogsEntriesItLeavesOut() throws Exception {
        // The log under the shared APPDATA holds the lines written while TestModules.load ran.
        String log = TestModules.log();
        assertTrue(log.contains("Пропуск системного модуля: DortevexCore"), log);
        assertTrue(log.contains("Модуль Missing отсутствует"), log);
        assertTrue(log.contains("Класс ru.dortevex.notmodule.NotModule не реализует IModule"), log);
        assertTrue(log.contains("Ошибка загрузки модуля BrokenInit: init failed"), log);
    }
}
