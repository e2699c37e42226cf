package app.installations;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

/**
 * Declares asynchronous access to an installation identifier and to an installation token that can
 * be force-refreshed.
 */
public interface InstallationsClient {
    @NonNull
    Task<String> getId();

    @NonNull
    Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
