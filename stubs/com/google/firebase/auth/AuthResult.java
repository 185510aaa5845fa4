/*
 * Stand-in for AuthResult, the result type of a sign-in task; the signed-in user is read from
 * FirebaseAuth.getCurrentUser().
 */
package com.google.firebase.auth;

public interface AuthResult {
}
