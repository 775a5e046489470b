// Stands in for Minecraft's server: a server folder, whose own recipes come from data/<namespace>/recipe/<path>.json.
package net.minecraft.server;

import com.google.gson.JsonParseException;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final Path folder;
    private final RecipeManager recipeManager;
    private final FeatureFlagSet enabledFeatures = new FeatureFlagSet();

    public MinecraftServer(Path folder) throws IOException {
        this.folder = folder;
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        Path data = folder.resolve("data");
        PathMatcher recipeFile = FileSystems.getDefault().getPathMatcher("glob:*/recipe/**.json");
        if (Files.isDirectory(data)) {
            try (Stream<Path> files = Files.walk(data)) {
                // Unlike Minecraft, only JSON under this folder's data directory loads, with no
                // built-in vanilla recipes.
                for (Path relative : files.map(data::relativize).filter(recipeFile::matches).sorted().toList()) {
                    String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                    Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(), path.replaceAll("\\.json$", ""));
                    try (Reader reader = Files.newBufferedReader(data.resolve(relative))) {
                        // One file that fails to parse aborts startup here, whereas Minecraft logs
                        // it and skips that recipe.
                        Recipe<?> recipe = Recipe.CODEC.parse(JsonOps.INSTANCE, GsonHelper.parse(reader)).getOrThrow(JsonParseException::new);
                        recipes.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
                    }
                }
            }
        }
        recipeManager = new RecipeManager(RecipeMap.create(recipes));
    }

    public Path getFile(String name) {
        return folder.resolve(name);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        // Gives a new RegistryAccess with no registries on each call, not the server's shared one.
        return new RegistryAccess();
    }

    public WorldData getWorldData() {
        return () -> enabledFeatures;
    }
}
