/*
 * Lets the user grant read access to fitness activity history and choose between 12-hour and
 * 24-hour time, storing that choice locally and pushing it to connected watch nodes. Two separate
 * API clients are used: one for Fitness History, connected on demand from either sign-in view, and
 * one for Wearable messaging, connected as soon as the activity is created. A failed Fitness
 * connection may launch a resolution activity, whose result returns through onActivityResult and
 * triggers a reconnect. The authInProgress flag is carried across activity recreation so that only
 * one resolution runs at a time. Both clients are disconnected in onDestroy.
 */
package mobi.on11.wear;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class On11ConfigurationActivity extends AppCompatActivity {

    private static final boolean D = false;
    private static final String TAG = "ConfigurationActivity";

    //Shared preferences
    private static final String PREFS_NAME = "On11forWearPrefs";

    //GoogleApiActivity request code
    private static final int REQUEST_OAUTH = 1;
    /**
     * True from launching a resolution activity in onConnectionFailed until its result arrives (or
     * the launch throws); while true, further connection failures start no new resolution.
     */
    private boolean authInProgress = false;
    private static final String AUTH_PENDING = "auth_state_pending";

    //For communication between the phone and watch
    private static final String PATH_CONFIGURE = "/configure";

    //Our API clients
    private GoogleApiClient mFitnessClient = null;
    private GoogleApiClient mWearableClient = null;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saving the flag means that if the activity is recreated while a resolution screen is
        // open, the restored activity will not launch a second one.
        bundle.putBoolean(AUTH_PENDING, authInProgress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get our view references
        setContentView(R.layout.activity_on11_configuration);
        ImageButton fitImageButton = findViewById(R.id.fitImageButton);
        Button authenticateButton = findViewById(R.id.authenticateButton);

        //Get authInProgress value if exists
        if (savedInstanceState != null) {
            // A null bundle means a fresh start, so the flag keeps its false default.
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }

        //Build the fitness client, handle connection callbacks
        buildFitnessClient();

        //Setup onClickListeners for the image button and button that start the fit service
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the client is already connected, the user only gets the confirmation.
                // Otherwise any half-finished attempt is dropped and a new connect starts, so the
                // failure listener can run again and offer a resolution.
                if (mFitnessClient.isConnected())
                    Toast.makeText(getApplicationContext(), "Authenticated!", Toast.LENGTH_SHORT).show();
                else {
                    if (mFitnessClient.isConnecting())
                        mFitnessClient.disconnect();
                    mFitnessClient.connect();
                }
            }
        };

        fitImageButton.setOnClickListener(onClickListener);
        authenticateButton.setOnClickListener(onClickListener);

        //Build the wearable api client
        //For communication between the watch and the phone
        buildWearableClient();
        // The wearable client is connected up front because sendConfiguration passes it to the
        // Node and Message APIs; its callbacks do nothing.
        mWearableClient.connect();

        //Load current configuration (shared preferences)
        final SharedPreferences prefs = this.getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        Switch milOrNormalTimeSwitch = findViewById(R.id.hourSwitch);
        // With no saved value the switch starts unchecked, which means 12-hour time.
        milOrNormalTimeSwitch.setChecked(prefs.getBoolean("24-Hour", false));

        //Set onCheckedChangeListener for the time (hour) switch to store new preferences as well as send them to the watch
        final SharedPreferences.Editor editor = prefs.edit();
        // The listener is attached only after setChecked has restored the saved state. That way
        // loading the preference neither rewrites it nor sends a message; only user toggles do.
        milOrNormalTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Set shared preferences
                editor.putBoolean("24-Hour", isChecked);
                // apply commits the edit in the background without blocking the UI thread; the
                // watch message is sent independently of that write.
                editor.apply();

                //Send configuration to watch
                sendConfiguration(isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the resolution started with REQUEST_OAUTH is handled here. The flag is cleared
        // whatever the outcome, so after a cancel the next button click can start a new
        // resolution. Only RESULT_OK reconnects automatically, and only if no attempt is already
        // under way.
        if (requestCode == REQUEST_OAUTH) {
            authInProgress = false;
            if (resultCode == RESULT_OK) {
                //Retry connection
                if (!mFitnessClient.isConnecting() && !mFitnessClient.isConnected())
                    mFitnessClient.connect();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each client is disconnected only if it is connected or still connecting.
        if (mFitnessClient.isConnected() || mFitnessClient.isConnecting())
            mFitnessClient.disconnect();
        if (mWearableClient.isConnected() || mWearableClient.isConnecting())
            mWearableClient.disconnect();
        super.onDestroy();
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() to request the Fitness API and the
     * addScope() to specify our need for READ access.
     */
    private void buildFitnessClient() {
        mFitnessClient = new GoogleApiClient.Builder(this)
                .addApi(Fitness.HISTORY_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .useDefaultAccount()
                .addConnectionCallbacks(
                        new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Toast.makeText(getApplicationContext(), "Authenticated!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        // With no resolution available, a Play services error dialog is shown
                        // using request code 0. A result for that code is ignored by
                        // onActivityResult because it is not REQUEST_OAUTH.
                        if (!result.hasResolution()) {    // show the localized error dialog.
                            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), On11ConfigurationActivity.this, 0).show();
                            return;
                        }
                        // Several failures can arrive while one resolution screen is open; only
                        // the first starts an activity.
                        if (!authInProgress) {
                            try {
                                // The flag is set before launching so that a failure callback
                                // arriving during the launch sees a resolution as already pending.
                                authInProgress = true;
                                result.startResolutionForResult(On11ConfigurationActivity.this, REQUEST_OAUTH);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e(TAG, "Exception while starting resolution activity", e);
                                // No result will come to clear the flag, so a later attempt may start one.
                                authInProgress = false;
                            }
                        }
                    }
                })
                .build();
    }

    private void buildWearableClient() {
        mWearableClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .build();
    }

    private void sendConfiguration(final boolean is24) {
        // getConnectedNodes is asynchronous, so the message is built and sent only inside the
        // result callback.
        PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mWearableClient);
        nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                //Get connected nodes, send configuration to each, could be only one
                byte[] b = new byte[1];
                // The payload is a single byte: turning the switch on sends {1} and turning it off
                // sends {0} on PATH_CONFIGURE.
                b[0] = is24 ? (byte)1: (byte)0;
                List<Node> nodeList = getConnectedNodesResult.getNodes();
                // Every connected node gets its own message with the same payload. With no nodes
                // the loop sends nothing, and the new value exists only in the local preferences.
                for (Node node:nodeList) {
                    Wearable.MessageApi.sendMessage(mWearableClient, node.getId(), PATH_CONFIGURE, b)
                            .setResultCallback(
                                    new ResultCallback<MessageApi.SendMessageResult>() {
                                        // A send failure is observed here but triggers no retry or
                                        // user notice.
                                        @Override
                                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                            //Don't do anything for now
                                            if (!sendMessageResult.getStatus().isSuccess()) {
                                               //Something went wrong
                                            }
                                        }
                                    }
                            );
                }
            }
        });
    }

}
