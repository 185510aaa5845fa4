/*
 * Stand-in for FirebaseAuth, with the sign-in server replaced by this process: a credential from
 * Google, Facebook or Twitter signs in the user that its provider and token (for a Google ID token,
 * its subject) stand for, making the user the first time. The name and photo come from the
 * credential when it holds them (the claims of a Google ID token). The signed-in user lasts as
 * long as the app's process.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Completes at once; its listeners are told later on the main thread. A credential without a
     * token fails with a message.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new Exception("The " + credential.provider + " credential holds no token."));
        }
        // The claims are read without checking the token's signature; Firebase's server verifies a
        // Google ID token before signing in.
        JsonObject claims = idTokenClaims(credential.token);
        String subject = claim(claims, "sub");
        String uid = UUID.nameUUIDFromBytes((credential.provider + ":" + (subject != null ? subject : credential.token))
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseUser user = users.get(uid);
        if (user == null) {
            String picture = claim(claims, "picture");
            user = new FirebaseUser(uid, claim(claims, "name"), picture != null ? Uri.parse(picture) : null);
            users.put(uid, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    /**
     * The claims of a token shaped as an ID token (header.claims.signature, base64url), else an
     * empty set.
     */
    private static JsonObject idTokenClaims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return new JsonObject();
        }
        try {
            JsonElement claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return claims.getAsJsonObject();
        } catch (RuntimeException notAnIdToken) {
            return new JsonObject();
        }
    }

    private static String claim(JsonObject claims, String name) {
        JsonElement value = claims.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
