/*
 * Client-only entry point for the same mod id; its constructor and client setup handler are both
 * empty, so it adds no client behavior.
 */
package site.selviren.srinj;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod(value = SimpleRecipeInjector.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = SimpleRecipeInjector.MODID, value = Dist.CLIENT)
public class SimpleRecipeInjectorClient {
    public SimpleRecipeInjectorClient(ModContainer container) {
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
    }
}
