/*
 * Holds one cached map tile row, placed by tile x, y and zoom, with a boundary-tile flag. The row
 * carries either image bytes with an expiry or a file URI. equals and hashCode let tiles be
 * matched in collections by position and flag.
 */
package com.dalbetro.milarix.models.map;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "OfflineMapTiles")
public class OfflineMapTiles extends Model{

    @Column(name = "image_tile")
    public byte[] image_tile;

    @Column(name = "x")
    public Long x;

    @Column(name = "y")
    public Long y;

    @Column(name = "zoom")
    public Long zoom;

    @Column(name = "isBoundaryTile")
    public Integer isBoundaryTile;

    @Column(name = "fileUri")
    public String fileUri;

    @Column(name = "expiryDate")
    public Long expiryDate;


    public OfflineMapTiles() {

    }
    /**
     * Keeps the image inside the row; fileUri stays null.
     */
    public OfflineMapTiles(byte[] image_tile, Long x, Long y, Long zoom, Integer isBoundaryTile, Long expiryDate) {
        this.image_tile = image_tile;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.isBoundaryTile = isBoundaryTile;
        this.expiryDate = expiryDate;
    }

    /**
     * Refers to a stored file instead of holding bytes; no expiry is set.
     */
    public OfflineMapTiles(Long x, Long y, Long zoom, Integer isBoundaryTile, String fileUri) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.isBoundaryTile = isBoundaryTile;
        this.fileUri = fileUri;
    }

    public OfflineMapTiles(Long x, Long y, Long zoom, Integer isBoundaryTile) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.isBoundaryTile = isBoundaryTile;
    }

    @Override
    public String toString() {
        return x + "/" + y + "/" + zoom;
    }

    @Override
    public boolean equals(Object o) {
        // A tile whose x or y is null equals only itself, and a null isBoundaryTile on this side
        // matches any flag on the other side.
        if (this == o) return true;
        OfflineMapTiles that = (OfflineMapTiles) o;

        if (x == null || !x.equals(that.x)) return false;
        if (y == null || !y.equals(that.y)) return false;
        return isBoundaryTile == null || isBoundaryTile.equals(that.isBoundaryTile);

    }

    @Override
    public int hashCode() {
        // Only x and y, which every pair of equal tiles shares.
        int result = x != null ? x.hashCode() : 0;
        result = 31 * result + (y != null ? y.hashCode() : 0);
        return result;
    }

}
