/*
 * Holds the ad reply that Gson maps from JSON, with image_url filled into imageUrl.
 */
package fr.quavevik.deluxe;

import com.google.gson.annotations.SerializedName;

public class Ad {

    @SerializedName("image_url")
    public String imageUrl;

    public String url;

}
