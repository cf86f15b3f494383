/*
 * A theme record whose first five string fields map from JSON keys through Gson SerializedName.
 * The last three fields have no annotation and keep their own names.
 */
package com.selvevik.ott.item;

import com.google.gson.annotations.SerializedName;

public class ItemTheme {
    @SerializedName("image_thumb_theme")
    public String imageThumbTheme;
    @SerializedName("is_buy")
    public String isBuy;
    @SerializedName("name_theme")
    public String name;
    @SerializedName("key_in_app")
    public String keyInApp;
    @SerializedName("link_file_data")
    public String linkFileData;
    public int idImageDefault;
    public boolean hasPay;
    public boolean choose;

}
