/*
 * Lets a server operator add, replace or remove recipes at startup using JSON files under a
 * srinj_recipes folder. On server start the additions and removals folders are created if needed
 * and every .json file beneath them is read. The existing recipes are then copied into an ordered
 * map, listed removals are dropped, and additions are put in by id. The result replaces the recipe
 * manager's private map through reflection before loading is finalized. A file that fails to parse
 * is logged and skipped, but failing to create the folders throws.
 */
package site.selviren.srinj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(SimpleRecipeInjector.MODID)
public class SimpleRecipeInjector {
    public static final String MODID = "srinj";
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final String ROOT_DIR_NAME = "srinj_recipes";
    private static final String ADDITIONS_DIR_NAME = "additions";
    private static final String REMOVALS_DIR_NAME = "removals";

    /**
     * Looked up once when the class loads; if the field cannot be found, class initialization
     * fails with the IllegalStateException from resolveRecipeMapField.
     */
    private static final Field RECIPE_MAP_FIELD = resolveRecipeMapField();

    public SimpleRecipeInjector(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        // Registers this instance on the game event bus so that onServerStarting receives
        // ServerStartingEvent.
        NeoForge.EVENT_BUS.register(this);
    }

    /**
     * Registered on the mod bus but has an empty body.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        applyExternalRecipes(event.getServer());
    }

    private void applyExternalRecipes(MinecraftServer server) {
        Path root = server.getFile(ROOT_DIR_NAME);
        Path additionsDir = root.resolve(ADDITIONS_DIR_NAME);
        Path removalsDir = root.resolve(REMOVALS_DIR_NAME);

        ensureDirectory(additionsDir);
        ensureDirectory(removalsDir);

        List<RecipeHolder<?>> additions = loadAdditions(server, additionsDir);
        Set<ResourceKey<Recipe<?>>> removals = loadRemovals(removalsDir);

        // Returning here leaves the recipe manager untouched when neither folder yields anything
        // usable.
        if (additions.isEmpty() && removals.isEmpty()) {
            LOGGER.info("No external recipes to apply from " + root.toAbsolutePath());
            return;
        }

        RecipeManager recipeManager = server.getRecipeManager();
        // A LinkedHashMap keeps the loaded recipe order, and a later put with an existing key
        // overwrites that holder in its original slot.
        Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> merged = new LinkedHashMap<>();

        for (RecipeHolder<?> holder : recipeManager.recipeMap().values()) {
            merged.put(holder.id(), holder);
        }

        int removedCount = 0;
        // Removals run before additions, so an id listed in both ends up with the added version;
        // ids that were not loaded are not counted.
        for (ResourceKey<Recipe<?>> removal : removals) {
            if (merged.remove(removal) != null) {
                removedCount++;
            }
        }

        // Each addition is counted whether it is new or overwrote an existing id.
        int addedOrReplacedCount = 0;
        for (RecipeHolder<?> addition : additions) {
            merged.put(addition.id(), addition);
            addedOrReplacedCount++;
        }

        // A fresh RecipeMap is built from the merged holders and swapped in first, so
        // finalizeRecipeLoading then works on the new map with the world's enabled features.
        RecipeMap updatedMap = RecipeMap.create(merged.values());
        setRecipeMap(recipeManager, updatedMap);
        recipeManager.finalizeRecipeLoading(server.getWorldData().enabledFeatures());

        LOGGER.info(
                "Applied external recipe changes from " + root.toAbsolutePath()
                        + " (add/replace: " + addedOrReplacedCount
                        + ", removed: " + removedCount
                        + ", final total: " + merged.size() + ")"
        );
    }

    /**
     * Creates the folder and any missing parents; an existing directory is not an error, while a
     * failure aborts the server-start handler.
     */
    private static void ensureDirectory(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to create directory: " + path.toAbsolutePath(), exception);
        }
    }

    private List<RecipeHolder<?>> loadAdditions(MinecraftServer server, Path additionsDir) {
        List<RecipeHolder<?>> result = new ArrayList<>();

        // Files.walk descends into all subfolders, and try-with-resources closes the stream; if
        // the walk cannot be opened, the error is logged and an empty list is returned.
        try (Stream<Path> stream = Files.walk(additionsDir)) {
            stream
                .filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().endsWith(".json"))
                .forEach(path -> readAddition(server, additionsDir, path).ifPresent(result::add));
        } catch (IOException exception) {
            LOGGER.error("Failed to scan additions directory " + additionsDir.toAbsolutePath(), exception);
        }

        return result;
    }

    /**
     * Returns empty rather than throwing, so one bad file only skips its own recipe. The id comes
     * from the file path, not the JSON. The JSON is decoded with Recipe.CODEC in the server's
     * registry context so that registry references can resolve.
     */
    private Optional<RecipeHolder<?>> readAddition(MinecraftServer server, Path additionsRoot, Path recipeFile) {
        Identifier id = identifierFromRecipePath(additionsRoot, recipeFile);
        if (id == null) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(recipeFile)) {
            JsonObject json = GsonHelper.parse(reader);
            Recipe<?> recipe = Recipe.CODEC
                    .parse(server.registryAccess().createSerializationContext(JsonOps.INSTANCE), json)
                    .getOrThrow(JsonParseException::new);

            ResourceKey<Recipe<?>> key = ResourceKey.create(Registries.RECIPE, id);
            return Optional.of(new RecipeHolder<Recipe<?>>(key, recipe));
        } catch (Exception exception) {
            LOGGER.error("Failed to parse recipe addition " + recipeFile.toAbsolutePath(), exception);
            return Optional.empty();
        }
    }

    /**
     * Maps additions/<namespace>/<path>.json to namespace:path, e.g.
     * additions/mypack/tools/axe.json gives mypack:tools/axe; a file directly in additions has a
     * name count of 1 and is rejected.
     */
    private Identifier identifierFromRecipePath(Path additionsRoot, Path recipeFile) {
        Path relative = additionsRoot.relativize(recipeFile);
        if (relative.getNameCount() < 2) {
            LOGGER.warn(
                    "Skipping " + recipeFile.toAbsolutePath()
                            + " because additions must be namespaced (example: additions/<namespace>/<path>.json)"
            );
            return null;
        }

        String namespace = relative.getName(0).toString();
        Path pathWithoutNamespace = relative.subpath(1, relative.getNameCount());
        // Backslashes become slashes so nested folders on Windows still form a slash-separated
        // identifier path.
        String fullPath = pathWithoutNamespace.toString().replace('\\', '/');

        if (!fullPath.endsWith(".json")) {
            return null;
        }

        String recipePath = fullPath.substring(0, fullPath.length() - ".json".length());
        // Identifier rejects characters outside its allowed set, such as uppercase letters in a
        // folder or file name, which lands in the catch.
        try {
            return Identifier.fromNamespaceAndPath(namespace, recipePath);
        } catch (Exception exception) {
            LOGGER.warn(
                    "Skipping " + recipeFile.toAbsolutePath()
                            + " due to invalid identifier " + namespace + ":" + recipePath
            );
            return null;
        }
    }

    private Set<ResourceKey<Recipe<?>>> loadRemovals(Path removalsDir) {
        Set<ResourceKey<Recipe<?>>> removals = new LinkedHashSet<>();

        try (Stream<Path> stream = Files.walk(removalsDir)) {
            stream
                .filter(Files::isRegularFile)
                .filter(path -> path.getFileName().toString().endsWith(".json"))
                .forEach(path -> parseRemovalFile(path, removals));
        } catch (IOException exception) {
            LOGGER.error("Failed to scan removals directory " + removalsDir.toAbsolutePath(), exception);
        }

        return removals;
    }

    /**
     * Expects an object like {"recipes": ["minecraft:stick"]}; a missing recipes key yields an
     * empty array, so that file removes nothing. Ids may be spread across many files, and the
     * shared set drops duplicates.
     */
    private void parseRemovalFile(Path file, Set<ResourceKey<Recipe<?>>> removals) {
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json = GsonHelper.parse(reader);
            JsonArray recipes = GsonHelper.getAsJsonArray(json, "recipes", new JsonArray());

            for (JsonElement element : recipes) {
                // Numbers and booleans are also primitives; getAsString turns them into text,
                // which then goes through tryParse.
                if (!element.isJsonPrimitive()) {
                    LOGGER.warn("Skipping non-string recipe id in " + file.toAbsolutePath());
                    continue;
                }

                String idText = element.getAsString();
                // tryParse returns null instead of throwing, and text without a colon gets the
                // default minecraft namespace.
                Identifier identifier = Identifier.tryParse(idText);
                if (identifier == null) {
                    LOGGER.warn("Skipping invalid recipe id '" + idText + "' in " + file.toAbsolutePath());
                    continue;
                }

                removals.add(ResourceKey.create(Registries.RECIPE, identifier));
            }
        } catch (Exception exception) {
            LOGGER.error("Failed to parse removals file " + file.toAbsolutePath(), exception);
        }
    }

    // The recipe map is held in a private field, so it is replaced via reflection.
    private static Field resolveRecipeMapField() {
        try {
            Field field = RecipeManager.class.getDeclaredField("recipes");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to access RecipeManager recipes field", exception);
        }
    }

    /**
     * A refused write surfaces as IllegalStateException out of the server-start handler.
     */
    private static void setRecipeMap(RecipeManager manager, RecipeMap map) {
        try {
            RECIPE_MAP_FIELD.set(manager, map);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Unable to update RecipeManager recipe map", exception);
        }
    }
}
