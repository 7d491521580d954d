package com.dorreria.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorreria.classes.Auth;
import com.dorreria.classes.Network;
import com.dorreria.classes.SQL;
import com.dorreria.colorchart.AppTestBase;
import com.dorreria.colorchart.MainActivity;
import com.dorreria.colorchart.R;
import com.dorreria.profile.FragmentChangePassword;
import com.dorreria.views.NotificationBSFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * Feeds push messages straight into MyFirebaseMessagingService and checks what follows. With the
 * process marked foreground, a dialog shows the message and no system notification is posted. In
 * the background, a notification is posted, and the unread count and stored rows go up. Messages
 * are kept in the SQL store, so the list shows them later, and marking one read deletes its row.
 * setForeground is always called before receive(), so the chosen state holds when the message
 * arrives.
 */
public class NotificationsTest extends AppTestBase {

    /** Makes the app's process the foreground one or a background one, for isAppRunning(). */
    private void setForeground(boolean foreground) {
        // The shadow ActivityManager then reports only this process: IMPORTANCE_CACHED counts as
        // background and IMPORTANCE_FOREGROUND as foreground.
        RunningAppProcessInfo info = new RunningAppProcessInfo();
        info.processName = context.getPackageName();
        info.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /** The push service hands the app a message. */
    private static void receive(String title, String message, String image) {
        Bundle b = new Bundle();
        // from and google.message_id fill the sender and message id of RemoteMessage; the other
        // keys reach the app through getData().
        b.putString("from", "123");
        b.putString("google.message_id", "m1");
        b.putString("title", title);
        b.putString("message", message);
        b.putString("image", image);
        // Robolectric creates the service, and the call runs on the test's thread with no push
        // service involved.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
    }

    private int stored() {
        // Counts the notification rows held in the local SQL store.
        return new SQL(context).open().getTotalNotifications();
    }

    private static RecyclerView list(MainActivity activity, int count) {
        FragmentNotifications.start(activity);
        RecyclerView rv = screen(activity, FragmentNotifications.class).findViewById(R.id.recycler_view);
        // Polls until the adapter holds exactly count rows, so a list with more or fewer rows
        // never passes.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    @Test
    public void foregroundMessagePopsUpAndIsListed() {
        setForeground(true);
        MainActivity activity = open("alice", "1", "5550101", null);
        receive("Sale", "Half price on all vinyl today", "");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Half price on all vinyl today",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_description));
        // In the foreground the message appears only as a dialog, so no system notification is
        // posted.
        assertEquals(0, shadowOf(context.getSystemService(NotificationManager.class)).size());
        assertEquals("Sale", text(row(list(activity, 1), 0), R.id.tv_title));
    }

    @Test
    public void backgroundMessagePostsANotification() {
        setForeground(false);
        receive("New colours", "Three new metallic shades are in", Network.DOMAIN + "uploads/banner.png");
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals("New colours", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
        // The single message raises both the unread count in Auth and the stored row count to 1.
        assertEquals(1, new Auth(context).getNotificationCount());
        assertEquals(1, stored());
    }

    @Test
    public void markReadRemovesTheMessage() {
        setForeground(false);
        receive("One", "first message", "");
        receive("Two", "second message", "");
        MainActivity activity = open("alice", "1", "5550101", null);
        RecyclerView rv = list(activity, 2);
        // Row 0 holds the later message, Two; once it is removed, the remaining row shows first
        // message.
        row(rv, 0).findViewById(R.id.tv_mark_read).performClick();
        // Marking read asks first in a NotificationBSFragment, and only its yes button deletes the
        // row.
        waitFor(() -> top(activity) instanceof NotificationBSFragment && top(activity).getView() != null);
        top(activity).getView().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, stored());
        assertEquals("first message", text(row(rv, 0), R.id.tv_message));
    }

    @Test
    public void listShowsEachMessageOnceOnComingBack() {
        setForeground(false);
        receive("One", "first message", "");
        MainActivity activity = open("alice", "1", "5550101", null);
        list(activity, 1);
        activity.changeFragment(FragmentChangePassword.newInstance());
        screen(activity, FragmentChangePassword.class);
        // Going back reopens the list, which must still show its one message once rather than
        // append it again on reload.
        activity.onBackPressed();
        RecyclerView rv = screen(activity, FragmentNotifications.class).findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    private static Fragment top(MainActivity activity) {
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment; an empty manager makes this throw
        // IndexOutOfBoundsException.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void emptyListSaysNotFound() {
        // tv_not_found sits beside the list in the list's parent view.
        View v = (View) list(open("alice", "1", "5550101", null), 0).getParent();
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_not_found).getVisibility());
    }
}
