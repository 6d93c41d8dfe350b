/*
 * Drives the launcher in two ways. Jobs that keep it running are tested in this JVM: the test
 * builds DortevexCore on a JavaFX stage and presses its buttons on the FX thread. Jobs that end
 * the process run in a child JVM started through main, and the test reads its exit code and
 * output. Both use the module doubles that TestModules installs under the real APPDATA, while
 * child jobs that need a clean start get a fresh temporary folder as APPDATA. In-JVM tests call
 * start or openProfile first, find controls by their child indices, and use await for anything the
 * FX thread does later.
 */
package ru.dortevex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dortevex.checkmods.CheckMods;
import ru.dortevex.core.api.IModule;
import ru.dortevex.core.api.ModuleLoader;
import ru.dortevex.core.utils.LauncherFunc;
import ru.dortevex.core.utils.ProfileFunc;

/** Each job of the launcher, started the way the program starts and joins its parts. */
class LauncherJobsTest {
    /**
     * The game's options file under the shared APPDATA, which the profile tests write before
     * opening the profile and read back after saving.
     */
    private final Path options = TestModules.GAME_DIR.resolve("options.txt");
    /**
     * Exit code the child reaches only when its job returned, which shows the launcher stayed
     * open; a job that ends the JVM itself leaves code 0 instead.
     */
    private static final int STAYED = 3;

    /**
     * The current launcher window and, set by start, the StackPane whose children are the launcher
     * panel (0), the profile panel (1) and the status label (2).
     */
    private static Stage stage;
    private static StackPane bottomArea;

    /**
     * A new empty folder for each test, used as APPDATA by child jobs that must find no modules,
     * no log and no game folder.
     */
    @TempDir
    Path emptyAppdata;

    /**
     * TestModules.load does nothing once modules are loaded, so jars are installed only once per
     * JVM; implicit exit is off so that closing one test's stage does not stop the FX toolkit the
     * next test needs.
     */
    @BeforeAll
    static void toolkit() throws Exception {
        TestModules.load();
        Platform.startup(() -> { });
        Platform.setImplicitExit(false);
    }

    @Test
    void startRunsChecksInOrderThenShowsLauncher() throws Exception {
        start();
        // Checks run in the order their modules are listed in version.json, and start returning
        // means all three have finished.
        assertEquals(List.of("CheckClient", "CheckMods", "CheckConfigs"), TestModules.CHECKS_RAN);
        assertEquals("", fx(() -> ((Label) bottomArea.getChildren().get(2)).getText()));
        assertFalse(panel(1).isVisible());
        assertEquals("DortevexCore", stage.getTitle());
        assertEquals(1000, stage.getScene().getWidth());
        assertFalse(stage.isResizable());
        // The log under APPDATA is shared by every test in this run, so these two assert over all
        // of it, not just this startup.
        assertFalse(TestModules.log().contains("Resource not found"));
        assertFalse(TestModules.log().contains("Шрифт"));
    }

    @Test
    void throwingCheckEndsChecksAndLauncherStillShows() throws Exception {
        // The flag makes the second check throw; finally resets it so later tests in this JVM get
        // passing checks.
        CheckMods.fail = true;
        try {
            start();
        } finally {
            CheckMods.fail = false;
        }
        // CheckConfigs never ran, so the throwing check stopped the rest, yet start still returned
        // because the launcher panel became visible.
        assertEquals(List.of("CheckClient"), TestModules.CHECKS_RAN);
        assertTrue(TestModules.log().contains("Ошибка последовательной проверки: моды повреждены"));
    }

    @Test
    void openProfileFillsPanelFromModuleAndOptions() throws Exception {
        // 6144 MB should show as 6.0 on the slider, which counts in GB (6144 / 1024).
        profileModule("Alex", 6144);
        Files.write(options, List.of("lang:ru", "fullscreen:true"));
        openProfile();
        assertFalse(panel(0).isVisible());
        assertTrue(panel(1).isVisible());
        assertEquals("Alex", nicknameField().getText());
        assertEquals(6.0, ramSlider().getValue());
        assertTrue(fullscreenCheckBox().isSelected());
    }

    @Test
    void profileWithoutSavedRamStillSetsNicknameAndFullscreen() throws Exception {
        // A null ram still lets nickname and fullscreen through, and the slider is expected at
        // 4.0.
        profileModule("Alex", null);
        Files.write(options, List.of("fullscreen:true"));
        openProfile();
        assertEquals("Alex", nicknameField().getText());
        assertEquals(4.0, ramSlider().getValue());
        assertTrue(fullscreenCheckBox().isSelected());
    }

    @Test
    void saveWritesModuleAndReplacesOnlyFullscreenLine() throws Exception {
        profileModule("Alex", 4096);
        // fullscreen sits between two other lines to show that saving rewrites that line in place
        // and keeps the others in their order.
        Files.write(options, List.of("lang:ru", "fullscreen:true", "renderDistance:8"));
        openProfile();
        // save always clears fullscreen, so 8 GB should become 8192 MB and the line
        // fullscreen:false.
        save("Steve", 8);
        IModule module = ModuleLoader.getModule("GameProfile");
        assertEquals("Steve", module.getProperty("nickname"));
        assertEquals(8192, module.getProperty("ram"));
        assertEquals(List.of("lang:ru", "fullscreen:false", "renderDistance:8"), Files.readAllLines(options));
        // The confirmation appears as a Popup window, so the test polls all open windows for one
        // holding that text.
        await(() -> fx(() -> Window.getWindows().stream().filter(w -> w instanceof Popup)
                .flatMap(w -> ((Popup) w).getContent().stream())
                .anyMatch(n -> ((Label) n.lookup(".label")).getText().equals("Профиль сохранён ✔"))));
    }

    @Test
    void blankNicknameSavesNothing() throws Exception {
        profileModule("Alex", 4096);
        Files.write(options, List.of("fullscreen:true"));
        openProfile();
        // A nickname of only spaces counts as blank: neither the module nor options.txt changes,
        // even though the slider and checkbox were changed.
        save("   ", 10);
        assertEquals("Alex", ModuleLoader.getModule("GameProfile").getProperty("nickname"));
        assertEquals(4096, ModuleLoader.getModule("GameProfile").getProperty("ram"));
        assertEquals(List.of("fullscreen:true"), Files.readAllLines(options));
    }

    @Test
    void leaveProfileShowsLauncherAgain() throws Exception {
        openProfile();
        fire(profileButton(1));
        assertFalse(panel(1).isVisible());
        assertTrue(panel(0).isVisible());
    }

    @Test
    void playLaunchesWithProfileThenEndsLauncher() throws Exception {
        // Runs under the shared APPDATA where the module jars are; the GameLaunch double prints
        // this line to the child's output, and exit code 0 shows that play ended the launcher.
        assertTrue(child(TestModules.APPDATA, "play", 0).contains("LAUNCH Steve 6144"));
    }

    @Test
    void playWithModulesMissingLogsErrorAndStays() throws Exception {
        // With no modules under the empty APPDATA, play logs an error and returns, so the child
        // reaches System.exit(STAYED).
        assertFalse(child(emptyAppdata, "play", STAYED).contains("LAUNCH"));
        assertTrue(TestModules.log(emptyAppdata).contains("GameLaunch или GameProfile не найден"));
    }

    @Test
    void siteAndGameFolderWhereUnsupportedLogErrors() throws Exception {
        start();
        // Launcher buttons (0, 2) and (3, 0) are the site and game-folder buttons; the test awaits
        // the messages logged when the system cannot open a browser or a folder.
        fire(launcherButton(0, 2));
        fire(launcherButton(3, 0));
        await(() -> TestModules.log().contains("Открытие браузера не поддерживается на этой системе"));
        await(() -> TestModules.log().contains("Открытие папки игры не поддерживается на этой системе"));
    }

    @Test
    void exitEndsLauncher() throws Exception {
        // Only the exit code is checked: 0 means exit ended the JVM before System.exit(STAYED).
        child(emptyAppdata, "exit", 0);
    }

    @Test
    void logButtonOpensTheLoggersFileAndWarnsWhenMissing() throws Exception {
        // No log file exists when openLogFile runs, so it warns with the full path, and Logger
        // writes that warning into that very file, which the test then reads.
        child(emptyAppdata, "logfile", STAYED);
        Path log = emptyAppdata.resolve(".bocchicraft/bclauncher/launcher.log");
        assertTrue(TestModules.log(emptyAppdata).contains("[WARN] Файл логов не найден: " + log));
    }

    @Test
    void withoutAppdataHelpersUseTheWorkingFolder() throws Exception {
        // The child runs inside emptyAppdata with APPDATA unset, so the warning names a relative
        // path and the log file lands inside emptyAppdata, where log(emptyAppdata) finds it.
        child(emptyAppdata, "noappdata", STAYED);
        String log = TestModules.log(emptyAppdata);
        assertTrue(log.contains("[WARN] Файл логов не найден: .bocchicraft/bclauncher/launcher.log"), log);
        assertTrue(log.contains("Не удалось загрузить профиль"), log);
    }

    @Test
    void deleteCancelledDoesNothing() throws Exception {
        start();
        String log = TestModules.log();
        CompletableFuture<Void> handled = new CompletableFuture<>();
        // The delete button is fired inside runLater rather than through fire, because that call
        // does not return while the confirmation dialog is open, and fx would time out after 10 s;
        // handled completes once the dialog closes.
        Platform.runLater(() -> {
            launcherButton(3, 2).fire();
            handled.complete(null);
        });
        await(() -> fx(() -> dialog() != null));
        // Cancel is pressed on the FX thread only after polling shows the dialog window exists.
        fire((Button) fx(() -> dialog().lookupButton(ButtonType.CANCEL)));
        handled.get(10, TimeUnit.SECONDS);
        // The log is unchanged from before the click, so cancelling logged nothing.
        assertEquals(log, TestModules.log());
    }

    @Test
    void deleteRemovesGameFolderAfterLauncherEnds() throws Exception {
        // A nested folder means the delete must remove more than an empty directory.
        Files.createDirectories(emptyAppdata.resolve(".bocchicraft/saves"));
        child(emptyAppdata, "delete", 0);
        // The folder may vanish only after the child has exited, so the test polls for it.
        await(() -> !Files.exists(emptyAppdata.resolve(".bocchicraft")));
    }

    @Test
    void deleteWithoutGameFolderWarnsAndStays() throws Exception {
        child(emptyAppdata, "delete", STAYED);
        assertTrue(TestModules.log(emptyAppdata).contains("Папка игры не найдена"));
    }

    /** The child JVM: a job that ends the launcher, run where its end can be seen. */
    public static void main(String[] args) {
        // args[0] is the job name passed by child, and any other name, such as delete, runs the
        // Windows delete; a job that ends the JVM itself never reaches System.exit(STAYED), so the
        // exit code shows whether the launcher ended.
        switch (args[0]) {
            case "play":
                // The child JVM starts with its own empty ModuleLoader, so play needs the modules
                // loaded here before the profile is set.
                ModuleLoader.loadModules();
                profileModule("Steve", 6144);
                LauncherFunc.play();
                break;
            case "exit":
                LauncherFunc.exit();
                break;
            case "logfile":
                LauncherFunc.openLogFile();
                break;
            case "noappdata":
                LauncherFunc.openLogFile();
                ProfileFunc.loadProfile();
                break;
            default:
                LauncherFunc.deleteGameCompletelyWindows();
        }
        System.exit(STAYED);
    }

    /**
     * Starts this class's main in a new JVM with the same java and classpath, merges its stdout
     * and stderr into a temp file, fails if it runs past 60 s or exits with a code other than
     * exitCode, and returns the output.
     */
    private static String child(Path appdata, String job, int exitCode) throws Exception {
        Path out = Files.createTempFile("child", ".log");
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), LauncherJobsTest.class.getName(), job);
        // For noappdata the child works inside appdata with APPDATA unset; every other job gets
        // appdata as APPDATA.
        if (job.equals("noappdata")) builder.directory(appdata.toFile()).environment().remove("APPDATA");
        else builder.environment().put("APPDATA", appdata.toString());
        builder.environment().put("PATH", Paths.get("stubs").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.redirectErrorStream(true).redirectOutput(out.toFile()).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String output = Files.readString(out, StandardCharsets.UTF_8);
        Files.delete(out);
        // The child's output is the failure message, so a wrong exit code shows what the child
        // printed.
        assertEquals(exitCode, process.exitValue(), output);
        return output;
    }

    /**
     * Writes straight to the GameProfile module double, whose state carries over between tests,
     * and does nothing when no such module is loaded; ramMb may be null to store no ram.
     */
    private static void profileModule(String nickname, Integer ramMb) {
        IModule module = ModuleLoader.getModule("GameProfile");
        if (module != null) {
            module.setProperty("nickname", nickname);
            module.setProperty("ram", ramMb);
        }
    }

    /**
     * Rebuilds the launcher on a fresh Stage on the FX thread after closing the previous one, and
     * returns once the launcher panel is visible; CHECKS_RAN is cleared first so it holds only
     * this run's checks.
     */
    private static void start() throws Exception {
        TestModules.CHECKS_RAN.clear();
        fx(() -> {
            if (stage != null) stage.close();
            stage = new Stage();
            new DortevexCore().start(stage);
            // bottomArea is the second child of the scene root's second child, following the
            // layout DortevexCore builds.
            bottomArea = (StackPane) ((Parent) stage.getScene().getRoot().getChildrenUnmodifiable().get(1))
                    .getChildrenUnmodifiable().get(1);
            return null;
        });
        await(() -> fx(() -> panel(0).isVisible()));
    }

    private static void openProfile() throws Exception {
        start();
        // Row 1, button 0 of the launcher panel opens the profile.
        fire(launcherButton(1, 0));
    }

    private static void save(String nickname, double ramGb) throws Exception {
        // All changes and the save click happen in one FX call, so the save sees them together.
        fx(() -> {
            nicknameField().setText(nickname);
            ramSlider().setValue(ramGb);
            fullscreenCheckBox().setSelected(false);
            profileButton(0).fire();
            return null;
        });
    }

    private static Node panel(int index) {
        return bottomArea.getChildren().get(index);
    }

    /**
     * The launcher panel holds rows of buttons; row and index pick one by position.
     */
    private static Button launcherButton(int row, int index) {
        return (Button) ((Parent) ((Parent) panel(0)).getChildrenUnmodifiable().get(row)).getChildrenUnmodifiable().get(index);
    }

    /**
     * The profile panel holds boxes: in boxes 0 to 2 the control is child 1, and box 4 holds the
     * buttons, each inside its own parent.
     */
    private static Node profileNode(int box, int index) {
        return ((Parent) ((Parent) panel(1)).getChildrenUnmodifiable().get(box)).getChildrenUnmodifiable().get(index);
    }

    private static TextField nicknameField() {
        return (TextField) profileNode(0, 1);
    }

    private static Slider ramSlider() {
        return (Slider) profileNode(1, 1);
    }

    private static CheckBox fullscreenCheckBox() {
        return (CheckBox) profileNode(2, 1);
    }

    private static Button profileButton(int index) {
        return (Button) ((Parent) profileNode(4, index)).getChildrenUnmodifiable().get(0);
    }

    private static DialogPane dialog() {
        // The first open window whose scene root is a DialogPane, or null while none is shown.
        return Window.getWindows().stream().map(w -> w.getScene().getRoot())
                .filter(root -> root instanceof DialogPane).map(root -> (DialogPane) root).findFirst().orElse(null);
    }

    private static void fire(Button button) throws Exception {
        fx(() -> {
            button.fire();
            return null;
        });
    }

    /**
     * Runs call on the FX thread, where JavaFX nodes must be used, and waits up to 10 s; an
     * exception from call comes back wrapped in an ExecutionException, and a longer wait fails
     * with a TimeoutException.
     */
    private static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Checks the condition every 50 ms for up to 10 s and fails with "timed out" if it stays
        // false; a condition that is true at once returns without sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }
}
