// Stand-in of Google Play services' sign-in service, which Robolectric does not have: a shadow of the
// sign-in library's GoogleSignInApi (Auth.GoogleSignInApi, class ...signin.internal.zzf in
// play-services-auth 17.0.0) whose signOut answers at once with success, as the service does.
// Loaded for every run by src/test/resources/robolectric.properties (shadows=).
package backend;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.auth.api.signin.internal.zzf", isInAndroidSdk = false)
public class PlaySignIn {
    @Implementation
    protected PendingResult<Status> signOut(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
