/*
 * On client setup, a background task downloads a fixed list of skin images into a local config
 * folder, naming each file by its position in the list. A download is skipped when its file
 * already exists, so later launches only fetch the missing entries. Each URL is tried once per
 * launch, and a failure is printed before the loop moves on to the next one.
 */
package com.ixmevex.ccm.world;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Restricted to the client, so dedicated servers never run the download.
 */
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class DownloadSkinsManager {
	
	/**
	 * Order matters: the entry at index i is saved as companion(i+1).png. Reordering or inserting
	 * entries changes which image a given file name gets on a fresh install, while files that
	 * already exist keep their old content.
	 */
	private static final List<String> SKIN_URLS = initSkinURLs(
		    "https://www.minecraftskins.com/uploads/skins/2025/06/13/vampire-bride-23334419.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/29/summer-23366166.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/13/snow--girl-23334945.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/19/an-angel-s-birthday-23347236.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/16/olive-tree-23340477.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/10/-plip-plop--23327741.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/14/golden-23336695.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/22/starfall---base-used-23354035.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/06/summer-fairy-23320464.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/11/sage-23331322.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/25/ice-maiden-23358435.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/05/16/jasmine-flower---rce-23274016.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/28/eepy-claire-23364337.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/05/28/--stars-and-moonlight---persona---23300916.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/20/medieval-knight-23348935.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/28/rpg-style-red-knight-23364397.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/12/a-classic-remaster-v2-23332200.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/11/--little-brother---23330710.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/10/woodland-elf---commission--2-23329003.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/19/vikin-23345733.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/25/bullseye--daredevil--born-again--23359776.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/19/vikbelt-23345735.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/06/jesus-23320546.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/06/hero-of-twilight-23321097.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/05/midori-flame--sf--23319621.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/05/25/you-can-run--but-you-can-t-hide--23294513.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/25/keff---skin-fight-23358940.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/26/benji-23360224.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/20/meerkatmando-23348928.png?v867",
		    "https://www.minecraftskins.com/uploads/skins/2025/06/17/black-and-white-adventurer-23341795.png?v867"
	);

	/**
	 * Copies the varargs into a mutable list presized to the number of arguments.
	 */
	private static List<String> initSkinURLs(String... urls) {
		List<String> list = new ArrayList<>(urls.length);
		for (String u : urls) list.add(u);
		return list;
	}


    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Runs on the common fork-join pool, so network I/O never blocks the setup event. Nothing
        // waits on the returned future, so setup continues before the downloads finish.
        CompletableFuture.runAsync(() -> {
            // This relative path resolves against the game process's working directory; mkdirs
            // also creates any missing parent folders.
            File configDir = new File("config/ccm/skins");
            if (!configDir.exists()) configDir.mkdirs();

            for (int i = 0; i < SKIN_URLS.size(); i++) {
                String skinUrl = SKIN_URLS.get(i);
                // Example: the first URL (i = 0) becomes companion1.png, and the thirtieth and
                // last becomes companion30.png.
                String fileName = "companion" + (i + 1) + ".png";
                File outFile = new File(configDir, fileName);
                // Existence is the only check: any file already present counts as done, whatever
                // its size or content, and is not fetched again.
                if (!outFile.exists()) {
                    try {
                        URL url = new URL(skinUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Both limits are 5000 ms, that is 5 seconds. They bound connecting and
                        // each single read wait separately, so a slow but steady transfer can take
                        // longer overall.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        // The input stream is opened before the output file, so an HTTP error
                        // response throws before any file is created. Try-with-resources closes
                        // both streams even when copying fails.
                        try (InputStream in = conn.getInputStream();
                             FileOutputStream out = new FileOutputStream(outFile)) {
                            byte[] buffer = new byte[4096];
                            int read;
                            // read returns -1 at end of stream. It cannot return 0 here because
                            // the buffer is never empty, so the loop stops only at the end of the
                            // data.
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        }
                    } catch (Exception e) {
                        // Catching per URL keeps one failure from stopping the remaining
                        // downloads. The number printed is 1-based, matching the file name.
                        System.out.println("Failed to download skin #" + (i + 1) + " from " + skinUrl + " " + e);
                    }
                }
            }
        });
    }
}
