/*
 * Drives a single-screen client for a remote object server: the button handlers open a TLS
 * connection, authenticate, and then call a method, read, write and subscribe to a variable and
 * subscribe to an event on one remote interface definition. Callbacks from the client library can
 * arrive off the UI thread. Each observer method therefore packs its arguments into a Message for
 * a main-looper Handler, which unpacks them and updates the views. The button caption doubles as
 * the connection state, and the two subscription ids record whether a subscription is active. Both
 * are reset whenever the connection is dropped or lost, and every call after connect() relies on
 * roap and oid having been set by it.
 */
package com.us.cloudserver.helloclient;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.us.cloudserver.Event;
import com.us.cloudserver.IEventTriggeredObserver;
import com.us.cloudserver.IVariableUpdatedObserver;
import com.us.cloudserver.ObjectInterfaceDefinition;
import com.us.cloudserver.Variable;
import com.us.cloudserver.protocols.RemoteObjectAccessProtocolClient;
import com.us.openserver.Client;
import com.us.openserver.IClientObserver;
import com.us.openserver.ILoggerObserver;
import com.us.openserver.Level;
import com.us.openserver.configuration.ServerConfiguration;
import com.us.openserver.configuration.TlsConfiguration;
import com.us.openserver.protocols.ProtocolConfiguration;
import com.us.openserver.protocols.winauth.WinAuthProtocolClient;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends ActionBarActivity implements IClientObserver, IVariableUpdatedObserver, IEventTriggeredObserver, ILoggerObserver {

    /**
     * Button captions that also serve as the connection state checked by onConnect and onDestroy.
     */
    private final static String CONNECT = "Connect";
    private final static String DISCONNECT = "Disconnect";

    private Button btnConnect;
    private EditText txtHost;
    private EditText txtUserName;
    private EditText txtPassword;
    /**
     * Counter incremented before each remote method call, so the first call sends 1 and the second
     * sends 2. It is not reset on disconnect, so it keeps counting for the life of the activity.
     */
    private int intMethodParameter;
    private EditText txtMethodParameter;
    private EditText txtVariableValue;
    private EditText txtVariableSubscriptionRate;

    private TextView txtEventValue;
    private ListView lvwMessages;
    /**
     * Log lines shown in lvwMessages, newest first, capped at ten entries by log().
     */
    private ArrayList<String> messages = new ArrayList<String>();

    /**
     * Zero means no event subscription; a positive value is the id returned by roap.subscribe and
     * is required to unsubscribe.
     */
    private int eventSubscriptionId;

    private Client client;

    private ObjectInterfaceDefinition oid;

    private RemoteObjectAccessProtocolClient roap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtHost = (EditText) findViewById(R.id.txtHost);
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnConnect = (Button) findViewById(R.id.btnConnect);

        txtMethodParameter = (EditText) findViewById(R.id.txtMethodParameter);
        txtVariableValue = (EditText) findViewById(R.id.txtVariableValue);
        txtVariableSubscriptionRate = (EditText) findViewById(R.id.txtVariableSubscriptionRate);
        txtEventValue = (TextView) findViewById(R.id.txtEventValue);

        lvwMessages = (ListView) findViewById(R.id.lvwMessages);
        // The handler is bound to the main looper, so handleMessage runs on the UI thread. The
        // what code selects which method receives obj, either an Exception or an Object[].
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                switch (inputMessage.what) {
                    case MESSAGE_CONNECTION_LOST:
                        onConnectionLostEx((Exception) inputMessage.obj);
                        break;
                    case MESSAGE_LOG_MESSAGE:
                        onLogMessage((Object[]) inputMessage.obj);
                        break;
                    case MESSAGE_VARIABLE_UPDATED:
                        onVariableUpdated((Object[]) inputMessage.obj);
                        break;
                    case MESSAGE_EVENT_TRIGGERED:
                        onEventTriggered((Object[]) inputMessage.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops the client's background thread only when the caption shows a live connection.
        if (btnConnect.getText() == DISCONNECT)
            client.closeBackgroundThread();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings)
            return true;

        return super.onOptionsItemSelected(item);
    }

    public void onConnect(View v) {
        try {
            // The ids are zeroed here so the subscribe handlers accept new subscriptions after
            // reconnecting.
            if (btnConnect.getText() == DISCONNECT) {
                if (client != null) {
                    client.closeBackgroundThread();
                }
                variableSubscriptionId = 0;
                eventSubscriptionId = 0;
                btnConnect.setText(CONNECT);
            } else {
                // The caption changes only if connect() returns without throwing; on failure the
                // catch shows the error and the button stays on Connect.
                connect();
                btnConnect.setText(DISCONNECT);
            }
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    private void connect() throws Exception {
        // The TLS settings require a remote certificate, check revocation and reject self-signed
        // certificates and chain errors.
        ServerConfiguration cfg = new ServerConfiguration();
        cfg.setHost(txtHost.getText().toString());
        TlsConfiguration tls = cfg.getTlsConfiguration();
        tls.setEnabled(true);
        tls.setAllowCertificateChainErrors(false);
        tls.setAllowSelfSignedCertificate(false);
        tls.setCheckCertificateRevocation(true);
        tls.setRequireRemoteCertificate(true);

        // Maps protocol ids to class names; the same ids 1, 2 and 16 are later passed to
        // client.initialize.
        HashMap<Integer, ProtocolConfiguration> protocolConfigurations = new HashMap<Integer, ProtocolConfiguration>();
        protocolConfigurations.put(1, new ProtocolConfiguration(1, "com.us.openserver.protocols.keepalive.KeepAliveProtocol"));
        protocolConfigurations.put(2, new ProtocolConfiguration(2, "com.us.openserver.protocols.winauth.WinAuthProtocolClient"));
        protocolConfigurations.put(16, new ProtocolConfiguration(16, "com.us.cloudserver.protocols.RemoteObjectAccessProtocolClient"));

        client = new Client(this, cfg, protocolConfigurations);
        client.getLogger().setILoggerObserver(this);

        client.connectBackgroundThread();

        // Authentication must succeed before the keep-alive and remote object protocols are
        // initialised. Any failure in this block stops the background thread before rethrowing, so
        // no half-open connection is left running.
        try {
            WinAuthProtocolClient wap = (WinAuthProtocolClient) client.initialize(2);//Authentication
            if (!wap.authenticate(txtUserName.getText().toString(), txtPassword.getText().toString(), null)) {
                throw new Exception("Access denied.");
            }
            client.initialize(1);//KeepAlive
            roap = (RemoteObjectAccessProtocolClient) client.initialize(16);//Remote Object Access

            // The returned definition is the target of every later method, variable and event
            // call.
            oid = roap.getInterfaceDefinition("6C8320BB9179463CBACD51764101CF61");
        } catch (Exception ex) {
            client.closeBackgroundThread();
            throw ex;
        }
    }

    @Override
    public void onConnectionLost(Exception ex) {
        // Called from the client library; the exception is forwarded to onConnectionLostEx through
        // the handler.
        handler.obtainMessage(MESSAGE_CONNECTION_LOST, ex).sendToTarget();
    }

    private void onConnectionLostEx(Exception ex) {
        // Resets the same state as the Disconnect branch of onConnect.
        showMessageBox("Connection Lost. " + ex.getMessage());
        variableSubscriptionId = 0;
        eventSubscriptionId = 0;
        btnConnect.setText(CONNECT);
    }

    public void onInvokeMethod(View view) {
        try {
            String var = txtMethodParameter.getText().toString();
            // Sends the text field and the incremented counter as the two arguments; with an empty
            // field on a fresh activity they are "" and 1.
            Object retVal = roap.invokeMethod(oid, "HelloMethod", this, var, ++intMethodParameter);
            showMessageBox(retVal.toString());
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    public void onGetVariable(View view) {
        try {
            // The result's toString is shown in the same box that onSetVariable reads from.
            Object value = roap.getVariable(oid, "HelloVariable");
            txtVariableValue.setText(value.toString());
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    public void onSetVariable(View view) {
        try {
            String var = txtVariableValue.getText().toString();
            // Non-numeric text throws NumberFormatException, which the catch shows in a message
            // box, so nothing is sent.
            Integer value = Integer.parseInt(var);
            roap.setVariable(oid, "HelloVariable", value);
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    /**
     * Same convention as eventSubscriptionId: zero means not subscribed.
     */
    private int variableSubscriptionId;

    public void onSubscribeVariable(View view) {
        try {
            // Allows only one variable subscription at a time.
            if (variableSubscriptionId > 0) {
                throw new Exception("Variable already subscribed.");
            }
            String var = txtVariableSubscriptionRate.getText().toString();
            long value = Long.parseLong(var);
            // The entered rate is multiplied by 10000 before it is passed, so an entry of 5
            // becomes 50000. Updates then arrive through onVariableUpdated on this activity.
            variableSubscriptionId = roap.subscribe(oid, "HelloVariable", value * 10000L, this);
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    @Override
    public void onVariableUpdated(ObjectInterfaceDefinition oid, Variable v, Object value) {
        // Packs oid, variable and value in that order; the UI-thread overload reads the value from
        // index 2.
        handler.obtainMessage(MESSAGE_VARIABLE_UPDATED, new Object[]{oid, v, value}).sendToTarget();
    }

    public void onVariableUpdated(Object[] params) {
        Object value = params[2];
        txtVariableValue.setText(value.toString());
    }

    public void onUnSubscribeVariable(View view) {
        try {
            if (variableSubscriptionId <= 0) {
                throw new Exception("Variable not subscribed.");
            }
            // The id is cleared only after the unsubscribe call returns; if the call throws, the
            // id is kept so the user can retry.
            roap.unSubscribeFromVariable(oid, variableSubscriptionId);
            variableSubscriptionId = 0;
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    /**
     * Handler what codes; they must match the cases in the switch in onCreate.
     */
    private static final int MESSAGE_CONNECTION_LOST = 0;
    private static final int MESSAGE_LOG_MESSAGE = 1;
    private static final int MESSAGE_VARIABLE_UPDATED = 2;
    private static final int MESSAGE_EVENT_TRIGGERED = 3;
    private static Handler handler;

    public void onSubscribeEvent(View view) {
        try {
            if (eventSubscriptionId > 0) {
                throw new Exception("Event already subscribed.");
            }
            // Unlike the variable subscription, the event subscription takes no rate.
            eventSubscriptionId = roap.subscribe(oid, "HelloEvent", this);
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    @Override
    public void onEventTriggered(ObjectInterfaceDefinition oid, Event e, Object[] parameters) {
        // Index 2 holds the event's parameter array, which onEventTriggered(Object[]) iterates
        // over.
        handler.obtainMessage(MESSAGE_EVENT_TRIGGERED, new Object[] { oid, e, parameters }).sendToTarget();
    }

    public void onEventTriggered(Object[] params) {
        Object[] parameters = (Object[])params[2];
        StringBuilder s = new StringBuilder();
        s.append("Parameters: ");
        // Every parameter is followed by a comma and a space, including the last one; parameters 3
        // and "a" give "Parameters: 3, a, ".
        for (Object p : parameters) {
            s.append(p.toString() + ", ");
        }
        txtEventValue.setText(s);
    }

    public void onUnSubscribeEvent(View view) {
        try {
            if (eventSubscriptionId <= 0) {
                throw new Exception("Event not subscribed.");
            }
            roap.unSubscribeFromEvent(oid, eventSubscriptionId);
            eventSubscriptionId = 0;
        } catch(Exception ex) {
            showMessageBox(ex.getMessage());
        }
    }

    @Override
    public void onLogMessage(Level level, String message) {
        // Log messages come through the client's logger observer, so they are posted to the
        // handler like the other callbacks.
        handler.obtainMessage(MESSAGE_LOG_MESSAGE, new Object[]{level, message}).sendToTarget();
    }

    private void onLogMessage(Object[] params) {
        log((Level)params[0], (String)params[1]);
    }

    private void log(Level level, String message) {
        String s = String.format("%1$s %2$s", level, message);
        // Inserts at the front and trims from the end, keeping the ten newest lines with the
        // newest on top.
        messages.add(0, s);
        while (messages.size() > 10)
            messages.remove(messages.size() - 1);
        // A new adapter is set on each call, so the list is refreshed with the current messages.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, messages);
        lvwMessages.setAdapter(adapter);
    }

    private void showMessageBox(String message) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setMessage(message);
        dlgAlert.setTitle("DotNetCloudServer SDK");

        // A null listener means OK only dismisses the dialog.
        dlgAlert.setPositiveButton("OK", null);
        dlgAlert.setCancelable(true);
        dlgAlert.create().show();
    }
}
