// Stand-in for the host of the mod: the Minecraft client with Forge, which loads the mod and runs
// the client thread, and the game server, which sends the login backend's address and prints each
// token it receives. Each line on standard input is a command for the client thread:
// click <button text>, type <box> <value>, esc, quit.
package standin;

import com.cyriria.client.AuthTokenPacket;
import com.cyriria.client.BackendConfigPacket;
import com.cyriria.client.ClientNetwork;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.fml.common.Mod;

public final class GameHost {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        if (args.length != 4) {
            System.out.println("usage: GameHost <backend url> <server id> <ticket> <player name>");
            return;
        }
        loadMod();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_ = new LocalPlayer(new GameProfile(UUID.randomUUID(), args[3]));
        ClientNetwork.CHANNEL.connect(message -> {
            if (message instanceof AuthTokenPacket packet) {
                System.out.println("[server] token received: " + packet.token());
            }
        });
        ClientNetwork.CHANNEL.sendToClient(new BackendConfigPacket(args[0], args[1], args[2]));

        Thread input = new Thread(() -> {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            reader.lines().forEach(line -> minecraft.execute(() -> command(minecraft, line)));
            minecraft.execute(() -> System.exit(0));
        });
        input.setDaemon(true);
        input.start();

        // The client thread: each task, then what the screen draws whenever that has changed.
        Screen shownScreen = null;
        List<String> shown = List.of();
        while (true) {
            // The screen is drawn only after a task has run, where Minecraft renders it every
            // frame.
            if (!minecraft.runTask(1000)) {
                continue;
            }
            Screen screen = minecraft.f_91080_;
            if (shownScreen != null && screen == null) {
                System.out.println("[game] the screen has closed");
            }
            GuiGraphics guiGraphics = new GuiGraphics();
            if (screen != null) {
                screen.m_88315_(guiGraphics, 0, 0, 0);
            }
            if (!guiGraphics.texts.equals(shown) && screen != null) {
                System.out.println("[screen]");
                guiGraphics.texts.forEach(text -> System.out.println("  " + text));
            }
            shownScreen = screen;
            shown = guiGraphics.texts;
        }
    }

    /** As Forge does: reads the mod id from mods.toml and constructs the class whose @Mod carries it. */
    private static void loadMod() throws Exception {
        URL toml = GameHost.class.getResource("/META-INF/mods.toml");
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                .matcher(new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
        Path root = Path.of(toml.toURI()).getParent().getParent();
        // Only the first modId in mods.toml is used, where Forge loads every mod the file lists.
        if (modId.find()) {
            for (Path file : (Iterable<Path>) Files.walk(root).filter(path -> path.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Mod mod = Class.forName(name, false, GameHost.class.getClassLoader()).getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId.group(1))) {
                    Class.forName(name).getConstructor().newInstance();
                    return;
                }
            }
        }
        throw new IllegalStateException("No @Mod class for the mod id in " + toml);
    }

    private static void command(Minecraft minecraft, String line) {
        String[] words = line.trim().split(" ", 2);
        String argument = words.length > 1 ? words[1] : "";
        String[] box = argument.split(" ", 2);
        Screen screen = minecraft.f_91080_;
        switch (words[0]) {
            case "quit" -> System.exit(0);
            case "esc" -> {
                if (screen != null && screen.m_6913_()) {
                    // The screen is set to null directly; in Minecraft, Escape calls the screen's
                    // onClose, which a screen may override.
                    minecraft.m_91152_(null);
                } else {
                    System.out.println("[game] Escape: nothing closes");
                }
            }
            case "click" -> {
                if (screen != null && screen.widget(argument) instanceof Button button) {
                    button.onPress();
                } else {
                    System.out.println("[game] no button " + argument);
                }
            }
            case "type" -> {
                if (screen != null && screen.widget(box[0]) instanceof EditBox editBox) {
                    editBox.setValue(box.length > 1 ? box[1] : "");
                } else {
                    System.out.println("[game] no box " + box[0]);
                }
            }
            default -> System.out.println("[game] commands: click <button text>, type <box> <value>, esc, quit");
        }
    }
}
