package app.installations;

import androidx.annotation.NonNull;

import app.tasks.Task;

import com.google.firebase.installations.g_2;

/**
 * Both calls complete asynchronously through a Task instead of blocking the caller.
 */
public interface InstallationsClient {
    @NonNull
    Task<String> getId();

    @NonNull
    Task<g_2> getToken(boolean forceRefresh);
}
