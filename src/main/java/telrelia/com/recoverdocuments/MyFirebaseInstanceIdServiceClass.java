/*
 * Extends FirebaseMessagingService with a token-refresh method and a private registration helper,
 * both with empty bodies.
 */
package telrelia.com.recoverdocuments;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIdServiceClass extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";


    public void onTokenRefresh() {

    }

    private void sendRegistrationToServer(String token) {
        // Add custom implementation, as needed.
    }


}
