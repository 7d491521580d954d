/*
 * Drives the catalogue screens end to end inside one MainActivity. It moves between fragments by
 * tapping rows and buttons, and each step waits for its screen through the AppTestBase helpers.
 * Expected names, row counts and colours are the ones the local server returns for the user,
 * product and colour ids used. The first test walks from collections through series and colours to
 * details. The second checks the buy intent and the favourite toggle as the favourites list shows
 * them. The third covers an unknown product id.
 */
package com.dorreria.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.collections.FragmentCollections;
import com.dorreria.colorchart.AppController;
import com.dorreria.colorchart.AppTestBase;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.colors.ColorsDetailsFragment;
import com.dorreria.colors.ColorsFragment;
import com.dorreria.favourite.FavouriteColorsFragment;
import com.dorreria.series.SeriesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CatalogueTest extends AppTestBase {

    @Test
    public void browsesFromCollectionThroughSeriesToColourDetails() {
        MainActivity activity = open("alice", "1", "5550101", FragmentCollections.newInstance());
        // Waiting for exactly two rows ensures the server's reply has filled the list before the
        // first row's total is read.
        RecyclerView rv = list(screen(activity, FragmentCollections.class), 2);
        assertEquals("6 colors", text(row(rv, 0), R.id.tv_total));
        row(rv, 0).performClick();

        rv = list(screen(activity, SeriesFragment.class), 2);
        // In the series row, it is the btn_switches view that opens the colours screen checked
        // next.
        row(rv, 0).findViewById(R.id.btn_switches).performClick();

        View colours = screen(activity, ColorsFragment.class);
        rv = list(colours, 3);
        assertEquals("Gloss Series", text(colours, R.id.tv_title));
        // The spec cards open one at a time: opening the cut card closes the app card.
        colours.findViewById(R.id.rl_app_spc).performClick();
        colours.findViewById(R.id.rl_cut_spc).performClick();
        // After both taps, the app card is back at its collapsed height of 40 dp and the cut card
        // is expanded to wrap its content.
        assertEquals(AppController.dpToPx(activity, 40), colours.findViewById(R.id.card_view_app_specs).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, colours.findViewById(R.id.card_view_cut_specs).getLayoutParams().height);

        row(rv, 0).performClick();
        View details = screen(activity, ColorsDetailsFragment.class);
        // waitFor polls until the name matches, so a slow reply is tolerated.
        waitFor(() -> "Signal Red".equals(text(details, R.id.tv_name)));
    }

    @Test
    public void colourDetailsBuyAndFavouriteToggleShownInFavourites() {
        MainActivity activity = open("bob", "2", "5550102", FavouriteColorsFragment.newInstance());
        View favourites = screen(activity, FavouriteColorsFragment.class);
        // An empty list first shows that the favourite added below was not already stored.
        list(favourites, 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tv_not_found).getVisibility());

        activity.changeFragment(ColorsDetailsFragment.newInstance(2, 1));
        View details = screen(activity, ColorsDetailsFragment.class);
        waitFor(() -> "Ocean Blue".equals(text(details, R.id.tv_name)));
        details.findViewById(R.id.adjust_height).performClick();
        // Robolectric records the started intent instead of launching it, so the shop class and
        // the url extra can be read from the intent.
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dorreria.shop.ActivityShop", shop.getComponent().getClassName());
        assertEquals("https://shop.example/products/2", shop.getStringExtra("url"));

        details.findViewById(R.id.img_add_favorite).performClick();
        waitFor(() -> "Added to favourites".equals(ShadowToast.getTextOfLatestToast()));
        activity.changeFragment(FavouriteColorsFragment.newInstance());
        RecyclerView rv = list(screen(activity, FavouriteColorsFragment.class), 1);
        // The row's background must be a ColorDrawable whose full ARGB value, alpha included,
        // matches exactly.
        assertEquals(0xFF1565C0, ((ColorDrawable) row(rv, 0).getBackground()).getColor());

        // The swatch opens the colour with its own product; a second tap removes the favourite.
        row(rv, 0).performClick();
        View again = screen(activity, ColorsDetailsFragment.class);
        waitFor(() -> "Ocean Blue".equals(text(again, R.id.tv_name)));
        again.findViewById(R.id.img_add_favorite).performClick();
        waitFor(() -> "Removed from favourites".equals(ShadowToast.getTextOfLatestToast()));
        activity.changeFragment(FavouriteColorsFragment.newInstance());
        // Zero rows after reopening shows that the removal reached storage, not just the toast.
        list(screen(activity, FavouriteColorsFragment.class), 0);
    }

    @Test
    public void unknownProductShowsNotFound() {
        MainActivity activity = open("alice", "1", "5550101", ColorsFragment.newInstance(999, "Unknown", ""));
        View colours = screen(activity, ColorsFragment.class);
        waitFor(() -> colours.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE);
        // The toast is read only after the visible not-found view has been seen, so the reply has
        // been handled by then.
        assertEquals("Product not found", ShadowToast.getTextOfLatestToast());
    }
}
