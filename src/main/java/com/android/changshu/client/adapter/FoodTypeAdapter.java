package com.android.changshu.client.adapter;

/** FoodTypeActivity only declares a field of this type and never uses it. */
public class FoodTypeAdapter {
}
