/*
 * Loads the mod along the client path, which also builds SimpleRecipeInjectorClient and posts the
 * client setup event, then starts a server to check that additions still apply.
 */
package site.selviren.srinj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static site.selviren.srinj.SimpleRecipeInjectorTest.ADDITIONS;
import static site.selviren.srinj.SimpleRecipeInjectorTest.recipes;
import static site.selviren.srinj.SimpleRecipeInjectorTest.write;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleRecipeInjectorClientTest {
    @Test
    void clientPathLoadsAndStillApplies(@TempDir Path folder) throws IOException {
        Launcher.loadMod(true);
        write(folder, "data/minecraft/recipe/a.json", "a");
        write(folder, ADDITIONS + "minecraft/a.json", "a2");
        // The addition for minecraft:a replaces the base result a, so one recipe is left.
        assertEquals(List.of("minecraft:a=a2"), recipes(Launcher.startServer(folder)));
    }
}
