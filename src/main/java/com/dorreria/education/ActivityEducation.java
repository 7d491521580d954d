/*
 * Reuses ActivityShop's WebView screen under its own activity class. start passes the page in the
 * same "url" extra that ActivityShop reads in onCreate.
 */
package com.dorreria.education;

import android.content.Context;
import android.content.Intent;

import com.dorreria.shop.ActivityShop;

/**
 * The same web screen as the shop, for the education pages.
 */
public class ActivityEducation extends ActivityShop {

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, ActivityEducation.class).putExtra("url", url));
    }
}
