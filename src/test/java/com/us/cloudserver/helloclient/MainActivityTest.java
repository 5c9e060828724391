/*
 * Drives MainActivity under Robolectric against an in-process HelloServer for host "hello".
 * Helpers type into fields, click buttons by label, and read back field texts, the latest alert
 * dialog and the message list. JUnit builds a new instance for every test, so each test gets a
 * fresh activity and a fresh server whose variable starts at 0. click and pause drain the main
 * looper, so work the activity posts is on screen before an assertion.
 */
package com.us.cloudserver.helloclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.us.cloudserver.HelloServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Constructing the server registers it under "hello" in HelloServer's static map, replacing
     * the one from an earlier test; the field lets a test stop it.
     */
    private HelloServer server = new HelloServer("hello", "user", "secret");
    private MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void click(String label) {
        // Buttons are searched only among the children of btnConnect's parent, and every child
        // whose label matches exactly is clicked.
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.btnConnect).getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button && ((Button) form.getChildAt(i)).getText().equals(label))
                form.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pause() throws Exception {
        // The real sleep gives the daemon Timer thread of a variable subscription time to fire;
        // idling then applies whatever it posted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect(String password) {
        type(R.id.txtHost, "hello");
        type(R.id.txtUserName, "user");
        type(R.id.txtPassword, password);
        click("Connect");
    }

    @Test
    public void opensUnderActionBarWithSettingsMenu() {
        assertTrue(activity.getSupportActionBar().isShowing());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }

    @Test
    public void connectSignsInOrShowsWhy() {
        // A wrong password is expected to show "Access denied."; "nohost" has no registered
        // server, so HelloServer.connect throws a ConnectException, and its message becomes the
        // dialog text.
        connect("wrong");
        assertEquals("Access denied.", dialog());
        type(R.id.txtHost, "nohost");
        click("Connect");
        assertEquals("Connection refused: nohost", dialog());
        assertEquals("Connect", text(R.id.btnConnect));
        connect("secret");
        assertEquals("Disconnect", text(R.id.btnConnect));
    }

    @Test
    public void disconnectTurnsTheButtonBack() {
        connect("secret");
        click("Disconnect");
        assertEquals("Connect", text(R.id.btnConnect));
    }

    @Test
    public void invokeMethodCountsUp() {
        connect("secret");
        type(R.id.txtMethodParameter, "World");
        // HelloServer returns "Hello " + first parameter + " #" + second, so "#2" means the
        // activity's count starts at 1 and rises on each call.
        click("Invoke method");
        click("Invoke method");
        assertEquals("Hello World #2", dialog());
    }

    @Test
    public void setAndGetVariable() {
        connect("secret");
        type(R.id.txtVariableValue, "42");
        click("Set variable");
        // Clearing the field first proves that "42" came back from the server.
        type(R.id.txtVariableValue, "");
        click("Get variable");
        assertEquals("42", text(R.id.txtVariableValue));
        type(R.id.txtVariableValue, "abc");
        click("Set variable");
        // This is the message of a NumberFormatException for "abc", so the value is expected to be
        // parsed as a number before it is sent.
        assertEquals("For input string: \"abc\"", dialog());
    }

    @Test
    public void variableSubscriptionPushesUntilUnsubscribed() throws Exception {
        connect("secret");
        type(R.id.txtVariableSubscriptionRate, "10");
        click("Subscribe variable");
        click("Subscribe variable");
        assertEquals("Variable already subscribed.", dialog());
        pause();
        // A fresh server's variable is 0, so the first push writes "0".
        assertEquals("0", text(R.id.txtVariableValue));
        click("Unsubscribe variable");
        // The first pause drains any update already in flight; after the field is cleared, the
        // second pause would show a push if the Timer still ran.
        pause();
        type(R.id.txtVariableValue, "");
        pause();
        assertEquals("", text(R.id.txtVariableValue));
        click("Unsubscribe variable");
        assertEquals("Variable not subscribed.", dialog());
    }

    @Test
    public void eventSubscriptionShowsParametersUntilUnsubscribed() {
        connect("secret");
        click("Subscribe event");
        type(R.id.txtMethodParameter, "World");
        click("Invoke method");
        // ", " follows each parameter; 1 is the first call's count.
        assertEquals("Parameters: World, 1, ", text(R.id.txtEventValue));
        click("Unsubscribe event");
        click("Invoke method");
        // The text still shows count 1, so the second call's parameters reached no observer.
        assertEquals("Parameters: World, 1, ", text(R.id.txtEventValue));
    }

    @Test
    public void lostConnectionResetsTheScreen() throws Exception {
        connect("secret");
        click("Subscribe event");
        // stop removes the server from the map, disconnects each client and calls onConnectionLost
        // with "Server stopped."
        server.stop();
        pause();
        assertEquals("Connection Lost. Server stopped.", dialog());
        assertEquals("Connect", text(R.id.btnConnect));
        server = new HelloServer("hello", "user", "secret");
        connect("secret");
        click("Subscribe event");
        // The latest dialog still carries the old message, so subscribing after the reconnect
        // showed no new dialog.
        assertEquals("Connection Lost. Server stopped.", dialog());
    }

    @Test
    public void logListsNewestFirstTenAtMost() {
        for (int i = 0; i < 3; i++) {
            connect("secret");
            click("Disconnect");
        }
        ListView log = (ListView) activity.findViewById(R.id.lvwMessages);
        // Three rounds are expected to fill the list to its cap of 10; position 0 is the last
        // entry logged, the level name followed by the Client's "Disconnected".
        assertEquals(10, log.getCount());
        assertEquals("Info Disconnected", log.getItemAtPosition(0));
    }
}
