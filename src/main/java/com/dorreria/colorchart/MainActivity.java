/*
 * Hosts the main screen, where a navigation drawer and a bottom navigation bar both swap fragments
 * into one content frame through changeFragment. changeFragment posts each transaction to a
 * Handler and names its back-stack entry after the fragment class. The static start helpers launch
 * this activity as the only activity of a new task, and one of them can open a color detail screen
 * first. Between onResume and onPause a receiver listens for in-app notification broadcasts,
 * reloads the home fragment if it is showing, and shows a popup. At creation it also shows privacy
 * sheets when auth asks for them and sends the Firebase instance token to the server.
 */
package com.dorreria.colorchart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorreria.about.FragmentAboutUs;
import com.dorreria.classes.AlertDialogPopup;
import com.dorreria.classes.Network;
import com.dorreria.classes.VResponse;
import com.dorreria.collections.FragmentCollections;
import com.dorreria.colors.ColorsDetailsFragment;
import com.dorreria.education.ActivityEducation;
import com.dorreria.favourite.FavouriteColorsFragment;
import com.dorreria.home.FragmentHome;
import com.dorreria.notifications.FragmentNotifications;
import com.dorreria.profile.FragmentChangeContactNumber;
import com.dorreria.profile.FragmentChangePassword;
import com.dorreria.profile.FragmentUpdateProfile;
import com.dorreria.scans.FragmentScans;
import com.dorreria.shop.ActivityShop;
import com.dorreria.social.FragmentSocialMedia;
import com.dorreria.videos.FragmentVideos;
import com.dorreria.views.BSPrivacyPolicyFragment;
import com.dorreria.views.BSSMSPrivacyPolicyFragment;
import com.dorreria.views.LogoutBSFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView bottom_navigation;
    private FrameLayout content_frame;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private Toolbar toolbar;

    /**
     * Assigned only inside the runnable posted by changeFragment, so it stays null until the first
     * posted transaction has run; onBackPressed relies on it.
     */
    private FragmentManager manager;
    /**
     * Created in onCreate on the main thread, so posted runnables run later on that same thread.
     */
    private Handler mHandler;

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Clear all activities in back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK takes effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void start(Context context,int colorId,int productID) {
        Intent intent = new Intent(context, MainActivity.class);
        // onCreate checks only colorId; productId is read with a default of 0 if it is missing.
        intent.putExtra("colorId",colorId);
        intent.putExtra("productId",productID);
        // Clear all activities in back stack
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        content_frame = findViewById(R.id.content_frame);
        bottom_navigation = findViewById(R.id.bottom_navigation);

        View headerView = navigationView.getHeaderView(0);
        // The drawer header has its own close button, separate from Back and from swiping.
        headerView.findViewById(R.id.img_close).setOnClickListener(v ->drawer.closeDrawer(GravityCompat.START));

        setSupportActionBar(toolbar);

        mHandler = new Handler();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // With the toggle's indicator disabled, the toolbar shows the custom menu icon set on the
        // next line instead of the animated hamburger.
        toggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Set after the toggle is created, so this listener replaces the one the toggle attached
        // to the toolbar and the icon always opens the drawer.
        toolbar.setNavigationOnClickListener(v->drawer.openDrawer(GravityCompat.START));

        // Intents from start(context, colorId, productId) open the color detail screen; all other
        // launches start on the home fragment.
        if (getIntent().hasExtra("colorId")){
            changeFragment(ColorsDetailsFragment.newInstance(getIntent().getIntExtra("colorId",0),getIntent().getIntExtra("productId",0)));
        }else{
            changeFragment(FragmentHome.newInstance());
        }

        // Both sheets can appear at once; the SMS one is shown first, so the general privacy sheet
        // ends up on top of it.
        if(auth.isShowSMSPrivacy()){
            BSSMSPrivacyPolicyFragment fragment = new BSSMSPrivacyPolicyFragment();
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        }
        if(auth.isShowPrivacy()){
            BSPrivacyPolicyFragment fragment = new BSPrivacyPolicyFragment();
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        }
        // Runs on every creation, so the token is sent again each time the activity is recreated.
        sendRegistrationToServer();

        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        fragment = FragmentHome.newInstance();
                        break;
                    case R.id.nav_vinyl_colors:
                        fragment = FragmentCollections.newInstance();
                        break;
                    case R.id.nav_shop:
                        // The shop opens as a separate activity, so no fragment is set and the
                        // frame keeps its current content.
                        openShopNow();
                        break;
                    case R.id.nav_favorites:
                        fragment = FavouriteColorsFragment.newInstance();
                        break;
                    case R.id.nav_scan:
                        fragment = FragmentScans.newInstance();
                        break;

                }
                if (fragment != null)
                    changeFragment(fragment);
                // Returning true for every id, shop included, makes the bottom bar mark the tapped
                // item as selected.
                return true;
            }
        });
    }

    private void openShopNow() {
        ActivityShop.start(this, "https://vendor.example");
    }


    /**
     * Swaps frag into content_frame; callers on the same thread return before the transaction is
     * committed.
     */
    public void changeFragment(Fragment frag) {
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {

                manager = getSupportFragmentManager();
                // With flag 0, entries above the newest entry of this class are popped and that
                // entry stays; if none has this name, nothing is popped. Example: stack Home,
                // Collections, Scans and a new Collections fragment gives Home, Collections, then
                // a new Collections entry on top.
                manager.popBackStack(frag.getClass().getName(), 0);// return to an existing entry of this fragment class before adding it again
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // The class name is the tag that the popBackStack call above searches for on later
                // swaps.
                transaction.addToBackStack(frag.getClass().getName());
                transaction.replace(R.id.content_frame, frag);
                transaction.commit();

            }
        };
        // Posting defers the commit until the current callback returns; for example, the
        // transactions requested in onCreate run after onCreate finishes.
        mHandler.post(pendingRunnable);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;

        // Rate, share, education, shop and logout start an activity, helper or dialog and leave
        // fragment null, so the frame is left unchanged.
        if (id == R.id.nav_home) {
            fragment = FragmentHome.newInstance();
        } else if (id == R.id.nav_vinyl_colors) {
            fragment = FragmentCollections.newInstance();
        } else if (id == R.id.nav_scan) {
            fragment = FragmentScans.newInstance();
        } else if (id == R.id.nav_profile) {
            fragment = FragmentUpdateProfile.newInstance();
        } else if (id == R.id.nav_shop) {
            openShopNow();
        } else if (id == R.id.nav_contact) {
            fragment = FragmentChangeContactNumber.newInstance();
        } else if (id == R.id.nav_change_password) {
            fragment = FragmentChangePassword.newInstance();
        } else if (id == R.id.nav_videos) {
            fragment = FragmentVideos.newInstance();
        } else if (id == R.id.nav_education) {
            ActivityEducation.start(this,"https://www.vendor.example/pages/online-education-coming-soon");
        } else if (id == R.id.nav_rate) {
            AppController.rateUs(this);
        } else if (id == R.id.nav_share) {
            AppController.shareApp(this);
        } else if (id == R.id.nav_about) {
            fragment = FragmentAboutUs.newInstance();
        } else if (id == R.id.nav_logout) {
            LogoutBSFragment logoutBSDialog = new LogoutBSFragment(this);
            logoutBSDialog.show(getSupportFragmentManager(), logoutBSDialog.getTag());
        } else if(id == R.id.nav_social){
            fragment = FragmentSocialMedia.newInstance();
        } else if(id == R.id.nav_notifications){
            fragment = FragmentNotifications.newInstance();
        }else if (id == R.id.nav_favorites) {
            fragment = FavouriteColorsFragment.newInstance();
        }

        if (fragment != null)
            changeFragment(fragment);

        // The drawer is closed for every item, including those that set no fragment.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then hands off to the default handling when one
        // fragment entry is left, and otherwise pops one entry.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            super.onBackPressed();
        } else {
            Menu bottomNavigationMenu = bottom_navigation.getMenu();
            // The group is made non-exclusive for a moment, because in exclusive mode
            // setChecked(false) still checks the item; this lets every bottom item be cleared.
            bottomNavigationMenu.setGroupCheckable(0, true, false);

            for (int i = 0; i < bottom_navigation.getMenu().size(); i++) {
                MenuItem menuItem = bottomNavigationMenu.getItem(i);
                menuItem.setChecked(false); // to uncheck all items
            }

            // Restores exclusive checking so later taps select a single item again.
            bottomNavigationMenu.setGroupCheckable(0, true, true);

            // Uses the manager field, which the posted runnable from onCreate has already set by
            // the time Back can be pressed.
            manager.popBackStack();
        }
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitleString(int titleId) {
        setTitle(titleId);
    }


    private BroadcastReceiver receiver;
    /**
     * Broadcast action the receiver listens for; the IF_ keys below name the string extras it
     * reads for the popup.
     */
    public static final String INTENT_FILTER = "notification_received";
    public static final String IF_TITLE = "n_title";
    public static final String IF_IMAGE = "n_image";
    public static final String IF_MSG = "n_msg";

    @Override
    protected void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter(INTENT_FILTER);
            // A new receiver is made on each resume and replaces the field, which onPause then
            // unregisters.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, @NonNull Intent intent) {
                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if (currentFragment instanceof FragmentHome) {
                        // Only a visible home fragment is reloaded, through a new instance; other
                        // screens keep their state and only get the popup.
                        changeFragment(FragmentHome.newInstance());
                    }
                    showNotificationPopup(MainActivity.this, intent.getStringExtra(IF_TITLE), intent.getStringExtra(IF_MSG), intent.getStringExtra(IF_IMAGE));
                }
            };
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
            ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiver != null) {
                // The null check covers a pause where registration in onResume threw before the
                // field was set.
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRegistrationToServer() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On failure nothing is retried or reported; the next call, for example on the
                // next creation, tries again.
                if (!task.isSuccessful()) {
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                Map<String, String> data = new HashMap<>();
                // The action value tells the server endpoint to save the token along with the user
                // id and contact number from auth.
                data.put("action", Network.M_SAVE_FCM);
                data.put("fcm_token", token);
                data.put("device_type", "android");
                data.put("user_id", auth.getId());
                data.put("contact_no", auth.getContactNo());

                Network network = new Network(MainActivity.this);
                // Both callbacks are empty, so the result of the save is ignored either way.
                network.execute(data, new VResponse() {
                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onError(String response) {

                    }
                }, false);

            }
        });
    }

    /**
     * Static so it can be called with any Context, not only this activity.
     */
    public static void showNotificationPopup(Context context, String title, String message, String image) {
        AlertDialogPopup alertDialogPopup = new AlertDialogPopup(context, R.layout.layout_notification_popup);

        View view = alertDialogPopup.getView();

        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDescription = view.findViewById(R.id.tv_description);
        ImageView imgImage = view.findViewById(R.id.img_image);

        tvTitle.setText(title);
        tvDescription.setText(message);

        // image must not be null, since isEmpty is called on it; an empty string hides the image
        // view, and any other value is loaded into it.
        if (!image.isEmpty()) {
            imgImage.setVisibility(View.VISIBLE);
            AppController.loadImage(context, image, imgImage);
        } else {
            imgImage.setVisibility(View.GONE);
        }

        view.findViewById(R.id.img_close).setOnClickListener(v -> alertDialogPopup.dismiss());

        alertDialogPopup.show();
    }
}
