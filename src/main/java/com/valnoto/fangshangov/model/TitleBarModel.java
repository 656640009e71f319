/*
 * Gson matches the JSON keys to these field names, so renaming a field breaks parsing of its
 * value.
 */
package com.valnoto.fangshangov.model;

/**
 * One bottom tab: name, page link and the icon URLs for the normal (image) and selected (imageS)
 * looks. id and isSelected are set by the activity.
 */
public class TitleBarModel {
    public String id;
    public String name;
    public String link;
    public String image;
    public String imageS;
    public boolean isSelected;
}
