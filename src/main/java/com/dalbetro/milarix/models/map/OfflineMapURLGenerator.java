/*
 * Turns an annotation's position into map tile requests for offline use. A box 0.01 degrees to
 * each side of the point is converted to Web Mercator tile ranges for zooms 17 to 19. One request
 * map per tile goes onto the shared blocking queue for a consumer to download. The constructor may
 * start a token fetch for the parcel boundary layer, and each request embeds whatever token is
 * stored when it is built.
 */
package com.dalbetro.milarix.models.map;

import com.dalbetro.milarix.R;
import com.dalbetro.milarix.api.ReportAllManager;
import com.dalbetro.milarix.models.Annotation;
import com.dalbetro.milarix.util.SLApplication;
import com.dalbetro.milarix.util.iap.PurchasesUtil;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

public class OfflineMapURLGenerator {
    private double minLat;
    private double maxLat;
    private double minLon;
    private double maxLon;
    private int minimumZoom;
    private int maximumZoom;
    private BlockingQueue<HashMap<String, String>> queue;

    public static final String MAPBOX_BASE_URL_V4 = "https://a.tiles.mapbox.com/v4/";
    private Annotation annotation;

    public OfflineMapURLGenerator(BlockingQueue<HashMap<String, String>> queue, Annotation annotation) {
        this.queue = queue;
        this.annotation = annotation;

        double padding = 0.01;
        this.minLat = annotation.getLatitude() - padding;
        this.maxLat = annotation.getLatitude() + padding;
        this.minLon = annotation.getLongitude() - padding;
        this.maxLon = annotation.getLongitude() + padding;
        this.minimumZoom = 17;
        this.maximumZoom = 19;

        // Starts a token fetch only when a locally stored monthly purchase is available and the
        // stored token is not valid; with a null callback, nothing here waits for the result.
        if(PurchasesUtil.retrievePurchaseLocally("com_scoutlookweather_report_all_monthly") != null
                && PurchasesUtil.retrievePurchaseLocally("com_scoutlookweather_report_all_monthly").isAvailable()
                && !ReportAllManager.hasValidToken(SLApplication.getAppContext())) {
            ReportAllManager.fetchToken(SLApplication.getAppContext(), null);
        }
    }

    public HashMap<Integer, HashMap<String, Integer>> generateUrls() {
        HashMap<Integer, HashMap<String, Integer>> urls = new HashMap<>();
        for (int z = minimumZoom; z <= maximumZoom; z++) {
            // Example at zoom 17, which has 131,072 tiles per axis: latitude 0, longitude -90
            // gives columns 32764–32771 and rows 65532–65539. The padding below widens that to
            // columns 32764–32773 and rows 65530–65541, 120 tiles in all.
            int tilesPerAxis = Double.valueOf(Math.pow(2, z)).intValue();
            int minX = Double.valueOf(Math.floor(tilesPerAxis * ((this.minLon + 180d) / 360d))).intValue();
            int maxX = Double.valueOf(Math.floor(tilesPerAxis * ((this.maxLon + 180d) / 360d))).intValue();

            // Row numbers grow southward, so minY comes from maxLat and maxY from minLat.
            int minY = Double.valueOf(Math.floor(tilesPerAxis * (1 - (Math.log(Math.tan(Math.toRadians(this.maxLat)) + 1d / Math.cos(Math.toRadians(this.maxLat))) / Math.PI)) / 2)).intValue();
            int maxY = Double.valueOf(Math.floor(tilesPerAxis * (1 - (Math.log(Math.tan(Math.toRadians(this.minLat)) + 1d / Math.cos(Math.toRadians(this.minLat))) / Math.PI)) / 2)).intValue();

            HashMap<String, Integer> bounds = new HashMap<>();
            bounds.put("minX", minX);
            // Columns get two extra tiles on the east side only and rows two on each side; these
            // stored bounds match the loops below.
            bounds.put("maxX", maxX + 2);
            bounds.put("minY", minY - 2);
            bounds.put("maxY", maxY + 2);

            urls.put(z, bounds);

            for (int x = minX; x <= maxX + 2; x++) {
                for (int y = minY - 2; y <= maxY + 2; y++) {
                    try {
                        // put blocks while the queue is full, so this loop runs at the consumer's
                        // pace; an interrupt skips that tile and the loop goes on.
                        queue.put(getMapTileURL(SLApplication.getAppContext().getString(R.string.map_id), z, x, y));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return urls;
    }

    public HashMap<String, String> getMapTileURL(String mapType, int z, int x, int y) {
        HashMap<String, String> tile = new HashMap<>();
        String url = MAPBOX_BASE_URL_V4 + mapType + "/" + z + "/" + x + "/" + y + ".png?access_token=" + SLApplication.getAppContext().getString(R.string.mapbox_access_token);
        // The boundary request takes x, y and z in that order, and the token is read again for
        // each tile.
        tile.put("boundaryUrl", String.format("https://reportallusa.com/dyn/tile.py?map=siteroot/Base_Layers.map" + "&layer=Parcels&mode=tile&tilemode=gmap&tile=%d+%d+%d&token=" + ReportAllManager.getToken(SLApplication.getAppContext()), x, y, z));
        tile.put("x", String.valueOf(x));
        tile.put("y", String.valueOf(y));
        tile.put("zoom", String.valueOf(z));
        tile.put("annotation_title", annotation.getTitle());

        return tile;
    }
}
