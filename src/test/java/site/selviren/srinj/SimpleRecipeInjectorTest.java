/*
 * Drives the mod through stub server starts in a fresh JUnit temp folder for each test. Each test
 * writes base recipes under data/minecraft/recipe and addition or removal JSON under the
 * srinj_recipes folders, starts a server, and compares the loaded recipes in order, each as
 * id=result. The mod is loaded once for the class, so its handler is already on NeoForge.EVENT_BUS
 * when any test posts a ServerStartingEvent.
 */
package site.selviren.srinj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeMap;
import net.neoforged.fml.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleRecipeInjectorTest {
    /**
     * Additions sit below this as <namespace>/<path>.json, so minecraft/b.json targets minecraft:b
     * and mymod/tools/pick.json targets mymod:tools/pick.
     */
    static final String ADDITIONS = "srinj_recipes/additions/";
    static final String REMOVALS = "srinj_recipes/removals/";

    @TempDir
    Path folder;

    @BeforeAll
    static void loadMod() {
        Launcher.loadMod(false);
    }

    /** Writes a recipe whose result is the given name, or the given JSON text as it is. */
    static void write(Path folder, String file, String result) throws IOException {
        Path path = folder.resolve(file);
        Files.createDirectories(path.getParent());
        // Text with a brace is written as it is, so malformed JSON can be tested; a plain name
        // such as a becomes {"type": "crafting_shapeless", "result": "a"}.
        Files.writeString(path, result.contains("{") ? result : "{\"type\": \"crafting_shapeless\", \"result\": \"" + result + "\"}");
    }

    /** The loaded recipes in order, each as id=result. */
    static List<String> recipes(MinecraftServer server) {
        // The stub recipe's toString is its source JSON, so parsing it again gives back the
        // result; minecraft:b with result b2 reads minecraft:b=b2.
        return server.getRecipeManager().recipeMap().values().stream().map(holder -> holder.id().location() + "="
                + JsonParser.parseString(holder.value().toString()).getAsJsonObject().get("result").getAsString()).toList();
    }

    void writeBase(String... names) throws IOException {
        for (String name : names) {
            write(folder, "data/minecraft/recipe/" + name + ".json", name);
        }
    }

    List<String> start() throws IOException {
        return recipes(Launcher.startServer(folder));
    }

    @Test
    void firstStartCreatesFoldersAndKeepsTheMap() throws IOException {
        writeBase("a");
        // The server is built and the event posted by hand so the map can be captured before the
        // mod runs.
        MinecraftServer server = new MinecraftServer(folder);
        RecipeMap before = server.getRecipeManager().recipeMap();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        assertTrue(Files.isDirectory(folder.resolve(ADDITIONS)) && Files.isDirectory(folder.resolve(REMOVALS)));
        // With nothing to add or remove, the mod leaves the very same RecipeMap instance in place.
        assertSame(before, server.getRecipeManager().recipeMap());
    }

    @Test
    void additionsReplaceInPlaceOrAppend() throws IOException {
        writeBase("a", "b");
        write(folder, ADDITIONS + "minecraft/b.json", "b2");
        write(folder, ADDITIONS + "mymod/tools/pick.json", "pick");
        // b is replaced where it stood, and the mymod recipe goes after the base ones.
        assertEquals(List.of("minecraft:a=a", "minecraft:b=b2", "mymod:tools/pick=pick"), start());
    }

    @Test
    void removalsDropListedIds() throws IOException {
        writeBase("a", "b", "c");
        // The bare id c also removes minecraft:c.
        write(folder, REMOVALS + "list.json", "{\"recipes\": [\"minecraft:b\", \"c\"]}");
        assertEquals(List.of("minecraft:a=a"), start());
    }

    @Test
    void mixedRunMovesRemovedAndAddedIdToTheEndAndCountsIt() throws IOException {
        writeBase("a", "b", "c");
        write(folder, ADDITIONS + "minecraft/a.json", "a2");
        write(folder, ADDITIONS + "minecraft/b.json", "b2");
        write(folder, REMOVALS + "list.json", "{\"recipes\": [\"minecraft:a\", \"minecraft:c\", \"minecraft:missing\"]}");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The summary line is read from standard error, which the finally block restores for later
        // tests.
        System.setErr(new PrintStream(log, true));
        try {
            // a is removed and then added again as a2, so it moves to the end; b is replaced in
            // place; c is removed; minecraft:missing matches nothing and is not counted, leaving
            // two recipes.
            assertEquals(List.of("minecraft:b=b2", "minecraft:a=a2"), start());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("(add/replace: 2, removed: 2, final total: 2)"), log.toString());
    }

    @Test
    void badAdditionsAreSkippedWhileOthersApply() throws IOException {
        // Skipped in turn: a file with no namespace folder, an uppercase namespace, malformed
        // JSON, a type the codec rejects, and a non-JSON file.
        write(folder, ADDITIONS + "loose.json", "loose");
        write(folder, ADDITIONS + "Bad_Namespace/x.json", "x");
        write(folder, ADDITIONS + "minecraft/broken.json", "{\"type\": ");
        write(folder, ADDITIONS + "minecraft/unknown.json", "{\"type\": \"mymod:thing\", \"result\": \"u\"}");
        write(folder, ADDITIONS + "minecraft/notes.txt", "notes");
        write(folder, ADDITIONS + "minecraft/good.json", "good");
        assertEquals(List.of("minecraft:good=good"), start());
    }

    @Test
    void badRemovalEntriesAreSkippedWhileOthersApply() throws IOException {
        writeBase("a", "b", "c");
        // minecraft:missing matches nothing, Bad:Id is invalid, and the object and array entries
        // are not strings, so only minecraft:b is removed.
        write(folder, REMOVALS + "one.json",
                "{\"recipes\": [\"minecraft:missing\", \"Bad:Id\", {\"id\": \"minecraft:a\"}, [\"minecraft:a\"], \"minecraft:b\"]}");
        // The list sits under ids rather than recipes, so minecraft:c stays.
        write(folder, REMOVALS + "two.json", "{\"ids\": [\"minecraft:c\"]}");
        assertEquals(List.of("minecraft:a=a", "minecraft:c=c"), start());
    }

    @Test
    void blockedAdditionsFolderFailsTheStartAndChangesNothing() throws IOException {
        writeBase("a");
        write(folder, REMOVALS + "list.json", "{\"recipes\": [\"minecraft:a\"]}");
        // srinj_recipes already exists from the removal file, so this leaves an empty regular file
        // where the additions folder should be.
        Files.writeString(folder.resolve(ADDITIONS), "");
        MinecraftServer server = new MinecraftServer(folder);
        RecipeMap before = server.getRecipeManager().recipeMap();
        assertThrows(IllegalStateException.class, () -> NeoForge.EVENT_BUS.post(new ServerStartingEvent(server)));
        // The same map instance shows that the queued removal of minecraft:a was not applied
        // either.
        assertSame(before, server.getRecipeManager().recipeMap());
    }
}
