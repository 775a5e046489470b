// Stands in for NeoForge's loader: loads the mod as a server or, with "client" after the folder, a client does.
package net.neoforged.fml;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import site.selviren.srinj.SimpleRecipeInjector;
import site.selviren.srinj.SimpleRecipeInjectorClient;

public final class Launcher {
    public static void main(String[] args) throws IOException {
        loadMod(args.length > 1 && args[1].equals("client"));
        startServer(Path.of(args.length > 0 ? args[0] : "."));
    }

    // Once a game: the mod stays on NeoForge.EVENT_BUS for each server that starts.
    public static void loadMod(boolean client) {
        IEventBus modEventBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        new SimpleRecipeInjector(modEventBus, container);
        if (client) {
            new SimpleRecipeInjectorClient(container);
            modEventBus.register(SimpleRecipeInjectorClient.class);
        }
        modEventBus.post(new FMLCommonSetupEvent());
        if (client) {
            modEventBus.post(new FMLClientSetupEvent());
        }
    }

    public static MinecraftServer startServer(Path folder) throws IOException {
        MinecraftServer server = new MinecraftServer(folder);
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }
}
