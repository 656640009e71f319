/*
 * Gson fills these public fields by name from the JSON keys ack_code and data.
 */
package com.valnoto.fangshangov.model;

import java.util.List;

/**
 * The portal's menu answer, filled by Gson.
 */
public class MenuItemModel {
    public String ack_code;
    public List<TitleBarModel> data;
}
