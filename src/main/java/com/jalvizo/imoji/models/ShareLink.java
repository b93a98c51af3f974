/*
 * Stores previews of shared links in the shared_links table and converts them to and from the
 * server's JSON form. Outbound, getNetworkRepresentation copies the stored fields into a
 * NetworkLink and serializes it with the Gson from Utils. Inbound, getLinkFromNetworkJson parses a
 * NetworkLink, reuses any row with the same url, overwrites its fields and saves it, so each url
 * keeps a single row.
 */
package com.jalvizo.imoji.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.jalvizo.imoji.util.Utils;

@Table(name = "shared_links")
public class ShareLink extends Model {
    /**
     * Unique and not null, so the database rejects a second row with the same url or a row without
     * one; this is the key getLinkFromNetworkJson looks rows up by.
     */
    @Column(name = ShareLink.Columns.URL, unique = true, index = true, notNull = true)
    public String url;
    @Column(name = ShareLink.Columns.DESCRIPTION)
    public String description;
    @Column(name = ShareLink.Columns.TITLE)
    public String title;
    @Column(name = ShareLink.Columns.IMAGE_URL)
    public String imageUrl;
    @Column(name = ShareLink.Columns.IMAGE_WIDTH)
    public float width;
    @Column(name = ShareLink.Columns.IMAGE_HEIGHT)
    public float height;

    /**
     * Goes through NetworkLink because the wire names differ from the local ones (description
     * becomes pageDescription, imageUrl becomes thumbnailImage, width and height become
     * thumbnailImageWidth and thumbnailImageHeight).
     */
    public String getNetworkRepresentation() {
        //prepare for JSONing
        NetworkLink networkLink = new NetworkLink();

        networkLink.url = url;
        networkLink.pageDescription = description;
        networkLink.title = title;
        networkLink.thumbnailImage = imageUrl;
        networkLink.thumbnailImageWidth = width;
        networkLink.thumbnailImageHeight = height;

        return Utils.getGson().toJson(networkLink);
    }

    /**
     * Upserts the link, creating a ShareLink only when no row matches the url, so repeating a link
     * updates the row in place instead of adding another. The link is saved before it is returned.
     */
    public static ShareLink getLinkFromNetworkJson(String json) {
        //parse the JSON
        NetworkLink networkLink = Utils.getGson().fromJson(json, NetworkLink.class);

        //see if we have the ShareLink already
        ShareLink link = new Select()
                .from(ShareLink.class)
                .where(Columns.URL + "=?", networkLink.url)
                .executeSingle();

        // executeSingle returns null when no row has this url.
        if (link == null) {
            link = new ShareLink();
        }

        //set (or update) the fields
        link.url = networkLink.url;
        link.imageUrl = networkLink.thumbnailImage;
        link.description = networkLink.pageDescription;
        link.title = networkLink.title;
        link.width = networkLink.thumbnailImageWidth;
        link.height = networkLink.thumbnailImageHeight;
        link.save();

        return link;
    }

    /**
     * Mirrors the JSON keys one for one, because Gson matches keys to these field names.
     */
    public static class NetworkLink {
        public String url;
        public String pageDescription;
        public String title;
        public String thumbnailImage;
        public float thumbnailImageWidth;
        public float thumbnailImageHeight;
    }

    public interface Columns {
        public String URL = "url";
        public String DESCRIPTION = "description";
        public String TITLE = "title";
        public String IMAGE_URL = "image_url";
        public String IMAGE_WIDTH = "image_width";
        public String IMAGE_HEIGHT = "image_height";
    }
}
